/*
 * Plays a video given by path and lets the user pick one frame from a short window of times around
 * the player position, then hands that frame to a crop screen and from there to an eraser screen.
 * onCreate reads the video's size, frame rate, duration and rotation and works out display sizes.
 * A click on the frame button runs GetFrames, which picks up to eleven times with getPositions and
 * decodes small previews into imagearray and framePositions. showImageInDialog pages through them,
 * and its Get button decodes the chosen time at full size and saves it through
 * saveTemporaryBitmapToPath. cleanup clears that shared frame state and releases the player.
 */
package com.ixlarel.backgroundchanger;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlarel.scale.ImageSource;
import com.ixlarel.scale.SubsamplingScaleImageView;
import com.google.android.exoplayer2.ui.PlayerView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class ExtractBGFromVideo extends Activity {
    RelativeLayout getFrame;
    RelativeLayout videoView;
    ImageButton back;
    TextView header;
    private PlayerView playerView;
    Typeface ttf;
    /**
     * Two-element [width, height] from ImageUtils.getResizeDim, fitted to the screen area; it is
     * only used to set the player's minimum size.
     */
    float[] dimen;
    float[] dimenDialog;
    float[] dimenDialog1;
    int width_video;
    int height_video;
    int screen_width;
    int screen_height;
    int dialogHeight;
    int dialogwidth;
    /**
     * Video file path from the "path" intent extra; it feeds both the metadata retriever and the
     * player.
     */
    String path;
    /**
     * Raw metadata strings, parsed only where used: width and height in onCreate, frameRate and
     * total_duration in GetFrames and getPositions, and rotation compared with "0" before each
     * decoded frame is kept.
     */
    String video_width;
    String video_height;
    String frameRate;
    String total_duration;
    String rotation;
    ProgressDialog progress_dialog;
    /**
     * One retriever, opened in onCreate, serves both the scaled preview decodes of GetFrames and
     * the full-size decode of the Get button; only onDestroy releases it.
     */
    FFmpegMediaMetadataRetriever fFmpegMediaMetadataRetriever;
    //The array that will hold the positions
    ArrayList<Long> positions;
    int nw_width;
    int nw_height;
    /**
     * Written by the save thread and read by the dismiss listener to build the Uri given to the
     * crop screen.
     */
    String filename;
    /**
     * Request code for the crop screen, matched in onActivityResult.
     */
    private static final int IMAGE_CROP = 5;
    public Uri selectedImageUri;

    //Arraylist to store all the bitmaps
    ArrayList<Bitmap> imagearray;
    /**
     * Parallel to imagearray: entry i is the millisecond time of bitmap i. Unlike positions it
     * holds only times whose frame decoded, so a pager page index maps straight to a time.
     */
    ArrayList<Long> framePositions;

    /**
     * Full-size frame taken by the Get button; cleanup recycles it.
     */
    Bitmap extractedFrame = null;

    //The view pager
    DetailViewPager1 mViewPager;

    /**
     * One bullet per pager page, rebuilt on every page change.
     */
    private TextView[] dots;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_video);
        init();
        // path is read after init(), but the player only receives it in onResume, which runs after
        // onCreate returns.
        path = getIntent().getStringExtra("path");

        try{
            // Metadata can only be read once the data source is set; a failure here, or a width or
            // height that does not parse as an integer, goes to the catch below.
            fFmpegMediaMetadataRetriever.setDataSource(path);
            video_width = fFmpegMediaMetadataRetriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            video_height = fFmpegMediaMetadataRetriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            frameRate  = fFmpegMediaMetadataRetriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_FRAMERATE);
            total_duration = fFmpegMediaMetadataRetriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_DURATION);
            rotation = fFmpegMediaMetadataRetriever.extractMetadata("rotate");

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            screen_height = metrics.heightPixels;
            screen_width = metrics.widthPixels;
            // The height left for the video is the screen height less 50 dp.
            screen_height = screen_height - ImageUtils.dpToPx(ExtractBGFromVideo.this,50);

            dialogwidth = screen_width;
            // The dialog image area is 90% of the screen height less 150 dp; a 1920 px screen
            // gives 1728 px before the subtraction. dimenDialog1 fits the video into this area and
            // sizes both the pager box and, halved, the preview decodes.
            dialogHeight = (int)(metrics.heightPixels * 0.9f);
            dialogHeight = dialogHeight - ImageUtils.dpToPx(ExtractBGFromVideo.this,150);

            width_video = Integer.parseInt(video_width);
            height_video  = Integer.parseInt(video_height);


            dimen=ImageUtils.getResizeDim(width_video, height_video, screen_width, screen_height);
            dimenDialog1 = ImageUtils.getResizeDim(width_video, height_video, dialogwidth, dialogHeight);

            nw_width = (int) dimen[0];
            nw_height = (int) dimen[1];

            playerView.setMinimumWidth(nw_width);
            playerView.setMinimumHeight(nw_height);


        }catch (Exception | Error e){
            Toast.makeText(getApplicationContext(),getResources().getString(R.string.video_error),Toast.LENGTH_SHORT).show();
            finish();
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cleanup runs before finish so the player and frame lists are released even when
                // onDestroy comes later.
                cleanup();
                finish();
            }
        });
    }

    /**
     * Binds the views and creates the retriever and the PlayerManager; onCreate calls it first
     * because setDataSource uses the retriever made here.
     */
    private void init(){
        ttf = Typeface.createFromAsset(getAssets(), "Eras_Demi_ITC.ttf");
        videoView = (RelativeLayout) findViewById(R.id.videoView1) ;
        playerView = (PlayerView) findViewById(R.id.player_view);

        getFrame = (RelativeLayout) findViewById(R.id.btn_frame) ;
        back = (ImageButton) findViewById(R.id.btn_back);
        header = (TextView)findViewById(R.id.headertext);
        getFrame.setOnClickListener(getFrameListener);
        fFmpegMediaMetadataRetriever = new FFmpegMediaMetadataRetriever();

        header.setTypeface(ttf, Typeface.BOLD);
        TextView t = (TextView)findViewById(R.id.btn_frame1);
        t.setTypeface(ttf);
        player = new PlayerManager(ExtractBGFromVideo.this);
    }

    View.OnClickListener getFrameListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // player is created in init, so it is non-null once onCreate has run.
            if(player != null) {
                // Frame rate and duration are parsed as the task starts; a video whose metadata
                // lacks them has no frames to show.
                try {
                    new GetFrames().execute();
                } catch (NumberFormatException | NullPointerException e) {
                    Toast.makeText(ExtractBGFromVideo.this.getApplicationContext(),getResources().getString(R.string.no_frame),Toast.LENGTH_SHORT).show();
                }
            }else{
                //It Seems There is no Frame at this Point
                Toast.makeText(ExtractBGFromVideo.this.getApplicationContext(),getResources().getString(R.string.no_frame),Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onBackPressed() {
        // cleanup and finish run before the default back handling.
        cleanup();
        this.finish();
        super.onBackPressed();
    }

    /**
     * Not cancelable: only the OK button closes it.
     */
    private void shownoFrameDialog(){

        final Dialog mDialog = new Dialog(ExtractBGFromVideo.this,android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        mDialog.setContentView(R.layout.no_frame_dialog);
        mDialog.setCancelable(false);
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(mDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        TextView header = (TextView) mDialog.findViewById(R.id.headertext);
        TextView txt1 = (TextView) mDialog.findViewById(R.id.txt1);
        header.setTypeface(ttf);
        txt1.setTypeface(ttf);

        Button ok_btn = (Button) mDialog.findViewById(R.id.ok_btn);
        ok_btn.setTypeface(ttf);

        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        lp.dimAmount=0.7f;

        mDialog.getWindow().getAttributes().windowAnimations =
                R.style.DialogAnimation_;
        mDialog.show();

        // The copied attributes, full width and 0.7 dim, are set after show(); FLAG_DIM_BEHIND is
        // what makes dimAmount darken the screen behind.
        mDialog.getWindow().setAttributes(lp);

        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
    /**
     * Shows a progress dialog on the UI thread and writes the bitmap on a worker thread;
     * dismissing that dialog is what starts the crop screen.
     */
    private void saveTemporaryBitmapToPath(final Bitmap bmp) {
            String text = getResources().getString(R.string.processing_image);
            progress_dialog = new ProgressDialog(ExtractBGFromVideo.this);
            progress_dialog.setMessage(ImageUtils.getSpannableString(ExtractBGFromVideo.this,ttf,text));

            progress_dialog.setIndeterminate(false);
            progress_dialog.setCancelable(false);
            progress_dialog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                         File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                         // Files go to a ".temp" folder under the public DCIM directory.
                         File myDir = new File(root,"/Switch Background/.temp");
                        if (!myDir.exists()) {
                            if (!myDir.mkdirs()) {
                                Log.d("", getResources().getString(R.string.directory_error));
                                // On the UI thread, after the dismiss listener was set: it is
                                // removed, as there is no file to crop.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progress_dialog.setOnDismissListener(null);
                                        progress_dialog.dismiss();
                                        Toast.makeText(ExtractBGFromVideo.this.getApplicationContext(), getResources().getString(R.string.directory_error), Toast.LENGTH_LONG).show();
                                    }
                                });
                                return;
                            }
                        }
                        String fname = "Photo_temp.jpg";
                        filename = myDir.getPath() + File.separator + fname;
                        File file = new File(filename);
                        // The file name is fixed, so each save replaces the previous temporary
                        // frame.
                        if (file.exists())
                            file.delete();
                        try {
                            FileOutputStream out = new FileOutputStream(file);
                            try {
                                // PNG is lossless, so the quality value 90 has no effect.
                                bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
                                out.flush();
                            } finally {
                                out.close();
                            }
                        } catch (Exception e) {
                        }
                        // The dialog stays up at least one second after the write.
                        Thread.sleep(1000);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Dismissed from the worker thread, even after an exception, so the dismiss
                    // listener runs on every path except the failed-mkdirs one.
                    progress_dialog.dismiss();

                }}).start();
            // The listener is attached after the thread starts; the worker's dismiss comes only
            // after the write and the one-second sleep.
            progress_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    // cleanup recycles extractedFrame, which is the bitmap just written; the write
                    // has finished by the time the dialog is dismissed.
                    cleanup();
                    selectedImageUri = Uri.parse(filename);
                    Intent cropIntent = new Intent(ExtractBGFromVideo.this,CropActivity.class);
                    cropIntent.setData(selectedImageUri);

                    // The crop result returns through onActivityResult with IMAGE_CROP.
                    startActivityForResult(cropIntent, IMAGE_CROP);

                }
            });




    }
/**
 * Created in init, started with the video in onResume, reset in onPause and released in cleanup.
 */
private PlayerManager player;

/**
 * Can run more than once, for example on back and again in onDestroy; the null checks make the
 * list steps repeatable, while player.release is called each time.
 */
private void cleanup(){

    if(positions!= null) {
        positions.clear();
        positions=null;
    }
    if(framePositions!= null) {
        framePositions.clear();
      framePositions=null;
    }
    if(mCustomPagerAdapter!= null) {
       mCustomPagerAdapter = null;
    }
    if(mViewPager!= null) {
        mViewPager = null;
    }
    if(imagearray!= null) {
        imagearray.clear();
       imagearray = null;
    }
    if(extractedFrame!= null) {
        extractedFrame.recycle();
        extractedFrame=null;
    }
    player.release();
    // Asks for garbage collection after the frame bitmaps lose their references.
    System.gc();
    Runtime.getRuntime().gc();
}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful crop goes on; its returned Uri is passed to EraserActivity, and this
        // activity stays open beneath it.
        if (resultCode == RESULT_OK && requestCode == IMAGE_CROP) {
            selectedImageUri = data.getData();
                    Intent intent = new Intent(ExtractBGFromVideo.this,EraserActivity.class);
                    intent.setData(selectedImageUri);
                    startActivity(intent);


        }
    }

    /**
     * Draws one grey bullet per frame and marks the current one black. With 4 frames and
     * currentpage 2 the third bullet is black; with currentpage 7 the index throws, is caught, and
     * the first bullet is marked instead.
     */
    private void addBottomDots(int currentpage,LinearLayout layout) {
        dots = new TextView[imagearray.size()];
        layout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
           dots[i] = new TextView(this);
            dots[i].setGravity(Gravity.CENTER);
            dots[i].setText(Html.fromHtml("&#8226;"));

            dots[i].setTextSize(25);
            dots[i].setTextColor(Color.parseColor("#757575"));

            layout.addView(dots[i]);

        }

        // With no frames, no bullet is drawn or marked.
        if (dots.length > 0) {
            try {
                dots[currentpage].setTextColor(Color.parseColor("#000000"));

            }catch (IndexOutOfBoundsException e){
                e.printStackTrace();
                dots[0].setTextColor(Color.parseColor("#000000"));

            }

        }
    }
    /**
     * Builds the pager dialog over imagearray; framePositions gives the time for each page.
     */
    private  void showImageInDialog(int currentpositon,final ArrayList<Long> framePositions){

        final AlertDialog dialog = new AlertDialog.Builder(ExtractBGFromVideo.this).create();
       dialog.setCancelable(false);
        LayoutInflater inflater = getLayoutInflater();

        View dialogLayout = inflater.inflate(R.layout.dialog_image, null);

        LinearLayout imageLay = (LinearLayout) dialogLayout.findViewById(R.id.image_lay);
        final LinearLayout layoutdots = (LinearLayout) dialogLayout.findViewById(R.id.layoutDots);

        Button btnNo = (Button) dialogLayout.findViewById(R.id.btn_no);
        Button btnGet = (Button) dialogLayout.findViewById(R.id.btn_get);
        TextView txt_width = (TextView) dialogLayout.findViewById(R.id.txt_width);
        mViewPager = (DetailViewPager1) dialogLayout.findViewById(R.id.pager_item);

        txt_width.setTypeface(ttf);


        btnNo.setTypeface(ttf);
        btnGet.setTypeface(ttf);


        // The image box takes the size fitted to the dialog area in onCreate.
        imageLay.getLayoutParams().width = (int) dimenDialog1[0];
        imageLay.getLayoutParams().height = (int) dimenDialog1[1];
        imageLay.requestLayout();

        // The adapter reads the imagearray field directly, so that list must stay filled while the
        // dialog is open.
        mCustomPagerAdapter = new CustomPagerAdapter(ExtractBGFromVideo.this);
        mViewPager.setAnimationEnabled(true);
        mViewPager.setFadeEnabled(true);
        mViewPager.setFadeFactor(0.6f);


        mViewPager.setAdapter(mCustomPagerAdapter);
        mViewPager.setCurrentItem(currentpositon);
        addBottomDots(currentpositon,layoutdots);

        // The size shown is the video's metadata size, not the half-size previews.
        txt_width.setText(getResources().getString(R.string.captured_frame)+" ("+video_width+"*"+video_height+")");
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                addBottomDots(position,layoutdots);

            }

            @Override
            public void onPageScrolled(int position, float arg1, int padding) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });
        dialog.setView(dialogLayout);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No drops the frame lists but leaves the player alone, so the user can move the
                // video and ask for frames again. framePositions here is the same list as the
                // field, so clearing it empties the field's list.
                if(positions!= null) {
                    positions.clear();
                positions=null;
                }
                if(framePositions!= null) {
                    framePositions.clear();
                }
                if(mCustomPagerAdapter!= null) {
                    mCustomPagerAdapter = null;
                }
                if(mViewPager!= null) {
                    mViewPager = null;
                }
                if(imagearray!= null) {
                    imagearray.clear();
                    imagearray = null;
                }
                dialog.dismiss();

            }
        });
        btnGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first; the pager object stays readable for the index taken
                // next.
                dialog.dismiss();
                try {
                    int pos = mViewPager.getCurrentItem();
                    Long positon = framePositions.get(pos);
                    // The page's millisecond time times 1000 gives the microseconds the retriever
                    // expects; this decode is full size, unlike the previews.
                    extractedFrame = fFmpegMediaMetadataRetriever.getFrameAtTime(positon*1000,FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
                    if(!rotation.equals("0")){
                      extractedFrame = RotateBitmap(extractedFrame,Float.parseFloat(rotation));
                    }
                    saveTemporaryBitmapToPath(extractedFrame);
                }catch (Exception | Error e){
                    e.printStackTrace();
                    shownoFrameDialog();
                }

            }
        });

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.show();



    }
    /**
     * Returns up to eleven times in milliseconds: up to five steps before pos, pos itself and up
     * to five steps after, sorted. With pos 5000, frame_rate 0.3 and duration 6000, the step is
     * 300 and the result runs from 3500 to 6500 by 300, skipping nothing; at pos 500 only 200 fits
     * before.
     */
    private ArrayList<Long> getPositions(long pos, float frame_rate) {

        ArrayList<Long> positionArray = new ArrayList<Long>();
        // frame_rate from GetFrames is the frame rate divided by 1000 and times 10, so this step
        // equals frame rate times 10 ms; 30 fps gives 300 ms.
        float frm_rate = (frame_rate * 1000); //convert to milliseconds



        long prvs = pos;


        int dur = (int) Float.parseFloat(total_duration);
        Log.i("posArr",pos+".."+frame_rate+".."+frm_rate+".."+dur);

        for (int i = 0; i <= 10; i++) {
            if (i < 5) {
                long diff = (long) (prvs - frm_rate);

                // A negative time is skipped and prvs stays the same, so every later backward step
                // repeats the same negative value and is skipped too.
                if (diff >= 0) {
                    positionArray.add(diff);
                    prvs = diff;
                }
            }

            if (i == 5) {
                positionArray.add(pos);
                prvs = pos;
            }
            if(i>5){
                long diff1 = (long) (prvs + frm_rate);
                // The same holds at the end: once a step passes the duration, no later step is
                // added.
                if(diff1<=dur) {
                    positionArray.add(diff1);
                    prvs = diff1;
                }

            }
          }
        // Backward steps are added newest first, so sorting puts every time in ascending order and
        // the pager pages follow the timeline.
        Collections.sort(positionArray);
        return positionArray;

    }

    public void onResume(){
        super.onResume();
        // The player is given the video on each resume and reset on each pause.
        player.init(ExtractBGFromVideo.this, playerView,path);
    }
    public void onPause(){
        super.onPause();
        player.reset();
    }
/**
 * cleanup runs before the retriever is released, as it is last used by the frame code.
 */
public void onDestroy(){
    cleanup();
    fFmpegMediaMetadataRetriever.release();
    super.onDestroy();
}

/**
 * Rotates about the bitmap's centre; createBitmap sizes the result to the rotated bounds, so a
 * 640x360 frame rotated by 90 comes back 360x640. Filtering is on.
 */
public static Bitmap RotateBitmap(Bitmap source, float angle)
{
    Matrix matrix = new Matrix();
    matrix.postRotate(angle,source.getWidth()/2,source.getHeight()/2);
    return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
}

    /**
     * Runs on the UI thread in onPreExecute to build positions, decodes previews off it in
     * doInBackground, and shows the pager or the no-frame dialog in onPostExecute.
     */
    class GetFrames extends AsyncTask<String, String, Void> {
        /**
         * Counts frames that decoded, and drives the progress bar.
         */
        int counter = 0;
        /**
         * Set by the Cancel button; onPostExecute then shows nothing.
         */
        boolean isCanceled = false;
        int frame_width = 0;
        int frame_height = 0;
         long position;
        /**
         * Stays 0 unless the frame at the player position decoded.
         */
        int currentPosition;
        int totalduration;
        /**
         * The task's own dialog, separate from the activity field of the same name.
         */
        ProgressDialog progress_dialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            String text = getResources().getString(R.string.fetching);
            progress_dialog = new ProgressDialog(ExtractBGFromVideo.this,R.style.MyAlertDialogStyle);
            progress_dialog.setMessage(ImageUtils.getSpannableString(ExtractBGFromVideo.this,ttf,text));
            progress_dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progress_dialog.setIndeterminate(false);
            progress_dialog.setCancelable(false);
            progress_dialog.setProgressNumberFormat(null);
            imagearray = new ArrayList<>();
            framePositions = new ArrayList<>();
             // The player position is clamped so the window never centres past the video's
             // duration.
             position = player.getCurrentPositions();
            totalduration = (int) Float.parseFloat(total_duration);
            if(position>totalduration){
                position = totalduration;
            }

            float back = 10;


            // frameRate and total_duration come from metadata strings. A value that does not parse
            // throws here, on the UI thread, to the click that shows the no-frame message.
            float period = Float.parseFloat(frameRate) / 1000;
            float offset = period * back;

            // The offset passed in is frame rate / 1000 * 10; getPositions multiplies it back by
            // 1000.
            positions = getPositions(position,offset);
            frame_width =(int) dimenDialog1[0];

            frame_height = (int) dimenDialog1[1];
            progress_dialog.setButton(ProgressDialog.BUTTON_NEGATIVE,ImageUtils.getSpannableString(ExtractBGFromVideo.this,ttf,getResources().getString(R.string.cancel)),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            progress_dialog.dismiss();

                            if(positions!= null) {
                                positions.clear();
                               positions=null;
                            }
                            if(imagearray!= null) {
                                imagearray.clear();
                               imagearray = null;
                            }
                            isCanceled = true;

                        }
                    });
            // The bar's maximum is the number of times tried, so it falls short of full when some
            // frames fail.
            progress_dialog.setMax(positions.size());
            progress_dialog.show();
            // The negative button exists only after show(), so it is styled here.
            progress_dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.white));
            progress_dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setPadding(6, 0, 6, 0);
            progress_dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setBackground(ContextCompat.getDrawable(ExtractBGFromVideo.this, R.drawable.custombuttons));




        }

        @Override
        protected Void doInBackground(String... strings) {
            // -- get for all images
            try {
                for (int i = 0; i < positions.size(); i++) {
                    float pos = positions.get(i);
                    try {
                        Bitmap bmap =
                                fFmpegMediaMetadataRetriever.getScaledFrameAtTime((long) (pos * 1000),FFmpegMediaMetadataRetriever.OPTION_CLOSEST,frame_width/2, frame_height/2);
                            if (bmap != null) {
                                counter++;

                                // currentPosition is set to the page this frame gets when its time
                                // equals the player position; frames that came back null take no
                                // page. It is later used as the starting page of the pager.
                                if (position==pos){
                                    currentPosition = imagearray.size();
                                }
                                if(!rotation.equals("0")){
                                     Bitmap bitmap = RotateBitmap(bmap,Float.parseFloat(rotation));
                                    imagearray.add(bitmap);
                                    framePositions.add(positions.get(i));
                                }else{
                                    imagearray.add(bmap);
                                    framePositions.add(positions.get(i));
                                }
                                progress_dialog.setProgress(counter);
                            }

                    }catch (OutOfMemoryError e){
                        e.printStackTrace();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

                progress_dialog.dismiss();

            if(!isCanceled) {
                if (imagearray != null) {
                    if (imagearray.size() > 0) {
                        // currentPosition is an index into imagearray, so the first branch holds
                        // whenever the player-position frame was found.
                        if(currentPosition<=imagearray.size()) {
                            showImageInDialog(currentPosition, framePositions);
                        }else{
                            showImageInDialog(0, framePositions);
                        }

                    } else {
                        //It Seems There is no Frame at this Point
                        shownoFrameDialog();
                    }
                } else {
                    //It Seems There is no Frame at this Point
                    shownoFrameDialog();
                }
            }


        }
    }
CustomPagerAdapter mCustomPagerAdapter;
    /**
     * Pages over the bitmaps in imagearray; page index i shows imagearray entry i, and
     * framePositions gives the same index's time.
     */
    public class CustomPagerAdapter extends PagerAdapter {

        Context mContext;
        LayoutInflater mLayoutInflater;

        public CustomPagerAdapter(Context context) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // The page count comes from imagearray, so that list must be non-null while the pager
            // uses this adapter.
            return imagearray.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are compared as LinearLayout, so the root of pager_item must be a
            // LinearLayout, as destroyItem's cast also needs.
            return view == ((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View itemView = mLayoutInflater.inflate(R.layout.pager_item, container, false);
            SubsamplingScaleImageView imageView = (SubsamplingScaleImageView) itemView.findViewById(R.id.imageView);
            // Each page shows its bitmap in a zoomable view.
            imageView.setImage(ImageSource.bitmap(imagearray.get(position)));
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((LinearLayout) object);
        }
    }
}
