/*
 * Lets the user soften the edges of a cut-out image, then save it. onCreate loads the original
 * photo into orgBit and takes the cutout that EraserActivity left in its static bitmap. It shows
 * that cutout over a tiled background, and a seek bar sets a blur radius that processBlurEffect
 * applies using the cutout's alpha and the photo's colours. Saving goes through a format dialog
 * and then a resolution dialog into saveBitmap, which writes a PNG or a white-backed JPG on a
 * worker thread and may retry at smaller sizes. Its progress dialog's dismiss listener then opens
 * ShareActivity or AddBackgroundActivity, or shows a resolution error.
 */
package com.ixlarel.backgroundchanger;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;

public class FeatherActivity extends Activity implements View.OnClickListener{
	private ImageView main_img;
	/**
	 * Shared image shown in main_img and used as the save source. At seek bar 0 it is
	 * EraserActivity's cutout, otherwise a blurred copy. Each save replaces it with a scaled,
	 * masked version, and the save's finally block rebuilds it from EraserActivity.bitmap.
	 */
	public static Bitmap bitmap;
	/**
	 * Longest side in pixels: set to the screen width in onCreate, then to each size saveBitmap
	 * and savePNGImage attempt.
	 */
	public static int dimension;
	private SeekBar seekBar;
	private ImageView tbg_img;
	private RelativeLayout main_rel;
	/**
	 * Original photo resampled in onCreate. processBlurEffect replaces it with a copy at the
	 * cutout's size and takes its output colours from it.
	 */
	private Bitmap orgBit;
	private String filename;
	Typeface ttf;
	/**
	 * Chosen save format, also passed to ShareActivity as showTbg.
	 */
	private boolean inPNG = true;
	/**
	 * Each flag says whether the matching resolution option still gets a click handler.
	 * showSaveOptDialog sets all three, and a save from an option clears its flag, so after a
	 * resolution error that option no longer responds. rflag3 also gates the retry in the save
	 * methods.
	 */
	private boolean rflag1,rflag2,rflag3;
	/**
	 * Set true only once a file has been fully written. The save progress dialog's dismiss
	 * listener reads it to choose between moving on and reporting an error.
	 */
	private boolean showDialog = false;
	/**
	 * Snapshot of logo_ll taken when JPG is chosen. saveJPGImage scales and stamps it, then
	 * recycles it after a successful write.
	 */
	private Bitmap logo = null;
	LinearLayout logo_ll;
	InterstitialAd mInterstitialAd;
	SharedPreferences remove_ad_pref;
	/**
	 * Display size, with 105dp taken off the height; used to size the tiled background.
	 */
	private int height,width;
	/**
	 * False only on the add-background path, which opens AddBackgroundActivity instead of
	 * ShareActivity and shows no resolution error on failure.
	 */
	private boolean gotoShare = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		remove_ad_pref= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The same preference is read again before showing the ad and before stamping the JPG
		// logo. mInterstitialAd stays null when ads are disabled here.
		boolean isAdsDisabled = remove_ad_pref.getBoolean("isAdsDisabled", false);
		if (!isAdsDisabled)
		{
			// Create the interstitial at the class level, so we can call it from anywhere, not just in onCreate
			mInterstitialAd = new InterstitialAd(FeatherActivity.this);
			mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
			mInterstitialAd.setAdListener(new AdListener() 
			{
				@Override
				public void onAdClosed()
				{
					// Loads the next ad as soon as one closes, so a later save has one ready.
					requestNewInterstitial();
				}
			});
			requestNewInterstitial();
		}

		// Window features must be requested before setContentView is called.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_feather);
		ttf = Typeface.createFromAsset(this.getAssets(), "Eras_Demi_ITC.ttf");
		tbg_img = (ImageView) findViewById(R.id.tbg_img);
		main_img = (ImageView) findViewById(R.id.main_img);
		main_rel = (RelativeLayout) findViewById(R.id.main_rel);
		logo_ll = (LinearLayout) findViewById(R.id.logo_ll);

		try
		{
			// Resamples the photo at the longer of the two dimensions EraserActivity recorded;
			// 1200 and 1600 give 1600.
			int selectedBitmapSize = (EraserActivity.orgBitWidth>EraserActivity.orgBitHeight)?EraserActivity.orgBitWidth:EraserActivity.orgBitHeight;
			orgBit = ImageUtils.getResampleImageBitmap( EraserActivity.selectedImageUri, this,selectedBitmapSize );
			bitmap = EraserActivity.bitmap;
			
		}
		catch (Exception | Error e)
		{
			// Catching Error as well means an OutOfMemoryError while decoding closes the activity
			// with a message rather than crashing.
			e.printStackTrace();
			Toast.makeText(	getApplicationContext(), 	getResources().getString(R.string.import_error), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		
	
		// Get device display dimensions
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		height = displaymetrics.heightPixels;
		width = displaymetrics.widthPixels;
		// calculate actual device height by subtracting top title bar and bottom
		// seek bar
		height = height - ImageUtils.dpToPx(this, 105);

		dimension = width;
		// curBgType 1 to 6 picks one of six tiles. Any other value keeps tbg, the same tile as 1.
		int id = R.drawable.tbg;
		if (EraserActivity.curBgType == 1)
		{
			id = R.drawable.tbg;
		} 
		else if (EraserActivity.curBgType == 2)
		{
			id = R.drawable.tbg1;
		}
		else if (EraserActivity.curBgType == 3)
		{
			id = R.drawable.tbg2;
		}
		else if (EraserActivity.curBgType == 4)
		{
			id = R.drawable.tbg3;
		}
		else if (EraserActivity.curBgType == 5)
		{
			id = R.drawable.tbg4;
		}
		else if (EraserActivity.curBgType == 6)
		{
			id = R.drawable.tbg5;
		}

		final int finalDrawableId = id;
		main_rel.post(new Runnable() 
		{ // This code will always run on the UI thread, therefore is safe to modify UI elements.
			@Override
			public void run() 
			{
				try
				{
					// A failure building the tile or setting the image closes the activity with
					// the same error toast as the load above.
					tbg_img.setImageBitmap(ImageUtils.getTiledBitmap(FeatherActivity.this,finalDrawableId,width,height));
					main_img.setImageBitmap(bitmap);
				}
				catch (Exception | Error e)
				{
					e.printStackTrace();
					Toast.makeText(	getApplicationContext(), 	getResources().getString(R.string.import_error), Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		});

		// Drag, pinch and rotate gestures move the cutout over the background.
		main_img.setOnTouchListener(new MultiTouchListener().enableRotation(true));

		seekBar = (SeekBar) findViewById(R.id.seekbar);
		seekBar.setProgress(0);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
			{
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) 
			{
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) 
			{
				// Progress 0 restores the unblurred cutout directly. Any other value becomes the
				// blur radius in pixels. The blur is always applied to EraserActivity.bitmap, not
				// to the current image, so repeated drags don't stack blurs.
				if (seekBar.getProgress() == 0) 
				{
					bitmap = EraserActivity.bitmap;
					main_img.setImageBitmap(bitmap);
				} 
				else 
				{
					processingBitmap_Blur(EraserActivity.bitmap,seekBar.getProgress());
				}
			}
		});
		((TextView) findViewById(R.id.headertext)).setTypeface(ttf,Typeface.BOLD);
		((TextView) findViewById(R.id.txt_smooth)).setTypeface(ttf);
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.btn_back:
			finish();
			break;
		
		case R.id.save_image_btn:
			showSaveOptDialog();
			break;
		}
	}
	
	
	
	/**
	 * Shows the format dialog after resetting the three resolution flags and gotoShare for a fresh
	 * save. showResolutionOptDialog reuses the same layout_save layout and relabels its three
	 * buttons.
	 */
	private void showSaveOptDialog() 
	{
		rflag1 = true;
		rflag2 = true;
		rflag3 = true;
		gotoShare = true;

		final Dialog dialog = new Dialog(FeatherActivity.this);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.layout_save);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		

		TextView addBg = (TextView) dialog.findViewById(R.id.btn_add_bg);
		addBg.setTypeface(ttf);

		addBg.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();
				inPNG = true;
				// Add-background saves a PNG at the photo's full size and skips the resolution
				// dialog. Clearing rflag3 lets a failed save retry at smaller sizes.
				rflag3 = false;
				gotoShare = false;
				try
				{
					BitmapFactory.Options selectedOptions = ImageUtils.getBitmapDims(EraserActivity.selectedImageUri, FeatherActivity.this);
					int selectedWidth = selectedOptions.outWidth;
					int selectedHeight = selectedOptions.outHeight;
					int selectedBitmapSize = (selectedWidth>selectedHeight)?selectedWidth:selectedHeight;
					saveBitmap(selectedBitmapSize);
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				
			}
		});

		TextView savePNG = (TextView) dialog.findViewById(R.id.btn_save_png);
		savePNG.setTypeface(ttf);
		savePNG.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showResolutionOptDialog();
				// Setting inPNG after showing the dialog still takes effect before any resolution
				// option can be clicked.
				inPNG = true;
			}
		});

		TextView saveJPG = (TextView) dialog.findViewById(R.id.btn_save_jpg);
		saveJPG.setTypeface(ttf);
		saveJPG.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// logo_ll is visible only long enough to capture its drawing cache as a bitmap,
				// and is hidden again afterwards.
				logo_ll.setVisibility(View.VISIBLE);
				logo_ll.setDrawingCacheEnabled(true);
				logo =  Bitmap.createBitmap(logo_ll.getDrawingCache());
				logo_ll.setDrawingCacheEnabled(false);
				logo_ll.setVisibility(View.INVISIBLE);

				dialog.dismiss();
				showResolutionOptDialog();
				inPNG = false;
			}
		});

		// The dialog spans the screen width and dims the activity behind it to 70%.
		lp.dimAmount = 0.7f;
		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
		dialog.show();
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);

	}
	
	/**
	 * Offers three sizes from the photo's stored dimensions: full size, and 60% of each side. For
	 * example, 3000x2000 gives a high option of 1800x1200, and the normal option saves at that
	 * same 60% size. Options whose rflag is false keep their label but get no handler. If reading
	 * the dimensions fails, the error is only logged and no dialog appears.
	 */
	private void showResolutionOptDialog() 
	{
		try
		{
			BitmapFactory.Options selectedOptions = ImageUtils.getBitmapDims(EraserActivity.selectedImageUri, FeatherActivity.this);
			final int maxWidth = selectedOptions.outWidth;
			final int maxHeight = selectedOptions.outHeight;
			
			// The cast truncates, so a side of 1001 becomes 600 rather than 601.
			final int highWidth = (int)(selectedOptions.outWidth*0.6f);
			final int highHeight = (int)(selectedOptions.outHeight*0.6f);
			
			
			final Dialog dialog = new Dialog(FeatherActivity.this);
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.layout_save);
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(dialog.getWindow().getAttributes());
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			
			
			
			TextView saveMaxResol = (TextView) dialog.findViewById(R.id.btn_add_bg);
			saveMaxResol.setText(getResources().getString(R.string.max_resol) +"\n"+maxWidth+" x "+maxHeight);
			saveMaxResol.setTypeface(ttf);
			
			if(rflag1)
			{
				saveMaxResol.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						dialog.dismiss();
						int selectedBitmapSize = (maxWidth>maxHeight)?maxWidth:maxHeight;
						saveBitmap(selectedBitmapSize);
						
						rflag1 = false;
					}
				});
			}
			
			TextView saveHighResol = (TextView) dialog.findViewById(R.id.btn_save_png);
			saveHighResol.setText(getResources().getString(R.string.high_resol) +"\n"+highWidth+" x "+highHeight);
			saveHighResol.setTypeface(ttf);
			
			if(rflag2)
			{
				saveHighResol.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						dialog.dismiss();
						int selectedBitmapSize = (highWidth>highHeight)?highWidth:highHeight;
						saveBitmap(selectedBitmapSize);
						rflag2 = false;
					}
				});
			}
			
			TextView saveNormalResol = (TextView) dialog.findViewById(R.id.btn_save_jpg);
			saveNormalResol.setText(getResources().getString(R.string.normal_resol));
			saveNormalResol.setTypeface(ttf);
			
			if(rflag3)
			{
				saveNormalResol.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						dialog.dismiss();
						int selectedBitmapSize = (highWidth>highHeight)?highWidth:highHeight;
						saveBitmap(selectedBitmapSize);
						rflag3 = false;
					}
				});
			}
	
			lp.dimAmount = 0.7f;
			dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
			dialog.show();
			dialog.getWindow().setAttributes(lp);
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
	}

	
	/**
	 * Starts a save at the given longest side. The worker thread writes the file and dismisses the
	 * progress dialog. The dismiss listener then does the follow-up on the UI thread, based on
	 * showDialog and gotoShare. filename is set by the worker before that dismissal, so the
	 * listener reads the new path.
	 */
	private void saveBitmap(final int dimen)
	{
		dimension = dimen;
		// Reset so that a success left over from an earlier save can't move this one on.
		showDialog = false;
		String text="";
		if(gotoShare)
		{
			text = getResources().getString(R.string.save_image_);
		}
		else
		{
			text = getResources().getString(R.string.processing_image);
		}
		final ProgressDialog ringProgressDialog = new ProgressDialog(FeatherActivity.this);
        ringProgressDialog.setMessage(ImageUtils.getSpannableString(this, ttf, text));
        ringProgressDialog.setIndeterminate(false);
        ringProgressDialog.setCancelable(false);
        ringProgressDialog.show();

        new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try 
				{
					// noinspection deprecation
					File dir = Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
					// Images go into a folder under DCIM on shared storage, which is created if it
					// is missing.
					final File newdir = new File(dir, "/Switch Background");

					// make imageDirectory inside the SD card
					if (newdir.exists() || newdir.mkdirs()) {
						// A millisecond timestamp names each file, so successive saves don't
						// overwrite each other.
						String imageName = "Photo_"
								+ System.currentTimeMillis();

						if (inPNG)
							imageName += ".png";
						else
							imageName += ".jpg";

						// Retries inside the save methods reuse this same file, overwriting any
						// partial output.
						filename = newdir.getPath() + File.separator
								+ imageName;
						final File file = new File(filename);

						if (inPNG)
						{
							savePNGImage(file, dimen);
							ringProgressDialog.dismiss();

						}
						else
						{
							saveJPGImage(file, dimen);
							ringProgressDialog.dismiss();
						}
						Thread.sleep(1000);
					} 
					else 
					{
						Log.d("", "Can't create directory to save image.");
						// On the UI thread, after the dismiss listener was set: it is removed so
						// that no resolution error follows the message.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ringProgressDialog.setOnDismissListener(null);
								ringProgressDialog.dismiss();
								Toast.makeText(getApplicationContext(),
										"Can't create directory to save image.",
										Toast.LENGTH_LONG).show();
							}
						});
						return;
					}
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				// This second dismiss also covers the exception path, so the dismiss listener,
				// which decides between moving on and showing an error, runs in every case except
				// the directory failure, which dismisses without it and returns early.
				ringProgressDialog.dismiss();	
			}
		}).start();

		ringProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() 
		{
			@Override
			public void onDismiss(DialogInterface dialog) 
			{
				// showDialog true means the file was written: the share path opens ShareActivity
				// with its path, and the add-background path opens AddBackgroundActivity.
				if (showDialog)
				{
					if(gotoShare)
					{
						Intent i = new Intent(FeatherActivity.this,ShareActivity.class);
						i.putExtra("path", filename);
						i.putExtra("showTbg", inPNG);
						startActivity(i);
						boolean isAdsDisabled = remove_ad_pref.getBoolean("isAdsDisabled", false);
						if (!isAdsDisabled)
						{
							// The ad shows only if it has finished loading; otherwise the share
							// screen simply opens.
							if (mInterstitialAd.isLoaded())
							{
								mInterstitialAd.show();
							}
						}
					}
					else
					{
						Intent i  = new Intent(FeatherActivity.this,AddBackgroundActivity.class);
						startActivity(i);
					}
				}
				else
				{
					// A failed add-background save shows nothing. A failed share save offers the
					// resolution dialog again, where options already tried have no handler.
					if(gotoShare)
					{
						// The DeviceDefault dialog theme exists from API 14, so older devices fall
						// back to the plain dialog theme.
						int builderTheme = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) ? android.R.style.Theme_DeviceDefault_Dialog : android.R.style.Theme_Dialog;
						AlertDialog.Builder builder = new AlertDialog.Builder(FeatherActivity.this,builderTheme);
						AlertDialog alertDialog = builder.setTitle(getResources().getString(R.string.resolution_error_title))
										.setMessage(getResources().getString(R.string.rsolution_error_msg))
										.setCancelable(false).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
									@TargetApi(Build.VERSION_CODES.M)
									@Override
									public void onClick(DialogInterface dialog,
														int which) 
									{
										showResolutionOptDialog();
									}
								}).create();
						alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
						alertDialog.show();
					}
				}
			}
		});
		
	}

	/**
	 * Saves the masked image as PNG, retrying at a smaller size if it failed.
	 */
	private void savePNGImage(File file, int dimen) 
	{
		dimension = dimen;
		Log.i("texting","In savePNGImage "+dimen);
		Bitmap orgBitTemp = null;
		try
		{
			orgBitTemp = ImageUtils.getResampleImageBitmap(EraserActivity.selectedImageUri, this, dimen);
			bitmap = Bitmap.createScaledBitmap(bitmap, orgBitTemp.getWidth(),orgBitTemp.getHeight(), true);
			// The cutout is scaled to the resampled photo's size so that both images passed to
			// ImageUtils.bitmapmasking match. The masked result replaces the shared bitmap until
			// the finally block restores it.
			bitmap = ImageUtils.bitmapmasking(orgBitTemp, bitmap);
			orgBitTemp.recycle();
			orgBitTemp = null;

			if (!file.exists())
			{
				file.createNewFile();
			}
			
			FileOutputStream ostream = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
				ostream.flush();
			} finally {
				ostream.close();
			}

			// Set only after the stream has closed, so a failure anywhere above leaves it false.
			showDialog = true;
			// Asks the media scanner to index the new file so it shows up in gallery apps.
			Intent intent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
					Uri.fromFile(file));
			sendBroadcast(intent);
		} 
		catch (OutOfMemoryError e)
		{
	        // Catching OutOfMemoryError lets a size that is too large fall through to the smaller
	        // retry in the finally block.
	        e.printStackTrace();
	        Log.i("texting","In OutOfMemoryError "+e.getMessage());
	        
		}
		
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally 
		{
			try
			{
				Log.i("texting","In Finally");
				if (orgBitTemp != null)
				{
					orgBitTemp.recycle();
					orgBitTemp = null;
				}

				// The shared bitmap is rebuilt from EraserActivity.bitmap because the masked copy
				// above replaced it. Otherwise, a retry or a later save would scale that copy
				// instead of the cutout.
				if (seekBar.getProgress() == 0) 
				{
					bitmap = EraserActivity.bitmap;
				} 
				else
				{
					bitmap = processBlurEffect(EraserActivity.bitmap, seekBar.getProgress());
				}
				// rflag3 is set to false by the "add background" path and after the first
				// normal-resolution save, so only then does a failed save retry at a smaller size,
				// down to a longest side of one pixel; otherwise the method returns with
				// showDialog still false.
				if(rflag3 || showDialog || dimen <= 1)
				{
					return;
				}	
			}
	        
			
			catch (Exception e)
			{
				e.printStackTrace();
				return;
			}
			// Each retry shrinks the longest side by 10%: 2000 becomes 1800, then 1620, and so on.
			// Recursion stops once a save sets showDialog, at a size of one pixel, or when rflag3
			// is still true, which it is when the save was started from the resolution dialog's
			// normal option before that option's handler clears it.
			savePNGImage(file,(int) (dimen * 0.9f));
		}
	}
	

	/**
	 * Saves the masked image as JPG on a white background, retrying at a smaller size if it failed.
	 */
	private void saveJPGImage(File file, int dimen)
	{
		Log.i("texting","In saveJPGImage "+dimen);
		Bitmap orgBitTemp = null;
		try 
		{
			orgBitTemp = ImageUtils.getResampleImageBitmap(EraserActivity.selectedImageUri, this, dimen);
			
			float org_bitmap_width = orgBitTemp.getWidth();
			float org_bitmap_height = orgBitTemp.getHeight();
			// Logo aspect ratios used to fit it inside the photo. For example, a 400x100 logo on a
			// 300-pixel-wide photo becomes 300x75.
			float width_ratio_logo = (float)logo.getWidth()/logo.getHeight();
			float height_ratio_logo = (float)logo.getHeight()/logo.getWidth();
			float width_logo = logo.getWidth();
			float height_logo = logo.getHeight();
			
			bitmap = Bitmap.createScaledBitmap(bitmap, orgBitTemp.getWidth(), orgBitTemp.getHeight(), true);
			bitmap = ImageUtils.bitmapmasking(orgBitTemp, bitmap);
			orgBitTemp.recycle();
			orgBitTemp = null;
			
			if(!remove_ad_pref.getBoolean("isAdsDisabled", false))
			{
				// Width is checked first; the height fit applies only when the width already fits.
				if(width_logo>org_bitmap_width)
				{
					logo = Bitmap.createScaledBitmap(logo,(int)org_bitmap_width, (int)(height_ratio_logo * org_bitmap_width),
						false);
				}
				else if(height_logo>org_bitmap_height)
				{
					logo = Bitmap.createScaledBitmap(logo, (int)(width_ratio_logo * org_bitmap_height),(int)org_bitmap_height, false);
				}
				
			}
			// The result is filled white before the masked image is drawn, because JPEG has no
			// alpha channel; transparent areas come out white.
			Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),	bitmap.getConfig());
			Canvas canvas = new Canvas();
			canvas.setBitmap(result);

			canvas.drawColor(Color.WHITE);
			canvas.drawBitmap(bitmap, 0, 0, null);
			
			if(!remove_ad_pref.getBoolean("isAdsDisabled", false))
			{
				// Draws the logo in the bottom-right corner, flush with both edges.
				canvas.drawBitmap(logo, org_bitmap_width - logo.getWidth(), org_bitmap_height - logo.getHeight(), null);
			}

			if (!file.exists()) 
			{
				file.createNewFile();
			}

			FileOutputStream ostream = new FileOutputStream(file);
			try {
				result.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
				ostream.flush();
			} finally {
				ostream.close();
			}

			// release the intermediate bitmap
			result.recycle();
			result = null;

			// After a successful write the logo is gone, so the next JPG save relies on the JPG
			// option capturing it again.
			logo.recycle();
			logo = null;

			showDialog = true;
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.fromFile(file));
			sendBroadcast(intent);
		}
		catch (OutOfMemoryError e)
		{
	        e.printStackTrace();
	        Log.i("texting","In OutOfMemoryError "+e.getMessage());
	      
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				Log.i("texting","In Finally");
				if (orgBitTemp != null)
				{
					orgBitTemp.recycle();
					orgBitTemp = null;
				}

				if (seekBar.getProgress() == 0)
				{
					bitmap = EraserActivity.bitmap;
				}
				else
				{
					bitmap = processBlurEffect(EraserActivity.bitmap,seekBar.getProgress());
				}
				if(rflag3 || showDialog || dimen <= 1)
				{
					return;
				}	
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return;
			}
			saveJPGImage(file,(int) (dimen * 0.9f));
			
		}
	}


	/**
	 * Blurs off the UI thread behind a non-cancelable progress dialog. The one-element array
	 * carries the worker's result to the dismiss listener. That listener runs on the UI thread and
	 * puts the result into the shared bitmap and the image view.
	 */
	void processingBitmap_Blur(final Bitmap source, final int radius)
	{
		String text = getResources().getString(R.string.processing_image);

		final ProgressDialog ringProgressDialog = new ProgressDialog(FeatherActivity.this);
		ringProgressDialog.setMessage(ImageUtils.getSpannableString(this, ttf, text));
		ringProgressDialog.setIndeterminate(false);
		ringProgressDialog.setCancelable(false);
		ringProgressDialog.show();
		final Bitmap[] results = new Bitmap[1];
		
		Thread mThread = new Thread(new Runnable() 
		{
			@Override
			public void run()
			{
			
				results[0] = processBlurEffect(source,radius);
				ringProgressDialog.dismiss();				
			}
		});
		mThread.start();
		
		ringProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() 
		{   
		    @Override
		    public void onDismiss(DialogInterface dialog) 
		    {
		    	bitmap = results[0];
		    	main_img.setImageBitmap(bitmap);
		    }
		});
	}
	

	
	/**
	 * Feathers the cutout's edge. It blurs source's alpha, then builds two masks: one pushed
	 * outward by radius and one pulled inward by radius. The original photo is clipped by both, so
	 * the output alpha is their product, which fades smoothly across the border. Only source's
	 * alpha is used; all colours come from orgBit.
	 */
	private Bitmap processBlurEffect(Bitmap source, int radius)
	{
		try 
		{
			Bitmap bluredBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());

			// orgBit is replaced by its resized copy, so later calls with the same size reuse it.
			orgBit = Bitmap.createScaledBitmap(orgBit, source.getWidth(),source.getHeight(), false);

			Bitmap[] bitmapReturn = getBlurAlpha(source, radius);

			Canvas canvas = new Canvas();
			canvas.setBitmap(bluredBitmap);

			Paint paint = new Paint();
			paint.setAntiAlias(true);

			// Layer one: the outward mask, with the photo kept only where that mask has alpha.
			// SRC_IN keeps the drawn pixels scaled by the destination's alpha.
			canvas.drawBitmap(bitmapReturn[1], 0, 0, paint);

			PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
			paint.setXfermode(porterDuffXfermode);

			canvas.drawBitmap(orgBit, 0, 0, paint);

			Bitmap dstbmp2 = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());

			Canvas canvas1 = new Canvas();
			canvas1.setBitmap(dstbmp2);

			paint = new Paint();
			paint.setAntiAlias(true);
			// Layer two: the inward mask, with layer one kept only inside it. This trims the
			// outward spread and leaves a gradual edge on both sides of the border.
			canvas1.drawBitmap(bitmapReturn[0], 0, 0, paint);
			PorterDuffXfermode porterDuffXfermode1 = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
			paint.setXfermode(porterDuffXfermode1);

			canvas1.drawBitmap(bluredBitmap, 0,0, paint);

			// The two masks are used only here, so they are recycled. The result goes out as a new
			// bitmap, and any exception or OutOfMemoryError gives null instead.
			bitmapReturn[0].recycle();
			bitmapReturn[1].recycle();
			bitmapReturn = null;

			return dstbmp2;
		}
		
		catch(Exception | OutOfMemoryError e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * extractAlpha gives an alpha-only bitmap, and drawing it through a BlurMaskFilter of the
	 * given radius softens its edge. Index 0 of the returned pair is that blurred mask pulled
	 * inward by radius on each side, and index 1 is pushed outward.
	 */
	public Bitmap[] getBlurAlpha(Bitmap src, int radius) 
	{
		Bitmap dstbmp = Bitmap.createBitmap(src.getWidth(), src.getHeight(),src.getConfig());
		Bitmap alpha = src.extractAlpha();

		Canvas canvas = new Canvas();
		canvas.setBitmap(dstbmp);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));

		canvas.drawBitmap(alpha, 0, 0, paint);

		Bitmap bmp1 = getresizedAlpha(dstbmp, radius);
		Bitmap bmp2 = getresizedAlphaInc(dstbmp, radius);
		Bitmap[] bitmap = new Bitmap[2];
		bitmap[0] = bmp1;
		bitmap[1] = bmp2;

		return bitmap;
	}

	/**
	 * Shrinks the mask by 2*radius in each dimension and centres it, pulling its edge in by
	 * radius. For example, 500x400 at radius 10 is drawn as 480x380 at (10,10). A radius of at
	 * least half the width or height makes createScaledBitmap throw an IllegalArgumentException,
	 * which processBlurEffect catches.
	 */
	public Bitmap getresizedAlpha(Bitmap src, int radius)
	{
		Bitmap dstbmp = Bitmap.createBitmap(src.getWidth(), src.getHeight(),
				src.getConfig());
		int orgtempWidth = (src.getWidth() - (radius * 2));
		int orgtempHeight = (src.getHeight() - (radius * 2));
		Bitmap orgtemp = Bitmap.createScaledBitmap(src, orgtempWidth, orgtempHeight, true);

		Canvas canvas = new Canvas();
		canvas.setBitmap(dstbmp);

		float left = radius;
		float top = radius;

		canvas.drawBitmap(orgtemp, left, top, null);

		return dstbmp;
	}

	/**
	 * Enlarges the mask by 2*radius in each dimension and draws it at (-radius,-radius), pushing
	 * its edge out by radius. For example, 500x400 at radius 10 becomes 520x420, cropped back to
	 * 500x400.
	 */
	public Bitmap getresizedAlphaInc(Bitmap src, int radius) 
	{
		Bitmap dstbmp = Bitmap.createBitmap(src.getWidth(), src.getHeight(),src.getConfig());
		int orgtempWidth = (src.getWidth() + (radius * 2));
		int orgtempHeight = (src.getHeight() + (radius * 2));
		Bitmap orgtemp = Bitmap.createScaledBitmap(src, orgtempWidth,orgtempHeight, true);

		Canvas canvas = new Canvas();
		canvas.setBitmap(dstbmp);

		float left = -radius;
		float top = -radius;

		canvas.drawBitmap(orgtemp, left, top, null);

		return dstbmp;
	}

	@Override
	protected void onDestroy() 
	{
	    // bitmap is static; at seek bar 0 it is EraserActivity's own cutout, which stays in use
	    // when the user goes back to the eraser, so only a blurred copy is recycled.
	    if(orgBit !=null)
	    {
	    	orgBit.recycle();
			orgBit = null;
		}
		if(logo !=null)
		{
			logo.recycle();
			logo = null;
		}
	    if(bitmap !=null && bitmap != EraserActivity.bitmap)
	    {
	    	bitmap.recycle();
			bitmap = null;
		}
	    
	    super.onDestroy();
	}

	
	/**
	 * Loads a fresh ad with a default request. It is called only from paths where ads were enabled
	 * in onCreate, which is when mInterstitialAd exists.
	 */
	private void requestNewInterstitial() 
	{
		AdRequest adRequest = new AdRequest.Builder().build();

		mInterstitialAd.loadAd(adRequest);
	}
}
