package com.ixlarel.backgroundchanger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Start screen: Photo picks an image, crops it and opens the eraser; Video, My Work and Premium
 * open their screens. The billing check runs for as long as this screen lives.
 */
public class MainActivity extends Activity implements View.OnClickListener {
    /**
     * Request codes for the two steps of the photo flow; onActivityResult tells the steps apart by
     * them.
     */
    private static final int PICK_IMAGE = 4;
    private static final int IMAGE_CROP = 5;

    CheckBilling checkBilling;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Started with the application context and stopped in onDestroy, so the check spans this
        // screen's whole life.
        checkBilling = new CheckBilling();
        checkBilling.onCreate(getApplicationContext());

        Typeface ttf = Typeface.createFromAsset(getAssets(), "Eras_Demi_ITC.ttf");
        ((TextView) findViewById(R.id.headertext)).setTypeface(ttf, Typeface.BOLD);

        findViewById(R.id.btn_photo).setOnClickListener(this);
        findViewById(R.id.btn_video).setOnClickListener(this);
        findViewById(R.id.btn_my_work).setOnClickListener(this);
        findViewById(R.id.btn_premium).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_photo:
                Intent pick = new Intent(Intent.ACTION_PICK);
                pick.setType("image/*");
                startActivityForResult(pick, PICK_IMAGE);
                break;
            case R.id.btn_video:
                startActivity(new Intent(this, GetAllVideos.class));
                break;
            case R.id.btn_my_work:
                startActivity(new Intent(this, GalleryActivity.class));
                break;
            case R.id.btn_premium:
                startActivity(new Intent(this, PremiumActivity.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or crop, or a result with no data, ends the flow with nothing opened.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // The picked image goes to the crop screen; the cropped one goes on to the eraser, as
        // ExtractBGFromVideo does after its crop.
        if (requestCode == PICK_IMAGE) {
            Intent cropIntent = new Intent(this, CropActivity.class);
            // The crop screen gets the picked Uri as its data, and the eraser gets the cropped one
            // the same way.
            cropIntent.setData(data.getData());
            startActivityForResult(cropIntent, IMAGE_CROP);
        } else if (requestCode == IMAGE_CROP) {
            Intent intent = new Intent(this, EraserActivity.class);
            intent.setData(data.getData());
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        // Stopped before super.onDestroy, mirroring its start in onCreate.
        checkBilling.onDestroy();
        super.onDestroy();
    }
}
