/*
 * Hosts a web app in a WebView and bridges it to native features. Page scripts reach two objects:
 * window.android (payment start and update check) and window.nativeMethod (reload, network
 * settings, opening activities). onCreate builds and requests permissions, configures the WebView,
 * its client and a floating menu, then loads either the "url" extra or the session home URL with
 * the app version code appended. The WebViewClient shows a progress dialog while a page loads,
 * swaps the WebView for an error image on load errors, and routes tel:, login-page and "blank=t"
 * links to native intents. Session values (home URL, token, user id, one-time cleanup flag) are
 * read from the SessionManager singleton.
 */
package com.braverix.bussiness;

import app.ui.ToastUtil;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.core.AsyncLogger;
import app.core.HttpRequestTask;
import app.core.HttpUtils;
import app.core.PermissionRequester;
import app.core.SessionManager;
import app.permission.PermissionListener;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.braverix.base.BaseAppCompatActivity;
import com.braverix.base.login_Activity;
import com.braverix.base.softupdate_Activity;
import com.unionpay.UPPayAssistEx;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the click listener for the three items of the floating-button menu, dispatched in
 * onClick by view id.
 */
public class Charger_Activity extends BaseAppCompatActivity implements View.OnClickListener {
    /**
     * Filter for checkAndRequestPermissions; initPendingPermissions copies these same entries into
     * mPermissionsList, so the intersection computed there keeps both.
     */
    public static final String[] REQUIRED_PERMISSIONS = {Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public WebView webView;
    /**
     * Created lazily in onPageStarted and set back to null in onPageFinished, so each page load
     * after a finished one gets a fresh dialog.
     */
    public ProgressDialog pdialog = null;


    /**
     * Built on the thread that constructs the activity, the main thread, so methods called from
     * page scripts (which WebView runs off the main thread) post their loadUrl calls back through
     * it.
     */
    public Handler myHandle = new Handler();
    /**
     * Read later by the posted Runnable rather than the parameter, so the value in effect is
     * whatever was last stored when the Runnable runs.
     */
    public String reloadUrl;
    public Dialog menuDialog;
    public String logFlag = "dddd";
    public PermissionRequester permissionRequest;
    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always fall outside the 2000 ms window.
     */
    public long clickTime = 0; // 记录第一次点击的时间
    // 待检查的权限列表
    public List<String> mPermissionsList = new ArrayList<>();
    /**
     * Image shown in place of the WebView after a load error and hidden again when the next page
     * starts.
     */
    public ImageView imgErr;

    /**
     * Exposed to scripts as nativeMethod.ReLoadUrl. With no active network it posts a load of the
     * NetworkError route; with network info present, isAvailable decides whether the given url is
     * loaded.
     */
    @JavascriptInterface
    public void ReLoadUrl(String url) {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        boolean hasNetWork = false;
        if (networkInfo != null) {
            hasNetWork = networkInfo.isAvailable();
        } else {
            myHandle.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(SessionManager.getInstance().homeUrl + "/#/Home/NetworkError");
                }
            });
        }

        // Reached with hasNetWork false both when there is no network info and when the network
        // exists but is unavailable; in the second case nothing is loaded at all.
        if (!hasNetWork) return;
        reloadUrl = url;
        myHandle.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(reloadUrl);
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_webview);

        AsyncLogger.log("Tesst", "触发了OnCreate");

        // Must run before checkAndRequestPermissions, which shows an "empty list" dialog instead
        // of requesting when mPermissionsList has no entries.
        initPendingPermissions();  //初始化明显的权限
        try {
            checkAndRequestPermissions();//检查并请求权限

        } catch (Exception ee) {
            SessionManager.getInstance().showMessageDialog(Charger_Activity.this, "出错", "授权 错误信息：" + ee.toString(), "OK");

        }
        InputStream inputStream = getResources().openRawResource(R.raw.apprelease);
        InputStreamReader reader = null;
        try {
            //这部分代码的意思是将我们读取到的inputStream 转成字符集为UTF-8 的InputStream
            reader = new InputStreamReader(inputStream, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        //将读取到的文本内容转成BufferedReader
        BufferedReader bufferedReader = new BufferedReader(reader);
        //逐行读完文件，读到的内容不再使用
        try {
            while (bufferedReader.readLine() != null) {
            }
            bufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        /**
         * LOAD_CACHE_ELSE_NETWORK	只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据。
         * LOAD_DEFAULT	根据cache-control决定是否从网络上取数据。
         * LOAD_NO_CACHE	不使用缓存，只从网络获取数据.
         * LOAD_CACHE_ONLY	不使用网络，只读取本地缓存数据
         */
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // 设置支持javascript脚本
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // The constructor argument is not kept; the bridge methods act on the enclosing activity
        // directly.
        JsBridge jsBridge = new JsBridge(this);
        webView.addJavascriptInterface(jsBridge, "android");//HTML页面中用 window.android 来表示这个java对象

        imgErr = findViewById(R.id.imgErr);
        FloatingActionButton fab = findViewById(R.id.fab);
        // Rebuilds the menu content on every click while reusing one Dialog, so the inflated view
        // and its listeners are always fresh but the dialog window is shared.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (menuDialog == null) {
                    menuDialog = new Dialog(Charger_Activity.this, R.style.ActionSheetDialogStyle);//主题对话框
                }
                LinearLayout root = (LinearLayout) LayoutInflater.from(Charger_Activity.this).inflate(R.layout.popwindowmenu, null);
                root.findViewById(R.id.txtMainUI).setOnClickListener(Charger_Activity.this);
                root.findViewById(R.id.txtCmdWay).setOnClickListener(Charger_Activity.this);
                root.findViewById(R.id.txtInputBills).setOnClickListener(Charger_Activity.this);
                menuDialog.setContentView(root);
                Window w = menuDialog.getWindow();
                w.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams lp = w.getAttributes();
                lp.x = 0;
                lp.y = 0;
                lp.width = getResources().getDisplayMetrics().widthPixels;
                // Measuring with zero specs (UNSPECIFIED) yields the menu's natural height, which
                // becomes the dialog height so the sheet is exactly as tall as its items and as
                // wide as the screen.
                root.measure(0, 0);
                lp.height = root.getMeasuredHeight();
                lp.alpha = 9f;
                w.setAttributes(lp);
                menuDialog.show();

            }
        });
        // Exposes the activity's @JavascriptInterface methods (ReLoadUrl, JSSetNet, getPayParams,
        // toActivity) as window.nativeMethod; unannotated public methods are not callable from
        // scripts on current platform versions.
        webView.addJavascriptInterface(this, "nativeMethod");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书错误时既不继续也不取消，页面不会加载
            }

            // Only dismisses when the dialog is showing; that branch also re-enables the WebView
            // that onPageStarted disabled.
            @Override
            public void onPageFinished(WebView view, String url) {
                if (pdialog != null && pdialog.isShowing()) {
                    pdialog.dismiss();
                    pdialog = null;
                    webView.setEnabled(true);
                }
                super.onPageFinished(view, url);

            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.i(logFlag, "-MyWebViewClient->onPageStarted()--");
                imgErr.setVisibility(View.INVISIBLE);
                webView.setVisibility(View.VISIBLE);
                if (pdialog == null)
                    pdialog = new ProgressDialog(Charger_Activity.this);
                AsyncLogger.log("Tesst", "触发onPageStarted");
                pdialog.setMessage("数据加载中，请稍后。。。");
                pdialog.show();
                webView.setEnabled(false);
                if (url.toLowerCase().contains("/login.aspx")) {
                    AsyncLogger.log("Tesst", "需要登录了" + url);

                }
                AsyncLogger.log("Tesst", "加载" + url);
                super.onPageStarted(view, url, favicon);
            }

            //适配6.0以下的方法
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, "", "");
                webView.setVisibility(View.INVISIBLE);
                imgErr.setVisibility(View.VISIBLE);

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                imgErr.setVisibility(View.VISIBLE);
                webView.setVisibility(View.INVISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("拦截", "拦截到的url：" + url);
                AsyncLogger.log("Tesst", "拦截到的url：" + url);
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else if (url.contains("/Login.aspx")) {
                    AsyncLogger.log("Tesst", "身份信识过期，请重新登录" + url);
                    ToastUtil.show(Charger_Activity.this, "身份信识过期，请重新登录");
                    //打开登录界面
                    Intent intent = new Intent();
                    intent.setClass(Charger_Activity.this, login_Activity.class);
                    // Request code 100; onActivityResult ignores any result lacking a "pay_result"
                    // extra, so returning from login does not reach the payment dialog.
                    startActivityForResult(intent, 100);
                    return true;
                } else if (url.contains("blank=t")) {
                    AsyncLogger.log("Tesst", "检测到带Blank=t；" + url);
                    Intent intent = new Intent();
                    intent.setClass(Charger_Activity.this, Charger_Activity.class);
                    Bundle bundle = new Bundle();

                    // Strips the marker so the new window does not reopen itself again. For
                    // example, "a.aspx?blank=t&id=5" becomes "a.aspx?id=5", and
                    // "a.aspx?id=5&blank=t" becomes "a.aspx?id=5&".
                    String myUrl = url.replace("blank=t&", "").replace("blank=t", "");
                    AsyncLogger.log("Tesst", "打开新窗口，url=" + myUrl);
                    bundle.putString("url", myUrl);
                    intent.putExtras(bundle);
                    // The new instance's onCreate reads this "url" extra and loads it instead of
                    // the home URL.
                    startActivity(intent);
                    return true;
                }


                else {
                    AsyncLogger.log("Tesst", "不需要登录，不需要新开窗口，跳转到" + url);
                    view.loadUrl(url);
                }
                return true;

            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

            }

        });
        webView.getSettings().setJavaScriptEnabled(true);//用于支持JavaScript
        //此代码块表示禁止长点击
        webView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        int version = Charger_Activity.getVersionCode(this);
        // With no "url" extra the home URL gets the version code appended; with version 12 it
        // loads homeUrl + "&appver=12".
        String url = getIntent().getStringExtra("url");
        webView.loadUrl(url != null ? url : SessionManager.getInstance().homeUrl + "&appver=" + version);
    }

    @Override
    public void onStart() {
        super.onStart();
        WebView web = findViewById(R.id.webView);
        if (web != null) {
            // 只清理一次缓存、历史记录和Cookie
            if (!SessionManager.getInstance().enabled) {
                SessionManager.getInstance().enabled = true;
                web.clearCache(true);

                web.clearHistory();
                // The sync manager must exist before CookieManager is used on older platform
                // versions.
                CookieSyncManager.createInstance(this);
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
                cookieManager.removeSessionCookie();
            }
        }
    }

    public class JsBridge {
        public JsBridge(Context context) {
        }
        @JavascriptInterface
        public void CallUnionPay(String tn) {
            //银联支付
            UPPayAssistEx.startPay(Charger_Activity.this, null, null, tn, "00");
        }


        @JavascriptInterface
        public void UpdateApk(String modle) {
            checkUpdate(!"".equals(modle));

        }
    }


    /**
     * Dismissed by either callback of checkUpdate; it is cancelable, so the user may also close it
     * earlier.
     */
    public ProgressDialog connectDialog;

    /// <summary>
/// 检查更新
/// </summary>
    public void checkUpdate(final boolean forceUpdate) {
        connectDialog = ProgressDialog.show(this, "连接中..", "连接中..请稍后....", true, true);
        JSONObject json = new JSONObject();
        try {
            json.put("userid", SessionManager.getInstance().userId);
        } catch (JSONException e) {
        }

        HttpUtils.SuccessCallback callback = new HttpUtils.SuccessCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // A missing or non-integer "version" throws JSONException, which shows an
                    // error dialog and skips the update screen.
                    int version = json.getInt("version");

                    int versioncode = getVersionCode(Charger_Activity.this); // 获取本地版本号
                    // For example, a server version of 15 against a local 14 opens the update
                    // screen; 14 against 14 does so only when forceUpdate is true.
                    if (version > versioncode || forceUpdate) {
                        // All five keys must be present; a missing one throws before
                        // startActivity, so no partial update screen opens.
                        String downUrl = json.getString("downuploadurl");
                        String tip = json.getString("content");
                        String urltext = json.getString("openurltext");
                        String dlmtext = json.getString("opendownloadmanager");
                        String openurl = json.getString("openurl");
                        Intent intent = new Intent();
                        intent.setClass(Charger_Activity.this, softupdate_Activity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("tip", tip);
                        bundle.putString("url", downUrl);
                        bundle.putString("urltext", urltext);
                        bundle.putString("dlmtext", dlmtext);
                        bundle.putString("openurl", openurl);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    SessionManager.getInstance().showMessageDialog(Charger_Activity.this, "错误", e.getMessage(), "确定");
                }

                // Runs after both the update path and the parse-error path, so the dialog closes
                // either way.
                if (connectDialog != null) {
                    connectDialog.dismiss();
                }

            }

            @Override
            public void onError(int code, Exception e) {
                SessionManager.getInstance().showMessageDialog(Charger_Activity.this, "错误", e.getMessage(), "确定");

                if (connectDialog != null) {
                    connectDialog.dismiss();
                }

            }
        };
        HttpRequestTask task = new HttpRequestTask("http://m.portal.example/netapi/StaticDir/update/appversion.html", "GET", callback);
        HttpUtils.executor.execute(task);

    }


    /**
     * Keeps only entries of mPermissionsList that also appear in REQUIRED_PERMISSIONS. If all are
     * already granted it resets the requester; otherwise it asks the system. With an empty list it
     * shows an error dialog and leaves permissionRequest null.
     */
    public final void checkAndRequestPermissions() {

        List<String> permissions = null;
        if (mPermissionsList != null && mPermissionsList.size() > 0)
            permissions = mPermissionsList;

        List<String> reqList = null;
        if (permissions != null && permissions.size() > 0) {
            reqList = Arrays.asList(REQUIRED_PERMISSIONS);
            List<String> crItems = new ArrayList<String>();
            //取交集，筛选出需要请求的权限
            for (String items : permissions) {
                if (reqList.contains(items))
                    crItems.add(items);
            }
            reqList = crItems;
        }
        if (reqList != null && reqList.size() > 0) {
            String[] crequire;
            // crItems is an ArrayList, so the first branch is the one taken; both produce the same
            // array.
            if (reqList instanceof ArrayList<?>) {
                @SuppressWarnings("unchecked")
                ArrayList<String> t = (ArrayList<String>) reqList;
                crequire = t.toArray(new String[t.size()]);
            } else {
                crequire = reqList.toArray(new String[reqList.size()]);
            }
            for (int i = 0; i < crequire.length; i++) {
                Log.e("test", "checkPermission: " + crequire[i]);
            }
            // onRequestPermissionsResult dereferences this field; a system result only arrives
            // after checkAndRequest, which is reached only after this assignment.
            permissionRequest = new PermissionRequester(this, crequire, true);
            permissionRequest.listener = new PermissionRequester.PermissionCallback() {
                @Override
                public void onGranted() {
                    //授权成功
                }

                @Override
                public void onDenied() {
                    //授权失败
                }
            };
            //设置权限检测过程中的提示
            permissionRequest.marker = new PermissionRequester.PermissionMarker() {
            };
            // 请求权限
            if (permissionRequest.hasPermissions(crequire)) {
                //已经授权了，做一些相应的操作
                permissionRequest.reset();
            } else {
                permissionRequest.checkAndRequest();
                permissionRequest.rationaleCallback = new PermissionListener();
            }
        } else
            SessionManager.getInstance().showMessageDialog(Charger_Activity.this, "出错", "待授权列表是空的或项目数为0", "OK");
    }


    /**
     * 获取当前app version code
     */
    public static int getVersionCode(Context ctx) {
        int versionCode = 0;
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    @JavascriptInterface
    public void JSSetNet() {

        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        startActivity(intent);
    }

    @JavascriptInterface
    public void getPayParams(String payParams, String payCode, String payTime, String payOrderno, String Notify_url) {
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null || data.getStringExtra("pay_result") == null) {
            return;
        }

        String msg = "";
        /*
         * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
         */
        String str = data.getExtras().getString("pay_result");
        // Case-insensitive, so "SUCCESS" and "success" both map to the success message.
        if (str.equalsIgnoreCase("success")) {
            msg = "支付成功！";
        } else if (str.equalsIgnoreCase("fail")) {
            msg = "支付失败！";
        } else if (str.equalsIgnoreCase("cancel")) {
            msg = "用户取消了支付";
        }
        SessionManager.getInstance().showMessageDialog(Charger_Activity.this, "支付结果通知", msg, "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtMainUI:
                String homeUrl = SessionManager.getInstance().homeUrl + "/#/Home?token=" + SessionManager.getInstance().token;
                webView.loadUrl(homeUrl);
                menuDialog.hide();
                break;
            case R.id.txtCmdWay:
                String url = buildUrlWithToken(SessionManager.getInstance().homeUrl + "ExtBus/ESClient/tClientList_H5.aspx?DataKind=X1");
                webView.loadUrl(url);
                menuDialog.hide();
                break;
            case R.id.txtInputBills:
                String inputBillUrl = buildUrlWithToken(SessionManager.getInstance().homeUrl + "ExtBus/EsBill/tInputBillList_H5.aspx");

                webView.loadUrl(inputBillUrl);

                menuDialog.hide();
                break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history. With no history, a press more than 2000 ms after
        // clickTime shows a toast and records the time. From clickTime 10000, a press at 11500
        // (1500 ms) exits, while one at 12500 (2500 ms) only toasts again.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else if (System.currentTimeMillis() - clickTime > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                clickTime = System.currentTimeMillis();
            } else {
                this.finish();
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionRequest.onRequestPermissionsResult(requestCode, grantResults);
    }

    /**
     * Wraps a target page in the Quicklogin.aspx entry with the token. With homeUrl "X/",
     * "X/a.aspx" becomes "X/Quicklogin.aspx?url=X%2Fa.aspx&token=T". The target is GBK-encoded; if
     * encoding throws, loginUrl is already set and url= is left empty.
     */
    public String buildUrlWithToken(String url) {
        String loginUrl = "";
        String enCodeUrl = "";
        try {
            String homeUrl = SessionManager.getInstance().homeUrl;

            loginUrl = String.format("%s%s", homeUrl, "Quicklogin.aspx");
            enCodeUrl = URLEncoder.encode(url, "GBK");
        } catch (Exception e) {
        }
        return String.format("%s?url=%s&token=%s", loginUrl, enCodeUrl, SessionManager.getInstance().token);
    }


    /**
     * Appends each required permission; calling it a second time would add duplicate entries,
     * which the intersection in checkAndRequestPermissions would then carry into the request
     * array.
     */
    public void initPendingPermissions() {
        try {
            for (int i = 0; i < REQUIRED_PERMISSIONS.length; i++) {
                mPermissionsList.add(REQUIRED_PERMISSIONS[i]);
            }

        } catch (Exception te) {
            SessionManager.getInstance().showMessageDialog(Charger_Activity.this, "出错", "初始化授权列表出错" + te.toString(), "OK");

        }
    }

    @JavascriptInterface
    public void toActivity(String act) {
        Intent intent;
        if (TextUtils.equals(act, "a")) {
            intent = new Intent(this, Main_Activity.class);
        } else {
            intent = new Intent(this, Charger_Activity.class);
        }
        startActivity(intent);
    }
}
