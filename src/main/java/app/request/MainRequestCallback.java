/*
 * Handles the sign-in status response for Main_Activity. On success it parses the JSON and either
 * asks the activity to show its sign-in confirmation or shows the server's error text. On a parse
 * failure or a request failure it shows an error dialog. In every case it then dismisses the
 * activity's progress dialog if one exists.
 */
package app.request;

import app.core.HttpUtils;
import app.core.SessionManager;

import com.braverix.bussiness.Main_Activity;

import org.json.JSONException;
import org.json.JSONObject;

public class MainRequestCallback implements HttpUtils.SuccessCallback {
    public final Main_Activity activity;

    public MainRequestCallback(Main_Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String response) {
        try {
            JSONObject mainobject = new JSONObject(response);
            // 获取签到状态
            String state = mainobject.getInt("State") + "";
            if (state.equals("0")) {
                activity.showSignInConfirmDialog();
            } else {
                SessionManager.getInstance().showMessageDialog(activity,
                        "错误", mainobject.getString("Result1"), "确定");
            }
        } catch (JSONException e) {
            // A missing "State" or "Result1" key, or a body that is not valid JSON, ends up here
            // and shows the exception message.
            e.printStackTrace();
            SessionManager.getInstance().showMessageDialog(activity,
                    "错误", e.getMessage(), "确定");
        }
        // 清除进度条
        if(activity.progressDialog!=null) {
            activity.progressDialog.dismiss();
        }
    }

    @Override
    public void onError(int statusCode, Exception e) {
        SessionManager.getInstance().showMessageDialog(activity,
                "错误", e.getMessage(), "确定");
        if(activity.progressDialog!=null) {
            activity.progressDialog.dismiss();
        }
    }
}
