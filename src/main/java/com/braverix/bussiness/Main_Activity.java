/*
 * Runs the app's home screen. On create it requests a fixed set of runtime permissions, registers
 * with XGPush, loads the saved session, builds a three-item menu grid, sets up Bugly crash
 * reporting and prepares a local SQLite table for photo records. The SessionManager singleton is
 * the state shared throughout: whether its session is valid picks the title colour, the greeting
 * and the status icon, and decides whether the right title icon logs out or opens the login
 * screen. Grid clicks go through ItemClickListener by label text to a web page screen, a sign-in
 * POST or an about dialog. Back must be pressed twice within two seconds to exit, and an NFC NDEF
 * tag that arrives in a new intent is reported in a toast.
 */
package com.braverix.bussiness;

import app.ui.ToastUtil;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import app.core.HttpRequestTask;
import app.core.HttpUtils;
import app.core.PermissionRequester;
import app.core.SessionManager;

import app.request.CrashHandleCallback;
import app.request.MainRequestCallback;

import app.update.UpdateChecker;
import app.update.UpdateResponseCallback;

import app.permission.PermissionListener;

import com.braverix.base.BaseAppCompatActivity;
import com.braverix.base.baseCustomTitle;
import com.braverix.base.login_Activity;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Main_Activity extends BaseAppCompatActivity {
    public baseCustomTitle customTitle;

    /**
     * Greeting label. It is assigned in onCreate and rewritten by refreshLoginState, so
     * refreshLoginState must not run before onCreate has found it.
     */
    public TextView welcomeText;
    /**
     * Holds the most recent sign-in progress dialog. onDestroy dismisses it and the event handler
     * hides it, and both skip it when it is null.
     */
    public ProgressDialog progressDialog;
    /**
     * Time in milliseconds of the last back press that showed the exit hint. Because it starts at
     * 0, the first press always shows only the hint.
     */
    public long lastBackPressTime = 0;

    public ImageView avatarView;
    public ImageView statusIcon;

    /**
     * Permissions the screen asks for. requestPermissions requests only those entries of
     * requestedPermissions that also appear here.
     */
    public static final String[] PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on resultCode, not requestCode. Result 100 with null data returns without
        // refreshing; with data it refreshes the login state.
        if (resultCode == 100) {
            if (data == null) {
                return;
            }
            refreshLoginState();
        } else if (resultCode == 10988) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.putExtra(Intent.EXTRA_STREAM, data.getData());
            shareIntent.setType("*/*");
            startActivity(Intent.createChooser(shareIntent, "分享"));
            return;
        } else if (resultCode == 1002) {
            // Reads the boolean extra success, which is false when absent, to pick the payment
            // toast.
            ToastUtil.show(this, data.getBooleanExtra("success", false) ? "支付成功" : "支付不成功ddddd");
            return;
        }
        // Any other result code, including a cancel, refreshes the greeting and icons from the
        // session.
        refreshLoginState();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The list must be filled first, because requestPermissions intersects
        // requestedPermissions with PERMISSIONS and shows an error dialog when the list is empty.
        fillRequestedPermissions();
        try {
            requestPermissions();
        } catch (Exception ex) {
            SessionManager.getInstance().showMessageDialog(this, "出错", "授权 错误信息：" + ex.toString(), "OK");
        }
        XGPushConfig.enableDebug(this, true);
        // The message is taken before registering so that either push callback can fill obj and
        // send it to MainHandler, which logs it.
        pendingMessage = new MainHandler(this).obtainMessage();
        XGPushManager.registerPush(this.getApplicationContext(), new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                Log.w("TPush", "+++ register push sucess. token:" + data);
                pendingMessage.obj = "+++ register push sucess. token:" + data;
                pendingMessage.sendToTarget();
                // On success the push token is kept in the session's remark field and copied to
                // the clipboard as plain text.
                SessionManager.getInstance().remark = (String) data;
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                android.content.ClipData clip = ClipData
                        .newPlainText("Label", SessionManager.getInstance().remark);
                clipboard.setPrimaryClip(clip);// 填入数据
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.w("TPush", "+++ register push fail. token:" + data
                        + ", errCode:" + errCode + ",msg:"
                        + msg);
                pendingMessage.obj = "+++ register push fail. token:" + data
                        + ", errCode:" + errCode + ",msg:"
                        + msg;
                pendingMessage.sendToTarget();
            }
        });
        // The session must be loaded before isSessionValid is read for the title colour: a valid
        // session picks yellow_bg, otherwise blue_darkbg.
        SessionManager.getInstance().loadSession(this);
        int titleBackColor = SessionManager.getInstance().isSessionValid() ? R.drawable.yellow_bg : R.drawable.blue_darkbg;
        welcomeText = this.findViewById(R.id.welcome_text);
        customTitle = findViewById(R.id.CustomTitle);
        customTitle.setTitleBackground(titleBackColor);
        customTitle.setRightIcon(R.drawable.add);

        customTitle.setTitleBackground(titleBackColor);
        customTitle.rightIcon.setVisibility(View.VISIBLE);
        customTitle.leftView.setVisibility(View.VISIBLE);
        View.OnClickListener rightCL = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the session is flagged active, the right icon checks for updates. Otherwise
                // it logs out or logs in, depending on whether the session is valid.
                if (SessionManager.getInstance().active) {
                    //检查更新
                    checkNewUpdate();
                } else {
                    Intent i = new Intent();
                    if (SessionManager.getInstance().isSessionValid()) {
                        // 退出账号并清空账号信息
                        SessionManager session = SessionManager.getInstance();
                        // Logout clears the user id, token and password in memory, then persists
                        // empty strings and id 0 before refreshing the greeting and icons.
                        session.userId = 0;
                        session.token = "";
                        session.password = "";
                        session.saveSession(Main_Activity.this, "", "", "", "", 0, new Date(1899 - 1900, 1, 1));
                        refreshLoginState();
                    } else {
                        // Login is started for a result, and onActivityResult refreshes the screen
                        // when it returns with result 100 and data.
                        i.setClass(Main_Activity.this, login_Activity.class);
                        // 启动新Activity，并设定请求代码
                        startActivityForResult(i, 100);
                    }
                }
            }
        };
        customTitle.rightIcon.setOnClickListener(rightCL);
        View.OnClickListener leftCl = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        };
        customTitle.leftView.setOnClickListener(leftCl);
        welcomeText.setText("  您好，请先登录系统");
        GridView gridView = findViewById(R.id.gridView);
        // 准备GridView的每个格子需要的标题和图片（都是放在Map中）
        ArrayList<HashMap<String, Object>> grid_menu_item = new ArrayList<HashMap<String, Object>>();
        // Labels and icons are paired by index, so both arrays must keep the same length and
        // order. The labels are also the exact texts that ItemClickListener matches on.
        String[] itemText = new String[]{"收费", "统计", "签到"};
        int[] itemImage = new int[]{R.drawable.yes, R.drawable.stats, R.drawable.sign};
        for (int i = 0; i < itemText.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("ItemImage", itemImage[i]);
            map.put("ItemText", itemText[i]);
            grid_menu_item.add(map);
        }
        // 构造用于填充GridView中每一格所需的适配器
        SimpleAdapter adapter = new SimpleAdapter(
                this,
                grid_menu_item,
                R.layout.grid_item,
                new String[]{"ItemImage", "ItemText"},
                new int[]{R.id.ItemImage, R.id.ItemText});
        // SimpleAdapter binds map key ItemImage to the ItemImage view and ItemText to the ItemText
        // view, by position in the two arrays. ItemClickListener reads ItemText back from the same
        // maps.
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new ItemClickListener());
        // The session is loaded again before dbPath is read. An exception while checking the path,
        // such as one from a null path, counts as no file.
        SessionManager.getInstance().loadSession(this);
        boolean dbFileExists=false;
        try {
            dbFileExists = new File(SessionManager.getInstance().dbPath).exists();
        } catch (Exception e) {
            dbFileExists = false;
        }
        if (dbFileExists) {
            ToastUtil.show(Main_Activity.this, "MustCamera");
        }
        /* BUGLY相关代码 */
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        //设置渠道
        strategy.setAppChannel("myChannel");
        // The version name stays empty if the package lookup fails, and the empty value is still
        // passed to Bugly.
        String version = "";
        try {
            version = this.getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //设置版本号
        strategy.setAppVersion(version);
        strategy.setAppPackageName(getPackageName());
        //设置崩溃处理回调
        strategy.setCrashHandleCallback(new CrashHandleCallback(this));
        //注意第三个参数改为true表示调试模式（可以方便调试但是整个app发布后千万要注意改成false）
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", true, strategy);
        //设置用户id
        CrashReport.setUserId( SessionManager.getInstance().userName);
        //设置场景标签
        CrashReport.setUserSceneTag(this, 9527);
        //设置用户数据
        CrashReport.putUserData(this, "myappurl",getSanitizedApiUrl());
        // Applies the loaded session to the greeting and icons now that the views exist.
        refreshLoginState();
        try {
            // FileOutputStream truncates any existing file, so each launch rewrites txtPath with
            // the same fixed text. An unopenable path ends in the silent FileNotFoundException
            // branch, with no toast.
            File txtFile = new File(SessionManager.getInstance().txtPath);
            FileOutputStream fData = new FileOutputStream(txtFile);
            String s="dafdsfasfd";
            byte[] bytes = s.getBytes();
            fData.write(bytes);
            fData.flush();
            fData.close();

            Toast.makeText(getBaseContext(),
                    "File created successfully",
                    Toast.LENGTH_LONG).show();
        }
        catch (FileNotFoundException e) {
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        try {
            SQLiteDatabase db;
            // Opens or creates the database at dbPath and creates UserPhoto only if it is absent,
            // so repeated launches keep existing rows. Any failure is shown in a dialog instead of
            // being thrown.
            db = SQLiteDatabase.openOrCreateDatabase(SessionManager.getInstance().dbPath, null);
            String sql = "create table if not exists UserPhoto(_id integer primary key autoincrement,taskid int,id int,isupload bit,photoname varchar(200))";
            db.execSQL(sql);
            db.close();
        } catch (Exception ex) {
            SessionManager.getInstance().showMessageDialog(Main_Activity.this, "提示", "初始化照片缓存表失败", "");
        }
    }

    /**
     * Requests only permissions present in both requestedPermissions and PERMISSIONS; with the
     * list filled from PERMISSIONS, all four are kept. If all are already granted, the requester
     * is reset. Otherwise it asks the system, and the answer returns through
     * onRequestPermissionsResult. The grant and denial callbacks do nothing.
     */
    public final void requestPermissions() {
        if (requestedPermissions != null && requestedPermissions.size() > 0) {
            List<String> permissionList = Arrays.asList(PERMISSIONS);
            List<String> requestList = new ArrayList<>();
            for (String manifestPerm : requestedPermissions) {
                if (permissionList.contains(manifestPerm)) requestList.add(manifestPerm);
            }

            if (requestList != null && requestList.size() > 0) {
                String[] permission = requestList.toArray(new String[requestList.size()]);
                for (int i = 0, len = permission.length; i < len; i++) {
                    Log.e("test", "checkPermission: " + permission[i]);
                }
                permissionRequester = new PermissionRequester(this, permission, true);
                permissionRequester.listener = new PermissionRequester.PermissionCallback() {
                    @Override
                    public void onGranted() {
                    }

                    @Override
                    public void onDenied() {
                    }
                };
                permissionRequester.marker = new PermissionRequester.PermissionMarker() {
                };
                if (permissionRequester.hasPermissions(permission)) {
                    permissionRequester.reset();
                } else {
                    permissionRequester.checkAndRequest();
                    permissionRequester.rationaleCallback = new PermissionListener();
                }
            } else {
                SessionManager.getInstance().showMessageDialog(this, "出错", "待授权列表是空的或项目数为0", "OK");
            }
        } else {
            SessionManager.getInstance().showMessageDialog(this, "出错", "待授权列表是空的或项目数为0", "OK");
        }
    }

    /**
     * Removes every character that is not an ASCII letter or digit from the API base URL, so a
     * value like a:/b.c/ becomes abc; the result goes to Bugly as user data. After that
     * replacement, trim has no whitespace left to remove.
     */
    public String getSanitizedApiUrl(){
        String nameString="";
        nameString = "http://app.example/netapi/";
        Pattern p = Pattern.compile("[^0-9a-zA-Z]"); //初始化正則表達式
        Matcher m = p.matcher(nameString);
        nameString = m.replaceAll("").trim(); // 替換特殊字串
        return nameString;
    }

    /**
     * Created by requestPermissions. onRequestPermissionsResult dereferences it, so
     * requestPermissions must have run first.
     */
    public PermissionRequester permissionRequester;
    /**
     * Filled from PERMISSIONS by fillRequestedPermissions. Calling that twice adds duplicates,
     * which requestPermissions then passes on.
     */
    public List<String> requestedPermissions = new ArrayList<>();
    //填充需要获取权限的列表
    public void fillRequestedPermissions() {
        try {
            for(int i=0;i< PERMISSIONS.length;i++) {
                requestedPermissions.add(PERMISSIONS[i]);
            }
        } catch (Exception e) {
            SessionManager.getInstance().showMessageDialog(this, "出错", "初始化授权列表出错" + e.toString(), "OK");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the request code and grant results to the requester built in
        // requestPermissions; the permissions array is not passed on.
        permissionRequester.onRequestPermissionsResult(requestCode, grantResults);
    }


    /**
     * Static so it does not capture the activity, which it holds only through a WeakReference.
     */
    public static class MainHandler extends Handler {
        public WeakReference<Main_Activity> activityRef;

        public MainHandler(Main_Activity activity) {
            activityRef = new WeakReference<Main_Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Main_Activity activity = activityRef.get();
            // 持有的活动已被回收时新建实例
            if (activity == null) {
                new Main_Activity();
            }

            // Logs the text that the push registration callbacks put in obj. obj must be non-null,
            // since toString is called on it.
            if (msg != null) {
                // 展示下效果
                Log.w("TPush", msg.obj.toString());
            }
        }
    }

    /**
     * Obtained from a MainHandler in onCreate and filled by the push registration callbacks.
     */
    public Message pendingMessage = null;


    /**
     * Asks whether the POS terminal showed sign-in success. The answer only picks which
     * confirmation dialog follows, and nothing is recorded.
     */
    public void showSignInConfirmDialog() {
        // 创建一个dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(Main_Activity.this);
        // 设置一个title
        builder.setTitle("提问");
        // 设置显示的message
        builder.setMessage("您在POS机上看到了签到成功字样了没?");
        // 设置一个可以点击的button,即PositiveBtn 第二个参数是按钮点击后的监听事件
        builder.setPositiveButton("看到", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SessionManager.getInstance().showMessageDialog(Main_Activity.this, "提示", "签到成功", "确定");
            }
        });
        // 设置另一个可以点击的button,即NegativeBtn,第二个参数是按钮点击后的监听事件
        builder.setNegativeButton("没有", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SessionManager.getInstance().showMessageDialog(Main_Activity.this, "警告", "请重新签到", "确定");
            }
        });
        builder.show();
    }

    /**
     * Gate checked by ItemClickListener. It returns true, so it stops no click.
     */
    public boolean isFeatureEnabled(){
        return true;
    }

    /**
     * Dispatches grid clicks by label text. Branches that build an intent fall through to
     * startActivity at the end, and every other branch returns early.
     */
    public class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent,//The AdapterView where the click happened
                                View view,//The view within the AdapterView that was clicked
                                int position,//The position of the view in the adapter
                                long id//The row id of the item that was clicked
        ) {
            //在本例中position=id
            HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
            String itemText = (String) item.get("ItemText"); //获取字符串
            // Labels that are substrings of the joined string skip the feature check, so 关于 skips
            // it while 收费 goes through it.
            if ("我的设置运行日志关于我们".indexOf(itemText) <= -1) {
                if (!isFeatureEnabled()) {
                    return;
                }
            }
            Intent intent;
            Bundle bundle;
            // 收费 and 统计 open different screens but put the same url extra in the bundle.
            if (itemText.equals("收费")) {
                intent = new Intent();
                intent.setClass(Main_Activity.this, Charger_Activity.class);
                bundle = new Bundle();
                bundle.putString("url", "http://app.example/netvue/#/IndexPage1?id=20211026215614");
                intent.putExtras(bundle);
            } else if (itemText.equals("录入发票")) {
                return;
            } else if (itemText.equals("统计")) {
                intent = new Intent();
                intent.setClass(Main_Activity.this, Vaptcha_Activity.class);
                bundle = new Bundle();
                bundle.putString("url", "http://app.example/netvue/#/IndexPage1?id=20211026215614");
                intent.putExtras(bundle);
            } else if (itemText.equals("认领中心")) {
                return;
            } else if (itemText.equals("任务管理")) {
                return;
            } else if (itemText.equals("撤回任务")) {
                return;
            } else if (itemText.equals("核户录入")) {
                return;
            } else if (itemText.equals("下载数据")) {
                if (!isFeatureEnabled()) {
                    return;
                }
                intent = new Intent();

            } else if (itemText.equals("用户台帐")) {
                return;
            } else if (itemText.equals("用户查询")) {
                return;
            } else if (itemText.equals("抄表统计")) {
                intent = new Intent();

            } else if (itemText.equals("上传数据")) {
                return;
            } else if (itemText.equals("任务查询")) {
                return;
            } else if (itemText.equals("我的设置")) {
                return;
            } else if (itemText.equals("签到")) {
                // Sign-in needs a valid session. The cancelable progress dialog is stored in
                // progressDialog so it can be hidden or dismissed later. The user id goes in a
                // JSON body POSTed to Sign_Pos, with MainRequestCallback handling the reply; if
                // putting userid fails, the empty object is still sent.
                if (SessionManager.getInstance().isSessionValid()) {
                    progressDialog = ProgressDialog.show(Main_Activity.this, "连接中..", "连接中..请稍后....", true, true);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("userid", SessionManager.getInstance().userId);
                    } catch (JSONException e) {
                    }
                    HttpUtils.request("POST", "http://app.example/netapi/CCB/Sign_Pos", jsonObject, "", new MainRequestCallback(Main_Activity.this));
                } else {
                    SessionManager.getInstance().showMessageDialog(Main_Activity.this, "提示", "请先登录", "确定");
                }
                return;
            } else if (itemText.equals("运行日志")) {
                return;
            } else if (itemText.equals("关于")) {
                // Builds the about text from the version name, SDK level, version code and the
                // session's device model and UUID. A failed lookup leaves the name empty and the
                // code 0, and the hotkey counts are fixed at 0.
                PackageManager pm = Main_Activity.this.getPackageManager();
                String versionName = "";
                int versionCode = 0;
                try {
                    versionName = pm.getPackageInfo( Main_Activity.this.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                int ver=Build.VERSION.SDK_INT;
                // 获得app的versionCode
                try {
                    versionCode = pm.getPackageInfo(Main_Activity.this.getPackageName(), 0).versionCode;
                } catch (Exception e) {
                    Log.e("VersionInfo", "Exception", e);
                    versionCode = 0;
                }
                SessionManager.getInstance().showMessageDialog(Main_Activity.this, "关于","版本号:"+versionName+"\r\n"+"安卓API:"+String.valueOf(ver)+"\r\n"+"内部版 本号:"+versionCode+"\r\n"+"设备型号:"+SessionManager.getInstance().deviceModel +"\r\n"+"UUID:"+SessionManager.getInstance().deviceUuid
                        +"\r\n"+"热键 存"+String.valueOf(0)+"上"+String.valueOf(0)+"下"+String.valueOf(0), "知道了");
                return;
            } else if (itemText.equals("设备测试")) {
                return;
            } else if (itemText.equals("快速收费")) {
                return;
            } else {
                return;
            }
            startActivity(intent);
            return;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("Stop polling service...");
        // Dismisses a still-showing progress dialog so it is not left attached to the destroyed
        // window.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the ACTION_DOWN of Back is handled and consumed. Presses more than 2000 ms apart
        // only show the hint and reset the timer. A second press 1500 ms after the first finishes
        // the activity and ends the process with System.exit.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (System.currentTimeMillis() - this.lastBackPressTime > 2000L) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                this.lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called by the event handler when changebch succeeds; it does nothing.
     */
    public void onChangeBchSuccess() {

    }

    // 处理事件通知的handler
    {
        // This instance initializer runs on every construction and makes a Handler on the
        // constructing thread's Looper. It expects eventName and isSuccess in the message's data
        // bundle. eventName must be present, since equals is called on it. It hides rather than
        // dismisses the progress dialog, then acts only on changebch.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String eventName = msg.getData().getString("eventName");
                boolean isSuccess = msg.getData().getBoolean("isSuccess");
                ProgressDialog dialog = Main_Activity.this.progressDialog;
                if (dialog != null) {
                    dialog.hide();
                }
                if (eventName.equals("changebch")) {
                    if (isSuccess) {
                        Main_Activity.this.onChangeBchSuccess();
                    } else {
                        SessionManager.getInstance().showMessageDialog(Main_Activity.this, "出错", "找不到该 表册的用户", "OK");
                    }
                }
            }
        };
    }

    private void checkNewUpdate(){
        //显示检查进度
        UpdateChecker apkChecker = new UpdateChecker(Main_Activity.this);
        // The progress dialog is stored on the checker, and notifyIfLatest false suppresses any
        // prompt when the app is already current.
        apkChecker.notifyIfLatest = false; //检查最新版时不弹窗提示
        apkChecker.progressDialog = ProgressDialog.show(apkChecker.context, "检查版本",
                "检查版本..请稍后....", true, true);
        //1.检查更新
        String pUrl="http://app.example/netapi/".replace("/api/", "/Static/Update/");
        String apkPath="newVersion.html";
        String apkUrl=pUrl+apkPath;
        UpdateResponseCallback callback = new UpdateResponseCallback(apkChecker);
        // The GET runs on HttpUtils.executor, and UpdateResponseCallback receives the reply along
        // with the checker it wraps.
        HttpUtils.executor.execute(new HttpRequestTask(apkUrl, "GET", callback));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Views are looked up on every call, and welcomeText must already be set by onCreate. A valid
     * session shows the user name with the yellow status icon; otherwise it shows the login
     * prompt, the head icon and the dark blue status. The avatar stays invisible in both cases.
     */
    public void refreshLoginState() {
        this.avatarView = findViewById(R.id.login_user_icon);
        this.statusIcon = findViewById(R.id.user_icon);
        this.statusIcon.setVisibility(View.VISIBLE);

        if (SessionManager.getInstance().isSessionValid()) {
            this.welcomeText.setText("  您好，" + SessionManager.getInstance().userName);
            this.avatarView.setVisibility(View.INVISIBLE);
            this.statusIcon.setImageResource(R.drawable.yellow_bg);
        } else {
            this.avatarView.setVisibility(View.INVISIBLE);
            this.welcomeText.setText("  您好，请先登录系统");
            this.avatarView.setImageResource(R.drawable.headicon);
            this.statusIcon.setImageResource(R.drawable.blue_darkbg);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents without a tag, and tags without NDEF support, are ignored. For an NDEF tag the
        // type and maximum size in bytes are shown in a toast.
        Tag tagFromIntent = intent.getParcelableExtra(android.nfc.NfcAdapter.EXTRA_TAG);
        if (tagFromIntent == null) {
            return;
        }
        Ndef ndef = Ndef.get(tagFromIntent);
        if (ndef == null) {
            return;
        }

        ToastUtil.show(Main_Activity.this, ndef.getType() + "\nmax size:" + ndef.getMaxSize() + "bytes\n\n卡片号");
    }

}
