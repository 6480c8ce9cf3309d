package unnamed;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Stand-in for the system's documents provider, which Robolectric does not have. Each document is
 * a file in one folder, under the uri content://AUTHORITY/NAME. It answers a display-name query,
 * opens a document, and renames one (refusing a name that is taken), which is all that saving a
 * document asks of it. The start command and the tests register it with Robolectric.
 */
public final class DocumentsStandIn extends ContentProvider {
    public static final String AUTHORITY = "org.mivanix.subtitle_generator_app.documents";

    public File folder() {
        File folder = new File(getContext().getCacheDir(), "documents");
        //noinspection ResultOfMethodCallIgnored
        folder.mkdirs();
        return folder;
    }

    // Creates an empty document, as the create-document dialog does, and returns its uri.
    public Uri create(String name) throws IOException {
        //noinspection ResultOfMethodCallIgnored
        new File(folder(), name).createNewFile();
        return uriOf(name);
    }

    public static Uri uriOf(String name) {
        return new Uri.Builder().scheme("content").authority(AUTHORITY).appendPath(name).build();
    }

    private File fileOf(Uri uri) {
        return new File(folder(), uri.getLastPathSegment());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = fileOf(uri);
        MatrixCursor cursor = new MatrixCursor(new String[]{"_display_name", "_size"});
        if (file.exists()) {
            cursor.addRow(new Object[]{file.getName(), file.length()});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String name = uri.getLastPathSegment();
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"android:renameDocument".equals(method)) {
            return null;
        }
        Uri uri = extras.getParcelable(DocumentsContract.EXTRA_URI);
        String name = extras.getString(DocumentsContract.Document.COLUMN_DISPLAY_NAME);
        File target = new File(folder(), name);
        if (target.exists() || !fileOf(uri).renameTo(target)) {
            throw new IllegalStateException("Name is taken: " + name);
        }
        Bundle out = new Bundle();
        out.putParcelable(DocumentsContract.EXTRA_URI, uriOf(name));
        return out;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
