/*
 * Launches whatever activity the app's manifest marks as its launcher, under Robolectric on a
 * simulated 411x891 dp phone, then renders that window into a PNG and prints every visible text.
 * start resolves the launcher class from the package manager's launch intent, builds and shows the
 * activity, and draws the decor view onto a bitmap canvas. shownTexts walks the view tree depth
 * first, and MainActivityTest reuses it to read what a screen shows.
 */
package com.renmetia.comicphoto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Not a test: starts the app in Robolectric as a phone's launcher does (`mvn test -Dtest=Start`),
 * writes what its window shows to target/start.png and prints the texts shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage gives null when no activity is declared as launcher, and then
        // getComponent below throws.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs the lifecycle up to resumed, and visible attaches the decor view so it has a
        // nonzero size; createBitmap throws on a zero width or height.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
        View window = activity.getWindow().getDecorView();
        // At xxhdpi (3 px per dp), a window that fills the configured screen is 1233 by 2673
        // pixels.
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality argument 100 is ignored.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(context.getClass().getSimpleName() + " started " + launcher.getSimpleName()
                + "; window written to target/start.png; it shows:");
        for (String text : shownTexts(window, new ArrayList<>())) {
            System.out.println("  " + text);
        }
    }

    /** Adds the text of each TextView shown in view's tree to texts, in drawing order. */
    public static List<String> shownTexts(View view, List<String> texts) {
        // isShown also requires every ancestor to be visible, so texts inside a hidden group are
        // skipped even though the recursion reaches them.
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shownTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        // The same list is returned, so callers can pass a fresh list and use the result inline.
        return texts;
    }
}
