package com.elravo.falconcleaner;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.view.View;
import android.widget.TextView;

import com.elravo.boosterforpubg.R;
import com.elravo.falconcleaner.Activity.ChooseScanningJunkActivity;
import com.elravo.falconcleaner.Activity.ScanningJunkActivity;
import com.elravo.falconcleaner.dialog.ForceFinishDialog;
import com.elravo.falconcleaner.preference.PrefKeys;
import com.elravo.falconcleaner.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SD-card access, from the storage permission to deletes through the picked tree. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SdCardTest.ShadowCard.class)
public class SdCardTest {

    /** The removable card's root, or null when the device has none. */
    static File card;

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(PrefKeys.PREF_CLEAN_SETTING, Context.MODE_PRIVATE);

    /** Android's part: the device reports the card as a second external volume. */
    @Implements(className = "android.app.ContextImpl")
    public static class ShadowCard extends ShadowContextImpl {
        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            File primary = getExternalFilesDir(type);
            return card == null ? new File[]{primary} : new File[]{primary, new File(card, "Android/data/com.elravo.boosterforpubg/files/" + type)};
        }
    }

    /**
     * Android's storage provider for the card, as DocumentFile uses it: document ids are "CARD:"
     * and the path below the card root.
     */
    public static class CardProvider extends ContentProvider {
        private static File file(String id) {
            return new File(card, id.substring(5));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            String id = DocumentsContract.getDocumentId(uri);
            MatrixCursor cursor = new MatrixCursor(projection);
            String[] names = uri.getPath().endsWith("/children") ? file(id).list() : new String[]{null};
            for (String name : names) {
                String row = name == null ? id : id + (id.endsWith(":") ? "" : "/") + name;
                cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, row).add(Document.COLUMN_DISPLAY_NAME, file(row).getName());
            }
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            if (method.equals("android:deleteDocument")) {
                delete(file(DocumentsContract.getDocumentId((Uri) extras.getParcelable("uri"))));
            }
            return null;
        }

        private static void delete(File file) {
            File[] children = file.listFiles();
            for (int i = 0; children != null && i < children.length; i++) {
                delete(children[i]);
            }
            file.delete();
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Runs a junk scan that finds an APK file; its choose screen asks for storage, and the user
     * grants it.
     */
    private Activity grantStorage() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new File(Environment.getExternalStorageDirectory(), "old.apk").createNewFile();
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ScanningJunkActivity scanning = Robolectric.buildActivity(ScanningJunkActivity.class).setup().get();
        for (int round = 0; round < 10; round++) {
            background.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        }
        Activity activity = Robolectric.buildActivity(ChooseScanningJunkActivity.class, shadowOf(scanning).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.intent.getAction());
        assertEquals(2, request.requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        return activity;
    }

    private void boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void guidePicksTheCardRootAndDeletesGoThroughIt() throws Exception {
        card = RuntimeEnvironment.getTempDirectory().create("card").toFile();
        Robolectric.buildContentProvider(CardProvider.class).create("com.android.externalstorage.documents");

        Activity activity = grantStorage();
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof ForceFinishDialog);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.img_guide).getVisibility());
        assertEquals(app.getString(R.string.sd_card_guide), ((TextView) guide.findViewById(R.id.txt_dialog)).getText().toString());
        guide.findViewById(R.id.btn_ok).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());

        // The user picks the card's root.
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/CARD%3A");
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(tree)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION));
        assertEquals(tree.toString(), prefs.getString(PrefKeys.KEY_URI, null));
        List<UriPermission> granted = app.getContentResolver().getPersistedUriPermissions();
        assertEquals(tree, granted.get(0).getUri());
        assertTrue(granted.get(0).isReadPermission() && granted.get(0).isWritePermission());

        // A folder File cannot delete (it still holds a file) goes through the picked tree.
        File folder = new File(card, "Old");
        folder.mkdirs();
        new File(folder, "notes").createNewFile();
        assertTrue(FileUtils.deleteFile(folder, app));
        assertFalse(folder.exists());

        // A boot keeps the persisted URI but clears one that was not persisted.
        boot();
        assertEquals(tree.toString(), prefs.getString(PrefKeys.KEY_URI, null));
        prefs.edit().putBoolean(PrefKeys.KEY_TAKE_PERSISTABLE_URI_PERMISSION, false).commit();
        boot();
        assertEquals("", prefs.getString(PrefKeys.KEY_URI, null));
    }

    @Test
    public void noGuideWithoutCardOrWithStoredUri() throws Exception {
        card = null;
        grantStorage();
        assertNull(ShadowDialog.getLatestDialog());
        card = RuntimeEnvironment.getTempDirectory().create("card").toFile();
        prefs.edit().putString(PrefKeys.KEY_URI, "content://com.android.externalstorage.documents/tree/CARD%3A").commit();
        grantStorage();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
