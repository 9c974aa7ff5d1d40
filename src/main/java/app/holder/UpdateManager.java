/*
 * Holds an UpdateChecker built from a given context, plus a static slot for a shared manager.
 */
package app.holder;

import android.content.Context;

import app.update.UpdateChecker;

public class UpdateManager {
    public UpdateChecker updateChecker;
    public static UpdateManager instance;

    public UpdateManager(Context context) {
        this.updateChecker = new UpdateChecker(context);
    }
}
