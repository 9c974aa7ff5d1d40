/*
 * Plugs into the crash report library so each crash report carries extra key-value data taken from
 * the current session. The activity passed to the constructor is kept in a final field.
 */
package app.request;

import app.core.SessionManager;

import com.braverix.bussiness.Main_Activity;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.LinkedHashMap;
import java.util.Map;

public class CrashHandleCallback extends CrashReport.CrashHandleCallback {
    public final Main_Activity activity;

    public CrashHandleCallback(Main_Activity activity) {
        this.activity = activity;
    }

    @Override
    public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
        // 崩溃时附带当前登录的工号和姓名
        Map<String, String> map = new LinkedHashMap<String, String>();
        // The insertion-ordered map keeps the employee number before the user name, and both are
        // read from the session singleton at crash time.
        map.put("empNo", SessionManager.getInstance().empNo);
        map.put("userName", SessionManager.getInstance().userName);
        return map;
    }
}
