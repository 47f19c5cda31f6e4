/*
 * Settings screen that switches between Bluetooth, Wi-Fi and USB connection panels for the
 * printer. onCreate builds all three panel fragments once, gives each the PrinterManager taken
 * from the application object, and shows the Wi-Fi panel first. Tapping a tab's text swaps the
 * content container to that tab's fragment and makes only that tab's top-line image visible, so
 * the marker and the shown panel stay matched. The back image finishes the activity.
 */
package com.dorvinix.example.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvinix.example.MyApplication;
import com.dorvinix.example.R;
import com.dorvinix.example.action.PrinterManager;
import com.dorvinix.example.ui.fragment.BlueToothSettingFragment;
import com.dorvinix.example.ui.fragment.UsbSettingFragment;
import com.dorvinix.example.ui.fragment.WifiSettingFragment;

public class PrintSettingActivity extends Activity implements View.OnClickListener {

	private ImageView iv_printsetting_back;
	private MyApplication myapplication;

	private ImageView iv_setting_bluetooth_topline;
	private ImageView iv_setting_wifi_topline;
	private ImageView iv_setting_usb_topline;

	private TextView tv_setting_bluetooth_text;
	private TextView tv_setting_wifi_text;
	private TextView tv_setting_usb_text;

	private FragmentManager fragmentManager = null;
	/**
	 * These fragments are created once in onCreate and reused on every tab switch, so the same
	 * instance is shown each time its tab is picked.
	 */
	private BlueToothSettingFragment btFragment = null;
	private WifiSettingFragment wifiFragment = null;
	private UsbSettingFragment usbFragment = null;

	/**
	 * This is the manager instance passed to all three fragments and returned by
	 * getPrinterManager.
	 */
	private PrinterManager printerManager = null;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// Each tab case makes exactly one top-line image visible, sets the other two to GONE, and
		// then replaces the container's fragment. Using replace keeps a single panel in the
		// container at a time.
		switch (v.getId()) {
		case R.id.tv_setting_usb_text:
			iv_setting_bluetooth_topline.setVisibility(View.GONE);
			iv_setting_wifi_topline.setVisibility(View.GONE);
			iv_setting_usb_topline.setVisibility(View.VISIBLE);
			fragmentManager
					.beginTransaction()
					.replace(R.id.page_setting_content_lyaout, usbFragment)
					.commit();
			break;
		case R.id.tv_setting_bluetooth_text:
			iv_setting_bluetooth_topline.setVisibility(View.VISIBLE);
			iv_setting_wifi_topline.setVisibility(View.GONE);
			iv_setting_usb_topline.setVisibility(View.GONE);

			fragmentManager
					.beginTransaction()
					.replace(R.id.page_setting_content_lyaout, btFragment)
					.commit();
			break;
		case R.id.tv_setting_wifi_text:
			iv_setting_bluetooth_topline.setVisibility(View.GONE);
			iv_setting_wifi_topline.setVisibility(View.VISIBLE);
			iv_setting_usb_topline.setVisibility(View.GONE);
			fragmentManager
					.beginTransaction()
					.replace(R.id.page_setting_content_lyaout, wifiFragment)
					.commit();
			break;
		case R.id.iv_printsetting_back:
			this.finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, or the framework throws; here it
		// runs even before super.onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_main_setting);
		myapplication = (MyApplication) this.getApplication();
		// The activity is registered with the application object, which the main screen's
		// double-back exit later asks to finishAllActivity.
		myapplication.addActivity(this);
		printerManager = myapplication.getPrinterManager();
		iv_printsetting_back = (ImageView) this
				.findViewById(R.id.iv_printsetting_back);
		iv_setting_bluetooth_topline = (ImageView) this
				.findViewById(R.id.iv_setting_bluetooth_topline);
		iv_setting_wifi_topline = (ImageView) this
				.findViewById(R.id.iv_setting_wifi_topline);
		iv_setting_usb_topline = (ImageView) this
				.findViewById(R.id.iv_setting_usb_topline);
		tv_setting_bluetooth_text = (TextView) this
				.findViewById(R.id.tv_setting_bluetooth_text);
		tv_setting_wifi_text = (TextView) this
				.findViewById(R.id.tv_setting_wifi_text);
		tv_setting_usb_text = (TextView) this
				.findViewById(R.id.tv_setting_usb_text);

		iv_printsetting_back.setOnClickListener(this);
		tv_setting_bluetooth_text.setOnClickListener(this);
		tv_setting_wifi_text.setOnClickListener(this);
		tv_setting_usb_text.setOnClickListener(this);

		fragmentManager = this.getFragmentManager();
		btFragment = new BlueToothSettingFragment(printerManager);
		wifiFragment = new WifiSettingFragment(printerManager);
		usbFragment = new UsbSettingFragment(printerManager);
		// The starting state matches the Wi-Fi tab: its top line is visible, and wifiFragment is
		// the panel added below.
		iv_setting_bluetooth_topline.setVisibility(View.GONE);
		iv_setting_wifi_topline.setVisibility(View.VISIBLE);
		iv_setting_usb_topline.setVisibility(View.GONE);

		// The first panel is put in with add; tab clicks later swap it out with replace.
		fragmentManager
				.beginTransaction()
				.add(R.id.page_setting_content_lyaout, wifiFragment).commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public PrinterManager getPrinterManager() {
		return printerManager;
	}

}
