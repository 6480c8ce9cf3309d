/*
 * On each activity creation, adds the lifecycle report fragment under a fixed tag, and on API 29+
 * also registers activity lifecycle callbacks on that activity.
 */
package unnamed;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Build;
import android.os.Bundle;

public final class LifecycleDispatchInstaller extends ActivityLifecycleAdapter {
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            activity.registerActivityLifecycleCallbacks(new LifecycleReportFragment.ActivityCallbacks());
        }
        // Attaches the report fragment once per activity.
        FragmentManager fragmentManager = activity.getFragmentManager();
        if (fragmentManager.findFragmentByTag("androidx.lifecycle.LifecycleDispatcher.report_fragment_tag") == null) {
            fragmentManager.beginTransaction()
                    .add(new LifecycleReportFragment(), "androidx.lifecycle.LifecycleDispatcher.report_fragment_tag").commit();
            // Runs the add at once, so the next lookup by tag finds the fragment and a second add
            // is avoided.
            fragmentManager.executePendingTransactions();
        }
    }
}
