/*
 * Login screen that checks the typed employee number, password and an arithmetic challenge made on
 * the device. It then posts the credentials to a token URL. On a State of 0 it fills the
 * SessionManager singleton, saves the session, returns result code 100 with the credentials and
 * finishes. Any other State keeps the screen open and shows the server message. The cancel button
 * and the reset-password link both open Main_Activity and close this screen. bind() must run in
 * onCreate before any listener or view field is used.
 */
package com.braverix.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.core.HttpUtils;
import app.core.SessionManager;
import app.ui.ToastUtil;

import com.braverix.bussiness.Main_Activity;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class login_Activity extends BaseAppCompatActivity {
    public String baseUrl;
    public EditText edtEmpNo;
    public EditText edtPassword;
    public EditText edtVerifyCode;
    public ProgressDialog progressDialog;
    public String tokenUrl;
    public TextView verifyCodeView;
    public TextView loginButton;
    public TextView cancelButton;
    /**
     * Holds the answer to the challenge currently on screen. newVerifyCode overwrites it each time
     * a new challenge is shown.
     */
    public int verifyCode = 0;
    public baseCustomTitle customTitle = null;
    public View.OnClickListener loginOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String EmpNo = login_Activity.this.edtEmpNo.getText().toString();
            String Pwd = login_Activity.this.edtPassword.getText().toString();
            // The typed answer is compared as text with String.valueOf(verifyCode). For an answer
            // of 4, "4" matches but "04" or " 4" does not.
            String VerifyCode = login_Activity.this.edtVerifyCode.getText().toString().toLowerCase();
            // Each check trims first, so a field holding only spaces counts as empty. Only the
            // first empty field is reported, then the handler returns.
            if (EmpNo.trim().equals("")) {
                ToastUtil.show(login_Activity.this, "请输入用户名");
                return;
            }
            if (Pwd.trim().equals("")) {
                ToastUtil.show(login_Activity.this, "请输入密码");
                return;
            }
            if (VerifyCode.trim().equals("")) {
                ToastUtil.show(login_Activity.this, "请输入验证码");
                return;
            }
            JSONObject loginParams = new JSONObject();
            try {
                loginParams.put("EmpNO", EmpNo);
                loginParams.put("Password", Pwd);
                // A wrong answer only shows a toast. No request is sent, and the same challenge
                // stays on screen.
                if (VerifyCode.equals(String.valueOf(login_Activity.this.verifyCode))) {
                    // The dialog is indeterminate and cancelable. It is kept in a field so that
                    // either callback can dismiss it.
                    login_Activity.this.progressDialog = ProgressDialog.show(login_Activity.this, "连接中..", "连接中..请稍后....", true, true);
                    HttpUtils.request("POST", login_Activity.this.tokenUrl, loginParams, "", new HttpUtils.SuccessCallback() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject root = new JSONObject(result);
                                // A State of 0 means success; any other value is treated as a
                                // failure whose message is in Result1.
                                if (root.getInt("State") == 0) {
                                    Intent data = new Intent();
                                    String token = root.getString("Result1");
                                    String empNo = login_Activity.this.edtEmpNo.getText().toString();
                                    // Result2 is the token lifetime in minutes, sent as a string
                                    // and parsed here.
                                    int expires = Integer.valueOf(root.getString("Result2")).intValue();
                                    String name = root.getJSONObject("Obj").getString("Name");
                                    int userId = root.getJSONObject("Obj").getInt("ID");
                                    String password = login_Activity.this.edtPassword.getText().toString();
                                    data.putExtra("username", empNo);
                                    data.putExtra("password", password);
                                    // Code 100 with username and password extras tells the calling
                                    // activity that login succeeded.
                                    login_Activity.this.setResult(100, data);
                                    SessionManager.getInstance().validUser = true;
                                    SessionManager.getInstance().userName = name;
                                    SessionManager.getInstance().password = password;
                                    SessionManager.getInstance().empNo = empNo;
                                    SessionManager.getInstance().userId = userId;
                                    SessionManager.getInstance().validUser = true;
                                    SessionManager.getInstance().token = token;
                                    // The expiry is the current time plus the lifetime. For
                                    // example, Result2 "120" received at 09:00 gives an expiryDate
                                    // of 11:00 the same day.
                                    Calendar now = Calendar.getInstance();
                                    now.add(Calendar.MINUTE, expires);
                                    Date expiryDate = now.getTime();
                                    SessionManager.getInstance().expiryDate = expiryDate;
                                    SessionManager.getInstance().saveSession(login_Activity.this, empNo, password, token, name, userId, expiryDate);
                                    login_Activity.this.finish();
                                } else {
                                    SessionManager.getInstance().showMessageDialog(login_Activity.this, "错误", root.getString("Result1"), "确定");
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                SessionManager.getInstance().showMessageDialog(login_Activity.this, "错误", e1.getMessage(), "确定");
                            }
                            // Reached after both the success and the failure branches, so the
                            // dialog closes either way.
                            if (login_Activity.this.progressDialog != null) {
                                login_Activity.this.progressDialog.dismiss();
                            }
                        }

                        @Override
                        public void onError(int responseCode, Exception e) {
                            SessionManager.getInstance().showMessageDialog(login_Activity.this, "错误", e.getMessage(), "确定");
                            if (login_Activity.this.progressDialog != null) {
                                login_Activity.this.progressDialog.dismiss();
                            }
                        }
                    });
                } else {
                    ToastUtil.show(login_Activity.this, "输入的验证码不正确");
                }
            } catch (JSONException e) {
                // This catch only covers failures from building the request JSON; response parsing
                // has its own catch.
                ToastUtil.show(login_Activity.this, "Json参数出金依萌");
            }
        }
    };
    public View.OnClickListener verifyCodeOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping the challenge text replaces both the displayed question and the stored
            // answer.
            login_Activity.this.verifyCodeView.setText(login_Activity.this.newVerifyCode());
        }
    };
    public View.OnClickListener cancelOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent openHome = new Intent(login_Activity.this, Main_Activity.class);
            login_Activity.this.startActivity(openHome);
            login_Activity.this.finish();
        }
    };
    public View.OnClickListener hyperlinkOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent openHome = new Intent(login_Activity.this, Main_Activity.class);
            login_Activity.this.startActivity(openHome);
            login_Activity.this.finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.active_login);
        this.customTitle = findViewById(R.id.baseCustomTitle);
        // After the chained setters, the visibility lines below override their results. The right
        // icon is hidden, the left icon becomes INVISIBLE but keeps its space, and the back icon
        // stays visible. Because setTitle("") sets GONE, the title ends up hidden even though the
        // line before it made it visible.
        this.customTitle.setBackIcon(R.drawable.ic32_base_back).setRightIcon(R.drawable.ic32_button_refresh).setLeftIcon(R.drawable.ic32_base_back).setBackIcon(R.drawable.ic32_base_back);
        this.customTitle.rightIcon.setVisibility(View.GONE);
        this.customTitle.titleText.setVisibility(View.VISIBLE);
        this.customTitle.setTitle("");
        this.customTitle.backIcon.setVisibility(View.VISIBLE);
        this.customTitle.leftIcon.setVisibility(View.INVISIBLE);
        this.customTitle.backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login_Activity.this.finish();
            }
        });
        // Must come before the lines below, which use verifyCodeView, loginButton and
        // cancelButton; they are null until bind assigns them.
        bind();
        this.verifyCodeView.setText(newVerifyCode());
        this.loginButton.setOnClickListener(this.loginOnclickListener);
        this.cancelButton.setOnClickListener(this.cancelOnclickListener);
        this.verifyCodeView.setOnClickListener(this.verifyCodeOnclickListener);
        // The listener reads tokenUrl only at click time, so setting it after the listeners are
        // attached still works.
        this.baseUrl = "http://m.example/netapi/";
        this.tokenUrl = this.baseUrl + "Login/Token";
        findViewById(R.id.tvLinkResetPassword).setOnClickListener(this.hyperlinkOnclickListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Adds two items with ids 0 and 1 in group 0, with labels taken from string resources.
        menu.add(0, 0, 0, getResources().getText(R.string.clean_login));
        menu.add(0, 1, 0, getResources().getText(R.string.cancel_login));
        return true;
    }

    /**
     * Builds an "X op Y=" question from single digits 0 to 9, stores its answer in verifyCode and
     * returns the question text.
     */
    public String newVerifyCode() {
        String[] signs = {"+", "-", "*", "/"};
        Random rd = new Random();
        // nextInt(2) yields only 0 or 1, so the question is always an addition or a subtraction.
        int signIndex = rd.nextInt(2);
        int numX = rd.nextInt(10);
        int numY = rd.nextInt(10);
        int i;
        if (signIndex == 0) {
            i = numX + numY;
        } else {
            // re-roll until the difference is not negative
            while (numX < numY) {
                numX = rd.nextInt(10);
            }
            // For example, X=3 and Y=7 makes X re-roll until it is at least 7. If X becomes 9, the
            // text is "9-7=" and the answer is 2.
            i = numX - numY;
        }
        this.verifyCode = i;
        return numX + signs[signIndex] + numY + "=";
    }

    public final void bind() {
        this.verifyCodeView = findViewById(R.id.vertifycode);
        this.edtEmpNo = findViewById(R.id.edtEmpNo);
        this.edtPassword = findViewById(R.id.edtPassword);
        this.edtVerifyCode = findViewById(R.id.edtVerifyCode);
        this.loginButton = findViewById(R.id.loginButton);
        this.cancelButton = findViewById(R.id.cancelButton);
        // Fills the fields from the session singleton, so a stored employee number and password
        // appear already typed.
        this.edtEmpNo.setText(SessionManager.getInstance().empNo);
        this.edtPassword.setText(SessionManager.getInstance().password);
    }
}
