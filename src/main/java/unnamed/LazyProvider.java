/*
 * Supplies lazily created values for DownloadManagerProvider, with kind choosing what create
 * builds. Kind 0 returns the download service and kind 1 returns the private "studio_downloads"
 * preferences, both from a MainActivity. Any other kind derives a share provider authority string
 * from a ShareRequest.
 */
package unnamed;

import android.content.Context;

import org.mivanix.subtitle_generator_app.MainActivity;

public final class LazyProvider implements Provider {
    public final int kind;
    public final Object source;

    public LazyProvider(int kind, Object source) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Object create() {
        // Kinds 0 and 1 require source to be a MainActivity; any other kind requires a
        // ShareRequest.
        switch (this.kind) {
            case 0:
                return ((MainActivity) source).getSystemService(Context.DOWNLOAD_SERVICE);
            case 1:
                return ((MainActivity) source).getSharedPreferences("studio_downloads", Context.MODE_PRIVATE);
            default:
                ShareRequest request = (ShareRequest) this.source;
                // The activity is preferred and the context is used only when no activity is set.
                // A package "com.x" gives "com.x.flutter.share_provider".
                Context context = request.activity;
                if (context == null) {
                    context = request.context;
                }
                return context.getPackageName() + ".flutter.share_provider";
        }
    }
}
