/*
 * Home screen offering two ways to get a photo into FilterPhotoActivity: picking one from the
 * gallery or taking one with the camera. Each is started for a result under its own request code,
 * 111 for the gallery and 112 for the camera. onActivityResult sends either result to
 * FilterPhotoActivity with the image Uri as the intent data. For the camera, the target file Uri
 * is chosen before launch and kept in a field that survives recreation through the saved state.
 * The info icon opens a web page, and back presses are held by a rating dialog until its isRate
 * check passes.
 */
package com.renmetia.comicphoto.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.renmetia.comicphoto.R;
import com.lib.rose.hope.comon.ConnectionNet;

import company.librate.DialogFiveStars;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends Activity implements View.OnClickListener {
    private LinearLayout llGallery, llCamera;
    private ImageView ivInfo;
    private Uri uri;
    private DialogFiveStars fiveStarsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConnectionNet.runSer(this);
        setContentView(R.layout.activity_main);
        // On recreation after a camera launch, this restores the target Uri written in
        // onSaveInstanceState. On a fresh start it stays null.
        if (savedInstanceState != null) {
            uri = savedInstanceState.getParcelable("uri");
        }
        // Built once here and consulted on every back press.
        fiveStarsDialog = new DialogFiveStars(this, "");
        initViews();
        initListeners();
        initComponents();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("uri", uri);
    }

    private void initViews() {
        llGallery = findViewById(R.id.ll_gallery);
        llCamera = findViewById(R.id.ll_camera);
        ivInfo = findViewById(R.id.iv_info);
    }

    private void initListeners() {
        llGallery.setOnClickListener(this);
        llCamera.setOnClickListener(this);
        ivInfo.setOnClickListener(this);
    }

    private void initComponents() {
    }

    /**
     * The gallery's ACTION_PICK for any image type; its result comes back under request code 111.
     */
    public void pickImage() {
        Intent picker = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        picker.setType("image/*");
        startActivityForResult(picker, 111);
    }

    @Override
    public void onBackPressed() {
        // Back only finishes the activity once isRate returns true. Until then, each press shows
        // the dialog instead.
        if (!fiveStarsDialog.isRate()) {
            fiveStarsDialog.show();
        } else
            super.onBackPressed();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 111) {
            if (resultCode == Activity.RESULT_OK) {
                // On the gallery path, the picked item's Uri comes from data.getData(). RESULT_OK
                // with null data only shows a toast, and other result codes such as a cancel are
                // ignored without a message.
                if (data == null) {
                    Toast.makeText(this, "Image not select", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(MainActivity.this, FilterPhotoActivity.class);
                    intent.setData(data.getData());
                    startActivity(intent);
                }
            }
        }
        // The camera returns no Uri in data here, so the field set in openCamera is forwarded.
        // The field is kept in the saved state, as this activity may be recreated meanwhile.
        if (requestCode == 112) {
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = new Intent(MainActivity.this, FilterPhotoActivity.class);
                intent.setData(uri);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ll_gallery:
                pickImage();
                break;
            case R.id.ll_camera:
                openCamera();
                break;
            case R.id.iv_info:
                privacyPolicy("https://policy.example/our-terms-of-service/");
                break;
            default:
                break;
        }
    }


    /**
     * Hands the address to whatever activity handles ACTION_VIEW for it. The local uri shadows the
     * field, so the pending camera Uri is left as it was.
     */
    private void privacyPolicy(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Builds, but does not create, a JPEG path in a subfolder of the public Pictures directory,
     * creating the folder first if needed. Returns null only when the folder is missing and mkdirs
     * fails. Names follow IMG_yyyyMMdd_HHmmss.jpg, so two captures within the same second get the
     * same name.
     */
    private static File getOutputMediaFile() {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "TextArt(capture)");

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File mediaFile;
        mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");

        return mediaFile;
    }

    /**
     * A null result is passed through so openCamera can stop before launching the camera.
     */
    public Uri getOutputMediaFileUri() {
        File mediaFile = getOutputMediaFile();
        return mediaFile == null ? null : Uri.fromFile(mediaFile);
    }

    private void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Stored in the field before launch, because the code 112 branch of onActivityResult reads
        // it back from here rather than from the returned data.
        uri = getOutputMediaFileUri();
        if (uri == null) {
            Toast.makeText(this, "Cannot create the folder for the photo", Toast.LENGTH_SHORT).show();
            return;
        }
        // EXTRA_OUTPUT tells the camera app to write the full image to this file.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(takePictureIntent, 112);
    }

}
