package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds one picker request (set by FilePickerUtils.startPicker) until its activity result, request
 * code 20304, arrives.
 */
public final class FilePickerDelegate {
    public final Activity activity;
    public PickerResult pendingResult;
    public String type;
    public boolean isMultipleSelection;
    public ArrayList mimeTypes;
    public int compressionQuality;
    public HashMap options;

    public FilePickerDelegate(Activity activity) {
        this.activity = activity;
    }

    public void finishWithError(String code, String message) {
        PickerResult result = pendingResult;
        pendingResult = null;
        if (result != null) {
            result.error(code, message, null);
        }
    }

    private void finishWithSuccess(Object value) {
        PickerResult result = pendingResult;
        pendingResult = null;
        if (result != null) {
            result.success(value);
        }
    }

    /**
     * A directory pick answers its path; a file pick answers the list of picked files, each
     * compressed first when a quality is set. A cancel answers null, and a failure to cache a pick
     * answers unknown_path. Returns whether the result was the picker's.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 20304) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            finishWithSuccess(null);
            return true;
        }
        if ("dir".equals(type)) {
            Uri tree = data.getData();
            if (tree == null) {
                finishWithError("unknown_path", "Failed to retrieve directory path.");
            } else {
                finishWithSuccess(FilePickerUtils.getPathFromUri(activity, tree));
            }
            return true;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        ArrayList<PickedFile> files = new ArrayList<>();
        boolean isProject = options != null && Boolean.TRUE.equals(options.get("project"));
        boolean readWrite = options != null && Boolean.TRUE.equals(options.get("readWrite"));
        try {
            for (Uri uri : uris) {
                Uri picked = compressionQuality > 0 ? FilePickerUtils.compressImage(activity, uri, compressionQuality) : uri;
                FilePickerUtils.cacheFileFromUri(activity, picked, files, isProject, readWrite);
            }
        } catch (Exception e) {
            // A refused name (one that escapes the cache folder) ends the call, so the picker stays usable.
            finishWithError("unknown_path", e.getMessage());
            return true;
        }
        if (files.isEmpty()) {
            finishWithError("unknown_path", "Failed to retrieve path.");
            return true;
        }
        ArrayList<HashMap<String, Object>> result = new ArrayList<>();
        for (PickedFile file : files) {
            result.add(file.toMap());
        }
        finishWithSuccess(result);
        return true;
    }
}
