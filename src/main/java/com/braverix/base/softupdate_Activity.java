/*
 * Shows an app update screen whose link texts and tip come from intent extras, then downloads a
 * new APK and hands it to the system installer. Tapping the download link queues the file with the
 * system DownloadManager and records its id and target path in shared fields. It also registers a
 * receiver that reacts when that download ends. The receiver, the permission callback and message
 * 49 all lead to installApk, which relies on apkPath having been set first. The button instead
 * starts a background task given this activity, and downloadHandler carries that task's message
 * codes back onto the main thread to change views.
 */
package com.braverix.base;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import app.core.ApkDownloadTask;

import java.io.File;
import java.io.IOException;

public class softupdate_Activity extends AppCompatActivity {
    public TextView urlTextView;
    public TextView downloadTextView;
    public Button downloadButton;
    public TextView tipView;
    public String downloadUrl="";
    public String openUrl="";

    public ProgressBar progressBar;
    public DownloadManager downloadManager;
    public long downloadId;
    /**
     * Update folder under the external storage root, built once when the class loads.
     */
    public static final String UPDATE_DIR = Environment.getExternalStorageDirectory() + "/atoupdate/";
    public String apkPath;
    /**
     * Value shown by the progress bar whenever message 41 reaches downloadHandler.
     */
    public int progress;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 50 serves both the first permission request and the follow-up
        // install-packages request below, so a grant there re-enters this same branch.
        if (requestCode == 50) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // From Android 8.0 installing needs the separate unknown-sources permission, so
                // the first grant alone is not enough there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (getPackageManager().canRequestPackageInstalls()) {
                        installApk();
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES},50);
                    }
                } else {
                    installApk();
                }
            } else {
                // When the first entry was denied or the result array is empty, the user is sent
                // to the unknown-app-sources settings screen under request code 51.
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                startActivityForResult(intent, 51);
            }

        }
    }
    /**
     * Needs apkPath to name the downloaded file; if the chmod command cannot be started the error
     * is only printed and the install intent is still sent.
     */
    public final void installApk() {
        String command = "chmod 644 " + this.apkPath;
        Runtime runtime = Runtime.getRuntime();
        try {
            runtime.exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        // From Android 7.0 passing a file URI to another app fails, so the file is shared through
        // a content URI from the FileProvider and the installer gets a read grant on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File file = new File(this.apkPath);
            //在AndroidManifest中的android:authorities值
            uri = FileProvider.getUriForFile(this, "com.braverix.WaterApp.fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(new File(this.apkPath));
        }
        // This MIME type makes the view intent resolve to the package installer.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
    }
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case 1001:
                    break;
            }
        }

    };

    public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DownloadManager.Query query = new DownloadManager.Query();
            // Filtering by the id kept from enqueue limits the cursor to this activity's download;
            // an empty cursor skips every case.
            query.setFilterById(downloadId);
            Cursor cursor = downloadManager.query(query);
            if (cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                switch (status) {
                    case DownloadManager.STATUS_PAUSED:
                        break;
                    case DownloadManager.STATUS_PENDING:
                        break;
                    case DownloadManager.STATUS_RUNNING:
                        //下载中
                        long bytesDownloaded = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        long totalBytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        // Code 41 makes downloadHandler copy the progress field into the progress
                        // bar.
                        downloadHandler.sendEmptyMessage(41);
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        //下载完成安装APK
                        installApk();
                        break;
                    case DownloadManager.STATUS_FAILED:
                        //下载失败
                        Toast.makeText(softupdate_Activity.this, "下载失败", Toast.LENGTH_SHORT).show();
                        // Unregistering here means the later unregister in onDestroy throws, which
                        // onDestroy absorbs.
                        unregisterReceiver(downloadReceiver);
                        break;
                }
            }
            // Closed in every case, including when moveToFirst found no row.
            cursor.close();
        }
    };

    /**
     * Created on the main thread, so messages sent from the background download task are handled
     * there, where view changes are allowed. Codes: 39 hides the button, 40 shows it, 41 updates
     * progress, 49 starts the install.
     */
    public final Handler downloadHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 39:downloadButton.setVisibility(View.INVISIBLE);break;
                case 40:downloadButton.setVisibility(View.VISIBLE);break;
                case 41:progressBar.setProgress(progress);break;
                case 49:installApk();break;
            }
        }
    };

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.app_softupdate);
        baseCustomTitle title=findViewById(R.id.cust_title);

        bindViews();

        // Expects extras holding non-null strings for these keys; a missing urltext or dlmtext
        // makes the length checks below throw. An empty string hides the matching link view.
        Bundle bundle = getIntent().getExtras();
        String tipText = bundle.getString("tip");
        downloadUrl = bundle.getString("url");
        String url_text= bundle.getString("urltext");
        String dlmurl_text= bundle.getString("dlmtext");
        openUrl= bundle.getString("openurl");

        if(url_text.length()==0){
            urlTextView.setVisibility(View.GONE);
        }
        if(dlmurl_text.length()==0){
            downloadTextView.setVisibility(View.GONE);
        }
        // The one-argument fromHtml is used below Android 7.0, where the overload taking a mode
        // flag does not exist.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.N) {
            urlTextView.setText(Html.fromHtml(url_text));
            downloadTextView.setText(Html.fromHtml(dlmurl_text));
            tipView.setText(Html.fromHtml(tipText));
        }else{
            urlTextView.setText(Html.fromHtml(url_text,Html.FROM_HTML_MODE_LEGACY));
            downloadTextView.setText(Html.fromHtml(dlmurl_text,Html.FROM_HTML_MODE_LEGACY));
            tipView.setText(Html.fromHtml(tipText,Html.FROM_HTML_MODE_LEGACY));
        }

        downloadTextView.setOnClickListener(downloadListener);
        urlTextView.setOnClickListener(openUrlListener);
        downloadButton.setOnClickListener(checkUpdateListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(0,0,0,getResources().getText(R.string.mLogout));
        menu.add(0,1,0,getResources().getText(R.string.mExit));
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Throws IllegalArgumentException when the receiver was never registered, as when the
            // download link was never tapped, or was already removed after a failed download.
            unregisterReceiver(downloadReceiver);
        } catch (IllegalArgumentException e) {
        }
    }

    public final void bindViews(){
        this.urlTextView=findViewById(R.id.ss_sinfourl_link);
        this.downloadTextView=findViewById(R.id.ss_download_link);
        this.tipView=findViewById(R.id.ss_info_tip);
        this.downloadButton=findViewById(R.id.btnNewVersion);
        this.progressBar=findViewById(R.id.pb_updateapk);
    }


    public View.OnClickListener openUrlListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent=new Intent();
            intent.setAction("android.intent.action.VIEW");
            // openUrl holds the openurl extra read in onCreate.
            Uri url=Uri.parse(openUrl);
            intent.setData(url);
            startActivity(intent);
        }
    };

    public View.OnClickListener checkUpdateListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Progress is tracked as a percentage from 0 to 100 and reset before each new attempt.
            progressBar.setMax(100);
            progressBar.setProgress(0);
            // The task gets this activity, so from its own thread it can reach the shared fields
            // and downloadHandler.
            Thread thread = new Thread(new ApkDownloadTask(softupdate_Activity.this));
            thread.start();

        }
    };

    public View.OnClickListener downloadListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //下载apk
            String address = downloadUrl;  //调用下载地址
            progressBar.setMax(100);
            progressBar.setProgress(0);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(address));
            request.setAllowedOverRoaming(false);//运营商
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            request.setTitle("自动更新");
            request.setDescription("新版本下载中...");
            request.setVisibleInDownloadsUi(true);
            String fileName = "com.chhwdj.apk";
            //设置文件保存路径
            //可以通过request.setDestinationUri设置uri重定向下载路径，如果有权限可设置到其他地方
            File apkFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
            Uri apkUri = Uri.fromFile(apkFile);
            request.setDestinationUri(apkUri);
            apkPath=apkFile.getAbsolutePath();

            // Fetched on the first tap and kept, because the receiver queries this same instance.
            if(downloadManager==null){
                downloadManager=(DownloadManager)getSystemService(DOWNLOAD_SERVICE);
            }

            //获取下载任务ID
            if(downloadManager!=null){
                // If no DownloadManager is available, nothing is queued and downloadId keeps its
                // previous value.
                downloadId=downloadManager.enqueue(request);
            }
            //添加下载监听
            registerReceiver(downloadReceiver,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
    };
}
