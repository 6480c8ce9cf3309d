/*
 * A fixed record of one picked file; FilePickerDelegate turns each into a map with toMap for the
 * picker's result list.
 */
package unnamed;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * One picked file, copied into the cache.
 */
public final class PickedFile {
    public final String path;
    public final String name;
    public final Uri uri;
    public final long size;
    public final Map metadata;

    public PickedFile(String path, String name, Uri uri, long size, Map metadata) {
        this.path = path;
        this.name = name;
        this.uri = uri;
        this.size = size;
        this.metadata = metadata;
    }

    // What the picker's result carries for this file.
    public HashMap<String, Object> toMap() {
        // The size is boxed as a Long. The same metadata map is put without copying, and uri must
        // not be null because its text becomes the identifier.
        HashMap<String, Object> map = new HashMap<>();
        map.put("path", path);
        map.put("name", name);
        map.put("size", size);
        map.put("identifier", uri.toString());
        map.put("metadata", metadata);
        return map;
    }
}
