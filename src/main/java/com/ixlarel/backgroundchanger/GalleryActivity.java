/*
 * Lists the JPEG images and PNG cutouts found in a Switch Background folder under the public DCIM
 * directory, newest first, in two grids switched by tabs. Tapping an item, or choosing open from
 * its long-press dialog, starts ShareActivity with the file path and a shareOnly flag, then may
 * show an interstitial ad. The delete choice asks for confirmation, then removes the file and
 * updates the matching adapter and its empty-list label. Ads load only while the isAdsDisabled
 * preference is false, and each interstitial attempt checks that preference again.
 */
package com.ixlarel.backgroundchanger;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.inhouse.adslibrary.Ads_init;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class GalleryActivity extends Activity {
	/**
	 * Filled once in onCreate, newest first, and passed to the two adapters; after a delete, the
	 * empty-label checks read these lists' sizes.
	 */
	List<Uri> images,cutouts;
	ImageGalleryAdapter adapter,mCutoutAdapter;
	Typeface ttf;
	RelativeLayout tab_myImage,tab_myCutouts,myImageGrid,myCutoutGrid;
	AdView mAdView;
	/**
	 * Default shared preferences; the isAdsDisabled flag, false when absent, gates the banner, the
	 * interstitial's creation and every ad attempt when an item opens.
	 */
	SharedPreferences remove_ad_pref;
	/**
	 * Created only when ads are enabled at onCreate; the show paths use it only after checking the
	 * same preference.
	 */
	InterstitialAd mInterstitialAd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		remove_ad_pref= PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        mAdView=(AdView)findViewById(R.id.adView);
        // With ads enabled the banner still loads but is hidden when no network is connected at
        // start; the interstitial is created and its first load is requested here.
        if (!remove_ad_pref.getBoolean("isAdsDisabled", false)){
		       AdRequest adRequest = new AdRequest.Builder()
		        .build();
		        mAdView.loadAd(adRequest);
		        if (!isNetworkAvailable())
		        mAdView.setVisibility(View.GONE);
		        mInterstitialAd = new InterstitialAd(this);
				mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
				requestNewInterstitial();	 
        }else{
            mAdView.setVisibility(View.GONE);
        }
		// Loads the font asset once; it is reused for the headers, the tab labels and the delete
		// dialog.
		ttf = Typeface.createFromAsset(this.getAssets(), "Eras_Demi_ITC.ttf");
		((TextView)findViewById(R.id.headertext)).setTypeface(ttf, Typeface.BOLD);
		((TextView)findViewById(R.id.txt_no_image)).setTypeface(ttf, Typeface.BOLD);
		((TextView)findViewById(R.id.txt_no_cutout)).setTypeface(ttf, Typeface.BOLD);
		((TextView)findViewById(R.id.my_image)).setTypeface(ttf, Typeface.BOLD);
		((TextView)findViewById(R.id.my_cutout)).setTypeface(ttf, Typeface.BOLD);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });			
		tab_myImage=(RelativeLayout)findViewById(R.id.tab_myImage);
		tab_myCutouts=(RelativeLayout)findViewById(R.id.tab_myCutouts);
		myImageGrid=(RelativeLayout)findViewById(R.id.myImageGrid);
		myCutoutGrid=(RelativeLayout)findViewById(R.id.myCutoutGrid);
		// Tab clicks swap which grid container is visible and which tab gets the selected
		// background, with crop_buttons1 marking the active tab.
		tab_myImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				myImageGrid.setVisibility(View.VISIBLE);
				myCutoutGrid.setVisibility(View.GONE);
				tab_myImage.setBackgroundResource(R.drawable.crop_buttons1);
				tab_myCutouts.setBackgroundResource(R.drawable.crop_buttons);
			}
		});		
		tab_myCutouts.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				myImageGrid.setVisibility(View.GONE);
				myCutoutGrid.setVisibility(View.VISIBLE);
				tab_myCutouts.setBackgroundResource(R.drawable.crop_buttons1);
				tab_myImage.setBackgroundResource(R.drawable.crop_buttons);
			}
		});	
		// Both loaders scan this same folder and differ only in the file extensions they accept.
		String image_save_path_string=Environment.getExternalStoragePublicDirectory(  Environment.DIRECTORY_DCIM).toString();
		images=loadAllImages(image_save_path_string);
		cutouts=loadAllCutouts(image_save_path_string);
		// Each label is hidden here when its list has entries; the delete handler shows it again
		// once that list empties.
		if(images.size()>0) findViewById(R.id.txt_no_image).setVisibility(View.GONE);
		if(cutouts.size()>0) findViewById(R.id.txt_no_cutout).setVisibility(View.GONE);		
		final GridView gridView = (GridView)findViewById(R.id.gallery_grid);
		final GridView cutoutGridView = (GridView)findViewById(R.id.cutout_grid);
		adapter = new ImageGalleryAdapter(GalleryActivity.this, images);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	        	Uri imageUri=adapter.getItem(position);
				Intent intent = new Intent(GalleryActivity.this,ShareActivity.class);
				// Only the file path string is passed, with shareOnly true, and the activity is
				// started before the ad attempt below.
				intent.putExtra("path", imageUri.getPath());
				intent.putExtra("shareOnly", true);
				startActivity(intent);
				   // The ad fallback chain: the interstitial if it is loaded, else the Ads_init
				   // interstitial if that is loaded, else a new Ads_init load so that a later open
				   // can show one; the same chain appears in the cutout grid and the options
				   // dialog.
				   if (!remove_ad_pref.getBoolean("isAdsDisabled", false)) {				
					if (mInterstitialAd.isLoaded()) {
				        mInterstitialAd.show();
				    }else if(Ads_init.isLoaded()) Ads_init.showInterstitialAd(getApplicationContext(),getPackageName(),getResources().getString(R.string.dev_name));
	                else new Ads_init(getApplicationContext(),getPackageName(),getResources().getString(R.string.dev_name)).loadInterstitialAds();
				    }		
	        }
	    });
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
	        public boolean onItemLongClick(AdapterView<?> parent, View v,
	                int position, long id) {
	        	Uri imageUri=adapter.getItem(position);
	        	// The type string selects which list the delete confirmation updates: exactly
	        	// "Image" means images, and anything else, such as "cutout" below, means cutouts.
	        	showOptionsDialog(imageUri,"Image");
	            return true;
	        }
	    });	
		
		mCutoutAdapter = new ImageGalleryAdapter(GalleryActivity.this, cutouts);
		cutoutGridView.setAdapter(mCutoutAdapter);
		cutoutGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	        	Uri cutoutUri=mCutoutAdapter.getItem(position);
				Intent intent = new Intent(GalleryActivity.this,ShareActivity.class);
				intent.putExtra("path", cutoutUri.getPath());
				intent.putExtra("shareOnly", true);
				startActivity(intent);
				   if (!remove_ad_pref.getBoolean("isAdsDisabled", false)) {				
					if (mInterstitialAd.isLoaded()) {
				        mInterstitialAd.show();
				    }else if(Ads_init.isLoaded()) Ads_init.showInterstitialAd(getApplicationContext(),getPackageName(),getResources().getString(R.string.dev_name));
	                else new Ads_init(getApplicationContext(),getPackageName(),getResources().getString(R.string.dev_name)).loadInterstitialAds();
				    }		
	        }
	    });	
		cutoutGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
	        public boolean onItemLongClick(AdapterView<?> parent, View v,
	                int position, long id) {
	        	Uri imageUri=cutouts.get(position);
	        	showOptionsDialog(imageUri,"cutout");
	            return true;
	        }
	    });					
	}
	/**
	 * To load available images from Switch background folder
	 */	
	private List<Uri> loadAllImages(String image_save_path_string) {
		// Keyed by last-modified time; files sharing a timestamp are kept together under it.
		HashMap<Long, List<Uri>>list_of_Uri=new HashMap<Long, List<Uri>>();
		// The leading slash is joined as a child name, giving <DCIM>/Switch Background; if that is
		// not a directory, or listFiles returns null, the map stays empty and an empty list is
		// returned.
		File folder = new File(image_save_path_string, "/Switch Background");
		if (folder.isDirectory()) {
		File[] files = folder.listFiles();
	  	if(files!=null){
	  	 if(files.length>0){
		  	for (File file_name: files) {
			  	// The suffix test covers only the all-lowercase and all-uppercase spellings, e.g.
			  	// a.jpg and a.JPEG match but a.Jpg does not.
			  	if (!file_name.isDirectory() && (file_name.getAbsolutePath().endsWith("jpeg")|| file_name.getAbsolutePath().endsWith("JPEG")||file_name.getAbsolutePath().endsWith("jpg") ||file_name.getAbsolutePath().endsWith("JPG"))) {
			  		long time = file_name.lastModified();
			  		if (!list_of_Uri.containsKey(time))
			  			list_of_Uri.put(time, new ArrayList<Uri>());
			  		list_of_Uri.get(time).add(Uri.fromFile(file_name));
			  	}
		    	}
	  	      }
	  	    } 
		}
	  	if(list_of_Uri.size()==0){
	  		return new ArrayList<Uri>();
	  	}
	  	// Sorting the keys ascending and walking them from the end gives newest first, e.g. times
	  	// 100, 300, 200 yield the files from 300, then 200, then 100; files that share a time keep
	  	// their listFiles order.
	  	List<Long> time_stamps = new ArrayList<Long>(list_of_Uri.keySet());
	  	Collections.sort(time_stamps);
	    int totalVal=time_stamps.size();
	    List<Uri> sorted_uri = new ArrayList<Uri>();
	    for(int i=totalVal-1;i>=0;i--){
	    	sorted_uri.addAll(list_of_Uri.get(time_stamps.get(i)));// to get recent first
	    }	    
	    return sorted_uri;
	}
	/**
	 * To load available cutouts from Switch background folder
	 */	
	private List<Uri> loadAllCutouts(String image_save_path_string) {
		// Same timestamp keying as loadAllImages, so cutouts with equal modification times
		// share one entry.
		HashMap<Long, List<Uri>>list_of_Uri=new HashMap<Long, List<Uri>>();
		// Same folder and ordering as loadAllImages; only the extension test differs, matching png
		// or PNG.
		File folder = new File(image_save_path_string, "/Switch Background");
		if (folder.isDirectory()) {
		File[] files = folder.listFiles();
	  	if(files!=null){
	  	 if(files.length>0){
		  	for (File file_name: files) {
			  	if (!file_name.isDirectory() && (file_name.getAbsolutePath().endsWith("png")|| file_name.getAbsolutePath().endsWith("PNG"))) {
			  		long time = file_name.lastModified();
			  		if (!list_of_Uri.containsKey(time))
			  			list_of_Uri.put(time, new ArrayList<Uri>());
			  		list_of_Uri.get(time).add(Uri.fromFile(file_name));
			  	}
		    	}
	  	      }
	  	    } 
		}
	  	if(list_of_Uri.size()==0){
	  		return new ArrayList<Uri>();
	  	}
	  	List<Long> time_stamps = new ArrayList<Long>(list_of_Uri.keySet());
	  	Collections.sort(time_stamps);
	    int totalVal=time_stamps.size();
	    List<Uri> sorted_uri = new ArrayList<Uri>();
	    for(int i=totalVal-1;i>=0;i--){
	    	sorted_uri.addAll(list_of_Uri.get(time_stamps.get(i)));// to get recent first
	    }	    
	    return sorted_uri;
	}
	/**
	 * Called only from onCreate, right after the ad unit id is set, which loadAd needs first.
	 */
	private void requestNewInterstitial() {
	    AdRequest adRequest = new AdRequest.Builder()
	        .build();
		mInterstitialAd.loadAd(adRequest);		
	}
	/**
	 * Checks only that an active network reports connected at the moment of the call; used once in
	 * onCreate to hide the banner.
	 */
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}	
	/**
	 * Builds the long-press menu: open starts ShareActivity and closes the menu before the same ad
	 * chain as a grid tap, delete hands off to the confirmation dialog, and cancel just closes.
	 */
	private void showOptionsDialog(final Uri imageUri,final String imgType) {
	 	 final Dialog dialog = new Dialog(GalleryActivity.this);
		  dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		  dialog.setContentView(R.layout.options_dialog_gallery);
		  TextView save=(TextView)dialog.findViewById(R.id.open);
		  save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GalleryActivity.this,ShareActivity.class);
				intent.putExtra("path", imageUri.getPath());
				intent.putExtra("shareOnly", true);
				startActivity(intent);
				dialog.dismiss();
				   if (!remove_ad_pref.getBoolean("isAdsDisabled", false)) {				
					if (mInterstitialAd.isLoaded()) {
				        mInterstitialAd.show();
				    }else if(Ads_init.isLoaded()) Ads_init.showInterstitialAd(getApplicationContext(),getPackageName(),getResources().getString(R.string.dev_name));
	                else new Ads_init(getApplicationContext(),getPackageName(),getResources().getString(R.string.dev_name)).loadInterstitialAds();
				    }
			}
		});
		  TextView discard=(TextView)dialog.findViewById(R.id.delete);
		  discard.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				showDeleteConfirmDialog(imageUri,imgType);
				dialog.dismiss();
			}
		});
		  TextView cancel=(TextView)dialog.findViewById(R.id.cancel);
		  cancel.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		  dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
		  dialog.show();		
	 }	
	private void showDeleteConfirmDialog(final Uri uri,final String imageType){
		int style;
	    // Uses the device-default dialog theme from API 14 on; older devices get the plain dialog
	    // theme.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	        style = android.R.style.Theme_DeviceDefault_Dialog;
	    } else {
	        style = android.R.style.Theme_Dialog;
	    }
	    final Dialog dialog = new Dialog(this, style);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.unsaved_work);
		// Edited copy of the window attributes with full width, content height and a 0.7 dim; it
		// is written back with setAttributes only after show, and FLAG_DIM_BEHIND is added last.
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.copyFrom(dialog.getWindow().getAttributes());
		layoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		TextView header = (TextView) dialog.findViewById(R.id.alertTitle);
		TextView text2 = (TextView) dialog.findViewById(R.id.txt2);
		header.setText(getResources().getString(R.string.delete));
		text2.setText(getResources().getString(R.string.delete_confirm));
		header.setTypeface(ttf);
		text2.setTypeface(ttf);
		Button no = (Button) dialog.findViewById(R.id.btn_no);
		no.setTypeface(ttf);
		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		Button yes = (Button) dialog.findViewById(R.id.btn_yes);
		yes.setTypeface(ttf);
		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list is chosen by an exact, case-sensitive match on "Image"; on a successful
				// delete the adapter drops the Uri and the empty label is toggled from the backing
				// list's size, otherwise a delete-error toast appears.
				if(imageType.equals("Image")){
				if(deleteFile(uri)){
					adapter.remove(uri);
					adapter.notifyDataSetChanged();
					if(images.size()==0) findViewById(R.id.txt_no_image).setVisibility(View.VISIBLE);
					    else  findViewById(R.id.txt_no_image).setVisibility(View.GONE);
				}else
					Toast.makeText(GalleryActivity.this, getResources().getString(R.string.del_error_toast), Toast.LENGTH_SHORT).show();
				}else{
					if(deleteFile(uri)){
						mCutoutAdapter.remove(uri);
						mCutoutAdapter.notifyDataSetChanged();
						if(cutouts.size()==0) findViewById(R.id.txt_no_cutout).setVisibility(View.VISIBLE);
						    else  findViewById(R.id.txt_no_cutout).setVisibility(View.GONE);
					}else
						Toast.makeText(GalleryActivity.this, getResources().getString(R.string.del_error_toast), Toast.LENGTH_SHORT).show();					
				}			
				// Dismissed whether or not the delete succeeded.
				dialog.dismiss();
			}
		});
		layoutParams.dimAmount = 0.7f;
		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
		dialog.show();
		dialog.getWindow().setAttributes(layoutParams);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
 }	
	/**
	 * Resolves the Uri's path to a file; a missing file returns false with no broadcast, so the
	 * caller shows the error toast.
	 */
	private boolean deleteFile(Uri uri){
		File file=new File(uri.getPath());
  		boolean deleted =false;
  		if(file.exists()){
  			deleted =file.delete();	
  			// A media scan request for the path is broadcast whether or not the delete succeeded,
  			// so the media index rechecks that entry.
  			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
  			// Shown only when the delete itself worked; the caller shows the error otherwise.
  			if (deleted)
  				Toast.makeText(this, getResources().getString(R.string.deleted), Toast.LENGTH_SHORT).show();
  		}
  		return deleted;	
	}	
}
