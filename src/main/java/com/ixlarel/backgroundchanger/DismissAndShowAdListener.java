/*
 * Click handler for a dialog button: it dismisses the dialog passed to its constructor, then calls
 * the no-argument Videheager.show().
 */
package com.ixlarel.backgroundchanger;

import android.app.Dialog;
import android.view.View;

import com.zalritix.aqpmgnlsnfg.Videheager;

class DismissAndShowAdListener implements View.OnClickListener {
	final ShareActivity activity;
	final Dialog dialog;

	DismissAndShowAdListener(ShareActivity shareActivity, Dialog alertdialog) {
		activity = shareActivity;
		dialog = alertdialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		Videheager.show();
	}
}
