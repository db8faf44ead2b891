/*
 * Working replacement for company.librate.DialogFiveStars, an outside rate-dialog library that no
 * registry here serves. show() opens a dialog with five stars, Rate and Not now. Rate records in
 * the app's SharedPreferences that the user has rated and opens the app's store page; isRate()
 * reads that record back.
 */
package company.librate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RatingBar;

public class DialogFiveStars {
    private static final String KEY_RATED = "rated";
    private final Context context;
    private final SharedPreferences preferences;

    public DialogFiveStars(Context context, String text) {
        this.context = context;
        preferences = context.getSharedPreferences("five_stars", Context.MODE_PRIVATE);
    }

    public boolean isRate() {
        return preferences.getBoolean(KEY_RATED, false);
    }

    public void show() {
        RatingBar stars = new RatingBar(context);
        stars.setNumStars(5);
        stars.setRating(5);
        LinearLayout frame = new LinearLayout(context);
        frame.setGravity(Gravity.CENTER);
        frame.addView(stars);
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setView(frame)
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.edit().putBoolean(KEY_RATED, true).apply();
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                    }
                })
                .setNegativeButton("Not now", null)
                .show();
    }
}
