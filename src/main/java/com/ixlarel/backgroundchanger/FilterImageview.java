/*
 * Shows a source bitmap through a GPUImage group of contrast, brightness and saturation filters.
 * setOrgBit stores and shows a copy of the source, while the seek setters only record values, so
 * applyFilters must follow before any change appears. applyFilters renders on a worker thread
 * behind a modal progress dialog and shows the result from the dialog's dismiss callback. Opacity
 * bypasses filtering and maps straight onto the view alpha.
 */
package com.ixlarel.backgroundchanger;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.ixlarel.cyberagent.android.gpuimage.GPUImage;
import com.ixlarel.cyberagent.android.gpuimage.GPUImageFilter;
import com.ixlarel.cyberagent.android.gpuimage.GPUImageFilterGroup;

public class FilterImageview extends AppCompatImageView {
	private GPUImage gpuImage;
	/**
	 * Brightness is stored 25 below what reaches its adjuster, so the default 25 is applied as 50,
	 * matching the other two defaults.
	 */
	private int coSeekVal =50,brSeekVal=25,saSeekVal=50,opacityVal=255;//opacityVal min-0 max-255
	/**
	 * Each pass filters orgBit, never tempBit, so repeated passes do not stack on each other;
	 * tempBit is written on the worker thread and read in the dismiss callback.
	 */
	private Bitmap orgBit,tempBit;
	private Context ctx;
	private int width,height;
	public FilterImageview(final Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ctx =context;
		gpuImage = new GPUImage(ctx);

	}
	public FilterImageview(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx =context;
		gpuImage = new GPUImage(ctx);

	}
	public FilterImageview(Context context) {
		super(context);
		ctx =context;
		gpuImage = new GPUImage(ctx);
	}
	 public  void applyFilters(){
		final ProgressDialog ringProgressDialog = ProgressDialog.show(ctx,"",
				getResources().getString(R.string.processing_image), true);
		ringProgressDialog.setCancelable(false);
		// Start lengthy operation in a background thread
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					    final GPUImageFilter filter1 = GPUImageFilterTools.createFilterForType(ctx, GPUImageFilterTools.FilterType.CONTRAST);
					    final GPUImageFilter filter2 = GPUImageFilterTools.createFilterForType(ctx, GPUImageFilterTools.FilterType.BRIGHTNESS);
					    final GPUImageFilter filter3 = GPUImageFilterTools.createFilterForType(ctx, GPUImageFilterTools.FilterType.SATURATION);
					    new GPUImageFilterTools.FilterAdjuster(filter1).adjust(coSeekVal);
					    new GPUImageFilterTools.FilterAdjuster(filter2).adjust(brSeekVal+25);
					    new GPUImageFilterTools.FilterAdjuster(filter3).adjust(saSeekVal);
					    // Filters run in the order they are added: contrast, then brightness, then
					    // saturation.
					    GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
					    filterGroup.addFilter(filter1);
					    filterGroup.addFilter(filter2);
					    filterGroup.addFilter(filter3);
					    gpuImage.setFilter(filterGroup);
					    gpuImage.requestRender() ;
					    // retry with a smaller image until the filtered bitmap fits in memory
					    while (true) {
					    try{
					    	tempBit=gpuImage.getBitmapWithFilterApplied(orgBit);
					    	break;
					    }catch (OutOfMemoryError ex){
					    	ex.printStackTrace();
							// Each failure replaces orgBit itself with a 90% copy, e.g. 1000x800
							// becomes 900x720, so later passes and flips also start from the
							// smaller source.
							orgBit=Bitmap.createScaledBitmap(orgBit,(int)(orgBit.getWidth() * 0.9), (int)( orgBit.getHeight() *0.9), true);
					    }
					    }

						
				} catch (Exception e) {
					e.printStackTrace();
					// the last run's result is not shown for this one
					tempBit = null;
				}
				// Dismiss the progress dialog when done
				ringProgressDialog.dismiss();
			}
		}).start();
		// The listener is set after the thread starts; tempBit is only shown here, from the
		// dismiss callback, and is null if filtering threw.
		ringProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				if(tempBit !=null)
				setImageBitmap(tempBit);			
			}
		});
	 }

	public Bitmap getOrgBit() {
		return orgBit;
	}

	public void setOrgBit(Bitmap orgBit) {
		// Keeps its own mutable copy and shows it unfiltered until applyFilters runs.
		this.orgBit = orgBit.copy(orgBit.getConfig(), true);
		setImageBitmap(this.orgBit);		
		}
	 /**
	    * To flip horizontally
	    */
		public void setFlip() {
			Matrix m = new Matrix();
			m.postScale(-1,1);
			orgBit = Bitmap.createBitmap(orgBit, 0, 0, orgBit.getWidth(), orgBit.getHeight(), m, true);
			setImageBitmap(orgBit);
			// The unfiltered mirror is shown at once, and applyFilters then replaces it with the
			// mirror filtered at the current settings.
			applyFilters();
		}
	public int getCoSeekVal() {
		return coSeekVal;
	}

	public void setCoSeekVal(int coSeekVal) {
		this.coSeekVal = coSeekVal;
	}

	public int getOpacityVal() {
		return opacityVal;
	}

	public void setOpacityVal(int opacityVal) {
		this.opacityVal = opacityVal;
		// Maps 0-255 onto alpha 0-1, e.g. 128 gives about 0.5; the bitmap is untouched and no
		// filter pass is needed.
		setAlpha((float)opacityVal/255);
	}

	public int getBrSeekVal() {
		return brSeekVal;
	}

	public void setBrSeekVal(int brSeekVal) {
		this.brSeekVal = brSeekVal;
	}

	public int getSaSeekVal() {
		return saSeekVal;
	}

	public void setSaSeekVal(int saSeekVal) {
		this.saSeekVal = saSeekVal;
	}

}
