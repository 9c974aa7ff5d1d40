package app.holder;

import android.content.Context;

public class UpdateManager {
    public ContextHelper updateChecker;
    public static UpdateManager instance;

    public UpdateManager(Context context) {
        this.updateChecker = new ContextHelper(context);
    }
}
