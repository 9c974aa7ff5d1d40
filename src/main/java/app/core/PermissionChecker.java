package app.core;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionChecker {
  public Activity activity;

  public boolean hasPermissions(String... permissions) {
    // With no permissions given the check passes.
    if (permissions.length == 0)
      return true;

    for (String p : permissions) {
      // Every permission must be granted; the first one that is not stops the check.
      boolean result = ContextCompat.checkSelfPermission(activity, p) == PackageManager.PERMISSION_GRANTED;
      if (!result)
        return false;
    }
    return true;
  }

  public PermissionChecker(Activity activity) {
    this.activity = activity;
  }
}
