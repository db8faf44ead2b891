/*
 * Lets the user apply one of nineteen filters from BitmapFilter to a photo, tune it with up to
 * three seek bars, and save or share the result. The photo comes from the launching intent's data
 * URI or from the gallery picker. Each filter run reads originBitmap on a worker thread and writes
 * changeBitmap. The thread then posts a message to the main-thread handler, which shows
 * changeBitmap and dismisses the progress dialog. The selected list index in position, plus the
 * style number derived from it (position + 1), picks which branch of applyStyle and the configOne,
 * configTwo and configThree methods runs.
 */
package com.renmetia.comicphoto.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.Ragnarok.BitmapFilter;

import com.renmetia.comicphoto.App;
import com.renmetia.comicphoto.R;
import com.renmetia.comicphoto.adapter.FilterAdapter;
import com.renmetia.comicphoto.model.Contain;
import com.renmetia.comicphoto.model.ItemFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FilterPhotoActivity extends Activity implements FilterAdapter.OnItemFilterClickListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener, View.OnTouchListener {

    private ImageView ivPhoto;
    private RecyclerView rvFilter;
    private ArrayList<ItemFilter> filters;
    private FilterAdapter filterAdapter;
    /**
     * Zero-based index of the selected filter in filters; the style number sent to BitmapFilter is
     * position + 1.
     */
    private int position;
    private SeekBar sbFilter1, sbFilter2, sbFilter3;
    /**
     * Last non-zero values of sbFilter1 to sbFilter3, kept by onProgressChanged and read by the
     * worker threads when a filter is rerun.
     */
    private int prog1, prog2, prog3;
    private LinearLayout llRestore, llPhoto, llSave, llShare, llConfig, llSeekbar1, llSeekbar2, llSeekbar3;
    private RelativeLayout rlConfig, rlMain;
    private ImageView ivBgConfig, ivConfig;
    private TextView tv1, tv2, tv3;
    /**
     * Mirrors whether rlConfig (the seek bar panel) is shown, so the config button can toggle it.
     */
    private boolean isRLConfig;
    private ProgressDialog progressDialog;
    /**
     * Most recently decoded photo, set by the loader thread and by onActivityResult before it
     * becomes originBitmap.
     */
    private Bitmap bitmap;
    /**
     * Set by the first handler message, so only the initial load copies bitmap into originBitmap
     * and changeBitmap.
     */
    private boolean isFirst;

    /**
     * Unfiltered source photo; every filter call reads from it, so filters never stack on one
     * another.
     */
    private Bitmap originBitmap = null;

    /**
     * Filtered result that the handler displays and that Save and Share write out.
     */
    private Bitmap changeBitmap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_photo);
        // Views must be looked up before initListeners and initComponents, which both dereference
        // them.
        initViews();
        initListeners();
        initComponents();
    }

    private void initViews() {
        ivPhoto = findViewById(R.id.iv_photo);
        rvFilter = findViewById(R.id.rv_list_filter);
        sbFilter1 = findViewById(R.id.sb_filter_1);
        sbFilter2 = findViewById(R.id.sb_filter_2);
        sbFilter3 = findViewById(R.id.sb_filter_3);
        llRestore = findViewById(R.id.ll_restore);
        llPhoto = findViewById(R.id.ll_photo);
        llSave = findViewById(R.id.ll_save);
        llShare = findViewById(R.id.ll_share);
        llConfig = findViewById(R.id.ll_config);
        rlConfig = findViewById(R.id.rl_config);
        rlMain = findViewById(R.id.rl_main);
        ivBgConfig = findViewById(R.id.iv_bg_config);
        llSeekbar1 = findViewById(R.id.ll_seekbar1);
        llSeekbar2 = findViewById(R.id.ll_seekbar2);
        llSeekbar3 = findViewById(R.id.ll_seekbar3);
        tv1 = findViewById(R.id.tv_1);
        tv2 = findViewById(R.id.tv_2);
        tv3 = findViewById(R.id.tv_3);
        ivConfig = findViewById(R.id.iv_config);

    }

    private void initListeners() {
        sbFilter1.setOnSeekBarChangeListener(this);
        sbFilter2.setOnSeekBarChangeListener(this);
        sbFilter3.setOnSeekBarChangeListener(this);
        llRestore.setOnClickListener(this);
        llPhoto.setOnClickListener(this);
        llSave.setOnClickListener(this);
        llShare.setOnClickListener(this);
        llConfig.setOnClickListener(this);
        rlMain.setOnTouchListener(this);
        ivPhoto.setOnClickListener(this);
    }

    private void initComponents() {
        initListFilter();
        // Default range for the three bars; configOne, configTwo and configThree later change
        // maxima per filter.
        sbFilter1.setMax(100);
        sbFilter2.setMax(100);
        sbFilter3.setMax(100);
        // No filter is selected yet, so the config button starts disabled and greyed out.
        llConfig.setEnabled(false);
        ivConfig.setColorFilter(Color.parseColor("#9e9e9e"));
        Intent data = getIntent();

        // Shown on the main thread and dismissed by the handler once the loader thread posts its
        // message.
        progressDialog = ProgressDialog.show(this, "Loading", "Please wait...", true);
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // Decoding runs off the main thread. On IOException, bitmap keeps its previous
                    // value, and the message is still sent so the dialog closes.
                    InputStream stream = App.getContext().getContentResolver().openInputStream(data.getData());
                    bitmap = BitmapFactory.decodeStream(stream);
                    stream.close();
                    // Caps the longer side at 2000 px while keeping the aspect ratio. For example,
                    // 4000x3000 becomes 2000x1500 here and skips the height step, and 1000x5000
                    // skips this step and becomes 400x2000 below.
                    if (bitmap != null && bitmap.getWidth() > 2000) {
                        int height = (int) (bitmap.getHeight() * (2000f / bitmap.getWidth()));
                        bitmap = Bitmap.createScaledBitmap(bitmap, 2000, height, false);
                    }
                    if (bitmap != null && bitmap.getHeight() > 2000) {
                        int width = (int) (bitmap.getWidth() * (2000f / bitmap.getHeight()));
                        bitmap = Bitmap.createScaledBitmap(bitmap, width, 2000, false);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Message message = Message.obtain();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
        thread.start();
        rlConfig.setVisibility(View.GONE);
    }

    /**
     * Created during construction on the main thread, so it runs on that thread's looper. Every
     * worker thread in this class posts what = 1 here to show the new changeBitmap.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only the first message, from the initial load, promotes bitmap to originBitmap.
            // Later messages just display whatever a filter thread left in changeBitmap.
            if (!isFirst) {
                isFirst = true;
                originBitmap = bitmap;
                changeBitmap = originBitmap;
            }
            ivPhoto.setImageBitmap(changeBitmap);
            // Dismisses whichever dialog progressDialog holds now, which is the one opened by the
            // most recent load or filter run.
            progressDialog.dismiss();
        }
    };

    private void shareImage(File file) {
        Intent intent = new Intent();
        // Passes a file-scheme URI built from the saved path as the shared stream, with a chooser
        // titled after the file name.
        Uri uri = Uri.parse("file://" + file.getPath());
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(intent, "Chia s\u1ebb \"" + file.getName() + "\" v\u1edbi"));
    }

    @SuppressLint("SimpleDateFormat")
    private File saveBitmap(Bitmap bitmap) {
        String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
        OutputStream outStream = null;
        File folder = new File(extStorageDirectory, "CartoonPhotos");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // The timestamp has one-second resolution, so two saves in the same second map to the same
        // name. The existing file is then deleted and rewritten.
        SimpleDateFormat simpleDate = new SimpleDateFormat("_HH_mm_ss_dd_MM_yyyy");
        String currentDateandTime = simpleDate.format(new Date());
        String fileName = "IMG" + currentDateandTime;
        File file = new File(folder, fileName + ".png");
        if (file.exists()) {
            file.delete();
            file = new File(folder, fileName + ".png");
        }
        try {
            outStream = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            // Scanning and the toast happen before flush and close, inside the same try. Any
            // exception skips the rest of the block, including closing the stream.
            refreshGallery(App.getContext(), file.getPath());
            Toast.makeText(this, "Saved successfully in folder " + folder.getName(), Toast.LENGTH_SHORT).show();
            outStream.flush();
            outStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Asks the media scanner to index the file at path so it shows up in gallery apps.
     */
    public static void refreshGallery(Context context, String path) {

        // Builds a file URI from the path and broadcasts it as a scan request.
        Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(new File(path));
        i.setData(contentUri);
        context.sendBroadcast(i);
    }

    private void initListFilter() {
        filters = new ArrayList<>();
        // The first argument equals the list position plus one, which is the style number passed
        // to BitmapFilter. The third argument is how many seek bars the filter uses (0 to 3), read
        // back through getNumberConfig.
        filters.add(new ItemFilter(1, Contain.styles[0], 0));
        filters.add(new ItemFilter(2, Contain.styles[1], 0));
        filters.add(new ItemFilter(3, Contain.styles[2], 1));
        filters.add(new ItemFilter(4, Contain.styles[3], 1));
        filters.add(new ItemFilter(5, Contain.styles[4], 3));
        filters.add(new ItemFilter(6, Contain.styles[5], 1));
        filters.add(new ItemFilter(7, Contain.styles[6], 0));
        filters.add(new ItemFilter(8, Contain.styles[7], 0));
        filters.add(new ItemFilter(9, Contain.styles[8], 0));
        filters.add(new ItemFilter(10, Contain.styles[9], 0));
        filters.add(new ItemFilter(11, Contain.styles[10], 0));
        filters.add(new ItemFilter(12, Contain.styles[11], 3));
        filters.add(new ItemFilter(13, Contain.styles[12], 1));
        filters.add(new ItemFilter(14, Contain.styles[13], 0));
        filters.add(new ItemFilter(15, Contain.styles[14], 1));
        filters.add(new ItemFilter(16, Contain.styles[15], 0));
        filters.add(new ItemFilter(17, Contain.styles[16], 0));
        filters.add(new ItemFilter(18, Contain.styles[17], 2));
        filters.add(new ItemFilter(19, Contain.styles[18], 0));

        // The adapter reports taps back through OnFilterClick with the tapped list index.
        filterAdapter = new FilterAdapter(filters);
        filterAdapter.setOnItemFilterClick(this);
        rvFilter.setAdapter(filterAdapter);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Zero is ignored, so dragging a bar to 0 leaves the previous value in prog1 to prog3.
        // setProgress calls from the setup methods also pass through here, which loads their
        // defaults into those fields.
        if (progress == 0) return;
        switch (seekBar.getId()) {
            case R.id.sb_filter_1:
                prog1 = progress;
                break;
            case R.id.sb_filter_2:
                prog2 = progress;
                break;
            case R.id.sb_filter_3:
                prog3 = progress;
                break;
        }
    }

    /**
     * Maps the single bar (prog3) to the parameter of the selected one-bar style. It assigns
     * changeBitmap only for styles 3, 4, 6, 13, 15 and 16; for any other style it leaves
     * changeBitmap unchanged.
     */
    private void configOne(int progress) {
        switch (position + 1) {
            case 3:
                // Gives an odd size. For example, progress 5 gives 11 and progress 0 gives 1.
                int size = progress * 2 + 1;
                changeBitmap = BitmapFilter.changeStyle(originBitmap, 3, size);
                break;
            case 4:
                changeBitmap = BitmapFilter.changeStyle(originBitmap, 4, progress);
                break;
            case 6:
                changeBitmap = BitmapFilter.changeStyle(originBitmap, 6, progress);
                break;
            case 13:
                // Uses integer arithmetic before widening to double. A 2000 px wide photo at 95
                // gives 1000 * 95 / 100 = 950.
                double radius = originBitmap.getWidth() / 2 * progress / 100;
                changeBitmap = BitmapFilter.changeStyle(originBitmap, 13, radius);
                break;
            case 15:
                // Progress 20 gives 1.2, the same value applyStyle uses by default for style 15.
                double inputBrightnessPara = progress / 100f + 1f;
                changeBitmap = BitmapFilter.changeStyle(originBitmap, 15, inputBrightnessPara);
                break;
            case 16:
                // Progress 6 gives 0.6, matching applyStyle's default for style 16.
                double para = progress / 10f;
                changeBitmap = BitmapFilter.changeStyle(originBitmap, 16, para);
                break;
        }
    }

    /**
     * Only style 18 uses two bars: progress1 comes from sbFilter2 (labelled X) and progress2 from
     * sbFilter3 (labelled Y).
     */
    private void configTwo(int progress1, int progress2) {
        switch (position + 1) {
            case 18:
                changeBitmap = BitmapFilter.changeStyle(originBitmap, 18, progress1, progress2);
                break;
        }
    }

    private void configThree(int progress1, int progress2, int progress3) {
        switch (position + 1) {
            case 12:
                // Turns percentages into a centre point and radius in pixels. The radius is a
                // share of the shorter side. A 2000x1500 photo at 50/50/50 gives centre (1000,
                // 750) and radius 750.
                float x = progress1 / 100f;
                float y = progress2 / 100f;
                float radius = progress3 / 100f;
                int centerX = (int) (originBitmap.getWidth() * x);
                int centerY = (int) (originBitmap.getHeight() * y);
                int radiusF = (int) (Math.min(originBitmap.getWidth(), originBitmap.getHeight()) * radius);
                changeBitmap = BitmapFilter.changeStyle(originBitmap, 12, centerX, centerY, radiusF);
                break;
            case 5:
                // Style 5 takes the raw bar values, which configThree() limits to the range 0 to
                // 255 and labels R, G and B.
                changeBitmap = BitmapFilter.changeStyle(originBitmap, 5, progress1, progress2, progress3);
                break;
        }
    }

    /**
     * Takes the one-based style number, not the list index, and uses fixed default parameters
     * rather than the bar values. Styles without a case go through the style-number-only overload.
     */
    private void applyStyle(int position) {
        switch (position) {
            case 12:
                double width = originBitmap.getWidth();
                double height = originBitmap.getHeight();
                // Default for style 12: centre at one third of the width and half the height, with
                // a radius of half the width.
                changeBitmap = BitmapFilter.changeStyle(originBitmap, 12, (int) (width / 3), (int) (height / 2), (int) (width / 2));
                break;
            case 3:
                changeBitmap = BitmapFilter.changeStyle(originBitmap, 3, 5);
                break;
            case 4:
                changeBitmap = BitmapFilter.changeStyle(originBitmap, 4, 5);
                break;
            case 5:
                changeBitmap = BitmapFilter.changeStyle(originBitmap, 5, 200, 100, 50);
                break;
            case 6:
                changeBitmap = BitmapFilter.changeStyle(originBitmap, 6, 10);
                break;
            case 13:
                double radius = originBitmap.getWidth() / 2.0 * 95.0 / 100.0;
                changeBitmap = BitmapFilter.changeStyle(originBitmap, 13, radius);
                break;
            case 15:
                changeBitmap = BitmapFilter.changeStyle(originBitmap, 15, 1.2);
                break;
            case 16:
                changeBitmap = BitmapFilter.changeStyle(originBitmap, 16, 0.6);
                break;
            case 18:
                changeBitmap = BitmapFilter.changeStyle(originBitmap, 18, 10, 1);
                break;
            default:
                changeBitmap = BitmapFilter.changeStyle(originBitmap, position);
        }
    }

    /**
     * Sets up the label, range and starting value of sbFilter3 for the selected one-bar style. The
     * setProgress call also updates prog3 through onProgressChanged.
     */
    private void configOne() {
        switch (position + 1) {
            case 3:
                tv3.setText("Blur");
                sbFilter3.setProgress(5);
                sbFilter3.setMax(10);
                break;
            case 4:
                tv3.setText("Range");
                sbFilter3.setProgress(5);
                sbFilter3.setMax(10);
                break;
            case 6:
                sbFilter3.setMax(15);
                sbFilter3.setProgress(10);
                tv3.setText("Size");
                break;
            case 13:
                tv3.setText("Radius");
                sbFilter3.setMax(100);
                sbFilter3.setProgress(95);
                break;
            case 15:
                sbFilter3.setMax(100);
                sbFilter3.setProgress(20);
                tv3.setText("Sigma");
                break;
            case 16:
                sbFilter3.setMax(10);
                sbFilter3.setProgress(6);
                tv3.setText("Blur Sigma");
                break;
        }
    }

    /**
     * Sets up both bars used by style 18 and seeds prog2 and prog3 through their setProgress
     * calls.
     */
    private void configTwo() {
        switch (position + 1) {
            case 18:
                sbFilter3.setMax(10);
                sbFilter2.setMax(10);
                sbFilter3.setProgress(1);
                sbFilter2.setProgress(5);
                tv3.setText("Y");
                tv2.setText("X");
                break;
        }
    }

    /**
     * Sets up all three bars for style 12 (percentages of position and radius) or style 5 (0 to
     * 255 colour channels).
     */
    private void configThree() {
        switch (position + 1) {
            case 12:
                sbFilter1.setMax(100);
                sbFilter2.setMax(100);
                sbFilter3.setMax(100);
                sbFilter1.setProgress(50);
                sbFilter2.setProgress(50);
                sbFilter3.setProgress(50);
                tv3.setText("Radius");
                tv2.setText("Y");
                tv1.setText("X");
                break;
            case 5:
                sbFilter3.setMax(255);
                sbFilter2.setMax(255);
                sbFilter1.setMax(255);
                sbFilter1.setProgress(200);
                sbFilter2.setProgress(50);
                sbFilter3.setProgress(100);
                tv3.setText("B");
                tv2.setText("G");
                tv1.setText("R");
                break;
        }
    }

    @Override
    public void OnFilterClick(int pos) {
        this.position = pos;
        isRLConfig = false;
        // The value stored in ItemFilter picks how many bars are shown and which setup method
        // runs.
        int config = filters.get(pos).getNumberConfig();
        RelativeLayout.LayoutParams layoutParams;
        switch (config) {
            case 0:
                llConfig.setEnabled(false);
                ivConfig.setColorFilter(Color.parseColor("#9e9e9e"));
                llSeekbar1.setVisibility(View.GONE);
                llSeekbar2.setVisibility(View.GONE);
                llSeekbar3.setVisibility(View.GONE);
                // The panel background is 84 px tall per visible bar: 0, 84, 168 or 252.
                layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                break;
            case 1:
                configOne();
                llConfig.setEnabled(true);
                ivConfig.setColorFilter(Color.parseColor("#ffffff"));
                llSeekbar1.setVisibility(View.GONE);
                llSeekbar2.setVisibility(View.GONE);
                llSeekbar3.setVisibility(View.VISIBLE);
                layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 84);
                break;
            case 2:
                configTwo();
                llConfig.setEnabled(true);
                ivConfig.setColorFilter(Color.parseColor("#ffffff"));
                llSeekbar1.setVisibility(View.GONE);
                llSeekbar2.setVisibility(View.VISIBLE);
                llSeekbar3.setVisibility(View.VISIBLE);
                layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 168);
                break;
            case 3:
                configThree();
                llConfig.setEnabled(true);
                ivConfig.setColorFilter(Color.parseColor("#ffffff"));
                llSeekbar1.setVisibility(View.VISIBLE);
                llSeekbar2.setVisibility(View.VISIBLE);
                llSeekbar3.setVisibility(View.VISIBLE);
                layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 252);
                break;
            default:
                layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        ivBgConfig.setLayoutParams(layoutParams);
        rlConfig.setVisibility(View.GONE);

        if (originBitmap != null) {
            // Without a loaded photo, only the controls are updated and a toast asks for an image.
            progressDialog = ProgressDialog.show(this, "Converting", "Please wait...", true);
            Thread thread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    if (changeBitmap != null) {
                        changeBitmap = null;
                    }
                    // Receives the captured list index pos, so it adds one to reach the style
                    // number.
                    applyStyle(pos + 1);
                    Message message = Message.obtain();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            };
            thread.start();
        } else {
            Toast.makeText(getApplicationContext(), "Please select an image", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Runs when the user lifts a finger from any bar. It recomputes the current filter from
        // originBitmap using the stored prog values.
        if (originBitmap != null) {
            if (changeBitmap != null) {
                changeBitmap = null;
            }
            progressDialog = ProgressDialog.show(this, "Converting", "Please wait...", true);
            Thread thread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    if (changeBitmap != null) {
                        changeBitmap.recycle();
                        changeBitmap = null;
                    }
                    // Reads the shared position field on the worker thread, so the filter selected
                    // at run time decides which config method is used.
                    int config = filters.get(position).getNumberConfig();
                    switch (config) {
                        case 1:
                            configOne(prog3);
                            break;
                        case 2:
                            configTwo(prog2, prog3);
                            break;
                        case 3:
                            configThree(prog1, prog2, prog3);
                            break;
                    }
                    Message message = Message.obtain();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            };
            thread.start();
        } else {
            Toast.makeText(getApplicationContext(), "Please select an image", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_restore:
                // Shows originBitmap and hides the bars. changeBitmap still holds the filtered
                // image, so Save and Share still write that image.
                filterAdapter.setPosChange(position);
                ivPhoto.setImageBitmap(originBitmap);
                llConfig.setEnabled(false);
                ivConfig.setColorFilter(Color.parseColor("#9e9e9e"));
                llSeekbar1.setVisibility(View.GONE);
                llSeekbar2.setVisibility(View.GONE);
                llSeekbar3.setVisibility(View.GONE);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                ivBgConfig.setLayoutParams(layoutParams);
                isRLConfig = false;
                break;
            case R.id.ll_photo:
                pickImage();
                break;
            case R.id.ll_save:
                saveBitmap(changeBitmap);
                break;
            case R.id.ll_share:
                // Saves first, then shares the returned file.
                shareImage(saveBitmap(changeBitmap));
                break;
            case R.id.ll_config:
                // Toggles the seek bar panel and keeps isRLConfig in step with its visibility.
                if (isRLConfig) {
                    isRLConfig = false;
                    rlConfig.setVisibility(View.GONE);
                } else {
                    isRLConfig = true;
                    rlConfig.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.iv_photo:
                isRLConfig = false;
                rlConfig.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 111 matches the one pickImage uses.
        if (requestCode == 111 && resultCode == RESULT_OK) {
            if (data == null) {
                Toast.makeText(this, "Image not select", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    // Decodes on the main thread and, unlike the initial load, applies no 2000 px
                    // cap. The result replaces originBitmap directly without going through
                    // isFirst.
                    InputStream stream = App.getContext().getContentResolver().openInputStream(data.getData());
                    bitmap = BitmapFactory.decodeStream(stream);
                    stream.close();
                    originBitmap = bitmap;
                    if (originBitmap != null) {
                        progressDialog = ProgressDialog.show(this, "Converting", "Please wait...", true);
                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                if (changeBitmap != null) {
                                    changeBitmap = null;
                                }
                                // Reapplies the currently selected filter to the new photo. Config
                                // 0 uses applyStyle defaults, and the others use the stored bar
                                // values.
                                int config = filters.get(position).getNumberConfig();
                                switch (config) {
                                    case 0:
                                        applyStyle(position + 1);
                                        break;
                                    case 1:
                                        configOne(prog3);
                                        break;
                                    case 2:
                                        configTwo(prog2, prog3);
                                        break;
                                    case 3:
                                        configThree(prog1, prog2, prog3);
                                        break;
                                }
                                Message message = Message.obtain();
                                message.what = 1;
                                handler.sendMessage(message);
                            }
                        };
                        thread.start();
                    } else {
                        Toast.makeText(getApplicationContext(), "Please select an image", Toast.LENGTH_LONG).show();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void pickImage() {
        // Opens the gallery limited to images; the result arrives in onActivityResult with code
        // 111.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, 111);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Hides the config panel on an outside touch. Returning false leaves the event unconsumed.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            isRLConfig = false;
            rlConfig.setVisibility(View.GONE);
        }
        return false;
    }
}
