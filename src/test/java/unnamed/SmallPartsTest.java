/*
 * Covers small helpers, one per test. These are CollectionView over an array (kind 0) and over an
 * ElementList (kind 1), the share provider authority, lifecycle fragment installation and a shared
 * executor singleton. The rest are several FilePickerUtils constants and helpers, SuspendStep's
 * resume rules, native library lookup inside the APK and recursive deletion. Each test sets up its
 * own objects, and the APK test points the application's source path at a zip it builds in the
 * cache folder.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmallPartsTest {
    @Test
    public void arrayViewIsReadOnly() {
        // Kind 0 reads straight from the array, null elements included.
        CollectionView view = new CollectionView(0, new String[]{"a", null, "b"});
        assertTrue(view.contains(null));
        assertTrue(view.contains("b"));
        assertFalse(view.contains("c"));
        assertTrue(view.containsAll(Arrays.asList("a", "b")));
        assertEquals(Arrays.asList("a", null, "b"), new ArrayList<>(view));
        assertArrayEquals(new Object[]{"a", null, "b"}, view.toArray());
        // toArray returns a plain Object[] even over a String[], and it is a copy: writing into it
        // leaves the view unchanged.
        assertEquals(Object[].class, view.toArray().getClass());
        CollectionView plain = new CollectionView(0, new Object[]{"a"});
        plain.toArray()[0] = "z";
        assertTrue(plain.contains("a"));
        // Given a longer array, the three elements fill it, index 3 is set to null to mark the
        // end, and index 4 keeps its "x".
        Object[] longer = view.toArray(new String[]{"x", "x", "x", "x", "x"});
        assertEquals(String[].class, longer.getClass());
        assertNull(longer[3]);
        assertEquals("x", longer[4]);
        try {
            // Adding through an array view throws UnsupportedOperationException.
            view.add("c");
            fail();
        } catch (UnsupportedOperationException e) {
            assertEquals("Operation is not supported for read-only collection", e.getMessage());
        }
    }

    @Test
    public void listViewRemovesEachMatch() {
        ElementList list = new ElementList();
        for (String value : new String[]{"a", "b", "a", "a", "c"}) {
            list.append(value);
        }
        CollectionView view = new CollectionView(1, list);
        // remove drops only the first "a".
        assertTrue(view.remove("a"));
        assertEquals(Arrays.asList("b", "a", "a", "c"), new ArrayList<>(view));
        // removeAll drops every remaining "a", leaving "b" and "c".
        assertTrue(view.removeAll(Collections.singleton("a")));
        assertEquals(Arrays.asList("b", "c"), Arrays.asList(view.toArray()));
        list.append("b");
        // retainAll keeps both "b" values and drops "c". The view writes through to the list, so
        // clear empties it.
        assertTrue(view.retainAll(Collections.singleton("b")));
        assertEquals(Arrays.asList("b", "b"), new ArrayList<>(view));
        view.clear();
        assertTrue(list.isEmpty());
    }

    @Test
    public void shareAuthorityPrefersTheActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        Context context = RuntimeEnvironment.getApplication();
        // Whether the request holds only an activity or only a context, the authority is the
        // package name plus ".flutter.share_provider".
        String expected = context.getPackageName() + ".flutter.share_provider";
        assertEquals(expected, new LazyProvider(2, new ShareRequest(activity, null)).create());
        assertEquals(expected, new LazyProvider(2, new ShareRequest(null, context)).create());
    }

    @Test
    public void reportFragmentIsAddedOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LifecycleDispatchInstaller installer = new LifecycleDispatchInstaller();
        installer.onActivityCreated(activity, null);
        // The fragment is found by this tag, and calling onActivityCreated again keeps the same
        // fragment instead of adding another.
        Fragment fragment = activity.getFragmentManager().findFragmentByTag("androidx.lifecycle.LifecycleDispatcher.report_fragment_tag");
        assertTrue(fragment instanceof LifecycleReportFragment);
        installer.onActivityCreated(activity, null);
        assertSame(fragment, activity.getFragmentManager().findFragmentByTag("androidx.lifecycle.LifecycleDispatcher.report_fragment_tag"));
    }

    @Test
    public void sharedExecutorIsOneInstance() {
        // getInstance returns a single object, whose delegate is itself a SharedExecutor.
        assertSame(SharedExecutor.getInstance(), SharedExecutor.getInstance());
        assertTrue(SharedExecutor.getInstance().delegate instanceof SharedExecutor);
    }

    @Test
    public void kindsStoreAndAcknowledgingHandler() {
        assertSame(FilePickerUtils.KIND_16, StoreHolder.store);
        assertEquals("NoDeclaredBrand", FilePickerUtils.KIND_11.toString());
        // Constructing with a VariantMarker sets kind to 28.
        assertEquals(28, new FilePickerUtils(new VariantMarker()).kind);
        assertEquals(7L, FilePickerUtils.JSON_CODEC.copyLong(7L));
        List<Object> answers = new ArrayList<>();
        // handleMessage answers any call with success(null), exactly once.
        FilePickerUtils.JSON_CODEC.handleMessage(new MethodCall("any", null), new CommandResult() {
            @Override
            public void success(Object result) {
                answers.add("success " + result);
            }

            @Override
            public void error(String code, String message, Object details) {
                answers.add(code);
            }

            @Override
            public void notImplemented() {
                answers.add("notImplemented");
            }
        });
        assertEquals(Collections.singletonList("success null"), answers);
    }

    @Test
    public void suspendStepRunsItsBlockOnceThenResumes() {
        List<Object> outcomes = new ArrayList<>();
        int[] runs = {0};
        // The block returns SUSPENDED, so the first resume runs it and then waits; the next resume
        // delivers its value to the callback.
        SuspendStep step = new SuspendStep(outcomes::add, null, (receiver, continuation) -> {
            runs[0]++;
            return ContinuationBase.SUSPENDED;
        });
        step.resumeWith(null);
        assertEquals(1, runs[0]);
        assertTrue(outcomes.isEmpty());
        step.resumeWith("value");
        assertEquals(Collections.singletonList("value"), outcomes);
        // A further resume reports an IllegalStateException to the callback without running the
        // block again.
        step.resumeWith("again");
        assertEquals("This coroutine had already completed", ((IllegalStateException) outcomes.get(1)).getMessage());
        assertEquals(1, runs[0]);

        // Resuming with an exception passes that exception to the callback as the outcome, the
        // third one recorded.
        SuspendStep failing = new SuspendStep(outcomes::add, null, (receiver, continuation) -> "never");
        IllegalStateException cause = new IllegalStateException("failed");
        failing.resumeWith(cause);
        assertSame(cause, outcomes.get(2));
    }

    @Test
    public void nativeLibrariesAreFoundInTheApk() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File apk = new File(context.getCacheDir(), "base.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // libx.so is present for armeabi-v7a and x86_64, while arm64-v8a has only liby.so.
            for (String entry : new String[]{"lib/armeabi-v7a/libx.so", "lib/x86_64/libx.so", "lib/arm64-v8a/liby.so"}) {
                zip.putNextEntry(new ZipEntry(entry));
                zip.closeEntry();
            }
        }
        // Points the app at the built zip and clears split APKs, so this file is the only one
        // searched.
        context.getApplicationInfo().sourceDir = apk.getPath();
        context.getApplicationInfo().splitSourceDirs = null;
        List<String> logged = new ArrayList<>();
        // ABIs are tried in the given order, and arm64-v8a lacks libx.so, so x86_64 is the first
        // hit. The result pairs the open ZipFile with the entry, and the caller closes the
        // ZipFile.
        MethodCall found = FilePickerUtils.findNativeLibrary(context, new String[]{"arm64-v8a", "x86_64", "armeabi-v7a"}, "libx.so",
                (format, args) -> logged.add(String.format(format, args)));
        assertEquals("lib/x86_64/libx.so", ((ZipEntry) found.second).getName());
        ((ZipFile) found.first).close();
        // The first log line records the search under arm64-v8a, the first ABI tried.
        assertEquals("Looking for lib/arm64-v8a/libx.so in APK " + apk.getPath() + "...", logged.get(0));
        assertNull(FilePickerUtils.findNativeLibrary(context, new String[]{"mips"}, "libx.so", (format, args) -> { }));
        String[] abis = FilePickerUtils.listLibraryAbis(context, "libx.so");
        // Sorted so that the check does not depend on the order of the returned ABIs.
        Arrays.sort(abis);
        assertArrayEquals(new String[]{"armeabi-v7a", "x86_64"}, abis);
        // No file descriptor of this process is left open on the APK.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertNotEquals(apk.getCanonicalPath(), fd.getCanonicalPath());
        }
    }

    @Test
    public void deleteRecursivelyRemovesATree() throws Exception {
        File root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tree");
        assertTrue(new File(root, "a/b").mkdirs());
        assertTrue(new File(root, "a/b/c.txt").createNewFile());
        // A non-empty nested tree is removed, root folder included.
        FilePickerUtils.deleteRecursively(root);
        assertFalse(root.exists());
    }
}
