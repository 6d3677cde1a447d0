/*
 * Shows one child's profile from the report held app-wide by ParentalControlApp: name, counts of
 * installed and blocked apps, and the latest message with its date. The profile picture's file
 * path is kept in ApplicationSettings under the child's object id as a string; loadProfilePic
 * decodes that file off the UI thread. A new picture comes from the gallery or the camera through
 * ChoosePicAlert, and onActivityResult sends each request code to its handler, which stores the
 * path and shows the image. For the camera, the photo path lives in mCameraPhotoPath, which is
 * saved across recreation, because handleCameraImage reads the photo from that field and not from
 * the result intent.
 */
package com.dalrodor.parentalcontrol.controller.activity;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrodor.parentalcontrol.ParentalControlApp;
import com.dalrodor.parentalcontrol.R;
import com.dalrodor.parentalcontrol.model.entity.ReportObj;
import com.dalrodor.parentalcontrol.utils.ApplicationSettings;
import com.dalrodor.parentalcontrol.widget.ChoosePicAlert;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class KidProfileActivity extends BaseActivity {
    /**
     * Stays 0 when there is no report, so paths picked then are stored under the key "0".
     */
    private int childObjectId;
    private static final int CAMERA_PIC_REQUEST = 10003;
    private static final int RESULT_LOAD_IMG = 1001;
    private static final String JPEG_FILE_PREFIX = "IMG_";
    private static final String JPEG_FILE_SUFFIX = ".jpg";
    /**
     * Request code for the camera and storage permission request made on every creation.
     */
    private static final int REQUEST_CODE = 81;
    private ImageView profilePic;
    /**
     * Set when the camera is opened and read back when its result arrives.
     */
    private String mCameraPhotoPath;
    private ReportObj mReportObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kid_profile);
        // A camera result can reach a new instance of this screen, so the photo's path is kept.
        if (savedInstanceState != null) {
            mCameraPhotoPath = savedInstanceState.getString("camera_photo_path");
        }
        initView();
        init();

        checkPermissions();


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("camera_photo_path", mCameraPhotoPath);
    }

    private void checkPermissions() {
        ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUEST_CODE);
    }


    private void initView() {
        profilePic = findViewById(R.id.iv_profile_pic);
        findViewById(R.id.tv_change_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChoosePicAlert();
            }
        });
        CheckBox checkBox = findViewById(R.id.cb_push_notification);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });

    }

    private void init() {
        // Everything below, including the picture load, is skipped when no report is held.
        mReportObj = ParentalControlApp.getAppInstance().getKidReportObj();
        if (mReportObj != null) {
            childObjectId = mReportObj.getUserObjectId();
            // A stored picture is looked up only for a positive id.
            if (childObjectId > 0) {
                loadProfilePic();
            }

            TextView profileNameView = findViewById(R.id.tv_profile_name);
            String profileName = mReportObj.getUserName();
            if (!TextUtils.isEmpty(profileName)) {
                profileNameView.setText(profileName);
            }

            showAppsDetails();
        }
    }

    private void loadProfilePic() {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                if (bitmap != null) {
                    profilePic.setImageBitmap(bitmap);
                }
            }

            @Override
            protected Bitmap doInBackground(Void... params) {
                // The key is the id as text, e.g. id 42 gives key "42", the same key that
                // setImagePath writes.
                String imagePath = ApplicationSettings.getPref("" + childObjectId, null);
                if (!TextUtils.isEmpty(imagePath)) {
                    // Decoding happens here in the background, and the view is set only in
                    // onPostExecute on the UI thread; a missing or unreadable file leaves the
                    // current picture.
                    return BitmapFactory.decodeFile(imagePath);
                }
                return null;
            }
        }.execute();
    }

    private void showAppsDetails() {


        int totalApps = 0;
        // A null list counts as zero apps.
        List<String> appList = mReportObj.getApps();
        if (appList != null) {
            totalApps = appList.size();
        }
        TextView totalAppsView = findViewById(R.id.tv_apps);
        String totalAppText = String.format("Total Apps : %s", totalApps);
        totalAppsView.setText(totalAppText);

        int totalBlockApps = 0;
        List<String> blockAppList = mReportObj.getBlockApps();
        if (blockAppList != null) {
            totalBlockApps = blockAppList.size();
        }
        TextView blockAppsView = findViewById(R.id.tv_block_apps);
        String blockAppText = String.format("Blocked Apps : %s", totalBlockApps);
        blockAppsView.setText(blockAppText);

        TextView messageView = findViewById(R.id.tv_profile_message);
        // The message and the date are joined by two spaces inside literal quotes; a null value is
        // printed as "null" by String.format.
        String updateMessage = String.format("\"%s  %s\"", mReportObj.getMessage(), mReportObj.getUpdatedDate());
        messageView.setText(updateMessage);
    }

    private void showChoosePicAlert() {

        new ChoosePicAlert(this, new ChoosePicAlert.ChoosePicAlertListener() {
            @Override
            public void onClickGallery() {
                openImageGallery();
            }

            @Override
            public void onClickCamera() {
                dispatchTakePictureIntent(CAMERA_PIC_REQUEST);
            }
        }).show();
    }


    private void openImageGallery() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        // Start the Intent
        startActivityForResult(galleryIntent, RESULT_LOAD_IMG);
    }

    private void dispatchTakePictureIntent(int actionCode) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // If the file can't be created, the camera is not opened, as its photo would have
            // nowhere to go.
            final File f = setUpPhotoFile();
            mCameraPhotoPath = f.getAbsolutePath();
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
            // Only the resultCode and this request code come back to onActivityResult, which then
            // reads the path from mCameraPhotoPath.
            startActivityForResult(takePictureIntent, actionCode);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private File setUpPhotoFile() throws IOException {

        File f = createImageFile();
        mCameraPhotoPath = f.getAbsolutePath();

        return f;
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
        File albumF = getAlbumDir();
        // When getAlbumDir returns null, createTempFile falls back to the system temp directory.
        File imageF = File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, albumF);
        return imageF;
    }

    private File getAlbumDir() {
        File storageDir = null;

        // The Pictures/CameraSample folder is used only when external storage is mounted;
        // otherwise null is returned.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

            storageDir = new File(
                    Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES
                    ),
                    "CameraSample"
            );

            if (storageDir != null) {
                // mkdirs also returns false when the folder already exists, so only a folder that
                // is still missing counts as a failure.
                if (!storageDir.mkdirs()) {
                    if (!storageDir.exists()) {
                        Log.d("CameraSample", "failed to create directory");
                        return null;
                    }
                }
            }

        } else {
            Log.v(getString(R.string.app_name), "External storage is not mounted READ/WRITE.");
        }

        return storageDir;
    }


    private void handleCameraImage() {
        // The path is stored before decoding, so it is kept even if the decode below fails.
        setImagePath(childObjectId, mCameraPhotoPath);
        Bitmap bitmap;
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        // This pass only fills outWidth and outHeight and returns no bitmap. They scale the photo
        // down to about the size of the picture view.
        BitmapFactory.decodeFile(mCameraPhotoPath, bmOptions);
        // The sample size is the smaller of the two width and height ratios, e.g. a 4000x3000
        // photo in a 400x300 view gives min(10, 10) = 10. Math.max keeps the division from failing
        // on a view of size 0, and BitmapFactory treats a result below 1 as 1.
        bmOptions.inSampleSize = Math.min(bmOptions.outWidth / Math.max(1, profilePic.getWidth()),
                bmOptions.outHeight / Math.max(1, profilePic.getHeight()));
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inPurgeable = true;

        bitmap = BitmapFactory.decodeFile(mCameraPhotoPath, bmOptions);
        if (bitmap != null) {
            profilePic.setImageBitmap(bitmap);
        }
    }


    private void handleGalleryImage(Intent data) {
        try {
            // A null intent or a null URI leaves the picture unchanged.
            if (data != null) {
                Uri selectedImage = data.getData();
                if (selectedImage != null) {


                    Bitmap bitmap = getBitmapFromUri(selectedImage);
                    if (bitmap != null) {
                        profilePic.setImageBitmap(bitmap);
                    }

                }
            }
        } catch (Exception e) {
        }
    }

    private Bitmap getBitmapFromUri(Uri imageUrl) {
        // The DATA column holds the file path, which is stored so that loadProfilePic can later
        // decode the file by itself.
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        // Get the cursor
        Cursor cursor = getContentResolver().query(imageUrl,
                filePathColumn, null, null, null);
        String imgDecodableString;
        try {
            // Move to first row
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            imgDecodableString = cursor.getString(columnIndex);
            setImagePath(childObjectId, imgDecodableString);
        } finally {
            // The cursor is closed before decoding, because only the path string is needed after
            // this point.
            cursor.close();
        }
        return BitmapFactory.decodeFile(imgDecodableString);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed picks change nothing; for the camera, the file made for the photo
        // stays where it is.
        if (resultCode == RESULT_OK) {

            if (requestCode == RESULT_LOAD_IMG) {
                handleGalleryImage(data);
            } else if (requestCode == CAMERA_PIC_REQUEST) {
                handleCameraImage();
            }
        }

    }

    private void setImagePath(int kidObjectId, String imagePath) {
        // Shares its key format with loadProfilePic, so the last picture picked for a child is
        // what that child's profile loads next time.
        ApplicationSettings.putPref("" + kidObjectId, imagePath);
    }
}
