/*
 * Loads the picked image into a mutable bitmap, erases it by touch with CLEAR-mode circles and
 * strokes, and shows it over one of six tiled backdrops. The bitmap, its size and the backdrop
 * choice live in public static fields. The Done button starts FeatherActivity without extras, so
 * the cutout passes on only through those fields.
 */
package com.ixlarel.backgroundchanger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

/**
 * Erases the background of the cropped image by touch over a transparency backdrop, then hands
 * the cutout on to FeatherActivity.
 */
public class EraserActivity extends Activity {
    /**
     * Set from the launching Intent's data in onCreate.
     */
    public static Uri selectedImageUri;
    /**
     * Mutable bitmap that the erase canvas draws into, shown in main_img.
     */
    public static Bitmap bitmap;
    public static int orgBitWidth, orgBitHeight;
    /**
     * Backdrop type 1 to 6, mapped to BG_IDS by subtracting one; being static, the choice lasts
     * between openings of this screen.
     */
    public static int curBgType = 1;

    /**
     * Six tiles, matching the modulus used by the backdrop button.
     */
    private static final int[] BG_IDS = {R.drawable.tbg, R.drawable.tbg1, R.drawable.tbg2,
            R.drawable.tbg3, R.drawable.tbg4, R.drawable.tbg5};

    private ImageView tbg_img;
    private ImageView main_img;
    private Canvas canvas;
    private Paint erasePaint;
    /**
     * Last touch point in bitmap coordinates, where the next move stroke starts.
     */
    private float lastX, lastY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_eraser);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Decode limit is the longer screen side; e.g. a 1080x1920 display gives 1920.
        int maxSide = metrics.widthPixels > metrics.heightPixels ? metrics.widthPixels : metrics.heightPixels;

        selectedImageUri = getIntent().getData();
        try {
            Bitmap loaded = ImageUtils.getResampleImageBitmap(selectedImageUri, this, maxSide);
            // The copy is a mutable ARGB_8888 bitmap a Canvas can draw into; a null decode throws
            // here and is handled like any other load failure.
            bitmap = loaded.copy(Bitmap.Config.ARGB_8888, true);
            bitmap.setHasAlpha(true);
        } catch (Exception | Error e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.import_error), Toast.LENGTH_SHORT).show();
            // Returning stops onCreate before anything uses the missing bitmap.
            finish();
            return;
        }
        orgBitWidth = bitmap.getWidth();
        orgBitHeight = bitmap.getHeight();

        canvas = new Canvas(bitmap);
        erasePaint = new Paint();
        erasePaint.setAntiAlias(true);
        // CLEAR makes touched pixels fully transparent; the round cap makes stroke ends round.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        erasePaint.setStrokeCap(Paint.Cap.ROUND);

        tbg_img = (ImageView) findViewById(R.id.tbg_img);
        main_img = (ImageView) findViewById(R.id.main_img);
        showBackdrop();
        main_img.setImageBitmap(bitmap);

        main_img.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The touch point and the spot's radius are mapped from view to bitmap
                // coordinates through the inverse of the ImageView's image matrix.
                Matrix inverse = new Matrix();
                main_img.getImageMatrix().invert(inverse);
                float[] pt = {event.getX(), event.getY()};
                inverse.mapPoints(pt);
                // With density 3, 15 dp is 45 screen pixels; if the image is shown at half size,
                // the inverse doubles that to 90 bitmap pixels.
                float radius = inverse.mapRadius(ImageUtils.dpToPx(EraserActivity.this, 15));

                int action = event.getAction();
                // Down erases a filled dot, a move erases a line of width twice the radius from
                // the last point, and other actions only update the last point.
                if (action == MotionEvent.ACTION_DOWN) {
                    erasePaint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(pt[0], pt[1], radius, erasePaint);
                } else if (action == MotionEvent.ACTION_MOVE) {
                    erasePaint.setStyle(Paint.Style.STROKE);
                    erasePaint.setStrokeWidth(radius * 2);
                    canvas.drawLine(lastX, lastY, pt[0], pt[1], erasePaint);
                }
                lastX = pt[0];
                lastY = pt[1];
                // The bitmap changed in place, so the view must redraw.
                main_img.invalidate();
                return true;
            }
        });

        findViewById(R.id.btn_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cycles 1 to 6 and wraps; e.g. 6 % 6 + 1 gives 1.
                curBgType = curBgType % 6 + 1;
                showBackdrop();
            }
        });

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No extras are sent; the cutout is read from the static fields.
                startActivity(new Intent(EraserActivity.this, FeatherActivity.class));
            }
        });
    }

    // The backdrop is tiled at the cutout's size, so both ImageViews fit it the same way.
    private void showBackdrop() {
        tbg_img.setImageBitmap(ImageUtils.getTiledBitmap(this, BG_IDS[curBgType - 1], orgBitWidth, orgBitHeight));
    }
}
