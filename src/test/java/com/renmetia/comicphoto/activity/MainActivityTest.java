/*
 * Checks MainActivity's entry points and its back behaviour under Robolectric: the gallery pick,
 * the camera capture and the info link, each observed as the intent it starts, with results fed
 * back through the shadow activity. setUp builds a fresh, fully started activity before every test
 * and keeps its controller, so the camera test can recreate it. MediaStoreStandIn is registered as
 * the media store provider only in the camera test, after its folder-failure check.
 */
package com.renmetia.comicphoto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.renmetia.comicphoto.App;
import com.renmetia.comicphoto.R;
import com.renmetia.comicphoto.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Kept so a test can recreate the activity while the camera is in front.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ShadowActivity shadow;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        shadow = shadowOf(activity);
    }

    @Test
    public void startShowsGalleryCameraAndInfo() {
        assertTrue(activity.getApplication() instanceof App);
        // Passing the list as the message shows every visible text when one of the three is
        // missing.
        List<String> texts = Start.shownTexts(activity.getWindow().getDecorView(), new ArrayList<>());
        assertTrue(texts.toString(), texts.containsAll(List.of("Gallery", "Camera", "Info")));
    }

    @Test
    public void galleryPicksAnImageAndOpensItForFiltering() {
        activity.findViewById(R.id.ll_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        assertEquals(111, pick.requestCode);
        // Clears the pick, so the next getNextStartedActivity returns the launch of the filter
        // screen.
        shadow.clearNextStartedActivities();

        // Any image Uri is passed on unchanged; it is never opened here.
        Uri image = Uri.parse("content://media/external/images/media/7");
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        Intent filter = shadow.getNextStartedActivity();
        assertEquals(FilterPhotoActivity.class.getName(), filter.getComponent().getClassName());
        assertEquals(image, filter.getData());

        shadow.receiveResult(pick.intent, Activity.RESULT_OK, null);
        assertEquals("Image not select", ShadowToast.getTextOfLatestToast());
        // A cancelled pick starts nothing and shows no toast, so the count stays at the one from
        // the null data.
        shadow.receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /**
     * Stands in for the device's media store, which Robolectric lacks and which starting the camera
     * with a file Uri asks to scan that file: the scan hands back the file's own Uri.
     */
    public static class MediaStoreStandIn extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Reports a successful start so Robolectric keeps the provider.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Queries, types, inserts, deletes and updates do nothing and report no rows.
            return null;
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

    @Test
    public void cameraCapturesIntoPicturesAndOpensThatFile() throws IOException {
        // A folder that leads into a plain file cannot be made, as without storage rights.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        Path folder = new File(pictures, "TextArt(capture)").toPath();
        // The link points below a regular file, a path that can never become a directory, so
        // creating the folder fails.
        Files.createSymbolicLink(folder, File.createTempFile("plain", null, pictures).toPath().resolve("x"));
        activity.findViewById(R.id.ll_camera).performClick();
        assertEquals("Cannot create the folder for the photo", ShadowToast.getTextOfLatestToast());
        // After the failure no camera intent is started.
        assertNull(shadow.getNextStartedActivity());
        // Deletes only the link, not its target, so the next click can create the real folder.
        Files.delete(folder);

        // Registered under the media store authority before the second click, which needs it.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        activity.findViewById(R.id.ll_camera).performClick();
        ShadowActivity.IntentForResult capture = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(112, capture.requestCode);
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("file", output.getScheme());
        // The photo file is IMG_, eight date digits, an underscore, six time digits and .jpg,
        // inside the capture folder under Pictures.
        assertTrue(output.getPath(), output.getPath().matches(".*/Pictures/TextArt\\(capture\\)/IMG_\\d{8}_\\d{6}\\.jpg"));

        // The camera returns no data, so the activity must open the Uri it chose before starting
        // the camera.
        shadow.receiveResult(capture.intent, Activity.RESULT_OK, null);
        Intent filter = shadow.getNextStartedActivity();
        assertEquals(FilterPhotoActivity.class.getName(), filter.getComponent().getClassName());
        assertEquals(output, filter.getData());

        // The activity may be recreated while the camera is in front.
        activity.findViewById(R.id.ll_camera).performClick();
        output = shadow.getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // recreate destroys the instance and builds a new one, so the output Uri has to survive
        // outside the old instance's fields.
        MainActivity recreated = controller.recreate().get();
        recreated.onActivityResult(112, Activity.RESULT_OK, null);
        assertEquals(output, shadowOf(recreated).getNextStartedActivity().getData());
    }

    @Test
    public void infoOpensThePolicyPage() {
        activity.findViewById(R.id.iv_info).performClick();
        Intent view = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Checks the exact page address, not just the action.
        assertEquals("https://policy.example/our-terms-of-service/", view.getDataString());
    }

    @Test
    public void backAsksForARatingUntilTheUserRates() {
        // The first back press shows the rating dialog instead of finishing.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the button click queued before back is pressed again; after rating, back
        // finishes the activity.
        shadowOf(Looper.getMainLooper()).idle();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
