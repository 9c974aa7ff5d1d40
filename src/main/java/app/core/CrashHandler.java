/*
 * Handles uncaught exceptions by writing a crash report file and then killing the process.
 * uncaughtException passes the throwable to handleException, which starts a CrashHandlerThread,
 * fills `infos` with the app version and every Build field, and writes those entries plus the
 * stack traces to a timestamped file under crashDir. The code here never assigns `context` or
 * `defaultHandler`; a caller has to set both on `instance` before a crash reaches it.
 */
package app.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    /**
     * Static, but assigned by the constructor, which runs when `instance` is created; the trailing
     * slash lets a file name be appended directly.
     */
    public static String crashDir = "";
// 系统默认的UncaughtException处理类 
public Thread.UncaughtExceptionHandler defaultHandler;
// CrashHandler实例
public static CrashHandler instance = new CrashHandler();
// 程序的Context对象
public Context context;
// 用于格式化日期,作为日志文件名的一部分
public SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss");
/**
 * Report entries: versionName and versionCode plus one key per Build field; as a HashMap it writes
 * them in no fixed order.
 */
public Map<String, String> infos = new HashMap<String, String>();//用来存储设备信息

public CrashHandler() {
	String root = Environment.getExternalStorageDirectory().getPath() + "/";
	crashDir = root + "weihecopy/" + "crash/";
}
/**
 * 当UncaughtException发生时会转入该重写的方法来处理
 */
@Override
public void uncaughtException(Thread thread, Throwable ex) {
	// The default handler only gets the crash when handleException returns false, which happens
	// just for a null throwable; any real exception leads to the sleep and kill below.
	if(!handleException(ex) && defaultHandler != null) {
		//如果自定义的没有处理则让系统默认的异常处理器来处理
		defaultHandler.uncaughtException(thread, ex);
	} else {
		//Sleep一会后结束程序
		try {
			// Waits three seconds between writing the report and killing the process.
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			Log.e(TAG, "error : ", e);
		}

		//杀死改进程
		android.os.Process.killProcess(android.os.Process.myPid());
		// Ends the VM with status 1 should killProcess return.
		System.exit(1);
	}
}

private boolean handleException(Throwable ex) {
	if(ex == null) {
		return false;
	}

	// The thread is started before the report is collected and written, so it runs alongside that
	// work.
	new CrashHandlerThread(this).start();

	//收集设备参数信息
	collectDeviceInfo(context);
	//保存日志文件
	saveCrashInfo2File(ex);
	return true;
}

/**
 * Reads version data through the `context` field, then copies every field declared on Build by
 * reflection into infos.
 */
private void collectDeviceInfo(Context ctx) {
	try {
		//得到package manager 对象
		PackageManager pm = context.getPackageManager();
		//获得包信息
		PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
		if(pi != null) {
			// get version name
			String versionName = pi.versionName == null ? "null" : pi.versionName;
			// versionCode is turned into a string by concatenation, e.g. 12 becomes "12".
			String versionCode = pi.versionCode + "";
			infos.put("versionName", versionName);
			infos.put("versionCode", versionCode);
		}
	} catch (PackageManager.NameNotFoundException e) {
		Log.e(TAG, "an error occured when collect package info", e);
	}

	Field[] fields = Build.class.getDeclaredFields();
	for(Field field : fields) {
		try {
			field.setAccessible(true);
			// Each field is read as static with get(null); a field that throws, or whose value is
			// null and so fails toString, is logged and skipped without stopping the loop.
			infos.put(field.getName(), field.get(null).toString());
			Log.d(TAG, field.getName() + " : " + field.get(null));
		} catch (Exception e) {
			Log.e(TAG, "an error occured when collect crash info", e);
		}
	}
}

/**
 * Returns the file name, or null when writing throws; with storage unmounted nothing is written
 * but the name is still returned.
 */
private String saveCrashInfo2File(Throwable ex) {
	StringBuffer sb = new StringBuffer();
	for(Map.Entry<String, String> entry : infos.entrySet()) {
		String key = entry.getKey();
		String value = entry.getValue();
		sb.append(key + "=" + value + "\n");
	}
	Writer writer = new StringWriter();
	PrintWriter printWriter = new PrintWriter(writer);
	Throwable cause = ex;
	// printStackTrace already includes the "Caused by" chain, so each cause appears inside its
	// parent's trace and again on its own.
	while(cause != null) {
		cause.printStackTrace(printWriter);
		cause = cause.getCause();
	}
	printWriter.close();
	String result = writer.toString();
	sb.append(result);
	try {
		long timestamp = System.currentTimeMillis();
		String time = dateFormat.format(new Date());
		// Gives names such as "crash-" + yyMMddHHmmss + "-" + epoch milliseconds + ".log"; the
		// milliseconds keep two crashes in the same second apart.
		String fileName = "crash-" + time + "-" + timestamp + ".log";
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String path = crashDir;
			File dir = new File(path);
			if(!dir.exists()) {
				dir.mkdirs();
			}
			try (FileOutputStream fos = new FileOutputStream(path + fileName)) {
				// getBytes encodes with the platform default charset.
				fos.write(sb.toString().getBytes());
			}
		}
		return fileName;
	} catch (Exception e) {
		Log.e(TAG, "an error occured while writing file...", e);
	}
	return null;
}
}
