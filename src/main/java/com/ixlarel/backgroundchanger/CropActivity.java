/*
 * Loads the image given by the intent's data URI, scaled down to fit the screen, and shows it in a
 * free-aspect crop view. When the user taps done, a background thread maps the crop rectangle from
 * displayed-bitmap coordinates back to the full image, allowing for EXIF rotation. It then reloads
 * the image at that size, cuts out the rectangle and saves it as PNG or JPEG in a hidden folder
 * under DCIM. The saved file's URI becomes the activity result. Dismissing the progress dialog
 * finishes the activity, whether or not the save succeeded.
 */
package com.ixlarel.backgroundchanger;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlarel.crop.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropActivity extends Activity {
    Bitmap bm = null;
    CropImageView cropimage;
    Button done;
    static Bitmap bitmap;
    ProgressDialog progressDialog;
    Typeface ttf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_crop);

        Intent intent = getIntent();
        ttf = Typeface.createFromAsset(getAssets(), "Eras_Demi_ITC.ttf");

        TextView title = (TextView) findViewById(R.id.headertext);
        title.setTypeface(ttf, Typeface.BOLD);

        int width, height;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The 50dp subtracted here leaves room for the header bar above the crop area.
        height = (metrics.heightPixels - ImageUtils.dpToPx(this, 50));
        width = metrics.widthPixels;
        try {
            // The image is resampled against the larger of the two area dimensions. Any exception
            // or error while loading closes the activity at once.
            bm = ImageUtils.getResampleImageBitmap(intent.getData(),
                    CropActivity.this, width > height ? width : height);

        } catch (Exception | Error e) {
            e.printStackTrace();
            finish();
            return;
        }

        // A null bitmap means the image could not be decoded. An error dialog is shown, and its OK
        // button finishes the activity.
        if (bm == null) {
            final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
            dialog.setContentView(R.layout.no_frame_dialog);
            dialog.setCancelable(false);

            final WindowManager.LayoutParams lLayoutParams = new WindowManager.LayoutParams();
            lLayoutParams.copyFrom(dialog.getWindow().getAttributes());
            lLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            lLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

            TextView heading = (TextView) dialog.findViewById(R.id.headertext);
            TextView txt = (TextView) dialog.findViewById(R.id.txt1);
            heading.setText(getResources().getString(R.string.title_error));
            txt.setText(getResources().getString(R.string.import_error));
            heading.setTypeface(ttf);
            txt.setTypeface(ttf);
            Button okbtn = (Button) dialog.findViewById(R.id.ok_btn);
            okbtn.setTypeface(ttf);

            final Activity activity = this;
            okbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    activity.finish();
                }
            });
            lLayoutParams.dimAmount = 0.7f;
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
            dialog.show();
            // The full-width and dim settings are applied to the window after show().
            dialog.getWindow().setAttributes(lLayoutParams);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        } else {
            // The bitmap is resized when either side exceeds the area, or when both sides are
            // smaller. For example, 800x600 on a 1080x1800 area is resized, but 1080x600 is kept
            // as is.
            if ((bm.getWidth() > width || bm.getHeight() > height) || (bm.getWidth() < width && bm.getHeight() < height))
                bm = ImageUtils.resizeBitmap(bm, width, height);
            cropimage = (CropImageView) findViewById(R.id.cropimage);
            cropimage.setFixedAspectRatio(false);
            cropimage.setImageBitmap(bm);
        }

        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveNewBitmap();
            }
        });
    }

    /**
     * Shows a non-cancelable progress dialog and runs the crop and save on a new thread. That
     * thread dismisses the dialog, and the dismiss listener then finishes the activity.
     */
    public void saveNewBitmap() {
        String msg = getResources().getString(R.string.processing_image);
        progressDialog = new ProgressDialog(CropActivity.this);
        progressDialog.setMessage(ImageUtils.getSpannableString(this, ttf, msg));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    initCropData(1.0f);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                progressDialog.dismiss();
            }
        }).start();

        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                finish();
            }
        });
    }

    /**
     * Scale factors are the original image size times mulFactor, divided by the displayed bitmap
     * size. For example, a 4000x3000 original shown at 1000x750 with mulFactor 1.0 gives factor 4,
     * so a crop left edge of 100 becomes 400.
     */
    public void initCropData(float mulFactor) {
        RectF cropedRect = cropimage.getActualCropRect();
        float vwidth = cropimage.getBitmapWidth();
        float vheight = cropimage.getBitmapHeight();
        String imgPath = ImageUtils.getRealPathFromURI(getIntent().getData(), this);

        BitmapFactory.Options imageBounds = ImageUtils.getBitmapDims(Uri.parse("file://" + imgPath), this);

        // The bounds read from the file header are in stored orientation. For a 90 or 270 degree
        // rotation, the width and height are therefore swapped before the factors are recomputed.
        int rotation = ExifUtils.getExifRotation(imgPath);
        Log.i("texting", "Rotation " + rotation);
        Log.i("texting", cropedRect.left + " " + cropedRect.top + " and " + cropedRect.right + " " + cropedRect.bottom);
        float outWidth, outHeight;
        float defaultXFactor, defaultYFactor;
        defaultXFactor = (imageBounds.outWidth * mulFactor) / vwidth;
        defaultYFactor = (imageBounds.outHeight * mulFactor) / vheight;

        int left = (int) (cropedRect.left * defaultXFactor);
        int top = (int) (cropedRect.top * defaultYFactor);
        int right = (int) (cropedRect.right * defaultXFactor);
        int bottom = (int) (cropedRect.bottom * defaultYFactor);

        if (rotation == 90 || rotation == 270) {

            outWidth = imageBounds.outHeight * mulFactor;
            outHeight = imageBounds.outWidth * mulFactor;

            defaultXFactor = outWidth / vwidth;
            defaultYFactor = outHeight / vheight;

            left = (int) (cropedRect.left * defaultXFactor);
            top = (int) (cropedRect.top * defaultYFactor);
            right = (int) (cropedRect.right * defaultXFactor);
            bottom = (int) (cropedRect.bottom * defaultYFactor);
        } else {
            outWidth = imageBounds.outWidth * mulFactor;
            outHeight = imageBounds.outHeight * mulFactor;
        }
        Log.i("texting", left + " " + top + " and " + right + " " + bottom);
        Log.i("texting", vwidth + " " + vheight + " and " + outWidth + " " + outHeight);

        // The larger output side is passed on as the resample limit, so the reloaded bitmap is at
        // the scale the rectangle was computed for.
        saveCropedBitmap(new Rect(left, top, right, bottom), mulFactor, (int) ((outWidth > outHeight) ? outWidth : outHeight));
    }

    public void saveCropedBitmap(Rect rect, float mulFactor, int maxd) {
        Bitmap bm;
        try {
            bm = ImageUtils.getResampleImageBitmap(getIntent().getData(), this, maxd);
            // If the rectangle reaches past the reloaded bitmap, createBitmap throws
            // IllegalArgumentException. That exception is not caught here but by the worker
            // thread's catch.
            bm = Bitmap.createBitmap(bm, rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top);
            saveBitmap(bm);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            initCropData(mulFactor - 0.1f);
        }
    }

    private void saveBitmap(Bitmap croppedBitmap) {
        File pictureFileDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM);

        // The directory name starts with a dot, so the file sits in a hidden folder inside the
        // public DCIM directory.
        File dir = new File(pictureFileDir, "/Switch Background/.temp");
        if (!dir.exists()) {
            if (!dir.mkdirs()) {

                Log.d("", "Can't create directory to save image.");
                // This runs on the save thread, so the message is shown from the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                "Can't create directory to save image.",
                                Toast.LENGTH_LONG).show();
                    }
                });
                return;
            }
        }
        // The file name is fixed, so each save overwrites the previous cropped image of the same
        // format.
        final String PHOTO_PATH = dir.getPath() + File.separator
                + "croped_image";

        boolean isPng = isPngFile(getIntent().getData());

        final String photofile = (isPng) ? PHOTO_PATH + ".png" : PHOTO_PATH
                + ".jpg";

        File pictureFile = new File(photofile);
        try {

            if (!pictureFile.exists()) {
                pictureFile.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(pictureFile);
            try {
                if (isPng)
                    croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                else
                    croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            // The bitmap is recycled only after it has been written and the stream closed.
            croppedBitmap.recycle();

            Uri uri = Uri.fromFile(pictureFile);
            // The media scanner broadcast lets the gallery index the new file.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    uri));
            Intent intent = new Intent();
            intent.setData(uri);
            // When this activity is embedded in a parent, the result must be set on the parent.
            if (this.getParent() == null) {
                this.setResult(Activity.RESULT_OK, intent);
            } else {
                this.getParent().setResult(Activity.RESULT_OK, intent);
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Returns false only for paths ending in all-lowercase or all-uppercase jpg or jpeg. Anything
     * else, such as "a.Jpg" or a path with no extension, is treated as PNG.
     */
    private boolean isPngFile(Uri uri) {

        String data = uri.getPath();
        if (data.endsWith("jpeg") || data.endsWith("JPEG")
                || data.endsWith("jpg") || data.endsWith("JPG"))
            return false;
        else
            return true;
    }
}
