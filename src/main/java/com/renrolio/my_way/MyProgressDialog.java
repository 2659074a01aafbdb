package com.renrolio.my_way;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * The wait dialog shown while the web service answers: a spinning progress bar.
 */
public class MyProgressDialog extends Dialog {

	public MyProgressDialog(Context context) {
		super(context);
		setCancelable(false);
		setContentView(new ProgressBar(context));
	}

	/**
	 * Creates the dialog and shows it at once.
	 */
	public static MyProgressDialog show(Context context, CharSequence title, CharSequence message) {
		MyProgressDialog dialog = new MyProgressDialog(context);
		dialog.setTitle(title);
		dialog.show();
		return dialog;
	}
}
