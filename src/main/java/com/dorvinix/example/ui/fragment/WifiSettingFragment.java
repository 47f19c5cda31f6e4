/*
 * Lets the user enter or pick a printer's IP address and port, connect to it over Wi-Fi through a
 * shared PrinterManager, and close the connection again. onCreateView finds the views, reflects a
 * Wi-Fi printer the manager already holds, builds the progress dialog and device list, and finally
 * loads the saved address. The button clicks and the library's connect and search callbacks post
 * integer codes to mHandler, which dismisses the dialog and then updates the buttons, the device
 * list or a toast. onAttach must run before onCreateView, because the dialog, adapter and
 * preferences all use the stored activity.
 */
package com.dorvinix.example.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.dorvinix.example.R;
import com.dorvinix.example.action.ConnectCallBackHandler;
import com.dorvinix.example.action.PrinterManager;
import com.dorvinix.example.adapter.WifiListAdapter;
import com.dorvinix.example.util.ToastUtil;
import com.dorvinix.example.util.WifiSharePreference;
import com.dorvinix.printerlib.DeviceInfo;
import com.dorvinix.printerlib.RemotePrinter;
import com.dorvinix.printerlib.VAR;
import com.dorvinix.printerlib.util.WifiPrinterIPUtil;

import java.util.ArrayList;
import java.util.List;

public class WifiSettingFragment extends Fragment implements View.OnClickListener {

	private Activity activity = null;
	private EditText et_ip=null;
	private EditText et_port=null;
	private Button btn_wifi_search=null;
	private Button btn_wifisetting=null;
	private Button btn_save=null;
	private Button btn_close_connect=null;
	private ListView lv_wifilist=null;

	private PrinterManager printerManager=null;
	private WifiListAdapter wifiListAdapter = null;
	/**
	 * Devices found by the search. It is recreated empty in each onCreateView and shared with the
	 * adapter and the item click handler, which reads the IP at the clicked position.
	 */
	private static List<DeviceInfo> wifiList;
	private WifiSharePreference wifiSharePreference = null;
	
	/**
	 * Default address and port, shown when nothing is saved; both are overwritten with the trimmed
	 * field text before each connect.
	 */
	private String eIP = "10.10.10.1";
	private String ePort = "9100";
	private ProgressDialog m_pDialog = null;
	
	/**
	 * Runs on the looper of the thread that constructed the fragment, so the UI is only touched
	 * there. Every message, handled or not, first dismisses the progress dialog.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			m_pDialog.dismiss();
			switch (msg.what) {
			
			// After a connection the connect and search buttons are greyed and disabled, so a
			// second connection cannot be started; case 313 restores them.
			case 291:
				
				btn_save.setText("已连接");
				btn_save.setTextColor(Color.GRAY);
				btn_save.setEnabled(false);
				btn_wifi_search.setTextColor(Color.GRAY);
				btn_wifi_search.setEnabled(false);
				ToastUtil.show(activity,2131099660);
				break;
			case 312:
				// A device already in the list, by DeviceInfo equality, is skipped; otherwise it
				// is added and a new adapter over the same list is attached.
				if(wifiList.contains(msg.obj)){
					break;
				}
				wifiList.add((DeviceInfo) msg.obj);
				wifiListAdapter = new WifiListAdapter(activity, wifiList);
				lv_wifilist.setAdapter(wifiListAdapter);
				wifiListAdapter.notifyDataSetChanged();
				
				break;
			case 292:
				
				ToastUtil.show(activity,2131099659);
				break;
			case 293:
				
				ToastUtil.show(activity,2131099666);
				break;
			case 294:
				ToastUtil.show(activity, 2131099664);
				break;
			case 320:
				ToastUtil.show(activity, 2131099693);
				break;
			case 313:
				btn_save.setText("连接");
				btn_save.setTextColor(getResources().getColor(2130968579));
				btn_save.setEnabled(true);
				btn_wifi_search.setTextColor(getResources().getColor(2130968579));
				btn_wifi_search.setEnabled(true);
				ToastUtil.show(activity,2131099692);
				break;	
			default:
				break;
			}
		}
	};
	
	
	/**
	 * The manager comes from the caller and is shared; this fragment only initialises, connects,
	 * queries and closes it.
	 */
	public WifiSettingFragment(PrinterManager pm){
		printerManager=pm;
	}



	/**
	 * An empty stored string means nothing was saved, so the default is shown instead; for
	 * example, no saved port gives "9100".
	 */
	private void initWIFI(){
		wifiSharePreference = new WifiSharePreference(activity);
		String ip = wifiSharePreference.getIP();
		if(!"".equals(ip)){
			et_ip.setText(ip);	
		} else {
			et_ip.setText(eIP);												
		}
		String port = wifiSharePreference.getPort();
		if(!"".equals(port)){
			et_port.setText(port);	
		} else {
			et_port.setText(ePort);												
		}
		wifiSharePreference = null;
	}
	
	/**
	 * Stores the address before the connect attempt, so it is kept even if connecting fails.
	 */
	private void saveWIFI(String ip, String port){
		wifiSharePreference = new WifiSharePreference(activity);
		wifiSharePreference.setIP(ip);
		wifiSharePreference.setPort(port);
		wifiSharePreference = null;
	}
	
	private void wifiConnect(String ip, String port){
		m_pDialog.show();
		printerManager.initRemotePrinter(VAR.TransType.TRANS_WIFI,ip + ":" + port);		
		printerManager.connect(new ConnectCallBackHandler() {
			@Override
			public void connectMsg(int connectState) {
				switch (connectState) {
				case 291:
					
					mHandler.sendEmptyMessage(291);
					break;
				case 292:
					
					mHandler.sendEmptyMessage(292);
					break;
				case 293:
					
					mHandler.sendEmptyMessage(293);
					break;					
				case 294:
					
					mHandler.sendEmptyMessage(294);
					break;	
				default:
					break;
				}
			}
		});
	}
	
	
	
	
	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public void onClick(View v) {
		int ret = 0;
		switch (v.getId()) {
		case R.id.btn_wifi_search:
			// Each found device is posted as code 312 with the device as msg.obj, so the list is
			// only changed inside mHandler.
			RemotePrinter.getWifiPrinterIP(24, new WifiPrinterIPUtil.RefleshHandler(){
				@Override
				public void deviceFound(DeviceInfo device) {
					mHandler.obtainMessage(312, device).sendToTarget();
				}
			});
			// The listener is installed on every search click. Picking a device copies its IP into
			// the field and connects with the port currently typed.
			lv_wifilist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						int position, long id) {
					et_ip.setText(wifiList.get(position).ip);								
					eIP = et_ip.getText().toString().trim();
					ePort = et_port.getText().toString().trim();
					wifiConnect(eIP,ePort);
				}
			});
			break;
		case R.id.btn_save_wifi:
			eIP = et_ip.getText().toString().trim();
			ePort = et_port.getText().toString().trim();
			saveWIFI(eIP,ePort);
			wifiConnect(eIP,ePort);
			break;
		case R.id.btn_wifi_open_setting:
			startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 291);
			break;
		case R.id.btn_wifi_close_connect:
			// close() returns a code; 304, 313 and 320 are passed on to mHandler and any other
			// value is ignored.
			ret = printerManager.close();
			switch (ret) {
				case 304:
					mHandler.sendEmptyMessage(304);
					break;
				case 313:
					mHandler.sendEmptyMessage(313);
					break;
				case 320:
					mHandler.sendEmptyMessage(320);
					break;
				default:
					break;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(2130903044, null);
		
		et_ip=(EditText) view.findViewById(R.id.et_ip);
		et_port=(EditText) view.findViewById(R.id.et_port);
		btn_wifi_search=(Button) view.findViewById(R.id.btn_wifi_search);
		btn_save=(Button)view.findViewById(R.id.btn_save_wifi);
		btn_wifisetting=(Button)view.findViewById(R.id.btn_wifi_open_setting);
		btn_close_connect=(Button)view.findViewById(R.id.btn_wifi_close_connect);
		lv_wifilist=(ListView)view.findViewById(R.id.wifi_ip_lv);
		
		btn_wifi_search.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		btn_wifisetting.setOnClickListener(this);
		btn_close_connect.setOnClickListener(this);
		
		//判断连接状态，刷新UI
		if (printerManager.isPrinterReady() && printerManager.getTransType()==VAR.TransType.TRANS_WIFI) 
		{
			// When the state is 293 the buttons get the same locked look as after message 291.
			if(printerManager.isConnected() == 293){
				btn_save.setText("已连接");
				btn_save.setTextColor(Color.GRAY);
				btn_save.setEnabled(false);
				btn_wifi_search.setTextColor(Color.GRAY);
				btn_wifi_search.setEnabled(false);
			}
			String address=printerManager.getAddress();
			// The address is split at its colon, as in the "ip:port" form wifiConnect passes, so
			// index 0 is the IP and index 1 the port.
			String[] strg = address.split(":");
			et_ip.setText(strg[0]);
			et_port.setText(strg[1]);	
		}
		
		m_pDialog = new ProgressDialog(activity); 
		m_pDialog.setMessage(getResources().getString(2131099666));
		m_pDialog.setIndeterminate(false);
		m_pDialog.setCanceledOnTouchOutside(false);
		
		wifiList = new ArrayList<DeviceInfo>();
		wifiListAdapter = new WifiListAdapter(activity, wifiList);
		lv_wifilist.setAdapter(wifiListAdapter);
				
		// Runs last, so the saved or default values replace the address filled in above.
		initWIFI();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
