/*
 * Parses the version-check JSON into an UpdateChecker's fields and then asks it to compare
 * versions and prompt. On success or error it hides the checker's progress dialog if one is set.
 */
package app.update;

import app.core.HttpUtils;

import org.json.JSONObject;

public class UpdateResponseCallback implements HttpUtils.SuccessCallback {
    public final UpdateChecker checker;

    public UpdateResponseCallback(UpdateChecker checker) {
        this.checker = checker;
    }

    @Override
    public void onSuccess(String s) {
        try {
            JSONObject obj = new JSONObject(s);
            // The fields are assigned in order, so a missing later key throws after earlier fields
            // are already overwritten, and promptUpdate is then skipped.
            checker.remoteVersion = obj.getInt("version");
            checker.downloadUrl = obj.getString("downuploadurl");
            checker.updateTip = obj.getString("content");
            checker.urlText = obj.getString("openurltext");
            checker.downloadManagerText = obj.getString("opendownloadmanager");
            checker.openUrl = obj.getString("openurl");
            checker.promptUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs after both the success and the parse-failure paths.
        if (checker.progressDialog != null) {
            checker.progressDialog.hide();
        }
    }

    @Override
    public void onError(int statusCode, Exception e) {
        // A request failure leaves the checker's fields unchanged and shows nothing to the user.
        e.printStackTrace();
        if (checker.progressDialog != null) {
            checker.progressDialog.hide();
        }
    }
}
