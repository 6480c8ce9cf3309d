package unnamed;

import android.app.Fragment;

/**
 * The headless fragment that LifecycleDispatchInstaller attaches to each created activity.
 */
public final class LifecycleReportFragment extends Fragment {
    /**
     * The callbacks registered on the activity itself from API 29.
     */
    public static final class ActivityCallbacks extends ActivityLifecycleAdapter {
    }
}
