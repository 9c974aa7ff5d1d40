/*
 * Holds the logged-in user's session and device settings in one lazily created shared instance,
 * backed by a private shared preferences file and a storage folder on external storage.
 * loadSession resolves and creates the storage folder, derives the database and text file paths,
 * reads the login fields, current index and settings from preferences, then creates the database
 * file. saveSession writes the login fields back using the same date pattern that loadSession
 * parses. isSessionValid reads only fields that loadSession fills, so it returns false until a
 * session with a positive user id and a future expiry has been loaded or assigned. Most failures
 * during loading are swallowed, leaving fields at their previous values.
 */
package app.core;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.ui.ToastUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

// application-wide context / state
public class SessionManager{
    public boolean active = false;
    public String imei = "";
    public String empNo = "";
    public String userName="";
    public int userId = 0;
    public String password= "";
    public String dbPath = "";
    public String txtPath = "";
    public String deviceUuid = "";
    public String deviceModel = "";
    public String remark = "";
    public String storageDir = "";
    public boolean enabled = false;
    public String keyboardStyle = "numbermin50";
    public String token = "";
    public Date expiryDate = new Date();
    public boolean validUser = false;
    public String homeUrl = "http://app.example/netvue/";

    public int currentIndex = 0;


    /**
     * True only when all three hold: userId is above zero, expiryDate is later than now, and
     * validUser is set. For example, userId 5 with an expiry one hour ahead returns validUser,
     * while userId 0 returns false whatever the other fields hold.
     */
    public boolean isSessionValid(){
        Date now = new Date();
        if(this.userId > 0 && this.expiryDate.after(now)){
            return this.validUser;
        } else {
            return false;
        }
    }

    public static SessionManager instance = null;

    public SessionManager(){
    }

    /**
     * Synchronized so that concurrent first calls through this method create just one instance;
     * later calls return the cached one.
     */
    public static synchronized SessionManager getInstance(){
        if (instance == null){
            instance = new SessionManager();
        }
        return instance;
    }

    //region String Storage Flow
    ////---------------------String Storage Manange-------------------
    public boolean createDirectory(Context ctx, String path) {
        // Creates the whole path with mkdirs when it is missing and reports the outcome with
        // toasts. A failed mkdirs becomes an IOException, so the catch returns false; a directory
        // that already exists returns true without creating anything.
        try{
            File file = new File(path);
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    throw new java.io.IOException(path);
                }
                ToastUtil.show(ctx,"创建成功:"+path);
            }
            ToastUtil.show(ctx,path);
            return true;
        }catch(Exception e){
            ToastUtil.show(ctx,"创建失败:"+e.getMessage().toString());
            return false;
        }
    }

    public String getStorageDir(Context ctx){
        // The result is cached in storageDir, so only a call made while the field is empty checks
        // the SDK level; later calls ignore ctx.
        if( this.storageDir.length() > 0 ){ return this.storageDir; }
        String filePath = "";
        // API level 29 and above use the app-specific external Documents folder, while older
        // levels use a fixed subfolder under the external storage root. Both paths end with a
        // slash so file names can be appended directly.
        if(Build.VERSION.SDK_INT > 28){
            File externalFilesDir = ctx.getExternalFilesDir("Documents");
            filePath = externalFilesDir.toString() + "/";
        }else{
            File externalStorageDir = Environment.getExternalStorageDirectory();
            filePath = externalStorageDir.getPath() + "/";
            filePath = filePath + "weihedaji/";
        }
        this.storageDir = filePath;
        return this.storageDir;
    }



    //endregion

    //region Session Flow
    public void loadSession(final Context ctx){
        // 1. 载入数据库存根
        try {
            // Derives the database path from the storage folder and makes sure the folder exists.
            // The second block repeats this work together with txtPath, so it still runs even if
            // this block throws.
            String filePath = this.getStorageDir(ctx);
            boolean dirFlag = this.createDirectory(ctx, filePath);
            this.dbPath = filePath + "djuserinfo.db";
            dirFlag = this.createDirectory(ctx,this.getStorageDir(ctx));
        } catch (Exception e ) {
        }
        try {
            String filePath = this.getStorageDir(ctx);
            boolean dirFlag = this.createDirectory(ctx, filePath);
            this.dbPath = filePath + "djuserinfo.db";
            this.txtPath = filePath + "djuserinfo.txt";
            dirFlag = this.createDirectory(ctx, this.getStorageDir(ctx));

            SharedPreferences sharedreferences = ctx.getSharedPreferences("Com_WeiHe_SystemParam", Context.MODE_PRIVATE);
            this.userName = sharedreferences.getString("LoginUserName", "");
            this.password = sharedreferences.getString("LoginUserPassword", "");
            try {
                // An empty or non-numeric stored id throws here and is caught, leaving userId and
                // validUser unchanged.
                this.userId = Integer.valueOf(sharedreferences.getString("LoginUserID", ""));
                this.validUser = this.userId > 0;
            } catch (Exception ex ) {
            }
            this.empNo = sharedreferences.getString("LoginEmpNO", "");
            this.token = sharedreferences.getString("LoginToken", "");
            try {
                // Uses the same pattern that saveSession uses to write the expiry, so a saved
                // value parses back; a missing or malformed value keeps the previous expiryDate.
                @SuppressLint("simpledateformat") SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                this.expiryDate = format.parse(sharedreferences.getString("LoginExpriseDay", ""));
            }catch(Exception dateEx){}


            // loadCurrentIndex sets currentIndex itself and returns it, giving -1 when no index is
            // stored.
            this.currentIndex = this.loadCurrentIndex(ctx);
            String isAutoUpload = sharedreferences.getString("IsUpLoadState", "");
            isAutoUpload.equals("1");
            String task = sharedreferences.getString("TaskID", "");
            if (task.length() != 0){
                int taskID = Integer.valueOf(task).intValue();
            }

            if(imei.equals("")) {
                TelephonyManager tm = (TelephonyManager) ctx
                        .getSystemService(Context.TELEPHONY_SERVICE);
                int permissionCheck = ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE);
                if (permissionCheck == PackageManager.PERMISSION_GRANTED){
                    Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
                    this.imei = "";

                }
            }
            this.loadSettings(ctx);
        } catch (Exception e) {
        }


        // 创建数据库对象
        try {
            // Opening creates the database file at dbPath if it is absent. The database is closed
            // straight away, and any failure, such as an unresolved path, is ignored.
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(this.dbPath, null);
            db.close();
        } catch (Exception e) {
        }
    }
    public int loadCurrentIndex(Context ctx){
        try {
            SharedPreferences sharedreferences = ctx.getSharedPreferences("Com_WeiHe_SystemParam", Context.MODE_PRIVATE);
            String currentIndexStr = sharedreferences.getString("CURRENTINDEX", "");
            // A missing key yields an empty string, which fails to parse and falls into the catch.
            this.currentIndex = Integer.valueOf(currentIndexStr).intValue();
        }catch(Exception e){
            ToastUtil.show(ctx,"初始化上次抄表记录出错"+e.getMessage());
            // -1 marks that no usable index was loaded.
            this.currentIndex = -1;}
        return this.currentIndex;
    }
    public void loadSettings(Context ctx){
        try {
            DeviceIdentifier d = new DeviceIdentifier(ctx);
            // The identifier is read from DeviceIdentifier's static uuid after an instance is
            // constructed with the context.
            this.deviceUuid = DeviceIdentifier.uuid.toString();
        }catch(Exception e){
        }
        try {
            this.deviceModel = android.os.Build.MODEL;
        }
        catch(Exception e){
        }
        SharedPreferences sharedreferences = ctx.getSharedPreferences("Com_WeiHe_SystemParam", Context.MODE_PRIVATE);

        String isOpen = sharedreferences.getString("IsOpenNFC", "");
        isOpen.equals("1");
        isOpen = sharedreferences.getString("IsOpenGPS", "");
        isOpen.equals("1");
        String isAutoUpload = sharedreferences.getString("IsAutoUpLoadData", "");
        isAutoUpload.equals("1");
        isAutoUpload = sharedreferences.getString("IsUpLoadByGRPS", "");
        isAutoUpload.equals("1");

        String vibratorTime = sharedreferences.getString("IsOpenVibrator","");
        vibratorTime.equals("1");
        vibratorTime = sharedreferences.getString("IsAlwasyOpenkeyboard","1");
        vibratorTime.equals("1");

        try {
            vibratorTime = sharedreferences.getString("VibratorTime", "50");
            int nTime = Integer.valueOf(vibratorTime);
        }catch (Exception e){
        }

        try {
            this.keyboardStyle = sharedreferences.getString("WeiHeKeyboardStyle", "numbermin50").toString();
        }catch(Exception e){
        }

        try {
            if (!this.keyboardStyle.equals("fact")){if (!this.keyboardStyle.equals("soft")){}

            }
        }catch(Exception e){
        }

        try {
            int alpha = Integer.parseInt(sharedreferences.getString("WeiHeKeyboardAlpha", "0").toString());
        }catch(Exception e){
        }

        // An empty stored style falls back to numbermin50, the same default as the field
        // initializer.
        if (this.keyboardStyle.equals("")){
            this.keyboardStyle = "numbermin50";
        }

        try {
            String picSize = sharedreferences.getString("CustomCaremaSize", "").toString();
        }catch(Exception e){
        }
        try {
            String picDefautlSize = sharedreferences.getString("IsCustomCaremaSize", "0");
            picDefautlSize.equals("1");
        }catch(Exception e){
        }
    }

    public void saveSession(Context ctx, String empno, String password, String token, String userName, int userId, Date expiryDate ){
        // keys and values are matched by index, so both arrays must keep the same length and
        // order.
        String[] keys = {"LoginEmpNO",
                "LoginUserPassword",
                "LoginToken",
                "LoginUserName",
                "LoginUserID",
                "LoginExpriseDay"};
        // Must match the pattern that loadSession uses to parse LoginExpriseDay.
        SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String[] values = {empno,
                "",
                token,
                userName,
                String.valueOf(userId),
                format.format(expiryDate)};
        SharedPreferences sharedreferences = ctx.getSharedPreferences("Com_WeiHe_SystemParam", Context.MODE_PRIVATE);
        for( int i = 0 ; i < keys.length; i++ ){
            // Each pair gets its own editor and a synchronous commit, so pairs written before a
            // failure stay saved.
            sharedreferences.edit().putString(keys[i], values[i]).commit();
            Log.v("Com_WeiHe_SystemParam",keys[i]);
        }
    }
    //endregion

    @SuppressLint("ResourceType")
    public void showMessageDialog(Context ctx, String title, String msg, String certainBtnText){
        AlertDialog dlg = new AlertDialog.Builder(ctx).create();
        // The dialog is shown before its window content is replaced, so the custom layout takes
        // over the window the dialog created.
        dlg.show();

        android.view.Window window = dlg.getWindow();

        window.setContentView(R.layout.message_dialog);

        TextView dTitle = window.findViewById(R.id.dialogTitle);
        dTitle.setText(title);
        TextView msgBody = window.findViewById(R.id.messageBox);
        Spanned msgSpanedD = null;
        // Android N and later pass the legacy mode flag; older levels use the single-argument
        // form.
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.N){
            msgSpanedD =Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY);
        } else {
            msgSpanedD = Html.fromHtml(msg);
        }
        msgBody.setText(msgSpanedD);

        TextView btnCertain = window.findViewById(R.id.btnCertainConfirm);
        // An empty label falls back to the default confirm text.
        if (certainBtnText.equals("")){
            btnCertain.setText("确定");
        }else{
            btnCertain.setText(certainBtnText);
        }
        btnCertain.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
    }

}
