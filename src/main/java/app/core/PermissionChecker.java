package app.core;

import android.app.Activity;

import androidx.core.content.ContextCompat;

public class PermissionChecker {
  public Activity activity;

  public boolean hasPermissions(String... permissions) {
    // With no permissions given the check passes.
    if (permissions.length == 0)
      return true;

    for (String p : permissions) {
      // Every permission must return 0, which means granted; the first one that is not stops the
      // check.
      boolean result = ContextCompat.checkSelfPermission(activity, p) == 0;
      if (!result)
        return false;
    }
    return true;
  }

  public PermissionChecker(Activity activity) {
    this.activity = activity;
  }
}
