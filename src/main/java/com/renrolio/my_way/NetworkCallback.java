package com.renrolio.my_way;

import android.content.Context;

/**
 * What a RequestTask reports, on the UI thread, when its request ends.
 */
public interface NetworkCallback {

	void onDataReceived(Context context, String result);

	/** The server answered, but not with HTTP OK. */
	void onResponseError(Context context);

	/** The request could not be made or read. */
	void onRequestError(Context context, Exception e);
}
