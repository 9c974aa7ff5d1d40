/*
 * Runs one runtime permission request for an activity. checkAndRequest reports success at once
 * when running below Android M or when the checker finds every permission already held; otherwise
 * it asks the system with request code 44. The host activity must forward the result to
 * onRequestPermissionsResult. Either outcome notifies the listener field, which callers assign
 * after construction, and then calls reset. reset drops the activity, checker, permissions and
 * listener, so each instance reports only once.
 */
package app.core;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import app.permission.PermissionListener;

public class PermissionRequester {

    private static final int PERMISSIONS_REQUEST_CODE = 44;

    public PermissionCallback listener;
    public String[] permissions;
    public Activity activity;
    public PermissionChecker checker;
    public PermissionListener rationaleCallback;
    public PermissionMarker marker;

    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, int[] grantResults){
        // After reset these fields are null, so a late or repeated result is ignored.
        if (activity == null || checker == null || permissions == null){
            return;
        }

        // A result for another request code counts as denied, and so does an empty result array.
        // For example, results of {GRANTED, DENIED} also end as denied.
        boolean granted = requestCode == PERMISSIONS_REQUEST_CODE && grantResults.length > 0;
        if (granted){ // Granted only if no permission was denied
            for (int grantResult : grantResults){
                if (grantResult == PackageManager.PERMISSION_DENIED){
                    granted = false;
                    break;
                }
            }
        }

        if (granted){
            onPermissionsGranted();
        }else{
            if (listener != null){
                listener.onDenied();
            }
            reset();
        }
    }

    public boolean hasPermissions(String... permissions){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            return checker.hasPermissions(permissions);
        }
        return true;
    }

    public void reset(){
        if (checker != null){
            // The checker's activity is cleared too, so the checker no longer references the
            // activity.
            checker.activity = null;
        }
        activity = null;
        checker = null;
        permissions = null;
        listener = null;
    }

    public PermissionRequester(Activity activity, String[] permissions, Boolean forceRequest){
        this.activity = activity;
        this.permissions = permissions;
        checker = new PermissionChecker(activity);
    }

    public void checkAndRequest(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            onPermissionsGranted();
            return;
        }

        if (checker.hasPermissions(permissions)){ // Granted
            onPermissionsGranted();
            return;
        }

        // The outcome arrives later through onRequestPermissionsResult; no callback fires here.
        requestPermissions(permissions);
    }

    /**
     * 权限已经通过
     */
    public final void onPermissionsGranted(){
        if (listener != null){
            listener.onGranted();
        }
        reset();
    }

    @TargetApi(Build.VERSION_CODES.M)
    public final void requestPermissions(String... permissions){
        ActivityCompat.requestPermissions(activity, permissions, PERMISSIONS_REQUEST_CODE);
    }

    public interface PermissionCallback{
        void onGranted();
        void onDenied();
    }

    public interface PermissionMarker{
    }
}
