package unnamed;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

public final class ForegroundHelper {
    private ForegroundHelper() {
    }

    // Q and later: the data sync type that the manifest declares.
    public static void startForeground(Service service, Notification notification) {
        service.startForeground(1800, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
    }
}
