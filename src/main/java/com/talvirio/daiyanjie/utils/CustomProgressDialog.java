/*
 * Keeps at most one loading dialog, in a static field. createDialog closes any open dialog before
 * it shows a new one. stopProgressDialog clears the field first and then dismisses the dialog on
 * the main thread.
 */
package com.talvirio.daiyanjie.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

/**
 * The one shared loading dialog. stopProgressDialog may be called from any thread and when no
 * dialog is open.
 */
public class CustomProgressDialog {

	private static ProgressDialog customProgressDialog = null;

	public static void createDialog(Activity activity, String msg) {
		stopProgressDialog();
		customProgressDialog = new ProgressDialog(activity);
		customProgressDialog.setMessage(msg);
		customProgressDialog.setCanceledOnTouchOutside(false);
		customProgressDialog.show();
	}

	public static void stopProgressDialog() {
		final ProgressDialog dialog = customProgressDialog;
		if (dialog == null) {
			return;
		}
		// The field is cleared before the dismiss runs. A second stop call therefore returns at
		// once, and a dialog from a later createDialog is not the one a pending post dismisses.
		customProgressDialog = null;
		if (Looper.myLooper() == Looper.getMainLooper()) {
			dialog.dismiss();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					dialog.dismiss();
				}
			});
		}
	}
}
