/*
 * Decides whether a newer app version exists and, if so, opens softupdate_Activity with the update
 * details. Its public fields are filled from outside, for example by UpdateResponseCallback,
 * before promptUpdate() runs. Both handlers are created with the no-argument Handler constructor,
 * so the constructor must run on a thread that has a Looper, normally the main thread.
 */
package app.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.core.content.FileProvider;

import app.core.SessionManager;
import app.ui.ToastUtil;

import com.braverix.base.softupdate_Activity;

import java.io.File;
import java.io.IOException;

public class UpdateChecker {

    /**
     * The path is computed once, when the class loads, from the external storage directory.
     */
    public static final String UPDATE_DIR = Environment.getExternalStorageDirectory() + "/atoupdate/";
    public Context context;
    public ProgressDialog progressDialog;
    public String updateTip = "检测到本程序有新版本发布，需要更新！";
    public String urlText = "";
    public String downloadManagerText = "";
    public String openUrl = "";
    public int remoteVersion = 0;
    public String apkPath;
    public String downloadUrl = "";
    /**
     * When true, a check that finds no newer version still shows a "latest version" toast;
     * otherwise it stays silent.
     */
    public boolean notifyIfLatest = false;

    public UpdateChecker(Context context) {
        new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 41) {
                    // 此分支总是抛出空指针异常
                    throw new NullPointerException();
                } else if (msg.what == 49) {
                    String cmd = "chmod 777 " + apkPath;
                    Runtime runtime = Runtime.getRuntime();
                    try {
                        runtime.exec(cmd);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        File file = new File(apkPath);
                        uri = FileProvider.getUriForFile(UpdateChecker.this.context, "com.braverix.WaterApp.fileprovider", file);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        uri = Uri.fromFile(new File(apkPath));
                    }
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    UpdateChecker.this.context.startActivity(intent);
                }
            }
        };
        this.apkPath = "";
        new Handler() {
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                String eventName = bundle.getString("eventName");
                boolean isSuccess = bundle.getBoolean("isSuccess");
                String Result1 = bundle.getString("Result1");
                String Result2 = bundle.getString("Result2");
                String latestVersion = bundle.getString("version");
                // The progress dialog is hidden before the event is inspected, so it goes away
                // even for unknown events or failures.
                if (progressDialog != null) {
                    progressDialog.hide();
                }
                if (eventName.equals("getversion")) {
                    if (isSuccess) {
                        // The "version" string must be a plain integer, because parseInt throws on
                        // anything else.
                        remoteVersion = Integer.parseInt(latestVersion);
                        downloadUrl = Result2;
                        updateTip = Result1;
                        promptUpdate();
                    } else {
                        // On failure, "Result1" carries the text shown to the user.
                        ToastUtil.show(UpdateChecker.this.context, Result1);
                    }
                }
            }
        };
        // The handlers read context only when a message arrives, so assigning it after they are
        // created still works.
        this.context = context;
    }

    public void promptUpdate() {
        int currentVersion = 0;
        try {
            // If the package lookup fails, currentVersion stays 0, so any positive remoteVersion
            // counts as newer.
            currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        // Equal versions do not prompt. For example, remote 12 against installed 12 returns here;
        // remote 13 against installed 12 goes on to the update screen.
        if (remoteVersion <= currentVersion) {
            if (notifyIfLatest) {
                ToastUtil.show(context, "已是最新版本，无须更新");
            }
            return;
        }
        SessionManager.getInstance().active = true;
        Intent intent = new Intent();
        intent.setClass(this.context, softupdate_Activity.class);
        // softupdate_Activity reads these extras under the keys tip, url, urltext, dlmtext and
        // openurl.
        Bundle bundle = new Bundle();
        bundle.putString("tip", updateTip);
        bundle.putString("url", downloadUrl);
        bundle.putString("urltext", urlText);
        bundle.putString("dlmtext", downloadManagerText);
        bundle.putString("openurl", openUrl);
        intent.putExtras(bundle);
        this.context.startActivity(intent);
    }
}
