/*
 * Click handler that only closes the dialog passed to its constructor; the ShareActivity given
 * alongside it is kept in a final field.
 */
package com.ixlarel.backgroundchanger;

import android.app.Dialog;
import android.view.View;

class DismissDialogListener implements View.OnClickListener {
	final ShareActivity activity;
	final Dialog dialog;

	DismissDialogListener(ShareActivity shareActivity, Dialog alertdialog) {
		activity = shareActivity;
		dialog = alertdialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
