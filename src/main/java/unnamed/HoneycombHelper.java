/*
 * Thin wrappers around Activity, AsyncTask and View calls that exist from API 11, so callers can
 * keep them behind a version check.
 */
package unnamed;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;

/**
 * Calls that exist from API 11 (Honeycomb) on.
 */
public class HoneycombHelper {

    public static void recreate(Activity activity) {
        activity.recreate();
    }

    /**
     * Runs the task on the thread pool, so tasks run in parallel instead of one after another.
     */
    public static void executeTask(AsyncTask<Void, Void, Void> task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void setTranslationX(View view, float px) {
        view.setTranslationX(px);
    }
}
