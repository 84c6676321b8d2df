/*
 * Lists the device's video files in a grid and opens the one the user taps in ExtractBGFromVideo,
 * passing its file path in the "path" extra. Each time the screen resumes, a background task asks
 * MediaStore for every external video's file path, newest first by date taken. It keeps only mp4,
 * m4v or mov files that MediaMetadataRetriever reports as having a video track. Back on the UI
 * thread, the result either fills the grid through a new adapter or, when it is empty, shows a
 * no-video message instead. A non-cancelable spinner covers the screen while the scan runs.
 */
package com.ixlarel.backgroundchanger;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class GetAllVideos extends Activity {

    /**
     * Result of the latest scan, assigned on the background thread in doInBackground and cleared
     * in onDestroy.
     */
    List<Uri> images;

    GridView galleryGridView;

    /**
     * Built anew by each scan that finds at least one video; the click handler looks items up in
     * it by grid position.
     */
    ImageVideoAdapter adapter;
    ArrayList al_video;
    ImageButton back;
    TextView header;

    Typeface ttf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picker_grid_video_thumbnails);

        back = (ImageButton) findViewById(R.id.btn_back);
        header = (TextView) findViewById(R.id.headertext);
        galleryGridView = (GridView) findViewById(R.id.gallery_grid);

        // The header font is loaded from the app's assets and applied in bold.
        ttf = Typeface.createFromAsset(getAssets(), "Eras_Demi_ITC.ttf");
        header.setTypeface(ttf, Typeface.BOLD);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh scan runs on every resume, so videos added while the screen was in the
        // background appear on return; onCreate has already looked up the grid it fills.
        new getVideosAsync().execute();

        galleryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                try {
                    // The position indexes the scan result in its newest-first order. The Uri was
                    // parsed from a plain file path with no scheme, so getPath() gives back that
                    // same path for the next screen.
                    Uri data = adapter.getItem(position);
                    Intent intent = new Intent(GetAllVideos.this, ExtractBGFromVideo.class);
                    intent.putExtra("path", data.getPath());
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Runs on the background thread and reads only the DATA (file path) column, sorted by
     * DATE_TAKEN descending. A null cursor or zero rows yields an empty list rather than null. The
     * extension test is case-sensitive, so a path ending in "MP4" is not kept.
     */
    private List<Uri> getAllVideosThumbnails() {
        al_video = new ArrayList();

        List<Uri> videos = new ArrayList<Uri>();

        // -- columns to select
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Video.Media.DATA};

        // -- Get the cursor
        Cursor cursor = getApplicationContext().getContentResolver()
                .query(uri, projection, null, null,
                        MediaStore.Video.Media.DATE_TAKEN + " DESC");
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                // -- Get the cursor index
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                while (cursor.moveToNext()) {

                    String path = cursor.getString(column_index);
                    // The cheap suffix test comes first, and && short-circuits, so only files that
                    // pass it are opened by checkforValidFiles.
                    if ((path.endsWith("mp4") || path.endsWith("m4v") || path.endsWith("mov")) && checkforValidFiles(path)) {
                        videos.add(Uri.parse(path));
                    }

                }

            }
            // Closed whether or not any rows were read.
            cursor.close();
        }

        return videos;
    }

    /**
     * Returns true only when the has-video metadata is exactly "yes". A missing key, any other
     * value, or any Exception or Error thrown while opening the file gives false, so unreadable or
     * audio-only files are left out of the list.
     */
    private boolean checkforValidFiles(String path) {

        boolean hasVideo = false;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String hasVideoStr = retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
            Log.i("hasVideo", hasVideoStr + "");
            if (hasVideoStr != null && hasVideoStr.equals("yes")) {
                hasVideo = true;
            }

        } catch (Exception e) {

            return hasVideo;
        } catch (Error e) {
            return hasVideo;
        } finally {
            try {
                // Runs on every exit path, including the early returns in the catch blocks. Any
                // failure while releasing is swallowed, so it cannot change the result.
                retriever.release();
            } catch (Exception e) {
            }
        }
        return hasVideo;
    }

    /**
     * Runs the scan off the UI thread; onPreExecute and onPostExecute run on the UI thread, before
     * and after doInBackground.
     */
    private class getVideosAsync extends AsyncTask<String, String, List<Uri>> {

        ProgressDialog ringProgressDialog1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            ringProgressDialog1 = new ProgressDialog(GetAllVideos.this, R.style.MyAlertDialogStyle);
            ringProgressDialog1.setMessage(getResources().getString(R.string.please_wait));
            // Because the dialog cannot be cancelled, the screen stays blocked until onPostExecute
            // dismisses it.
            ringProgressDialog1.setCancelable(false);
            ringProgressDialog1.setIndeterminate(true);
            ringProgressDialog1.show();
        }

        @Override
        protected List<Uri> doInBackground(String... params) {

            // The result is also kept in the activity's images field as well as being handed to
            // onPostExecute.
            images = getAllVideosThumbnails();
            return images;
        }

        @Override
        protected void onPostExecute(List<Uri> result) {
            super.onPostExecute(result);
            // The screen was destroyed during the scan: its grid is gone and so is the dialog's
            // window.
            if (isDestroyed())
                return;
            ringProgressDialog1.dismiss();
            int videoCount = result.size();
            // Exactly one of the grid and the txt_no_video message is visible: a count of 0 shows
            // the message, and any higher count shows the grid backed by a new adapter.
            if (videoCount > 0) {
                galleryGridView.setVisibility(View.VISIBLE);
                findViewById(R.id.txt_no_video).setVisibility(View.GONE);
                adapter = new ImageVideoAdapter(GetAllVideos.this, result);
                galleryGridView.setAdapter(adapter);
            } else {
                findViewById(R.id.txt_no_video).setVisibility(View.VISIBLE);
                galleryGridView.setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter = null;
        }
        if (images != null) {
            images = null;
        }
        if (galleryGridView != null) {
            galleryGridView = null;
        }
        System.gc();
        Runtime.getRuntime().gc();
    }
}
