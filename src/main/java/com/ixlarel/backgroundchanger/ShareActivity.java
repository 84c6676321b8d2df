/*
 * Shows an image already written to a file, shares it, and can rewrite that file from in-memory
 * edit results after PremiumActivity returns RESULT_OK or a rewarded video pays out. onCreate
 * reads the path and flags from the launching intent, loads the preview and wires the buttons.
 * Share and save each run on a worker thread behind a non-cancelable ProgressDialog whose dismiss
 * listener does the follow-up on the UI thread. The "isAdsDisabled" default preference decides in
 * onCreate whether the interstitial and rewarded objects are built, and each later use of them
 * repeats that check. Feedback taps set "feedBack", which hides the feedback panel on later
 * launches.
 */
package com.ixlarel.backgroundchanger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlarel.scale.ImageSource;
import com.ixlarel.scale.SubsamplingScaleImageView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.inhouse.adslibrary.Ads_init;
import com.inhouse.adslibrary.MoreAppAd;
import com.zalritix.aqpmgnlsnfg.Insgehager;
import com.zalritix.aqpmgnlsnfg.NaadManager2;
import com.zalritix.aqpmgnlsnfg.Videheager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class ShareActivity extends Activity implements OnClickListener, RewardedVideoAdListener {
	/**
	 * Request code for the store and email intents; when either returns, onActivityResult hides
	 * the feedback panel whatever the result code.
	 */
	private static final int OPEN_HELP_ACITIVITY = 100;
	/**
	 * Private preferences file that holds the "feedBack" flag read in onCreate and written in
	 * onClick.
	 */
	private static final String MyPREFERENCES = "SimpleBackgroundChangerPrefs";
    /**
     * Request code for PremiumActivity; only a RESULT_OK return with this code starts a save in
     * onActivityResult.
     */
    private final static int RECIVE_PURCHASE_CODE=1906;

	AdView mAdView;
	MoreAppAd moreAppAd;
	SubsamplingScaleImageView image ;
	/**
	 * Bitmap shown in the preview; replaced after a successful save and recycled in onDestroy.
	 */
	Bitmap imageBit ;
	RelativeLayout main_rel;
	/**
	 * Set from the "showTbg" extra; when true the watermark row is hidden and a tiled backdrop is
	 * drawn behind the preview.
	 */
	private boolean isPNG = false;
	/**
	 * Chooses the source bitmap in saveWithoutWatermark: the AddBackgroundActivity result when
	 * true, the masked rebuild otherwise.
	 */
	private boolean fromAddBackground = false;
	RelativeLayout tbg, removewatermark, more;
	RelativeLayout share;
	ImageButton home;
	TextView headertext;
	Typeface ttf;
	SharedPreferences sharedpreferences;
	Editor editor;
	/**
	 * Default shared preferences, read only for the "isAdsDisabled" flag.
	 */
	SharedPreferences remove_ad_pref;
	/**
	 * File path from the launching intent; the preview, the share intent and the save all use this
	 * same file.
	 */
	String path;
	/**
	 * Index 0 is bad, 1 good, 2 excellent in all three arrays; onClick and the two setters rely on
	 * that order.
	 */
	RelativeLayout[] LayArr = new RelativeLayout[3];
	LinearLayout lay_helpFeedback,lay_instructions;
	TextView[] TextArr = new TextView[3];
	ImageView[] ImageArr = new ImageView[3];

	/**
	 * Reset to false before each save, written by the worker thread and read by the dismiss
	 * listener afterwards.
	 */
	private boolean isSaved = false;
	InterstitialAd mInterstitialAd;
	private RewardedVideoAd mRewardedVideoAd;

	/**
	 * Needs the content view already set, since it looks up naad_place_holder and hands it to
	 * NaadManager2 with this activity.
	 */
	public void showNaad() {

		FrameLayout fl_naad = (FrameLayout)findViewById(R.id.naad_place_holder);
		NaadManager2.show(this,fl_naad);

	}
	/**
	 * Builds the screen, sets up ads, reads the intent, loads the preview and wires every click
	 * handler.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must come before setContentView, otherwise the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_share);
		showNaad();
		Insgehager.showInsideAd(this);
		sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		editor = sharedpreferences.edit();
		remove_ad_pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		mAdView = (AdView) findViewById(R.id.adView);
		// Ads are set up only while "isAdsDisabled" is false; otherwise the banner is hidden and
		// the interstitial and rewarded fields stay null.
		if (!remove_ad_pref.getBoolean("isAdsDisabled", false)) {
			AdRequest adRequest = new AdRequest.Builder()
					.build();
			mAdView.loadAd(adRequest);
			// The banner request is still made offline; it is only hidden if no connected network
			// exists at this moment.
			if (!isNetworkAvailable())
			{
				mAdView.setVisibility(View.GONE);
			}
			mInterstitialAd = new InterstitialAd(this);
			mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
			requestNewInterstitial();
			mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
			mRewardedVideoAd.setRewardedVideoAdListener(this);
			loadRewardedVideoAd();
		} else {
			mAdView.setVisibility(View.GONE);
		}
		moreAppAd=(MoreAppAd)findViewById(R.id.moreAppAd);
		// Uses load when Ads_init reports more apps already loaded, and requestandload with the
		// package name otherwise.
		if(Ads_init.isMoreAppsLoaded()){
			moreAppAd.load(getResources().getString(R.string.dev_name));
		}else{
			moreAppAd.requestandload(getPackageName(),getResources().getString(R.string.dev_name));
		}
		moreAppAd.otherapps.setBackgroundColor(getResources().getColor(R.color.main_theme));
		moreAppAd.otherapps.setTextColor(getResources().getColor(R.color.color_white));
		moreAppAd.settextcolor(getResources().getColor(R.color.white));
		image = (SubsamplingScaleImageView) findViewById(R.id.image);
		tbg=(RelativeLayout)findViewById(R.id.tbg);
		home = (ImageButton) findViewById(R.id.btn_home);
		share = (RelativeLayout) findViewById(R.id.btn_share);
		more = (RelativeLayout) findViewById(R.id.btn_more);
		removewatermark = (RelativeLayout) findViewById(R.id.removewatermark);
		headertext = (TextView) findViewById(R.id.headertext);

		ttf = Typeface.createFromAsset(getAssets(), "Eras_Demi_ITC.ttf");
		TextView txt_toolbar = (TextView) findViewById(R.id.txt_toolbar);
		txt_toolbar.setTypeface(ttf, Typeface.BOLD);
		moreAppAd.otherapps.setTypeface(ttf);
		moreAppAd.settypeface(ttf, 0);
		// Missing boolean extras default to false, so a bare intent shows the saved-path dialog
		// and keeps the watermark row unless ads are disabled.
		final Intent intent = getIntent();
		path = intent.getStringExtra("path");
		isPNG = intent.getBooleanExtra("showTbg", false);
		boolean shareOnly = intent.getBooleanExtra("shareOnly", false);
		fromAddBackground = intent.getBooleanExtra("fromAddBackground", false);
		// The watermark row is hidden when the image is a PNG, only being shared, or ads are
		// already disabled.
		if (isPNG || shareOnly || remove_ad_pref.getBoolean("isAdsDisabled", false))
			findViewById(R.id.rwm_rel).setVisibility(View.GONE);
		if (!shareOnly)
			showSavedPathDialog(path);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Screen width in pixels, passed to the resampler as the target size for the preview
		// bitmap.
		final int sw = metrics.widthPixels;
		main_rel = (RelativeLayout) findViewById(R.id.main_rel);
		// Load the saved image once the layout is ready
		main_rel.post(new Runnable() {
			@Override
			public void run() {
				// An IOException or NullPointerException here leaves imageBit null, which sends
				// the code into the full-size decode fallback below.
				try {
					imageBit = ImageUtils.getResampleImageBitmap(Uri.parse(path),ShareActivity.this,sw);
				} catch (IOException | NullPointerException e) {
					e.printStackTrace();
				}

				if (imageBit != null) {
					image.setImage(ImageSource.bitmap(imageBit));
					// The backdrop is posted on the ImageView so its width and height are measured
					// before the tile is built; any Exception or Error leaves it blank.
					if (isPNG) {
						final ImageView iv = (ImageView) findViewById(R.id.tbg_img);

						iv.post(new Runnable() {

							@Override
							public void run() {
								try {
									iv.setImageBitmap(ImageUtils.getTiledBitmap(ShareActivity.this, R.drawable.tbg1, iv.getWidth(), iv.getHeight()));
								} catch (Exception | Error e) {
									e.printStackTrace();
								}

							}
						});
					}
				} else {
					try {
						// Fallback decodes the whole file at full size in ARGB_8888; an
						// OutOfMemoryError is caught and leaves the preview empty.
						BitmapFactory.Options bmOptions = new BitmapFactory.Options();
						bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
						imageBit = BitmapFactory.decodeFile(path, bmOptions);

						image.setImage(ImageSource.bitmap(imageBit));
					} catch (Exception | OutOfMemoryError e) {
						e.printStackTrace();
					}
				}
			}
		});

		findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		// CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity, dropping the activities
		// above it, then this one finishes.
		home.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(getApplicationContext(), MainActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();

			}
		});
		share.setOnClickListener(new OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// Unlike onCreate, this calls the no-argument Insgehager.showInsideAd().
				Insgehager.showInsideAd();
				// The dialog cannot be cancelled by the user; only the worker thread dismisses it,
				// on both success and failure.
				final ProgressDialog ringProgressDialog = ProgressDialog.show(ShareActivity.this, "", getString(R.string.plzwait), true);
				ringProgressDialog.setCancelable(false);

				// The share intent is built off the UI thread; any exception, including from
				// getUriForFile, is reported by a toast posted back with runOnUiThread.
				final Thread t = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							File file = new File(path);
							Intent shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("image/*");

							shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
							String sAux=getResources().getString(R.string.sharetext)+" "+getResources().getString(R.string.app_name)+". "+getResources().getString(R.string.sharetext1)+"\n\n";
							shareIntent.putExtra(Intent.EXTRA_TEXT, sAux+"https://play.google.com/store/apps/details?id="+getPackageName());
							// The authority must equal the package name plus ".provider", or
							// getUriForFile throws; the chooser then does not open and the user
							// is told the image could not be opened.
							Uri imageUri = FileProvider.getUriForFile(ShareActivity.this.getApplicationContext(), getApplicationContext().getPackageName()+".provider", file);

							List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
							for (ResolveInfo resolveInfo : resInfoList) {
								String packageName = resolveInfo.activityInfo.packageName;
								grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
							}
							shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
							startActivity(Intent.createChooser(shareIntent, ImageUtils.getSpannableString(ShareActivity.this, ttf, getString(R.string.shareusing))));

						}catch (Exception e){
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(ShareActivity.this.getApplicationContext(), getResources().getString(R.string.import_error), Toast.LENGTH_SHORT).show();
								}
							});
						}

						// Placed after the try/catch so the dialog closes, and the dismiss
						// listener runs, whether sharing worked or not.
						ringProgressDialog.dismiss();
					}
				});
				t.start();

				// On dismiss, shows the AdMob interstitial if loaded, else the Ads_init
				// interstitial if loaded, else starts an Ads_init load for a later time.
				ringProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						if (!remove_ad_pref.getBoolean("isAdsDisabled", false)) {
							if(mInterstitialAd.isLoaded()){
								mInterstitialAd.show();
							}else{
								if(Ads_init.isLoaded()){
									Ads_init.showInterstitialAd(getApplicationContext(),getPackageName(), getResources().getString(R.string.dev_name));
								}else{

									Ads_init adsM = new Ads_init(getApplicationContext(), getPackageName(), getResources().getString(R.string.dev_name));
									adsM.loadInterstitialAds();

								}
							}

						}
					}
				});

			}
		});
		// Opens the developer's store listing built from dev_name with a plain ACTION_VIEW intent.
		more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String sAux = "https://play.google.com/store/apps/developer?id="+getResources().getString(R.string.dev_name);
				Intent storeIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(sAux));
				startActivity(storeIntent);
			}
		});
		// The purchase result comes back through onActivityResult with RECIVE_PURCHASE_CODE.
		removewatermark.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent=new Intent(ShareActivity.this,PremiumActivity.class);
				startActivityForResult(intent,RECIVE_PURCHASE_CODE);

			}
		});

		// These nine views all route to this activity's onClick, which tells them apart by id.
		findViewById(R.id.lay_good).setOnClickListener(this);
		findViewById(R.id.lay_bad).setOnClickListener(this);
		findViewById(R.id.lay_excellent).setOnClickListener(this);

		findViewById(R.id.lay_good_Hide).setOnClickListener(this);
		findViewById(R.id.lay_bad_Hide).setOnClickListener(this);
		findViewById(R.id.lay_excellent_Hide).setOnClickListener(this);


		findViewById(R.id.lay_TabBad).setOnClickListener(this);
		findViewById(R.id.lay_TabGood).setOnClickListener(this);
		findViewById(R.id.lay_TabExcelent).setOnClickListener(this);

		ImageArr[0]	= (ImageView)findViewById(R.id.img_b);
		ImageArr[1]	= (ImageView)findViewById(R.id.img_g);
		ImageArr[2] = (ImageView)findViewById(R.id.img_e);

		TextArr[0]  = (TextView)findViewById(R.id.txt_b);
		TextArr[1]  = (TextView)findViewById(R.id.txt_g);
		TextArr[2]  = (TextView) findViewById(R.id.txt_e);

		LayArr[0] = (RelativeLayout)findViewById(R.id.lay_UseBad);
		LayArr[1] = (RelativeLayout)findViewById(R.id.lay_UseGood);
		LayArr[2] = (RelativeLayout) findViewById(R.id.lay_UseExcellent);

		lay_helpFeedback = (LinearLayout) findViewById(R.id.lay_helpFeedback);
		lay_instructions = (LinearLayout) findViewById(R.id.lay_instructions);
		// The moreAppAd row is hidden in both branches; only the feedback panel depends on
		// "feedBack".
		if (sharedpreferences.getBoolean("feedBack", false))
				{

			lay_helpFeedback.setVisibility(View.GONE);
			findViewById(R.id.moreAppAdrel).setVisibility(View.GONE);


		}else{
			lay_helpFeedback.setVisibility(View.VISIBLE);
			findViewById(R.id.moreAppAdrel).setVisibility(View.GONE);


		}

		((TextView)findViewById(R.id.txt_helpTitle)).setTypeface(ttf);

		((TextView)findViewById(R.id.txt_g)).setTypeface(ttf);
		((TextView)findViewById(R.id.txt_b)).setTypeface(ttf);
		((TextView)findViewById(R.id.txt_e)).setTypeface(ttf);

		((TextView)findViewById(R.id.txt_g_h)).setTypeface(ttf);
		((TextView)findViewById(R.id.txt_b_h)).setTypeface(ttf);
		((TextView)findViewById(R.id.txt_e_h)).setTypeface(ttf);

		((TextView)findViewById(R.id.txt1)).setTypeface(ttf, Typeface.BOLD);
		((TextView)findViewById(R.id.txt2)).setTypeface(ttf);

		((TextView)findViewById(R.id.txt3)).setTypeface(ttf, Typeface.BOLD);
		((TextView)findViewById(R.id.txt4)).setTypeface(ttf, Typeface.BOLD);
		((TextView)findViewById(R.id.txt5)).setTypeface(ttf);
		((TextView)findViewById(R.id.txt6)).setTypeface(ttf, Typeface.BOLD);
		((TextView)findViewById(R.id.txt7)).setTypeface(ttf, Typeface.BOLD);
		((TextView)findViewById(R.id.txt8)).setTypeface(ttf);
		((TextView)findViewById(R.id.txt9)).setTypeface(ttf, Typeface.BOLD);
		((TextView)findViewById(R.id.txt11)).setTypeface(ttf);

	}

	/**
	 * Tab views record feedback and leave the screen; the plain and _Hide views only change which
	 * rating is highlighted.
	 */
	@Override
	public void onClick(View v) {




		switch (v.getId()) {
			// commit writes "feedBack" synchronously before the email app opens, so the panel
			// stays hidden even if this activity is killed.
			case R.id.lay_TabBad:




				editor.putBoolean("feedBack", true);
				editor.commit();

				sendEmail();

				break;
			case R.id.lay_TabGood:


				editor.putBoolean("feedBack",true);


				editor.commit();
				sendEmail();
				break;
			case R.id.lay_TabExcelent:

				editor.putBoolean("feedBack",true);

				editor.commit();
				// Opened for a result so that returning from the store hides the feedback panel in
				// onActivityResult.
				String sAux = "https://play.google.com/store/apps/details?id=" + getPackageName();
				Intent storeIntent = new Intent(Intent.ACTION_VIEW);
				storeIntent.setData(Uri.parse(sAux));
				startActivityForResult(storeIntent, OPEN_HELP_ACITIVITY);
				break;


			// Each plain and _Hide pair acts the same: for example lay_bad sets ImageArr[0] to
			// bad_2 and the others to normal, colours txt_b green1 and shows only lay_UseBad.
			case R.id.lay_good_Hide:
			case R.id.lay_good:
				lay_instructions.setVisibility(View.GONE);
				ImageArr[0].setBackgroundResource(R.drawable.bad);
				ImageArr[1].setBackgroundResource(R.drawable.good_2);
				ImageArr[2].setBackgroundResource(R.drawable.excellent);
				setTextSelected(R.id.txt_g);
				setLayoutSelected(R.id.lay_UseGood);
				break;

			case R.id.lay_bad_Hide:
			case R.id.lay_bad:
				lay_instructions.setVisibility(View.GONE);
				ImageArr[0].setBackgroundResource(R.drawable.bad_2);
				ImageArr[1].setBackgroundResource(R.drawable.good);
				ImageArr[2].setBackgroundResource(R.drawable.excellent);
				setTextSelected(R.id.txt_b);
				setLayoutSelected(R.id.lay_UseBad);
				break;
			case R.id.lay_excellent_Hide:
			case R.id.lay_excellent:
				lay_instructions.setVisibility(View.GONE);
				ImageArr[0].setBackgroundResource(R.drawable.bad);
				ImageArr[1].setBackgroundResource(R.drawable.good);
				ImageArr[2].setBackgroundResource(R.drawable.ecellent_2);
				setTextSelected(R.id.txt_e);
				setLayoutSelected(R.id.lay_UseExcellent);
				break;


		}

	}

	/**
	 * Colours the TextArr entry whose id matches green1 and all others white; an id that matches
	 * none leaves all three white.
	 */
	public void setTextSelected(int id) {
		for (int i = 0; i < TextArr.length; i++) {
			if (TextArr[i].getId() == id) {
				TextArr[i].setTextColor(ContextCompat.getColor( this,R.color.green1));
			} else {
				TextArr[i].setTextColor(ContextCompat.getColor( this,R.color.white));
			}
		}

	}

	/**
	 * Shows only the LayArr entry whose id matches and hides the others with GONE; an unmatched id
	 * hides all three.
	 */
	public void setLayoutSelected(int id) {
		for (int i = 0; i < LayArr.length; i++) {
			if (LayArr[i].getId() == id) {
				LayArr[i].setVisibility(View.VISIBLE);
			} else {
				LayArr[i].setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Builds a mailto uri whose subject and body are each Uri.encode'd, so spaces or ampersands in
	 * the strings cannot break the query; ACTION_SENDTO with mailto limits the targets to mail
	 * apps, and a missing mail app shows email_error.
	 */
	private void sendEmail()
	{

		String uriText =
				"mailto:feedback@mail.example"+
						"?cc=" +
						"&subject=" + Uri.encode(getResources().getString(R.string.app_name)+" V1.5 8") +
						"&body=" + Uri.encode(getResources().getString(R.string.email_msg));

		Uri uri = Uri.parse(uriText);

		Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
		sendIntent.setData(uri);
		try{
			startActivityForResult(sendIntent, OPEN_HELP_ACITIVITY);
		}
		catch(ActivityNotFoundException e)
		{
			Toast.makeText(this,getResources().getString(R.string.email_error),Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Reached after a RESULT_OK purchase while ads are still enabled; it calls
	 * Videheager.show(this) and starts the save at once without waiting on it.
	 */
	public void remove_watermork_dialog() {
		Videheager.show(this);
		saveImageWithProgress();
	}

	/**
	 * Reuses back_dialog as a one-button notice: the yes button is hidden and the no button
	 * becomes an OK that dismisses.
	 */
	private void shownointernetDialog() {
		final Dialog alertdialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
		alertdialog.setContentView(R.layout.back_dialog);
		alertdialog.setCancelable(true);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(alertdialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		TextView txtapp = (TextView) alertdialog.findViewById(R.id.txtapp);
		txtapp.setTypeface(ttf);
		TextView msg_purchage = (TextView) alertdialog.findViewById(R.id.txt2);
		TextView btn_purchage = (TextView) alertdialog.findViewById(R.id.btn_yes);
		TextView btn_watch = (TextView) alertdialog.findViewById(R.id.btn_no);
		Resources res = getResources();
		txtapp.setText(res.getString(R.string.no_internet));
		msg_purchage.setText(getResources().getString(R.string.check_internet));
		btn_watch.setText(res.getString(R.string.ok));
		btn_purchage.setVisibility(View.GONE);
		msg_purchage.setTypeface(ttf);
		btn_purchage.setTypeface(ttf);
		btn_watch.setTypeface(ttf);
		btn_watch.setOnClickListener(new OnClickListener() {

			@RequiresApi(api = Build.VERSION_CODES.M)
			@Override
			public void onClick(View v) {
				alertdialog.dismiss();
			}
		});
		// Width, height and dim amount go in through setAttributes after show.
		lp.dimAmount = 0.7f;
		alertdialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
		alertdialog.show();
		alertdialog.getWindow().setAttributes(lp);
		alertdialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

	}

	/**
	 * True only when an active network exists and reports itself connected; no active network
	 * yields null and so false.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Runs saveWithoutWatermark on a worker thread behind a progress dialog; the dismiss listener
	 * then reports the outcome and reloads the preview.
	 */
	private void saveImageWithProgress() {
		final ProgressDialog ringProgressDialog = ProgressDialog.show(this, "", getString(R.string.save_image_), true);
		ringProgressDialog.setCancelable(false);
		isSaved = false;
		final Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// An exception before this assignment completes leaves isSaved false; the
					// one-second sleep keeps the dialog up at least that long after a save.
					isSaved = saveWithoutWatermark();
					Thread.sleep(1000);
				} catch (Exception e) {
				}
				ringProgressDialog.dismiss();
			}
		});
		t.start();
		ringProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Success shows the saved path in a toast; failure shows error_on_save and leaves
				// the preview unchanged.
				if (isSaved) {
					Toast.makeText(ShareActivity.this.getApplicationContext(), getResources().getString(R.string.saved) + " " + path, Toast.LENGTH_SHORT).show();
					try {
						// Reloads the overwritten file at the current preview width so the preview
						// shows the output without the watermark. With no preview bitmap, the file
						// is shown from its uri below.
						if (imageBit != null)
							imageBit = ImageUtils.getResampleImageBitmap(Uri.parse(path),ShareActivity.this,imageBit.getWidth());
					} catch (IOException e) {
						e.printStackTrace();
					}

					if (imageBit != null) {
						image.setImage(ImageSource.bitmap(imageBit));
					} else {
						try {
							image.setImage(ImageSource.uri(Uri.fromFile(new File(path))));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else
					Toast.makeText(ShareActivity.this.getApplicationContext(), getResources().getString(R.string.error_on_save), Toast.LENGTH_SHORT).show();

			}
		});

	}

	/**
	 * Produces the output bitmap either from AddBackgroundActivity.resultBitmap or by masking the
	 * original image, then overwrites path as PNG and returns false on any failure.
	 */
	private boolean saveWithoutWatermark() {
		Bitmap out = null;
		if (fromAddBackground) {
			// Copied as a mutable bitmap so the recycle after writing does not touch the shared
			// static bitmap.
			out = AddBackgroundActivity.resultBitmap.copy(AddBackgroundActivity.resultBitmap.getConfig(), true);
		} else {
			Bitmap img = FeatherActivity.bitmap.copy(FeatherActivity.bitmap.getConfig(), true);

			try {
				try {


					// Reloads the original picture at FeatherActivity.dimension so the mask can be
					// applied at that size.
					Bitmap original = ImageUtils.getResampleImageBitmap(EraserActivity.selectedImageUri,this,FeatherActivity.dimension);

					// Scales the mask to the original's exact size, for example a 500x500 mask
					// becomes 1000x800 for a 1000x800 original, so their pixels line up.
					Bitmap finalsized = Bitmap.createScaledBitmap(img, original.getWidth(), original.getHeight(), true);
					Bitmap final1 = ImageUtils.bitmapmasking(original, finalsized);
					original.recycle();
					out = Bitmap.createBitmap(final1.getWidth(), final1.getHeight(), final1.getConfig());
					Canvas canvas = new Canvas(out);
					// The white fill means areas the mask leaves transparent come out white, so
					// the written PNG is opaque.
					canvas.drawColor(Color.WHITE);
					canvas.drawBitmap(final1, 0, 0, null);

				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					Log.i("texting", "In OutOfMemoryError " + e.getMessage());
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

		}

		// FileOutputStream truncates an existing file, so the old image is fully replaced; PNG is
		// lossless, so the quality value of 100 has no effect.
		File f = new File(path);
		try {
			if (!f.exists())
				f.createNewFile();
			FileOutputStream fos = new FileOutputStream(f);
			try {
				out.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
			} finally {
				fos.close();
			}
			out.recycle();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// Sent only after a successful write, so the media scanner re-indexes the changed file.
		this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f)));
		return true;
	}

	/**
	 * With ads enabled the rewarded video is resumed; otherwise the banner is hidden again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (!remove_ad_pref.getBoolean("isAdsDisabled", false)) {
			mRewardedVideoAd.resume(this);
		}else{
			mAdView.setVisibility(View.GONE);
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		if (!remove_ad_pref.getBoolean("isAdsDisabled", false)) {
			mRewardedVideoAd.pause(this);
		}
	}
	/**
	 * Recycles the preview bitmap and destroys the rewarded video before asking for a garbage
	 * collection and calling super.
	 */
	@Override
	protected void onDestroy() {
		if (imageBit != null) {
			imageBit.recycle();
			imageBit = null;
		}

		if (!remove_ad_pref.getBoolean("isAdsDisabled", false)) {
			mRewardedVideoAd.destroy(this);
		}
		System.gc();
		Runtime.getRuntime().gc();
		super.onDestroy();
	}


	/**
	 * Returning from the store or email hides the feedback panel with INVISIBLE, which keeps its
	 * space, unlike the GONE used in onCreate.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==OPEN_HELP_ACITIVITY){
			lay_helpFeedback.setVisibility(View.INVISIBLE);
			findViewById(R.id.moreAppAdrel).setVisibility(View.INVISIBLE);
		}
		if(resultCode==RESULT_OK&&requestCode==RECIVE_PURCHASE_CODE){
			// If the purchase has already set "isAdsDisabled", the save runs directly and the
			// watermark row is hidden; otherwise remove_watermork_dialog is used.
			if (remove_ad_pref.getBoolean("isAdsDisabled", false)) {
				saveImageWithProgress();
				findViewById(R.id.rwm_rel).setVisibility(View.INVISIBLE);
			}
			else{
				remove_watermork_dialog();
			}

		}
	}

	/**
	 * Loads the next rewarded video after one closes, so another is ready for the next request.
	 */
	@Override
	public void onRewardedVideoAdClosed() {
		loadRewardedVideoAd();
	}

	/**
	 * A reward starts the same save that a successful purchase does.
	 */
	@Override
	public void onRewarded(RewardItem rewardItem) {
		saveImageWithProgress();
	}

	/**
	 * Load failures are not retried; loadRewardedVideoAd runs only from onCreate and after a video
	 * closes.
	 */
	@Override
	public void onRewardedVideoAdFailedToLoad(int i) {
	}

	@Override
	public void onRewardedVideoAdLeftApplication() {

	}

	private void loadRewardedVideoAd() {
		mRewardedVideoAd.loadAd(getResources().getString(R.string.rewarded_ad_unit_id),
				new AdRequest.Builder()
						.build());
	}

	@Override
	public void onRewardedVideoAdLoaded() {

	}

	@Override
	public void onRewardedVideoAdOpened() {

	}

	@Override
	public void onRewardedVideoStarted() {

	}
	/**
	 * Called only from onCreate, so at most one interstitial is loaded for each instance of this
	 * screen.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		mInterstitialAd.loadAd(adRequest);
	}

	/**
	 * Shows the saved message with the path on its own line; the OK button dismisses it, and
	 * because it is cancelable, back does too.
	 */
	private void showSavedPathDialog(String path) {
		final Dialog alertdialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog);
		alertdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertdialog.setCancelable(true);
		alertdialog.setContentView(R.layout.save_success_dialog);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(alertdialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		TextView txtapp = (TextView) alertdialog.findViewById(R.id.txtapp);
		txtapp.setTypeface(ttf);
		TextView path_msg = (TextView) alertdialog.findViewById(R.id.txt_free);
		path_msg.setTypeface(ttf);
		path_msg.setText(getString(R.string.saved) + "\n" + path);
		Button btn_ok = (Button) alertdialog.findViewById(R.id.btn_ok);
		btn_ok.setTypeface(ttf);
		btn_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertdialog.dismiss();

			}
		});
		lp.dimAmount = 0.7f;
		alertdialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
		alertdialog.show();
		alertdialog.getWindow().setAttributes(lp);
		alertdialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

}
