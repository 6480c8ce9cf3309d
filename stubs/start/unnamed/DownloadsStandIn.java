package unnamed;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.MatrixCursor;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * Adds to Robolectric's DownloadManager (the host here) what the downloads channel reads and it
 * lacks: the columns last_modified_timestamp (the enqueue time) and media_type, and a status that
 * reads as a number of either width, so that list and share work. Registered in
 * robolectric.properties for the tests and the start command.
 */
@Implements(DownloadManager.class)
public class DownloadsStandIn extends ShadowDownloadManager {
    private final Map<Long, Long> modified = new ConcurrentSkipListMap<>();

    @Implementation
    @Override
    protected long enqueue(DownloadManager.Request request) {
        long id = super.enqueue(request);
        modified.put(id, System.currentTimeMillis());
        return id;
    }

    @Implementation
    @Override
    protected Cursor query(DownloadManager.Query query) {
        long[] ids = ((ShadowQuery) Shadow.extract(query)).getIds();
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "title", "status", "bytes_so_far", "total_size",
                "last_modified_timestamp", "media_type", "uri", "local_uri"});
        for (long id : ids == null ? modified.keySet().stream().mapToLong(Long::longValue).toArray() : ids) {
            DownloadManager.Request request = getRequest(id);
            if (request == null) {
                continue;
            }
            ShadowRequest shadow = Shadow.extract(request);
            cursor.addRow(new Object[]{id, String.valueOf(shadow.getTitle()), shadow.getStatus(), shadow.getBytesSoFar(),
                    shadow.getTotalSize(), modified.get(id), String.valueOf(shadow.getMimeType()), shadow.getUri(),
                    shadow.getDestination()});
        }
        return cursor;
    }
}
