package com.sg.norsalor.common.gps;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Relays results to a replaceable listener; results that arrive while no listener is set are
 * dropped.
 */
@SuppressLint("ParcelCreator")
public class LocationResultReceiver extends ResultReceiver {

	private ResultCallback listener;

	public LocationResultReceiver(Handler handler) {
		super(handler);
	}

	public void setListener(ResultCallback listener) {
		this.listener = listener;
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		// Runs on the handler's thread given in the constructor.
		if (listener != null)
			listener.onResult(resultCode, resultData);
	}

	public interface ResultCallback {

		void onResult(int resultCode, Bundle resultData);
	}
}
