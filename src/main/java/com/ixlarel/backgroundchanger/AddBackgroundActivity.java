/*
 * Lays a saved cutout over a picked background on a square frame, adjusts the background with four
 * sliders and a flip, and stacks text boxes with a chosen font and colour. onCreate wires every
 * view and listener; the cutout row, font pager and colour grid feed state into the fields that
 * addText reads. editingRel links onEditText to addText, so the add button either updates one box
 * or creates a new one. saveImage turns the frame into the static resultBitmap and a JPG on disk,
 * then hands the path to ShareActivity.
 */
package com.ixlarel.backgroundchanger;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Puts a saved cutout on a background photo with filters and text boxes, saves the square canvas
 * as a JPG (watermarked while ads are on) and opens ShareActivity.
 */
public class AddBackgroundActivity extends Activity implements View.OnClickListener,
        OnFontSelection, AutofitTextRel.TouchEventListener {
    /**
     * Request code of the gallery pick; onActivityResult ignores results that carry any other
     * code.
     */
    private static final int PICK_BACKGROUND = 1;
    /** The composed picture without watermark; ShareActivity copies it when "fromAddBackground". */
    public static Bitmap resultBitmap;
    /**
     * Square frame whose drawing becomes the saved picture; its measured size sets the size of
     * resultBitmap.
     */
    private CustomSquareFrameLayout canvas_fl;
    /**
     * Holds the background; getOrgBit stays null until one is picked, which the flip and
     * filter-release handlers check before acting.
     */
    private FilterImageview bg_img;
    private ImageView cutout_img;
    /**
     * Container of the text boxes; saveImage casts every child to AutofitTextRel, so nothing else
     * may be added here.
     */
    private RelativeLayout txt_rel;
    /**
     * Drawn into the bottom-right corner of the written file while ads are on.
     */
    private LinearLayout logo_ll;
    private EditText edit_txt;
    private Button btn_add_txt;
    private ColorListAdapter colorAdapter;
    /**
     * Font asset name applied by the next addText; it stays empty until a font is picked.
     */
    private String fontName = "";
    private int textColor = Color.BLACK;
    /**
     * Box being edited, set by onEditText and cleared by addText; null means the next add makes a
     * new box.
     */
    private AutofitTextRel editingRel = null;
    /**
     * Screen width in pixels, used as the longest side when decoding both backgrounds and cutouts.
     */
    private int width;
    /**
     * Read at save time for the "isAdsDisabled" flag that decides the watermark.
     */
    SharedPreferences remove_ad_pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_background);
        remove_ad_pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // For example, a 4000x3000 photo on a 1080-pixel-wide screen decodes to 1080x810.
        width = getResources().getDisplayMetrics().widthPixels;
        canvas_fl = (CustomSquareFrameLayout) findViewById(R.id.canvas_fl);
        bg_img = (FilterImageview) findViewById(R.id.bg_img);
        cutout_img = (ImageView) findViewById(R.id.cutout_img);
        txt_rel = (RelativeLayout) findViewById(R.id.txt_rel);
        logo_ll = (LinearLayout) findViewById(R.id.logo_ll);
        edit_txt = (EditText) findViewById(R.id.edit_txt);
        btn_add_txt = (Button) findViewById(R.id.btn_add_txt);
        // The cutout takes its touches through a MultiTouchListener, as each new text box does.
        cutout_img.setOnTouchListener(new MultiTouchListener());

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.btn_pick_bg).setOnClickListener(this);
        findViewById(R.id.btn_flip).setOnClickListener(this);
        btn_add_txt.setOnClickListener(this);

        // The newest cutout is shown first; a tap in the row swaps in another one.
        List<Uri> cutouts = loadAllCutouts(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString());
        // With no PNG in the folder, the cutout view and the row both stay empty.
        if (cutouts.size() > 0)
            showCutout(cutouts.get(0));
        CutoutResAdapter cutoutAdapter = new CutoutResAdapter(this, cutouts);
        cutoutAdapter.setListner(new CutoutResAdapter.OnItemClickListener() {
            @Override
            public void onImageClick(int position, Uri img) {
                showCutout(img);
            }
        });
        ((RecyclerView) findViewById(R.id.cutout_list)).setAdapter(cutoutAdapter);

        ((SeekBar) findViewById(R.id.seek_contrast)).setOnSeekBarChangeListener(new FilterSeekListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each change only stores the value; FilterSeekListener filters the background on
                // release.
                bg_img.setCoSeekVal(progress);
            }
        });
        ((SeekBar) findViewById(R.id.seek_brightness)).setOnSeekBarChangeListener(new FilterSeekListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                bg_img.setBrSeekVal(progress);
            }
        });
        ((SeekBar) findViewById(R.id.seek_saturation)).setOnSeekBarChangeListener(new FilterSeekListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                bg_img.setSaSeekVal(progress);
            }
        });
        ((SeekBar) findViewById(R.id.seek_opacity)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Opacity has no release step: each change goes straight to setOpacityVal.
                bg_img.setOpacityVal(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        ViewPager font_pager = (ViewPager) findViewById(R.id.font_pager);
        // Font picks come back through onFontSelected, since this activity is passed as the
        // selection callback.
        font_pager.setAdapter(new ImageViewPagerAdapter(getFragmentManager(), this));

        GridView color_grid = (GridView) findViewById(R.id.color_grid);
        // The click handler casts getItem to Integer, so the adapter must hand out colour ints.
        colorAdapter = new ColorListAdapter(this, getResources().getStringArray(R.array.addbg_text_colors));
        color_grid.setAdapter(colorAdapter);
        color_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The colour only tints the edit field until addText copies it onto a box.
                textColor = (Integer) colorAdapter.getItem(position);
                edit_txt.setTextColor(textColor);
            }
        });
    }

    /**
     * Contrast, brightness and saturation store their value while moving and filter the
     * background once the finger lifts.
     */
    private abstract class FilterSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Releasing a slider before any background is picked filters nothing.
            if (bg_img.getOrgBit() != null)
                bg_img.applyFilters();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_pick_bg:
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_BACKGROUND);
                break;
            case R.id.btn_flip:
                if (bg_img.getOrgBit() != null)
                    bg_img.setFlip();
                break;
            case R.id.btn_add_txt:
                addText();
                break;
            case R.id.btn_save:
                saveImage();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without data keeps the current background.
        if (requestCode == PICK_BACKGROUND && resultCode == RESULT_OK && data != null) {
            try {
                bg_img.setOrgBit(ImageUtils.getResampleImageBitmap(data.getData(), this, width));
            } catch (Exception | Error e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.import_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Replaces the shown cutout with the image at the Uri, decoded to the screen width.
     */
    private void showCutout(Uri uri) {
        try {
            cutout_img.setImageBitmap(ImageUtils.getResampleImageBitmap(uri, this, width));
        } catch (Exception | Error e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.import_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFontSelected(String fontName) {
        // Kept for addText, while the edit field previews the typeface.
        this.fontName = fontName;
        edit_txt.setTypeface(Typeface.createFromAsset(getAssets(), fontName));
    }

    /**
     * The edit handle loads the box's text, font and colour back; the next add applies the
     * changes to that box instead of making a new one.
     */
    @Override
    public void onEditText(View view) {
        // The edit handle must be a direct child of its AutofitTextRel, whose stored text, font
        // and colour are read back.
        editingRel = (AutofitTextRel) view.getParent();
        TextInfo info = editingRel.getTextInfo();
        edit_txt.setText(info.getTEXT());
        fontName = info.getFONT_NAME();
        textColor = info.getTEXT_COLOR();
        edit_txt.setTextColor(textColor);
        // Relabels the button so the next tap is shown as an update.
        btn_add_txt.setText(R.string.addbg_update_text);
    }

    private void addText() {
        AutofitTextRel rel = editingRel;
        // A box removed from txt_rel since it was opened for editing no longer counts, and a new
        // box is made instead.
        if (rel == null || rel.getParent() != txt_rel) {
            rel = new AutofitTextRel(this);
            rel.setOnTouchCallbackListener(this);
            rel.setOnTouchListener(new MultiTouchListener());
            txt_rel.addView(rel);
        }
        rel.setText(edit_txt.getText().toString());
        // An empty name (no font chosen yet) is ignored by setTextFont.
        rel.setTextFont(fontName);
        rel.setTextColor(textColor);
        // Cleared so the following add creates a new box again.
        editingRel = null;
        btn_add_txt.setText(R.string.addbg_add_text);
    }

    /**
     * Draws the canvas without the text boxes' borders into resultBitmap, writes it as a JPG into
     * DCIM/Switch Background (with the logo in the bottom-right corner while ads are on) and
     * opens ShareActivity.
     */
    private void saveImage() {
        // Borders are hidden only for the draw below and shown again right after it, so the saved
        // picture has none.
        for (int i = 0; i < txt_rel.getChildCount(); i++)
            ((AutofitTextRel) txt_rel.getChildAt(i)).setBorderVisibility(false);
        // Replaces any earlier resultBitmap with one the size of the frame.
        resultBitmap = Bitmap.createBitmap(canvas_fl.getWidth(), canvas_fl.getHeight(), Bitmap.Config.ARGB_8888);
        canvas_fl.draw(new Canvas(resultBitmap));
        for (int i = 0; i < txt_rel.getChildCount(); i++)
            ((AutofitTextRel) txt_rel.getChildAt(i)).setBorderVisibility(true);

        // The watermark goes on this copy only; resultBitmap keeps the picture without it.
        Bitmap result = resultBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (!remove_ad_pref.getBoolean("isAdsDisabled", false)) {
            Bitmap logo = Bitmap.createBitmap(logo_ll.getWidth(), logo_ll.getHeight(), Bitmap.Config.ARGB_8888);
            logo_ll.draw(new Canvas(logo));
            // For example, a 300x100 logo on a 1080x1080 result is drawn at (780, 980).
            new Canvas(result).drawBitmap(logo, result.getWidth() - logo.getWidth(), result.getHeight() - logo.getHeight(), null);
            logo.recycle();
        }

        File newdir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Switch Background");
        // The millisecond timestamp gives each save its own name.
        File file = new File(newdir, "Photo_" + System.currentTimeMillis() + ".jpg");
        try {
            // If the folder cannot be made, opening the stream throws and the save ends in the
            // error toast.
            newdir.mkdirs();
            FileOutputStream ostream = new FileOutputStream(file);
            result.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
            ostream.flush();
            ostream.close();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_on_save), Toast.LENGTH_SHORT).show();
            // On failure there is no media scan and ShareActivity is not opened.
            return;
        } finally {
            // Runs on both paths, freeing the watermarked copy; resultBitmap is left as it is.
            result.recycle();
        }
        // Asks the media scanner to index the new file so galleries list it.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

        Intent i = new Intent(AddBackgroundActivity.this, ShareActivity.class);
        i.putExtra("path", file.getPath());
        i.putExtra("fromAddBackground", true);
        startActivity(i);
    }

    /**
     * The PNG cutouts of the Switch Background folder, newest first, as GalleryActivity lists
     * them.
     */
    private List<Uri> loadAllCutouts(String image_save_path_string) {
        // Groups files by last-modified time, so files sharing a time stay together.
        HashMap<Long, List<Uri>> list_of_Uri = new HashMap<Long, List<Uri>>();
        File[] files = new File(image_save_path_string, "/Switch Background").listFiles();
        if (files != null) {
            for (File file_name : files) {
                // Only names ending in "png" or "PNG" match; a mixed case such as "Png" is
                // skipped.
                if (!file_name.isDirectory() && (file_name.getAbsolutePath().endsWith("png") || file_name.getAbsolutePath().endsWith("PNG"))) {
                    long time = file_name.lastModified();
                    if (!list_of_Uri.containsKey(time))
                        list_of_Uri.put(time, new ArrayList<Uri>());
                    list_of_Uri.get(time).add(Uri.fromFile(file_name));
                }
            }
        }
        List<Long> time_stamps = new ArrayList<Long>(list_of_Uri.keySet());
        // Times are sorted ascending and read back to front; e.g. 5, 9, 7 give 9, 7, 5, and files
        // within one time keep the listFiles order.
        Collections.sort(time_stamps);
        List<Uri> sorted_uri = new ArrayList<Uri>();
        for (int i = time_stamps.size() - 1; i >= 0; i--) {
            sorted_uri.addAll(list_of_Uri.get(time_stamps.get(i)));
        }
        return sorted_uri;
    }
}
