/*
 * Drives FilterPhotoActivity under Robolectric through the picture named by its intent's data Uri:
 * loading and downscaling, the 19-row filter strip, the option bars, restore, picking another
 * photo, saving, sharing and the case with no readable image. Each test writes a PNG into the
 * app's cache with image, starts a fresh activity on it with open, and then acts through clicks
 * and direct seek-bar listener calls. Loading and filtering end by closing a dialog, so every step
 * that starts them is followed by settle, which pumps the main looper until then. shown reads the
 * bitmap in the photo view, and lastImage keeps the latest written file to compare against.
 */
package com.renmetia.comicphoto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renmetia.comicphoto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class FilterPhotoActivityTest {
    /**
     * Zero-based row positions, equal to indexes into Contain.styles; INVERT = 7 is "Invert",
     * filter style number 8.
     */
    private static final int GRAY = 0, BLUR = 2, PIXELATE = 5, INVERT = 7, LIGHT = 11, LOMO = 12, GAUSSIAN = 14, MOTION = 17;

    /**
     * Replaced by every open, so all helpers act on the most recently started activity.
     */
    private FilterPhotoActivity activity;

    @Test
    public void opensThePickedImage() throws IOException {
        open(image(40, 30, 0));
        // sameAs compares size, config and every pixel, so a 40x30 image, well under the cap, must
        // be shown unscaled.
        assertTrue(shown().sameAs(BitmapFactory.decodeFile(lastImage.getPath())));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void capsEachSideAt2000PixelsKeepingTheAspect() throws IOException {
        // The longer side is scaled to 2000: 4000x3000 times 0.5 gives 2000x1500, and 1000x5000
        // times 0.4 gives 400x2000.
        open(image(4000, 3000, 0));
        assertEquals(2000, shown().getWidth());
        assertEquals(1500, shown().getHeight());
        open(image(1000, 5000, 0));
        assertEquals(400, shown().getWidth());
        assertEquals(2000, shown().getHeight());
    }

    @Test
    public void tappingAThumbnailOrANameAppliesThatFilterAndHighlightsItsRow() throws IOException {
        open(image(40, 30, 0));
        // The list's first child is the row that holds one item view per filter, in adapter order.
        ViewGroup rows = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.rv_list_filter)).getChildAt(0);
        assertEquals(19, rows.getChildCount());
        assertEquals("Gray", name(GRAY).getText().toString());
        assertEquals("Gotham", name(18).getText().toString());
        // The last thumbnail only arrives after queued work has run, so the looper is pumped for
        // up to 10 seconds, and the next line fails if it never came.
        for (long end = System.currentTimeMillis() + 10000; thumbnail(18).getDrawable() == null
                && System.currentTimeMillis() < end; ) {
            idle();
        }
        assertNotNull(thumbnail(18).getDrawable());

        // Pixel (3, 2) lies in the gradient, outside the square: with shift 0 it is rgb(18, 80,
        // 16), so the inverted value must be 0xedafef.
        int original = BitmapFactory.decodeFile(lastImage.getPath()).getPixel(3, 2);
        choose(INVERT);
        // The masks drop alpha, so only the colour channels are compared.
        assertEquals(0xffffff - (original & 0xffffff), shown().getPixel(3, 2) & 0xffffff);
        assertHighlighted(INVERT);

        // The name also applies the filter, not just the thumbnail.
        name(GRAY).performClick();
        settle();
        int gray = shown().getPixel(3, 2);
        assertTrue(Color.red(gray) == Color.green(gray) && Color.green(gray) == Color.blue(gray));
        assertHighlighted(GRAY);
    }

    @Test
    public void releasingABarRecomputesTheFilterWithItsValue() throws IOException {
        open(image(40, 30, 0));
        choose(PIXELATE);
        // The config button toggles the panel: this click shows it and the one further down hides
        // it again.
        activity.findViewById(R.id.ll_config).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_config).getVisibility());
        assertEquals("Size", ((TextView) activity.findViewById(R.id.tv_3)).getText().toString());
        assertEquals(10, bar(R.id.sb_filter_3).getProgress());

        // The picture shown until the new one comes is not recycled under the view.
        Bitmap filtered = shown();
        // Size 4 turns the image into 4x4 blocks, each with one averaged colour.
        release(R.id.sb_filter_3, 4);
        assertFalse(filtered.isRecycled());
        Bitmap shown = shown();
        // (0,0) and (3,3) share a block; (3,0) and (4,0) do not, and since red grows 6 per column
        // their block averages differ, 9 against 33.
        assertEquals(shown.getPixel(0, 0), shown.getPixel(3, 3));
        assertTrue(shown.getPixel(3, 0) != shown.getPixel(4, 0));
        activity.findViewById(R.id.ll_config).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.rl_config).getVisibility());
    }

    @Test
    public void eachFilterShowsItsOwnBarsLabelledAndPreset() throws IOException {
        open(image(40, 30, 0));
        choose(GRAY);
        // Gray takes no options, so the config button is disabled and all three bars are hidden.
        assertFalse(activity.findViewById(R.id.ll_config).isEnabled());
        assertBars(View.GONE, View.GONE, View.GONE);

        choose(MOTION);
        assertTrue(activity.findViewById(R.id.ll_config).isEnabled());
        // Motion Blur uses only the second and third bars, the second labelled X with preset 5.
        assertBars(View.GONE, View.VISIBLE, View.VISIBLE);
        assertEquals("X", ((TextView) activity.findViewById(R.id.tv_2)).getText().toString());
        assertEquals(5, bar(R.id.sb_filter_2).getProgress());

        choose(LIGHT);
        assertBars(View.VISIBLE, View.VISIBLE, View.VISIBLE);
        assertEquals("Radius", ((TextView) activity.findViewById(R.id.tv_3)).getText().toString());
        assertEquals(50, bar(R.id.sb_filter_1).getProgress());

        // After a filter whose bar stops at 10, Lomo's bar still starts at its 95.
        choose(BLUR);
        // SeekBar clamps progress to its current max, so this catches a 95 preset applied while
        // the max left by Blur is still in place.
        choose(LOMO);
        assertEquals(95, bar(R.id.sb_filter_3).getProgress());
    }

    @Test
    public void gaussianBlurAtItsPresetMatchesTheFilterAsChosen() throws IOException {
        open(image(40, 30, 0));
        choose(GAUSSIAN);
        // An immutable copy keeps the first result, because the view's bitmap is replaced by the
        // next computation.
        Bitmap chosen = shown().copy(Bitmap.Config.ARGB_8888, false);
        // 20 on the third bar is Gaussian Blur's preset, so recomputing with it must give
        // identical pixels.
        release(R.id.sb_filter_3, 20);
        assertTrue(chosen.sameAs(shown()));
    }

    @Test
    public void restoreShowsTheOriginalAndClearsTheFilter() throws IOException {
        open(image(40, 30, 0));
        choose(PIXELATE);
        activity.findViewById(R.id.ll_restore).performClick();
        settle();
        assertTrue(shown().sameAs(BitmapFactory.decodeFile(lastImage.getPath())));
        // -1 matches no row, so this checks that every row is shown unhighlighted.
        assertHighlighted(-1);
        assertFalse(activity.findViewById(R.id.ll_config).isEnabled());
        assertBars(View.GONE, View.GONE, View.GONE);
    }

    @Test
    public void photoPicksAnotherImageAndKeepsTheFilter() throws IOException {
        open(image(40, 30, 0));
        choose(INVERT);
        activity.findViewById(R.id.ll_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // 111 is the same request code MainActivity uses for its gallery pick.
        assertEquals(111, pick.requestCode);

        // A 20x10 image with shift 90: pixel (5, 5) is outside its square and is rgb(120, 80,
        // 130), so Invert must give rgb(135, 175, 125).
        Uri second = image(20, 10, 90);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(second));
        settle();
        int original = BitmapFactory.decodeFile(second.getPath()).getPixel(5, 5);
        assertEquals(20, shown().getWidth());
        assertEquals(0xffffff - (original & 0xffffff), shown().getPixel(5, 5) & 0xffffff);

        // RESULT_OK with no data only shows a toast and leaves the picture as it was.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, null);
        assertEquals("Image not select", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveWritesThePictureShownIntoCartoonPhotos() throws IOException {
        open(image(40, 30, 0));
        choose(INVERT);
        activity.findViewById(R.id.ll_save).performClick();
        File[] saved = new File(Environment.getExternalStorageDirectory(), "CartoonPhotos").listFiles();
        assertEquals(1, saved.length);
        // Passing the name as the message shows it when the pattern fails: IMG_, five two-digit
        // groups, a four-digit group, then .png.
        assertTrue(saved[0].getName(), saved[0].getName().matches("IMG_\\d\\d_\\d\\d_\\d\\d_\\d\\d_\\d\\d_\\d{4}\\.png"));
        assertTrue(shown().sameAs(BitmapFactory.decodeFile(saved[0].getPath())));
        assertEquals("Saved successfully in folder CartoonPhotos", ShadowToast.getTextOfLatestToast());
        // The first broadcast must be the media scan request for exactly the saved file.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved[0]), scan.getData());
    }

    @Test
    public void shareSavesThenSendsThatFile() throws IOException {
        open(image(40, 30, 0));
        activity.findViewById(R.id.ll_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream lies in CartoonPhotos and exists, showing that share writes the file
        // before it sends it.
        assertEquals("CartoonPhotos", new File(stream.getPath()).getParentFile().getName());
        assertTrue(new File(stream.getPath()).exists());
    }

    @Test
    public void aTapOnThePhotoClosesThePanel() throws IOException {
        open(image(40, 30, 0));
        choose(PIXELATE);
        activity.findViewById(R.id.ll_config).performClick();
        activity.findViewById(R.id.iv_photo).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.rl_config).getVisibility());
    }

    @Test
    public void filteringWithoutALoadedImageAsksForOne() throws IOException {
        // An empty file cannot be decoded, yet loading must still close its dialog.
        open(Uri.fromFile(File.createTempFile("empty", ".png", RuntimeEnvironment.getApplication().getCacheDir())));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        open(Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.png")));
        // With nothing loaded, choosing a filter only shows the toast.
        choose(PIXELATE);
        assertEquals("Please select an image", ShadowToast.getTextOfLatestToast());
        SeekBar bar = bar(R.id.sb_filter_3);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // Two toasts, one from the choice and one from the released bar; opening the unreadable
        // files showed none.
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shown());
    }

    private File lastImage;

    /** Writes a PNG with a colour gradient and a contrasting square, and returns its Uri. */
    private Uri image(int width, int height, int shift) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Only images up to 100 pixels wide are drawn; larger ones stay fully transparent, which
        // is enough for the size test and quick to write.
        if (width <= 100) {
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // The strict bounds give a middle square; for 40x30 it covers x 14 to 25 and y
                    // 11 to 19.
                    boolean square = x > width / 3 && x < width * 2 / 3 && y > height / 3 && y < height * 2 / 3;
                    // Red grows 6 per column and blue 8 per row, both offset by shift and wrapped
                    // at 256, so neighbouring pixels differ.
                    bitmap.setPixel(x, y, square ? Color.rgb(240, 220, 30)
                            : Color.rgb((x * 6 + shift) % 256, 80, (y * 8 + shift) % 256));
                }
            }
        }
        // createTempFile picks a new name on each call, so files from earlier calls in the same
        // test stay intact.
        lastImage = File.createTempFile("image", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (OutputStream out = new FileOutputStream(lastImage)) {
            // PNG is lossless, so decoding gives back exactly these pixels, which the exact-pixel
            // asserts rely on.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(lastImage);
    }

    private void open(Uri image) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilterPhotoActivity.class).setData(image);
        // setup runs the lifecycle up to resumed, which starts loading; settle then waits for it
        // to finish.
        activity = Robolectric.buildActivity(FilterPhotoActivity.class, intent).setup().get();
        settle();
    }

    /** Runs the main looper until the worker thread's result has closed the latest dialog. */
    private static void settle() {
        // After 30 seconds settle returns without failing, so a result that never came shows up as
        // a failed assertion later.
        long end = System.currentTimeMillis() + 30000;
        do {
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // No dialog at all also counts as settled.
            if (dialog == null || !dialog.isShowing() || System.currentTimeMillis() > end) {
                return;
            }
            try {
                // The short sleep gives the worker time before the looper is pumped again.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (true);
    }

    private static void idle() {
        // Runs every task already queued on the main looper, including posted rebinds and dialog
        // dismissals.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int index) {
        return ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.rv_list_filter)).getChildAt(0)).getChildAt(index);
    }

    private ImageView thumbnail(int index) {
        return row(index).findViewById(R.id.iv_filter);
    }

    private TextView name(int index) {
        return row(index).findViewById(R.id.tv_filter);
    }

    private void choose(int index) {
        thumbnail(index).performClick();
        settle();
    }

    private SeekBar bar(int id) {
        return activity.findViewById(id);
    }

    private void release(int id, int progress) {
        SeekBar bar = bar(id);
        bar.setProgress(progress);
        // setProgress alone never calls onStopTrackingTouch, so the listener is called directly,
        // as when a finger is lifted.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        settle();
    }

    private Bitmap shown() {
        // Throws ClassCastException if the photo view holds anything but a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_photo)).getDrawable()).getBitmap();
    }

    private void assertHighlighted(int index) {
        // A highlighted row has a thumbnail background and a white name; every other row has
        // neither and a #9e9e9e name.
        for (int i = 0; i < 19; i++) {
            assertEquals("row " + i, i == index, thumbnail(i).getBackground() != null);
            assertEquals("row " + i, i == index ? Color.WHITE : Color.parseColor("#9e9e9e"), name(i).getCurrentTextColor());
        }
    }

    private void assertBars(int first, int second, int third) {
        assertEquals(first, activity.findViewById(R.id.ll_seekbar1).getVisibility());
        assertEquals(second, activity.findViewById(R.id.ll_seekbar2).getVisibility());
        assertEquals(third, activity.findViewById(R.id.ll_seekbar3).getVisibility());
    }
}
