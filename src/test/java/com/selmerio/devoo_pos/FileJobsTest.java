/*
 * Robolectric tests that drive MainActivity's file jobs through the channel as the engine would.
 * Each test launches the activity and sends a call through Engine. It then plays the system's
 * side: it answers picker or camera results through the shadow activity, or reads back MediaStore
 * and provider content. Finally it checks the reply. Replies that arrive later are read with
 * await, which also runs the main looper. Replies expected to be in place as soon as the result is
 * delivered are read straight from value.
 */
package com.selmerio.devoo_pos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FileJobsTest {
    /**
     * Reads every byte behind a content URI and closes the stream before returning.
     */
    private static byte[] read(ContentResolver resolver, Uri uri) throws Exception {
        try (InputStream input = resolver.openInputStream(uri)) {
            return input.readAllBytes();
        }
    }

    @Test
    public void saveDownloadOverwritesItsEntry() throws Exception {
        MainActivity activity = Engine.launch();
        byte[] first = "{\"menu\":[1,2,3]}".getBytes(StandardCharsets.UTF_8);
        byte[] second = "{}".getBytes(StandardCharsets.UTF_8);
        // Saving the same display name twice must leave a single Downloads row holding the second
        // content, so a repeat save replaces the entry rather than adding one.
        assertEquals(true, Engine.call(activity, "saveDownload", "name", "menu.json", "bytes", first).await());
        assertEquals(true, Engine.call(activity, "saveDownload", "name", "menu.json", "bytes", second).await());
        ContentResolver resolver = activity.getContentResolver();
        try (Cursor cursor = resolver.query(MediaStore.Downloads.EXTERNAL_CONTENT_URI, new String[]{"_id", "mime_type"},
                "_display_name=?", new String[]{"menu.json"}, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("application/json", cursor.getString(1));
            // The row's _id appended to the Downloads collection URI gives that item's own content
            // URI.
            assertArrayEquals(second, read(resolver, Uri.withAppendedPath(MediaStore.Downloads.EXTERNAL_CONTENT_URI, cursor.getString(0))));
        }
    }

    @Test
    public void saveFileAndOpenFileThroughThePicker() throws Exception {
        MainActivity activity = Engine.launch();
        byte[] report = "a;b\n1;2\n".getBytes(StandardCharsets.UTF_8);
        Engine save = Engine.call(activity, "saveFile", "bytes", report, "mime", "text/csv", "name", "report.csv");
        // saveFile only answers after the user picks a destination; the started create-document
        // intent must carry the requested type and the name as its title.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(7102, picker.requestCode);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.intent.getAction());
        assertEquals("text/csv", picker.intent.getType());
        assertEquals("report.csv", picker.intent.getStringExtra(Intent.EXTRA_TITLE));
        File document = new File(activity.getCacheDir(), "report.csv");
        // -1 is RESULT_OK; the returned URI points into the cache folder so the test can read what
        // was written.
        shadowOf(activity).receiveResult(picker.intent, -1, new Intent().setData(Uri.fromFile(document)));
        assertEquals(true, save.await());
        assertArrayEquals(report, Files.readAllBytes(document.toPath()));

        // This call has no mime or name; a result of 0 (RESULT_CANCELED) with no data must already
        // have been answered with false, since value is read without await.
        Engine cancelled = Engine.call(activity, "saveFile", "bytes", report);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, 0, null);
        assertEquals(false, cancelled.value);

        // openFile uses its own request code and answers with the picked document's bytes.
        Engine open = Engine.call(activity, "openFile");
        picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(7101, picker.requestCode);
        shadowOf(activity).receiveResult(picker.intent, -1, new Intent().setData(Uri.fromFile(document)));
        assertArrayEquals(report, (byte[]) open.await());
    }

    @Test
    public void pickImageFromTheCameraGivesWebp() throws Exception {
        MainActivity activity = Engine.launch();
        // max bounds the longer side: the 400x300 photo scales by 100/400 to 100x75, keeping its
        // aspect ratio.
        Engine pick = Engine.call(activity, "pickImage", "camera", true, "max", 100, "quality", 80);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(7105, camera.requestCode);
        // The "output" extra (MediaStore.EXTRA_OUTPUT) is a URI of the app's own provider, so the
        // test can write the photo there as a camera app would.
        Uri output = camera.intent.getParcelableExtra("output");
        assertEquals("com.selmerio.devoo_pos.posfiles", output.getAuthority());
        try (OutputStream photo = activity.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        }
        // The camera result carries no data, so the host must read the photo back from the URI it
        // handed out.
        shadowOf(activity).receiveResult(camera.intent, -1, null);
        // The host encodes the requested WebP with its own codec; the size shows the scaling.
        byte[] webp = (byte[]) pick.await();
        Bitmap image = BitmapFactory.decodeByteArray(webp, 0, webp.length);
        assertEquals(100, image.getWidth());
        assertEquals(75, image.getHeight());

        // Cancelling is answered as a success with null, not as an error; answered shows that a
        // reply came at all.
        Engine cancelled = Engine.call(activity, "pickImage");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, 0, null);
        assertNull(cancelled.value);
        assertTrue(cancelled.answered);
    }

    @Test
    public void installApkSharesTheFileThroughTheProvider() throws Exception {
        MainActivity activity = Engine.launch();
        File apk = new File(activity.getFilesDir(), "update.apk");
        // A 999999-byte file of zeros is refused with "file"; the 1000001-byte file written next,
        // whose last byte is set, gets past that check.
        Files.write(apk.toPath(), new byte[999999]);
        assertEquals("file", Engine.call(activity, "installApk", "path", apk.getPath()).value);
        byte[] content = new byte[1000001];
        content[1000000] = 42;
        Files.write(apk.toPath(), content);
        // Without permission to install packages, the host answers "permission" and opens the
        // unknown-sources settings screen instead of the installer.
        assertEquals("permission", Engine.call(activity, "installApk", "path", apk.getPath()).value);
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", shadowOf(activity).getNextStartedActivity().getAction());

        // Once install requests are allowed, the same call answers "ok" and starts the installer
        // with a provider URI.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        assertEquals("ok", Engine.call(activity, "installApk", "path", apk.getPath()).value);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        Uri uri = install.getData();
        // The file in getFilesDir() is shared under the provider's files root; a query with no
        // projection gives display name, then size.
        assertEquals("content://com.selmerio.devoo_pos.posfiles/files/update.apk", uri.toString());
        assertArrayEquals(content, read(activity.getContentResolver(), uri));
        try (Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            assertEquals("update.apk", cursor.getString(0));
            assertEquals(1000001, cursor.getLong(1));
        }
    }

    @Test
    public void installerConfirmationStartsFromTheReceiver() {
        MainActivity activity = Engine.launch();
        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        // Both broadcasts carry the same confirmation intent, but only status -1
        // (STATUS_PENDING_USER_ACTION) should start it, not status 0 (STATUS_SUCCESS).
        activity.sendBroadcast(new Intent(activity, InstallReceiver.class)
                .putExtra("android.content.pm.extra.STATUS", 0).putExtra(Intent.EXTRA_INTENT, confirm));
        activity.sendBroadcast(new Intent(activity, InstallReceiver.class)
                .putExtra("android.content.pm.extra.STATUS", -1).putExtra(Intent.EXTRA_INTENT, confirm));
        // Broadcasts are delivered on the main looper, so it is idled before the check.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(confirm.getAction(), started.getAction());
        // The receiver starts the intent from the application context, which needs
        // FLAG_ACTIVITY_NEW_TASK; the flags must be exactly that.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
        // Exactly one start is expected, so the success status must start nothing.
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }
}
