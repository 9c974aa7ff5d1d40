/*
 * Base for payment screens that keeps the current order's id, total amount, TN and meter number in
 * fields. It reports the pay_result returned by an activity started for a result. Failure,
 * cancellation and the Back key all call the onPayDismissed hook. handler is built in onCreate
 * with the activity as its callback, and run() posts an empty message that arrives in
 * handleMessage for subclasses to override. orderResultHandler reads order-event bundles keyed by
 * eventName and updates the order fields.
 */
package com.braverix.unionpay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import app.core.SessionManager;
import app.ui.ToastUtil;

import com.braverix.base.BaseAppCompatActivity;

public abstract class BaseActivity extends BaseAppCompatActivity implements Runnable, Handler.Callback {

    public static final int DEFAULT_CODE = 0;

    /**
     * Created in onCreate with this activity as its callback, and null until then.
     */
    public Handler handler = null;

    public String orderId = "";
    public String totalMoney = "";
    public String unionTn = "";
    public String meterNo = "";


    /**
     * Assigning this listener makes a view clickable without any action.
     */
    public final View.OnClickListener emptyClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(BaseActivity.this);

        setContentView(R.layout.activity_base_income);
    }

    /**
     * Needs onCreate to have run first, because handler is null before that; the message is
     * delivered to handleMessage below.
     */
    public void run() {
        Message msg = new Message();
        msg.obj = null;
        handler.sendMessage(msg);
    }

    /**
     * Returning false lets the Handler fall through to its own handleMessage, which does nothing
     * for a plain Handler; subclasses override this to act on messages posted by run().
     */
    public boolean handleMessage(Message msg) {
        return false;
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without an Intent there is no pay_result to read, so no dialog is shown.
        if (data == null) {
            return;
        }
        String str = "";
        String result = data.getExtras().getString("pay_result");
        // success only reports, while fail and cancel also call onPayDismissed; any other value
        // leaves str empty, and the dialog is still shown.
        if (result.equalsIgnoreCase("success")) {
            str = "支付成功！";
        } else if (result.equalsIgnoreCase("fail")) {
            str = "支付失败！";
            onPayDismissed();
        } else if (result.equalsIgnoreCase("cancel")) {
            str = "用户取消了支付";
            onPayDismissed();
        }
        SessionManager.getInstance().showMessageDialog(this, "支付结果通知", str, "");
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back event is handled here, and auto-repeats from a held key go to super;
        // onPayDismissed runs before finish().
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onPayDismissed();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // Hook called when payment fails, is cancelled or the screen is left; does nothing by default.
    public void onPayDismissed() {
    }

    public int countdown = 300;

    private Handler countdownHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    countdown--;
                    throw new NullPointerException();
                }
            }
            super.handleMessage(msg);

        }

    };
    private Handler orderResultHandler = new Handler() {
        public void handleMessage(Message msg) {
            // The Bundle carries the event's name, outcome and text; eventName picks the branch,
            // and any other name is ignored.
            String eventName = msg.getData().getString("eventName");
            boolean isSuccess = msg.getData().getBoolean("isSuccess");
            String eventResult = msg.getData().getString("eventResult");

            if (eventName.equals("cancelorder")) {
                // A successful cancel clears the current order id, and a failed one only shows
                // eventResult as a toast.
                if (isSuccess) {
                    orderId = "";
                } else {
                    ToastUtil.show(BaseActivity.this, eventResult);
                }
            } else if (eventName.equals("createorder")) {
                if (isSuccess) {

                    String resultCode = msg.getData().getString("resultCode");
                    String resultChn = msg.getData().getString("resultChn");
                    String resultMoney = msg.getData().getString("resultMoney");
                    String resultFina = msg.getData().getString("resultFina");
                    String resultName = msg.getData().getString("resultName");
                    String resulTotalMoney = msg.getData().getString("resulTotalMoney");
                    String resultTN = msg.getData().getString("resultTN");
                    String resultOrderID = msg.getData().getString("resultOrderID");
                    String resultMeterNO = msg.getData().getString("resultMeterNO");

                    // These fields are stored before resultCode is checked, so they hold the new
                    // order even when the code below rejects it.
                    totalMoney = resulTotalMoney;
                    unionTn = resultTN;
                    orderId = resultOrderID;
                    meterNo = resultMeterNO;
                    // parseDouble throws NumberFormatException on non-numeric text and
                    // NullPointerException on a missing key, either of which ends this handler
                    // before the checks below.
                    Double mResultMoney = Double.parseDouble(resultMoney);
                    Double mResultFina = Double.parseDouble(resultFina);
                    Double mResultTotalMoney = Double.parseDouble(resulTotalMoney);


                    // Only for this one employee number, the order id, meter number and TN are
                    // shown in a dialog.
                    if (SessionManager.getInstance().empNo.equals("13000000000")) {
                        String showMessage = "订单号" + orderId + "水表码" + meterNo + "TN" + unionTn;
                        SessionManager.getInstance().showMessageDialog(BaseActivity.this, "信息", showMessage, "");
                    }
                    // Any result code other than 00 shows resultChn as a prompt and stops here.
                    if (!resultCode.equals("00")) {
                        SessionManager.getInstance().showMessageDialog(BaseActivity.this, "提示", resultChn, "");
                        return;
                    }


                } else {
                    // A failed create shows eventResult in a warning dialog.
                    SessionManager.getInstance().showMessageDialog(BaseActivity.this, "警告", eventResult, "");
                }
            }

        }

    };
}
