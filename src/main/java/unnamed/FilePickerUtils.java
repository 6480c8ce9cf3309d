/*
 * Helpers for an Android file picker and its plugin layer, plus several unrelated roles gathered
 * in one class. The static methods launch the system picker from settings stored on a
 * FilePickerDelegate, copy picked content into a cache folder, compress images, derive display
 * names and file-system paths from URIs, and rename saved documents to unique names. Other static
 * methods find native libraries inside the base and split APKs, and convert a preference map to
 * and from its protobuf form. Instance methods form a JSON message codec, a decoder factory for
 * five metadata MIME types, and a task store that persistTasks, loadTasks and saveTask keep
 * AES-GCM encrypted in the "background_tasks" shared preferences. The task store shares its key
 * store alias and preference key across all instances, but each instance locks only itself.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.provider.DocumentsContract;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;
import android.view.accessibility.AccessibilityNodeInfo;
import android.webkit.MimeTypeMap;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * One class implements six interfaces, and every instance carries an int kind. In the code here,
 * kind is read only by toString, so the instance methods behave the same whichever constant they
 * are called on.
 */
public class FilePickerUtils implements MessageListener, CallCodec, PositionMapper, CommandHandler, DecoderFactory, AccessibilityHook {
    /**
     * Each constant is a separate instance, so the synchronized task methods on one constant do
     * not block calls made through another constant.
     */
    public static final FilePickerUtils JSON_CODEC = new FilePickerUtils(0);
    public static final FilePickerUtils TASK_STORE = new FilePickerUtils(1);
    public static final FilePickerUtils KIND_2 = new FilePickerUtils(2);
    public static final FilePickerUtils KIND_3 = new FilePickerUtils(3);
    public static final FilePickerUtils KIND_4 = new FilePickerUtils(4);
    public static final FilePickerUtils KIND_5 = new FilePickerUtils(5);
    public static final FilePickerUtils KIND_7 = new FilePickerUtils(7);
    public static final FilePickerUtils KIND_8 = new FilePickerUtils(8);
    public static final FilePickerUtils KIND_9 = new FilePickerUtils(9);
    public static final FilePickerUtils KIND_10 = new FilePickerUtils(10);
    public static final FilePickerUtils KIND_11 = new FilePickerUtils(11);
    public static final FilePickerUtils KIND_13 = new FilePickerUtils(13);
    public static final FilePickerUtils KIND_14 = new FilePickerUtils(14);
    public static final FilePickerUtils KIND_15 = new FilePickerUtils(15);
    public static final FilePickerUtils KIND_16 = new FilePickerUtils(16);
    /**
     * Set once by a constructor and never changed afterwards; toString is its only reader here.
     */
    public final int kind;

    /**
     * The marker is not read; this constructor always sets kind 28.
     */
    public FilePickerUtils(VariantMarker marker) {
        this.kind = 28;
    }

    /**
     * Lists the base APK followed by any split APKs, in the order ApplicationInfo reports them.
     * With two splits the result has three entries: sourceDir first, then both split paths.
     */
    public static String[] getApkPaths(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        String[] splitSourceDirs = applicationInfo.splitSourceDirs;
        // A null or empty splitSourceDirs gives a one-element array that holds only the base APK
        // path.
        if (splitSourceDirs == null || splitSourceDirs.length == 0) {
            return new String[]{applicationInfo.sourceDir};
        }
        String[] paths = new String[splitSourceDirs.length + 1];
        paths[0] = applicationInfo.sourceDir;
        System.arraycopy(splitSourceDirs, 0, paths, 1, splitSourceDirs.length);
        return paths;
    }

    /**
     * Records the request on the delegate, builds an Intent for the requested type, and starts it
     * with request code 20304, so the chosen files arrive later in the activity's result callback
     * under that code. When the delegate is null, nothing is stored, nothing is launched, and
     * result is never called.
     */
    public static void startPicker(FilePickerDelegate filePickerDelegate, String type, Boolean allowMultiple, ArrayList mimeTypes, Integer compressionQuality, HashMap options, PickerResult result) {
        Intent intent;
        if (filePickerDelegate != null) {
            // Only one pick can be pending per delegate. A second call made before the first is
            // answered gets the "already_active" error and changes no settings.
            if (filePickerDelegate.pendingResult != null) {
                result.error("already_active", "File picker is already active", null);
                return;
            }
            filePickerDelegate.pendingResult = result;
        }
        if (filePickerDelegate != null) {
            filePickerDelegate.type = type;
        }
        // A null allowMultiple or compressionQuality leaves the value already on the delegate as
        // it was, while type, mimeTypes and options are always overwritten, even with null.
        if (allowMultiple != null && filePickerDelegate != null) {
            filePickerDelegate.isMultipleSelection = allowMultiple;
        }
        if (filePickerDelegate != null) {
            filePickerDelegate.mimeTypes = mimeTypes;
        }
        if (compressionQuality != null && filePickerDelegate != null) {
            filePickerDelegate.compressionQuality = compressionQuality;
        }
        if (filePickerDelegate != null) {
            filePickerDelegate.options = options;
        }
        if (filePickerDelegate != null) {
            Activity activity = filePickerDelegate.activity;
            String currentType = filePickerDelegate.type;
            String extraMultiPick = "multi-pick";
            String extraAllowMultiple = "android.intent.extra.ALLOW_MULTIPLE";
            String extraMimeTypes = "android.intent.extra.MIME_TYPES";
            // A null type builds no intent, so no picker is launched.
            if (currentType != null) {
                // The "dir" type opens a document tree. The allow-multiple extras below are added
                // only in the else branch, so a directory pick never carries them.
                if (currentType.equals("dir")) {
                    intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                } else {
                    String pickType = filePickerDelegate.type;
                    // The labeled block lets each of the four special types break out with its own
                    // intent. Any other type, including one that matches none of the cases, falls
                    // through to the OPEN_DOCUMENT intent built after the switch.
                    buildIntent:
                    {
                        if (pickType != null) {
                            switch (pickType) {
                                case "audio/*":
                                    intent = new Intent("android.intent.action.GET_CONTENT");
                                    intent.setType(filePickerDelegate.type);
                                    intent.addCategory("android.intent.category.OPENABLE");
                                    // The initial folder hint uses a constant added in Android O,
                                    // so older releases open the picker at its default location.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        intent.putExtra("android.provider.extra.INITIAL_URI", DocumentsContract.buildRootUri("com.android.providers.media.documents", "audio_root"));
                                    }
                                    break buildIntent;
                                // The "media" type asks for any type and then narrows the choice
                                // to images, videos and audio through the MIME_TYPES extra.
                                case "media":
                                    intent = new Intent("android.intent.action.GET_CONTENT");
                                    intent.setType("*/*");
                                    intent.putExtra(extraMimeTypes, new String[]{"image/*", "video/*", "audio/*"});
                                    intent.addCategory("android.intent.category.OPENABLE");
                                    break buildIntent;
                                case "video/*":
                                    intent = new Intent("android.intent.action.GET_CONTENT");
                                    intent.setType(filePickerDelegate.type);
                                    intent.addCategory("android.intent.category.OPENABLE");
                                    break buildIntent;
                                // Unlike the audio and video cases, the image case adds no
                                // OPENABLE category and sets MIME_TYPES only when extra types were
                                // supplied.
                                case "image/*":
                                    intent = new Intent("android.intent.action.GET_CONTENT");
                                    intent.setType(filePickerDelegate.type);
                                    Collection collection = filePickerDelegate.mimeTypes;
                                    if (collection != null && !collection.isEmpty()) {
                                        intent.putExtra(extraMimeTypes, (String[]) collection.toArray(new String[0]));
                                    }
                                    break buildIntent;
                                default:
                                    break;
                            }
                        }
                        // This is the fallback for every other type. MIME_TYPES is always set
                        // here: with no supplied list it repeats the intent's own type, so a type
                        // of "application/pdf" gives the extra ["application/pdf"].
                        intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                        intent.addCategory("android.intent.category.OPENABLE");
                        intent.setType(filePickerDelegate.type);
                        Collection collection = filePickerDelegate.mimeTypes;
                        if (collection != null && !collection.isEmpty()) {
                            intent.putExtra(extraMimeTypes, (String[]) collection.toArray(new String[0]));
                        } else {
                            intent.putExtra(extraMimeTypes, new String[]{intent.getType()});
                        }
                    }
                    // The same multiple-selection flag is written under two extra keys.
                    intent.putExtra(extraAllowMultiple, filePickerDelegate.isMultipleSelection);
                    intent.putExtra(extraMultiPick, filePickerDelegate.isMultipleSelection);
                }
                // resolveActivity returns null when no installed app can handle the intent, and
                // starting it anyway would throw. In that case the delegate reports
                // "explorer_not_found" instead.
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivityForResult(intent, 20304);
                    return;
                }
                Log.e("FilePickerDelegate", "Can't find a valid activity to handle the request. Make sure you've a file explorer installed.");
                filePickerDelegate.finishWithError("explorer_not_found", "Can't find a valid activity to handle the request. Make sure you have a file explorer installed.");
            }
        }
    }

    /**
     * Turns every entry into a typed PrefValueProto stored under the key's name, builds one
     * PreferenceMapProto, and writes it to output through a CodedOutput buffer. The value types
     * handled are Boolean, Float, Double, Integer, Long, String, Set of strings and byte[];
     * readPreferences turns each of them back into the same Java type.
     */
    public static void writePreferences(Object prefs, ProtoOutput output) throws IOException {
        PrefValueProto prefValue;
        // The prefs argument must be a MutablePrefs, or the cast throws ClassCastException before
        // anything is written.
        Map map = ((MutablePrefs) prefs).asMap();
        ProtoBuilder builder = PreferenceMapProto.newBuilder();
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            PrefKey prefKey = (PrefKey) entry.getKey();
            Object value = entry.getValue();
            String name = prefKey.name;
            if (value instanceof Boolean) {
                ProtoBuilder valueBuilder = PrefValueProto.newBuilder();
                boolean booleanValue = ((Boolean) value).booleanValue();
                // Every branch calls copyOnWrite on the builder before its static setter changes
                // builder.instance directly, and the map builder below uses the same order.
                valueBuilder.copyOnWrite();
                PrefValueProto.setBoolean((PrefValueProto) valueBuilder.instance, booleanValue);
                prefValue = (PrefValueProto) valueBuilder.build();
            } else if (value instanceof Float) {
                ProtoBuilder valueBuilder = PrefValueProto.newBuilder();
                float floatValue = ((Float) value).floatValue();
                valueBuilder.copyOnWrite();
                PrefValueProto.setFloat((PrefValueProto) valueBuilder.instance, floatValue);
                prefValue = (PrefValueProto) valueBuilder.build();
            } else if (value instanceof Double) {
                ProtoBuilder valueBuilder = PrefValueProto.newBuilder();
                double doubleValue = ((Double) value).doubleValue();
                valueBuilder.copyOnWrite();
                PrefValueProto.setDouble((PrefValueProto) valueBuilder.instance, doubleValue);
                prefValue = (PrefValueProto) valueBuilder.build();
            } else if (value instanceof Integer) {
                ProtoBuilder valueBuilder = PrefValueProto.newBuilder();
                int intValue = ((Integer) value).intValue();
                valueBuilder.copyOnWrite();
                PrefValueProto.setInteger((PrefValueProto) valueBuilder.instance, intValue);
                prefValue = (PrefValueProto) valueBuilder.build();
            } else if (value instanceof Long) {
                ProtoBuilder valueBuilder = PrefValueProto.newBuilder();
                long longValue = ((Long) value).longValue();
                valueBuilder.copyOnWrite();
                PrefValueProto.setLong((PrefValueProto) valueBuilder.instance, longValue);
                prefValue = (PrefValueProto) valueBuilder.build();
            } else if (value instanceof String) {
                ProtoBuilder valueBuilder = PrefValueProto.newBuilder();
                valueBuilder.copyOnWrite();
                PrefValueProto.setString((PrefValueProto) valueBuilder.instance, (String) value);
                prefValue = (PrefValueProto) valueBuilder.build();
            } else if (value instanceof Set) {
                ProtoBuilder valueBuilder = PrefValueProto.newBuilder();
                ProtoBuilder setBuilder = StringSetProto.newBuilder();
                Set set = (Set) value;
                setBuilder.copyOnWrite();
                // The set is passed on as is, so it is expected to hold strings.
                StringSetProto.addAllStrings((StringSetProto) setBuilder.instance, set);
                valueBuilder.copyOnWrite();
                PrefValueProto.setStringSet((PrefValueProto) valueBuilder.instance, (StringSetProto) setBuilder.build());
                prefValue = (PrefValueProto) valueBuilder.build();
            } else if (value instanceof byte[]) {
                ProtoBuilder valueBuilder = PrefValueProto.newBuilder();
                byte[] bytes = (byte[]) value;
                // copyFrom covers the whole array, from offset 0 to its full length.
                ByteChunk chunk = ByteChunk.copyFrom(bytes, 0, bytes.length);
                valueBuilder.copyOnWrite();
                PrefValueProto.setBytes((PrefValueProto) valueBuilder.instance, chunk);
                prefValue = (PrefValueProto) valueBuilder.build();
            } else {
                // An unsupported value type stops the whole write. If ErrorReporter.fail returns,
                // nothing reaches output, not even the entries already built.
                StringBuilder sb = new StringBuilder();
                sb.append("PreferencesSerializer does not support type: ");
                sb.append(value.getClass().getName());
                ErrorReporter.fail(sb.toString());
                return;
            }
            builder.copyOnWrite();
            PreferenceMapProto.mutablePreferences((PreferenceMapProto) builder.instance).put(name, prefValue);
        }
        MessageBase message = builder.build();
        // The output buffer is sized to the message but capped at 4096 bytes. A 100-byte message
        // gets a 100-byte buffer, and a 10000-byte message gets 4096.
        int size = message.serializedSize(null);
        if (size > 4096) {
            size = 4096;
        }
        CodedOutput codedOutput = new CodedOutput(output, size);
        message.writeTo(codedOutput);
        // Bytes still waiting in the CodedOutput buffer reach output only through this flush.
        // Without it, any tail shorter than a full buffer would be lost.
        if (codedOutput.position > 0) {
            codedOutput.flushBuffer();
        }
    }

    /**
     * Copies the content behind uri to cacheDir/file_picker/<current millis>/<display name> and
     * then adds a PickedFile that carries that path, the name, the uri, the size and optional
     * metadata. If the copy fails, the error is logged and nothing is added to files.
     */
    public static final void cacheFileFromUri(Activity activity, Uri uri, ArrayList files, boolean isProject, boolean readWrite) {
        try {
            String fileName = getFileName(activity, uri);
            StringBuilder sb = new StringBuilder();
            sb.append(activity.getCacheDir().getAbsolutePath());
            sb.append("/file_picker/");
            sb.append(System.currentTimeMillis());
            sb.append("/");
            // A null display name falls back to the literal file name "unamed".
            sb.append(fileName == null ? "unamed" : fileName);
            String cachePath = sb.toString();
            File file = new File(cachePath);
            // Both sides are made canonical so that ".." segments in a display name are resolved
            // before the prefix test. The appended separator stops a sibling folder whose name
            // merely begins with "file_picker" from passing the test.
            String folderPath = new File(activity.getCacheDir().getAbsolutePath() + "/file_picker/").getCanonicalPath();
            String cachedPath = file.getCanonicalPath();
            // The cached copy must stay inside the picker's own cache folder.
            if (!cachedPath.startsWith(folderPath + File.separator)) {
                throw new SecurityException("Path traversal detected. Escaping the intended cache directory is not allowed.");
            }
            // An existing file at the same path is reused without copying. Because the path
            // contains the current millisecond, this happens only when the same name is cached
            // twice within one millisecond.
            if (!file.exists()) {
                InputStream openInputStream = null;
                FileOutputStream fileOutputStream = null;
                try {
                    File parentFile = file.getParentFile();
                    if (parentFile != null) {
                        parentFile.mkdirs();
                    }
                    openInputStream = activity.getContentResolver().openInputStream(uri);
                    fileOutputStream = new FileOutputStream(file);
                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                    // Copies in 8 KB chunks until read returns -1 at end of stream.
                    byte[] buffer = new byte[8192];
                    while (true) {
                        // openInputStream can return null. The resulting NullPointerException is
                        // caught by the Exception handler below, which logs it and adds nothing to
                        // files.
                        Objects.requireNonNull(openInputStream);
                        int read = openInputStream.read(buffer);
                        if (read < 0) {
                            break;
                        }
                        bufferedOutputStream.write(buffer, 0, read);
                    }
                    bufferedOutputStream.flush();
                } catch (Exception e) {
                    Log.e("FilePickerUtils", "Failed to retrieve and cache file: " + e.getMessage(), e);
                    // The return inside catch still runs the finally block, so the streams are
                    // closed on the failure path too.
                    return;
                } finally {
                    try {
                        if (fileOutputStream != null) {
                            // sync pushes the written bytes to storage before the stream is
                            // closed, so file.length() below sees the full copy.
                            FileDescriptor fd = fileOutputStream.getFD();
                            if (fd != null) {
                                fd.sync();
                            }
                            fileOutputStream.close();
                        }
                        if (openInputStream != null) {
                            openInputStream.close();
                        }
                    } catch (IOException e) {
                        Log.e("FilePickerUtils", "Failed to close file streams: " + e.getMessage(), e);
                    }
                }
            }
            // The reported size is the length of the cached copy on disk, not a size reported by
            // the content provider.
            long length = file.length();
            HashMap metadata = null;
            // Metadata exists only for project picks. It records the source uri and whether
            // readWrite access was requested.
            if (isProject) {
                metadata = new HashMap();
                metadata.put("uri", uri.toString());
                metadata.put("access", readWrite ? "readWrite" : "readOnly");
            }
            files.add(new PickedFile(cachePath, fileName, uri, length, metadata));
        } catch (IOException e) {
            // IOException from getCanonicalPath is rethrown unchecked. The SecurityException from
            // the path check is a RuntimeException, so it passes through this catch unchanged.
            throw sneakyThrow(e);
        }
    }

    /**
     * Returns the original uri when quality is zero or less, or when the MIME type's extension is
     * not jpg, jpeg, png, webp, heic or heif. Otherwise it decodes the image, recompresses it into
     * a new cache file and returns a file Uri for that file.
     */
    public static final Uri compressImage(Activity activity, Uri uri, int quality) {
        if (quality > 0) {
            Context applicationContext = activity.getApplicationContext();
            String type = applicationContext.getContentResolver().getType(uri);
            String extensionFromMimeType = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
            if (extensionFromMimeType != null && (extensionFromMimeType.contentEquals("jpg") || extensionFromMimeType.contentEquals("jpeg") || extensionFromMimeType.contentEquals("png") || extensionFromMimeType.contentEquals("webp") || extensionFromMimeType.contentEquals("heic") || extensionFromMimeType.contentEquals("heif"))) {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    int sampleSize = 1;
                    // A bounds-only decode reads the width and height without allocating pixels.
                    // The stream is consumed by this pass, so the real decode below opens the uri
                    // a second time.
                    options.inJustDecodeBounds = true;
                    InputStream boundsStream = applicationContext.getContentResolver().openInputStream(uri);
                    try {
                        BitmapFactory.decodeStream(boundsStream, null, options);
                    } catch (Throwable t) {
                        CursorCloser.closeFinally(boundsStream, t);
                        throw t;
                    }
                    CursorCloser.closeFinally(boundsStream, null);
                    BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                    int outHeight = options.outHeight;
                    int outWidth = options.outWidth;
                    // The sample size doubles while both half-dimensions, divided by it, stay at
                    // least 4096. For 10000x9000 the halves are 5000 and 4500: at size 1 both are
                    // at least 4096, so the size becomes 2, and at 2 the value 2500 ends the loop.
                    // A 5000x3000 image keeps size 1, because a half of 1500 fails the test at
                    // once.
                    if (outHeight > 4096 || outWidth > 4096) {
                        int halfHeight = outHeight / 2;
                        int halfWidth = outWidth / 2;
                        while (halfHeight / sampleSize >= 4096 && halfWidth / sampleSize >= 4096) {
                            sampleSize *= 2;
                        }
                    }
                    decodeOptions.inSampleSize = sampleSize;
                    InputStream imageStream = applicationContext.getContentResolver().openInputStream(uri);
                    Uri compressedUri;
                    try {
                        String mimeType = applicationContext.getContentResolver().getType(uri);
                        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                        Locale locale = Locale.getDefault();
                        // The extension is derived again from the MIME type. It was already
                        // non-null in the check above, so toUpperCase does not meet null here.
                        String upperCase = extension.toUpperCase(locale);
                        Bitmap.CompressFormat compressFormat;
                        // PNG and WEBP keep their format. Every other accepted extension,
                        // including jpg, heic and heif, is written as JPEG.
                        if (upperCase.equals("PNG")) {
                            compressFormat = Bitmap.CompressFormat.PNG;
                        } else if (upperCase.equals("WEBP")) {
                            compressFormat = Bitmap.CompressFormat.WEBP;
                        } else {
                            compressFormat = Bitmap.CompressFormat.JPEG;
                        }
                        File file = createImageFile(applicationContext, compressFormat);
                        Bitmap bitmap = BitmapFactory.decodeStream(imageStream, null, decodeOptions);
                        // decodeStream returns null for data it cannot decode. That case becomes
                        // an IOException, which is wrapped in a RuntimeException below.
                        if (bitmap == null) {
                            throw new IOException("Failed to decode image: " + uri);
                        }
                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                        bitmap.compress(compressFormat, quality, fileOutputStream);
                        fileOutputStream.flush();
                        fileOutputStream.close();
                        compressedUri = Uri.fromFile(file);
                    } catch (Throwable t) {
                        CursorCloser.closeFinally(imageStream, t);
                        throw t;
                    }
                    CursorCloser.closeFinally(imageStream, null);
                    return compressedUri;
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return uri;
    }

    /**
     * Closes the argument, ignoring null and swallowing any IOException that close throws.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException unused) {
            }
        }
    }

    /**
     * Creates an empty file in the cache directory whose name is "IMAGE_", a yyyyMMdd_HHmmss
     * timestamp, an underscore, a unique part added by createTempFile, and an extension that
     * matches the compress format. The unique part keeps two images made in the same second from
     * sharing a file.
     */
    public static File createImageFile(Context context, Bitmap.CompressFormat compressFormat) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("IMAGE_");
        sb.append(new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()));
        sb.append('_');
        String prefix = sb.toString();
        File cacheDir = context.getCacheDir();
        String extension;
        switch (compressFormat) {
            case PNG:
                extension = "png";
                break;
            case WEBP:
                extension = "webp";
                break;
            // JPEG, and any other format, gets the "jpeg" extension.
            default:
                extension = "jpeg";
                break;
        }
        return File.createTempFile(prefix, ".".concat(extension), cacheDir);
    }

    /**
     * Maps each processor to a Bundle, stores the list under "c" and j under "d", and returns the
     * Parcel's marshalled bytes. The parcel is recycled only after marshall has produced the byte
     * array.
     */
    public static byte[] encodeBundles(long j, ProcessorList processors) {
        BundleMapper mapper = new BundleMapper(18);
        ArrayList<Bundle> bundles = new ArrayList<>(processors.size());
        int size = processors.size();
        int i = 0;
        while (i < size) {
            Object item = processors.get(i);
            i++;
            bundles.add((Bundle) mapper.apply(item));
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("c", bundles);
        bundle.putLong("d", j);
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(bundle);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    /**
     * Looks through each APK in getApkPaths order for lib/<abi>/<libraryName>, trying the abis in
     * the order given, and returns a MethodCall that holds the open ZipFile and the entry found.
     * Returns null when no APK contains any of the candidates.
     */
    public static MethodCall findNativeLibrary(Context context, String[] abis, String libraryName, DebugLog logger) {
        String[] apkPaths = getApkPaths(context);
        int length = apkPaths.length;
        int i = 0;
        while (true) {
            ZipFile zipFile = null;
            if (i >= length) {
                return null;
            }
            String apkPath = apkPaths[i];
            // Opening the APK is retried up to five times.
            int attempt = 0;
            while (true) {
                int nextAttempt = attempt + 1;
                if (attempt >= 5) {
                    break;
                }
                try {
                    // If all five tries fail, this APK is skipped.
                    zipFile = new ZipFile(new File(apkPath), ZipFile.OPEN_READ);
                } catch (IOException unused) {
                    attempt = nextAttempt;
                    continue;
                }
                break;
            }
            if (zipFile != null) {
                int pass = 0;
                while (true) {
                    int nextPass = pass + 1;
                    if (pass >= 5) {
                        break;
                    }
                    for (String abi : abis) {
                        char separatorChar = File.separatorChar;
                        // With the '/' separator, abi "arm64-v8a" and name "libx.so" give the
                        // entry name "lib/arm64-v8a/libx.so".
                        String entryName = "lib" + separatorChar + abi + separatorChar + libraryName;
                        logger.log("Looking for %s in APK %s...", new Object[]{entryName, apkPath});
                        ZipEntry entry = zipFile.getEntry(entryName);
                        if (entry != null) {
                            // The ZipFile is returned still open, so whoever receives the
                            // MethodCall is responsible for closing it.
                            return new MethodCall(zipFile, entry);
                        }
                    }
                    pass = nextPass;
                }
                // An APK without a match is closed before the next one is tried, and errors from
                // close are ignored.
                try {
                    zipFile.close();
                } catch (IOException unused) {
                }
            }
            i++;
        }
    }

    /**
     * For content URIs the name comes from the provider's "_display_name" column. When that gives
     * nothing, or the scheme is different, the name falls back to the part of the URI path after
     * the last '/'. Any exception is logged and the name found so far is returned, which may be
     * null.
     */
    public static final String getFileName(Context context, Uri uri) {
        String name = null;
        try {
            if (Objects.equals(uri.getScheme(), "content")) {
                Cursor cursor = context.getContentResolver().query(uri, new String[]{"_display_name"}, null, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            name = cursor.getString(cursor.getColumnIndexOrThrow("_display_name"));
                        }
                    } catch (Throwable th) {
                        CursorCloser.closeFinally(cursor, th);
                        throw th;
                    }
                }
                CursorCloser.closeFinally(cursor, null);
            }
            if (name == null) {
                String path = uri.getPath();
                if (path != null) {
                    // For the path "/a/b/c.txt" this gives "c.txt". A path that contains no '/' is
                    // returned whole.
                    return TextUtils.substringAfterLast(path, '/', path);
                }
                return null;
            }
            return name;
        } catch (Exception e) {
            Log.e("FilePickerUtils", "Failed to handle file name: " + e);
            return name;
        }
    }

    /**
     * Turns a picked URI into a file-system path string. Before Android R, documents from the
     * downloads provider are handled by document id. Every other URI is treated as a tree URI
     * whose document id has the form volume:relative.
     */
    public static final String getPathFromUri(Context context, Uri uri) {
        int sdkInt = Build.VERSION.SDK_INT;
        Collection trimmedParts = Collections.emptyList();
        if (sdkInt < Build.VERSION_CODES.R && Objects.equals(uri.getAuthority(), "com.android.providers.downloads.documents")) {
            String documentId = DocumentsContract.getDocumentId(uri);
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
            // The document id "downloads" stands for the public Downloads folder itself.
            if (Objects.equals(documentId, "downloads")) {
                return path;
            }
            Pattern mediaStoreIdPattern = Pattern.compile("^ms[df]:.*");
            // Ids that start with "msd:" or "msf:" are resolved to the Downloads folder joined
            // with the document's display name.
            if (mediaStoreIdPattern.matcher(documentId).matches()) {
                return path + "/" + getFileName(context, uri);
            }
            // A "raw:" id carries a path after the colon. "raw:/storage/emulated/0/Download/a.pdf"
            // splits into ["raw", "/storage/emulated/0/Download/a.pdf"], and the second piece is
            // returned; a path that itself contains ':' is cut at that colon.
            if (documentId.startsWith("raw:")) {
                Pattern colon = Pattern.compile(":");
                Matcher matcher = colon.matcher(documentId);
                List parts;
                if (!matcher.find()) {
                    parts = Collections.singletonList(documentId);
                } else {
                    ArrayList list = new ArrayList(10);
                    int start = 0;
                    do {
                        list.add(documentId.substring(start, matcher.start()));
                        start = matcher.end();
                    } while (matcher.find());
                    list.add(documentId.substring(start, documentId.length()));
                    parts = list;
                }
                // Trailing empty parts are dropped.
                if (!parts.isEmpty()) {
                    ListIterator listIterator = parts.listIterator(parts.size());
                    while (listIterator.hasPrevious()) {
                        if (((String) listIterator.previous()).length() != 0) {
                            trimmedParts = ListUtils.take(listIterator.nextIndex() + 1, parts);
                            break;
                        }
                    }
                }
                return ((String[]) trimmedParts.toArray(new String[0]))[1];
            }
            // Any other downloads document id yields null.
            return null;
        }
        // getTreeDocumentId throws IllegalArgumentException for a URI that is not a tree URI.
        String treeDocumentId = DocumentsContract.getTreeDocumentId(uri);
        String[] delimiters = {":"};
        String delimiter = delimiters[0];
        List parts;
        if (delimiter.length() <= 0) {
            List delimiterList = Arrays.asList(delimiters);
            MappedStream ranges = new MappedStream(treeDocumentId, new DelimiterMatcher(1, delimiterList), 0);
            RangeSequence sequence = new RangeSequence(ranges);
            ArrayList list = new ArrayList(IterableUtils.sizeOf(sequence));
            parts = list;
            Iterator iterator = sequence.iterator();
            while (true) {
                RangeIterator rangeIterator = (RangeIterator) iterator;
                if (!rangeIterator.hasNext()) {
                    break;
                }
                IndexRange range = (IndexRange) rangeIterator.next();
                list.add(treeDocumentId.substring(range.start, range.endInclusive + 1));
            }
        } else {
            // Splits the tree id on ':'. For example, "primary:Music/Rock" gives ["primary",
            // "Music/Rock"], and an id with no colon stays as a single element.
            int index = TextUtils.indexOf(treeDocumentId, delimiter, 0, false);
            if (index != -1) {
                ArrayList list = new ArrayList(10);
                parts = list;
                int start = 0;
                do {
                    list.add(treeDocumentId.substring(start, index));
                    start = delimiter.length() + index;
                    index = TextUtils.indexOf(treeDocumentId, delimiter, start, false);
                } while (index != -1);
                list.add(treeDocumentId.substring(start, treeDocumentId.length()));
            } else {
                parts = Collections.singletonList(treeDocumentId);
            }
        }
        String path;
        if (parts.size() > 1) {
            String volume = (String) parts.get(0);
            String relativePath = (String) parts.get(1);
            // The volume "primary" maps to the external storage directory. Any other volume name
            // maps to /storage/<volume>, so "ABCD-1234:DCIM" becomes "/storage/ABCD-1234/DCIM".
            if ("primary".equalsIgnoreCase(volume)) {
                path = Environment.getExternalStorageDirectory() + "/" + relativePath;
            } else {
                path = "/storage/" + volume + "/" + relativePath;
            }
        } else {
            // With only one part, the whole id is treated as a path under external storage.
            File externalStorageDirectory = Environment.getExternalStorageDirectory();
            if (parts.isEmpty()) {
                throw new NoSuchElementException("List is empty.");
            }
            Object last = parts.get(parts.size() - 1);
            path = externalStorageDirectory + "/" + last;
        }
        if (path.endsWith(File.separator)) {
            path = TextUtils.trimLastChar(path);
        }
        // The id is split again on ':', with trailing empty parts dropped, to pick the relative
        // part that may still need to be appended.
        Pattern colon = Pattern.compile(":");
        Matcher matcher = colon.matcher(treeDocumentId);
        List idParts;
        if (!matcher.find()) {
            idParts = Collections.singletonList(treeDocumentId);
        } else {
            ArrayList list = new ArrayList(10);
            int start = 0;
            do {
                list.add(treeDocumentId.substring(start, matcher.start()));
                start = matcher.end();
            } while (matcher.find());
            list.add(treeDocumentId.substring(start, treeDocumentId.length()));
            idParts = list;
        }
        if (!idParts.isEmpty()) {
            ListIterator listIterator = idParts.listIterator(idParts.size());
            while (listIterator.hasPrevious()) {
                if (((String) listIterator.previous()).length() != 0) {
                    trimmedParts = ListUtils.take(listIterator.nextIndex() + 1, idParts);
                    break;
                }
            }
        }
        String[] segments = (String[]) trimmedParts.toArray(new String[0]);
        String relativePart;
        // With fewer than two segments, the relative part becomes a lone separator. The trim below
        // reduces it to an empty string, so nothing is appended. For "primary:", the path is the
        // external storage directory with its trailing '/' removed.
        if (segments.length >= 2) {
            relativePart = segments[1];
        } else {
            relativePart = File.separator;
        }
        String separator = File.separator;
        if (relativePart.endsWith(separator)) {
            relativePart = TextUtils.trimLastChar(relativePart);
        }
        // In the usual case the path already ends with the relative part and is returned as it is.
        // For "primary:Music", the path ".../Music" already ends in "Music".
        if (relativePart.length() > 0 && !path.endsWith(relativePart)) {
            if (relativePart.startsWith(separator)) {
                return path.concat(relativePart);
            }
            path = path + separator + relativePart;
        }
        return path;
    }

    public static String getMimeType(String name, byte[] bytes) {
        // A name with no '.' yields an empty extension, which leads to byte sniffing.
        String extension = TextUtils.substringAfterLast(name, '.', "");
        if (extension.length() == 0) {
            String contentTypeFromStream = null;
            if (bytes != null && bytes.length != 0) {
                try {
                    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
                    try {
                        contentTypeFromStream = URLConnection.guessContentTypeFromStream(byteArrayInputStream);
                    } catch (Throwable th) {
                        CursorCloser.closeFinally(byteArrayInputStream, th);
                        throw th;
                    }
                    byteArrayInputStream.close();
                } catch (IOException unused) {
                    contentTypeFromStream = null;
                }
            }
            if (contentTypeFromStream != null && !contentTypeFromStream.equals("text/plain")) {
                return contentTypeFromStream;
            }
        } else {
            if (extension.equalsIgnoreCase("csv")) {
                return "text/csv";
            }
            MimeTypeMap instance = MimeTypeMap.getSingleton();
            Locale locale = Locale.getDefault();
            // The extension is lowercased before lookup, so "a.PDF" resolves the same as "a.pdf".
            String lowerCase = extension.toLowerCase(locale);
            String mimeTypeFromExtension = instance.getMimeTypeFromExtension(lowerCase);
            if (mimeTypeFromExtension != null) {
                return mimeTypeFromExtension;
            }
        }
        return "*/*";
    }

    /**
     * Collects the distinct ABI folder names under which libraryName appears in any APK; APKs that
     * cannot be opened are skipped. The array comes from a HashSet, so its order is not defined.
     */
    public static String[] listLibraryAbis(Context context, String libraryName) {
        char separatorChar = File.separatorChar;
        // Group 1 captures a single folder level between "lib/" and the library name. libraryName
        // goes into the pattern as regex text, so a '.' in it matches any character.
        Pattern pattern = Pattern.compile("lib" + separatorChar + "([^\\" + separatorChar + "]*)" + separatorChar + libraryName);
        HashSet abis = new HashSet();
        for (String apkPath : getApkPaths(context)) {
            ZipFile zipFile;
            try {
                zipFile = new ZipFile(new File(apkPath), ZipFile.OPEN_READ);
            } catch (IOException unused) {
                continue;
            }
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                Matcher matcher = pattern.matcher(entries.nextElement().getName());
                if (matcher.matches()) {
                    abis.add(matcher.group(1));
                }
            }
            closeQuietly(zipFile);
        }
        return (String[]) abis.toArray(new String[abis.size()]);
    }

    // Loads the AES-GCM key from the Android key store, creating it on first use.
    public static Key getSecretKey() throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // An Android key store must be loaded before it can be queried. The null argument loads it
        // with no input stream.
        keyStore.load(null);
        if (!keyStore.containsAlias("subtitle_background_v1")) {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
            // The key both encrypts and decrypts. GCM with NoPadding must match the
            // "AES/GCM/NoPadding" transformation used by persistTasks and loadTasks.
            keyGenerator.init(new KeyGenParameterSpec.Builder("subtitle_background_v1", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setBlockModes("GCM").setEncryptionPaddings("NoPadding").build());
            keyGenerator.generateKey();
        }
        // Key store keys have no password here, hence the null. requireNonNull turns a missing key
        // into a NullPointerException instead of passing null on to Cipher.init.
        Key key = keyStore.getKey("subtitle_background_v1", null);
        Objects.requireNonNull(key);
        return key;
    }

    /**
     * Renames the document at uri so that its name becomes a base name, an optional " (n)" counter
     * and the extension taken from targetName. The base and any existing counter are parsed from
     * the current display name. The original uri is returned when there is nothing to do;
     * otherwise the result is the last uri a rename produced.
     */
    public static Uri resolveUniqueName(Context context, Uri uri, String targetName, String mimeType) {
        // A blank targetName, a target without an extension, or a document without a readable name
        // leaves the uri unchanged.
        if (targetName != null && !TextUtils.isBlank(targetName)) {
            String extension = TextUtils.substringAfterLast(targetName, '.', "");
            if (!TextUtils.isBlank(extension)) {
                String fileName = getFileName(context, uri);
                if (fileName != null) {
                    String quote = Pattern.quote(extension);
                    Pattern counterAfterExtension = Pattern.compile("^(.*)\\." + quote + " \\((\\d+)\\)$");
                    Pattern counterBeforeExtension = Pattern.compile("^(.*) \\((\\d+)\\)\\." + quote + "$");
                    Pattern extensionOnly = Pattern.compile("^(.*)\\." + quote + "$");
                    Pattern extraExtension = Pattern.compile("^(.*)\\." + quote + "\\.[^./\\\\]+$");
                    KeyValuePair pair;
                    // The patterns are tried in order. With extension "pdf": "a.pdf (2)" gives
                    // base "a" and counter 2, "a (2).pdf" gives "a" and 2, "a.pdf" gives "a" with
                    // no counter, "a.pdf.tmp" gives "a" with no counter, and any other name
                    // becomes the whole base.
                    if (counterAfterExtension.matcher(fileName).matches()) {
                        Matcher matcher = counterAfterExtension.matcher(fileName);
                        // The same pattern has just matched, so match is not null here.
                        MethodCall match = matcher.matches() ? new MethodCall(matcher, fileName) : null;
                        Object base = ((GroupList) match.groupValues()).get(1);
                        Integer counter = Integer.parseInt((String) ((GroupList) match.groupValues()).get(2));
                        pair = new KeyValuePair(base, counter);
                    } else if (counterBeforeExtension.matcher(fileName).matches()) {
                        Matcher matcher = counterBeforeExtension.matcher(fileName);
                        MethodCall match = matcher.matches() ? new MethodCall(matcher, fileName) : null;
                        Object base = ((GroupList) match.groupValues()).get(1);
                        Integer counter = Integer.parseInt((String) ((GroupList) match.groupValues()).get(2));
                        pair = new KeyValuePair(base, counter);
                    } else if (extensionOnly.matcher(fileName).matches()) {
                        Matcher matcher = extensionOnly.matcher(fileName);
                        MethodCall match = matcher.matches() ? new MethodCall(matcher, fileName) : null;
                        Object base = ((GroupList) match.groupValues()).get(1);
                        pair = new KeyValuePair(base, null);
                    } else if (extraExtension.matcher(fileName).matches()) {
                        Matcher matcher = extraExtension.matcher(fileName);
                        MethodCall match = matcher.matches() ? new MethodCall(matcher, fileName) : null;
                        Object base = ((GroupList) match.groupValues()).get(1);
                        pair = new KeyValuePair(base, null);
                    } else {
                        pair = new KeyValuePair(fileName, null);
                    }
                    String baseName = (String) pair.first;
                    Integer number = (Integer) pair.second;
                    Pattern trailingCounter = Pattern.compile("^(.*) \\((\\d+)\\)$");
                    // Each pass removes one trailing " (n)" from the base and adds n to the
                    // counter. "a (1) (2).pdf" first gives base "a (1)" and counter 2, then base
                    // "a" and counter 3, and the first candidate is "a (3).pdf".
                    while (true) {
                        Matcher matcher = trailingCounter.matcher(baseName);
                        MethodCall match = matcher.matches() ? new MethodCall(matcher, baseName) : null;
                        int previous = 0;
                        if (match == null) {
                            int counter = number != null ? number : 0;
                            Uri current = uri;
                            int attempts = 0;
                            boolean renamed = false;
                            // Up to 20 renames are tried, each with the next counter value. A
                            // counter of zero gives a name with no " (n)" part.
                            while (!renamed && attempts < 20) {
                                String candidate;
                                if (counter > 0) {
                                    candidate = baseName + " (" + counter + ")." + extension;
                                } else {
                                    candidate = baseName + "." + extension;
                                }
                                // When the first candidate already equals the current name, no
                                // rename is made and the original uri is returned; "a (2).pdf"
                                // returns at once.
                                if (candidate.equals(fileName) && attempts == 0) {
                                    return uri;
                                }
                                try {
                                    Uri renamedUri = DocumentsContract.renameDocument(context.getContentResolver(), current, candidate);
                                    if (renamedUri != null) {
                                        // The provider may store a name other than the one
                                        // requested, so the name is read back. On a mismatch the
                                        // counter goes up and the next attempt renames the newly
                                        // returned uri.
                                        if (Objects.equals(getFileName(context, renamedUri), candidate)) {
                                            renamed = true;
                                        } else {
                                            counter++;
                                            attempts++;
                                        }
                                        current = renamedUri;
                                        continue;
                                    }
                                    // A null result from renameDocument counts as a failed attempt
                                    // and moves on to the next counter value.
                                    counter++;
                                    attempts++;
                                } catch (Exception e) {
                                    // A thrown error also uses up an attempt. The warning is
                                    // logged only when the twentieth attempt fails.
                                    counter++;
                                    if (++attempts >= 20) {
                                        Log.w("FilePickerUtils", "Failed to normalize saved document name from '" + fileName + "' to '" + candidate + "' after 20 attempts. MIME=" + mimeType + ", error=" + e);
                                    }
                                }
                            }
                            return current;
                        }
                        // A name like "x (2)" folds its number into the counter.
                        baseName = (String) ((GroupList) match.groupValues()).get(1);
                        int suffixNumber = Integer.parseInt((String) ((GroupList) match.groupValues()).get(2));
                        if (number != null) {
                            previous = number;
                        }
                        number = previous + suffixNumber;
                    }
                }
            }
        }
        return uri;
    }

    /**
     * Parses a PreferenceMapProto from the stream and turns each entry back into a typed value
     * keyed by PrefKey, using the same type set as writePreferences. The result is a new
     * MutablePrefs built over a LinkedHashMap copy. A parse failure becomes CorruptPrefsException,
     * and every throwable is rethrown unchecked.
     */
    public static MutablePrefs readPreferences(FileInputStream fileInputStream) {
        try {
            PreferenceMapProto preferenceMap;
            try {
                preferenceMap = PreferenceMapProto.parseFrom(fileInputStream);
            } catch (ProtoParseException e) {
                throw new CorruptPrefsException("Unable to parse preferences proto.", e);
            }
            PrefEntry[] entries = new PrefEntry[0];
            MutablePrefs prefs = new MutablePrefs(false);
            PrefEntry[] entriesCopy = Arrays.copyOf(entries, 0);
            prefs.checkMutable();
            if (entriesCopy.length > 0) {
                PrefEntry first = entriesCopy[0];
                throw null;
            }
            Map map = preferenceMap.getPreferences();
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                String name = (String) entry.getKey();
                PrefValueProto value = (PrefValueProto) entry.getValue();
                int valueCase = value.getValueCaseNumber();
                // A value case of 0 maps to -1 and is reported as "Value case is null". Other
                // cases go through the ORDINALS table to reach labels 1 to 9. Labels 1 to 8 are
                // boolean, float, double, int, long, string, string set and bytes, and label 9
                // means the value was never set.
                switch (valueCase == 0 ? -1 : ValueCaseMap.ORDINALS[Texts.ordinalOf(valueCase)]) {
                    case -1:
                        throw new CorruptPrefsException("Value case is null.", null);
                    case 1:
                        prefs.set(new PrefKey(name), Boolean.valueOf(value.getBoolean()));
                        break;
                    case 2:
                        prefs.set(new PrefKey(name), Float.valueOf(value.getFloat()));
                        break;
                    case 3:
                        prefs.set(new PrefKey(name), Double.valueOf(value.getDouble()));
                        break;
                    case 4:
                        prefs.set(new PrefKey(name), Integer.valueOf(value.getInteger()));
                        break;
                    case 5:
                        prefs.set(new PrefKey(name), Long.valueOf(value.getLong()));
                        break;
                    case 6: {
                        PrefKey prefKey = new PrefKey(name);
                        String stringValue = value.getString();
                        prefs.set(prefKey, stringValue);
                        break;
                    }
                    case 7: {
                        PrefKey prefKey = new PrefKey(name);
                        ProtoList strings = value.getStringSet().strings();
                        // The repeated string field is turned into a Set before it is stored.
                        prefs.set(prefKey, ListUtils.toSet(strings));
                        break;
                    }
                    case 8: {
                        PrefKey prefKey = new PrefKey(name);
                        ByteChunk chunk = value.getBytes();
                        int size = chunk.size();
                        byte[] bytes;
                        // An empty byte field reuses a shared empty array instead of allocating a
                        // new one.
                        if (size == 0) {
                            bytes = ByteArrays.EMPTY;
                        } else {
                            bytes = new byte[size];
                            chunk.copyTo(bytes, size);
                        }
                        prefs.set(prefKey, bytes);
                        break;
                    }
                    case 9:
                        throw new CorruptPrefsException("Value not set.", null);
                    default:
                        throw new UnexpectedCaseException();
                }
            }
            Map asMap = prefs.asMap();
            // The copy keeps the iteration order of prefs' map, and the returned MutablePrefs is
            // built with the flag true instead of the false used for the working copy.
            LinkedHashMap linkedHashMap = new LinkedHashMap(asMap);
            return new MutablePrefs(linkedHashMap, true);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Deletes children before their parent, because File.delete does not remove a non-empty
     * directory. A null or missing file is ignored, and the delete results are not checked.
     */
    public static void deleteRecursively(File file) {
        if (file != null && file.exists()) {
            if (file.listFiles() != null && file.isDirectory()) {
                File[] listFiles = file.listFiles();
                if (listFiles == null) {
                    listFiles = new File[0];
                }
                for (File child : listFiles) {
                    deleteRecursively(child);
                }
            }
            file.delete();
        }
    }

    /**
     * Returns true for exactly the five MIME types that createDecoder handles. A null type returns
     * false.
     */
    public boolean isEmbeddedMime(FormatInfo format) {
        String mimeType = format.mimeType;
        if (!"application/id3".equals(mimeType) && !"application/x-emsg".equals(mimeType) && !"application/x-scte35".equals(mimeType) && !"application/x-icy".equals(mimeType) && !"application/vnd.dvb.ait".equals(mimeType)) {
            return false;
        }
        return true;
    }

    /**
     * Encrypts the whole task map as one JSON string under the key store key and replaces the
     * stored value. It is synchronized on this instance, so saveTask's read, modify and write
     * cannot interleave with another call on the same object. Separate instances such as different
     * KIND constants do not share that lock.
     */
    public synchronized void persistTasks(Context context, JSONObject tasks) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // No IV is passed, so the cipher supplies one, and it has to be read back after init.
        cipher.init(Cipher.ENCRYPT_MODE, getSecretKey());
        // getIV after init returns the IV the cipher chose for this encryption.
        byte[] iv = cipher.getIV();
        String json = tasks.toString();
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        // For GCM, doFinal returns the ciphertext with the authentication tag appended, and
        // loadTasks checks that tag when it decrypts.
        byte[] ciphertext = cipher.doFinal(bytes);
        // Stored as IV followed by the ciphertext.
        byte[] stored = Arrays.copyOf(iv, iv.length + ciphertext.length);
        System.arraycopy(ciphertext, 0, stored, iv.length, ciphertext.length);
        // NO_WRAP keeps line breaks out of the stored text. commit writes synchronously and
        // returns false on failure, which turns into an exception here.
        if (!context.getSharedPreferences("background_tasks", Context.MODE_PRIVATE).edit().putString("tasks", Base64.encodeToString(stored, Base64.NO_WRAP)).commit()) {
            throw new IllegalStateException("Check failed.");
        }
    }

    @Override
    public void decodeReply(ByteBuffer message, ReplyCallback reply) {
        Utf8Codec.decodeString(message);
    }

    @Override
    public ByteBuffer encodeResult(Object result) {
        JSONArray array = new JSONArray().put(ValueUtils.wrap(result));
        Object wrapped = ValueUtils.wrap(array);
        if (wrapped instanceof String) {
            return Utf8Codec.encodeString(JSONObject.quote((String) wrapped));
        }
        return Utf8Codec.encodeString(wrapped.toString());
    }

    @Override
    public ByteBuffer encodeError(String code, String message) {
        JSONArray array = new JSONArray().put("error").put(ValueUtils.wrap(code)).put(JSONObject.NULL).put(ValueUtils.wrap(message));
        Object wrapped = ValueUtils.wrap(array);
        if (wrapped instanceof String) {
            return Utf8Codec.encodeString(JSONObject.quote((String) wrapped));
        }
        return Utf8Codec.encodeString(wrapped.toString());
    }

    @Override
    public ByteBuffer encodeErrorDetails(String code, String message, Object details) {
        JSONArray array = new JSONArray().put(code).put(ValueUtils.wrap(message)).put(ValueUtils.wrap(details));
        Object wrapped = ValueUtils.wrap(array);
        if (wrapped instanceof String) {
            return Utf8Codec.encodeString(JSONObject.quote((String) wrapped));
        }
        return Utf8Codec.encodeString(wrapped.toString());
    }

    @Override
    public long copyLong(long position) {
        return position;
    }

    @Override
    public ByteBuffer encodeMethodCall(MethodCall call) {
        try {
            JSONObject json = new JSONObject();
            json.put("method", (String) call.first);
            json.put("args", ValueUtils.wrap(call.second));
            Object wrapped = ValueUtils.wrap(json);
            if (wrapped instanceof String) {
                return Utf8Codec.encodeString(JSONObject.quote((String) wrapped));
            }
            return Utf8Codec.encodeString(wrapped.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid JSON", e);
        }
    }

    @Override
    public MethodCall decodeMethodCall(ByteBuffer message) {
        try {
            Object value;
            if (message == null) {
                value = null;
            } else {
                String text = Utf8Codec.decodeString(message);
                JSONTokener tokener = new JSONTokener(text);
                value = tokener.nextValue();
                if (tokener.more()) {
                    throw new IllegalArgumentException("Invalid JSON");
                }
            }
            if (value instanceof JSONObject) {
                JSONObject json = (JSONObject) value;
                Object method = json.get("method");
                Object args = json.opt("args");
                if (args == JSONObject.NULL) {
                    args = null;
                }
                if (method instanceof String) {
                    return new MethodCall(29, (String) method, args);
                }
            }
            throw new IllegalArgumentException("Invalid method call: " + value);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid JSON", e);
        }
    }

    @Override
    public Object decodeEnvelope(ByteBuffer envelope) {
        try {
            String text = Utf8Codec.decodeString(envelope);
            JSONTokener tokener = new JSONTokener(text);
            Object value = tokener.nextValue();
            if (tokener.more()) {
                throw new IllegalArgumentException("Invalid JSON");
            }
            if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                Object details = null;
                if (array.length() == 1) {
                    Object result = array.opt(0);
                    if (result == JSONObject.NULL) {
                        return null;
                    }
                    return result;
                }
                if (array.length() == 3) {
                    Object code = array.get(0);
                    Object message = array.opt(1);
                    if (message == JSONObject.NULL) {
                        message = null;
                    }
                    Object rawDetails = array.opt(2);
                    if (rawDetails != JSONObject.NULL) {
                        details = rawDetails;
                    }
                    if (code instanceof String && (message == null || message instanceof String)) {
                        throw new RemoteCallException((String) code, (String) message, details);
                    }
                }
            }
            throw new IllegalArgumentException("Invalid envelope: " + value);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid JSON", e);
        }
    }

    /**
     * Does nothing with either node.
     */
    public void onAccessibilityNode(AccessibilityNodeInfo accessibilityNodeInfo, NodeInfoWrapper nodeInfo) {
    }

    /**
     * Unsupported or null types go to ErrorReporter.fail; if that returns, the result is null.
     */
    public Preconditions createDecoder(FormatInfo format) {
        String mimeType = format.mimeType;
        if (mimeType != null) {
            switch (mimeType) {
                case "application/vnd.dvb.ait":
                    return new TableDecoder(0);
                case "application/x-icy":
                    return new StreamInfoDecoder();
                case "application/id3":
                    return new TagDecoder(null);
                case "application/x-emsg":
                    return new TableDecoder(1);
                case "application/x-scte35":
                    return new SpliceDecoder();
                default:
                    break;
            }
        }
        ErrorReporter.fail("Attempted to create decoder for unsupported MIME type: " + mimeType);
        return null;
    }

    @Override
    public String toString() {
        // Only kind 11 has a custom name.
        switch (this.kind) {
            case 11:
                return "NoDeclaredBrand";
            default:
                return super.toString();
        }
    }

    /**
     * Reads the whole map, puts the task under taskId (replacing any earlier task with that id)
     * and writes the whole map back. The nested calls run on the same monitor, which Java lets the
     * same thread enter again. If decrypting the stored map fails, the exception propagates and
     * nothing is written.
     */
    public synchronized void saveTask(Context context, String taskId, JSONObject task) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        JSONObject tasks = loadTasks(context);
        tasks.put(taskId, task);
        persistTasks(context, tasks);
    }

    /**
     * Returns an empty object when nothing is stored yet. Otherwise it base64-decodes the value,
     * takes the first 12 bytes as the IV and the rest as ciphertext with tag, and parses the
     * decrypted UTF-8 text as JSON.
     */
    public synchronized JSONObject loadTasks(Context context) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        String stored = context.getSharedPreferences("background_tasks", Context.MODE_PRIVATE).getString("tasks", null);
        if (stored == null) {
            return new JSONObject();
        }
        byte[] bytes = Base64.decode(stored, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        Key secretKey = getSecretKey();
        // The first 12 bytes hold the GCM IV.
        StringUtils.checkRangeEnd(12, bytes.length);
        byte[] iv = Arrays.copyOfRange(bytes, 0, 12);
        // The 128-bit tag length must match what encryption produced.
        cipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(128, iv));
        StringUtils.checkRangeEnd(bytes.length, bytes.length);
        byte[] ciphertext = Arrays.copyOfRange(bytes, 12, bytes.length);
        // doFinal checks the GCM tag. Changed data, or a different key under the alias, throws
        // AEADBadTagException, which is a BadPaddingException.
        byte[] plaintext = cipher.doFinal(ciphertext);
        String json = new String(plaintext, StandardCharsets.UTF_8);
        return new JSONObject(json);
    }

    @Override
    public void handleMessage(MethodCall call, CommandResult result) {
        result.success(null);
    }

    public FilePickerUtils(int kind) {
        this.kind = kind;
    }

    /**
     * The cast to T is erased at runtime, so any throwable, checked or not, leaves without being
     * declared. The RuntimeException return type lets callers write "throw sneakyThrow(e)", which
     * tells the compiler the path ends there.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
