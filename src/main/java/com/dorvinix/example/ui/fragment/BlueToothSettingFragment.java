/*
 * Lets the user pick a Bluetooth printer from lists of paired and newly discovered devices, and
 * connect or disconnect the PrinterManager passed to the constructor. onCreateView looks up the
 * views and then calls initView. initView wires both lists, registers mReceiver for discovery
 * events and fills the paired list, either at once or after the enable-Bluetooth request returns
 * OK. Tapping a row takes the MAC address from the row text, shows the progress dialog and starts
 * a Bluetooth connect. The result codes from connect, and from the close button, go to mHandler,
 * which dismisses the dialog and shows a toast or updates the label. onDestroy unregisters the
 * receiver registered in initView.
 */
package com.dorvinix.example.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvinix.example.R;
import com.dorvinix.example.action.ConnectCallBackHandler;
import com.dorvinix.example.action.PrinterManager;
import com.dorvinix.example.util.ToastUtil;
import com.dorvinix.printerlib.VAR;

import java.util.Set;

public class BlueToothSettingFragment extends Fragment implements View.OnClickListener {
    private static final int REQUEST_CONNECT_DEVICE = 290;
    /**
     * Tags the system enable-Bluetooth prompt so that onActivityResult can fill the paired list
     * once the user agrees.
     */
    private static final int REQUEST_ENABLE_BT = 292;
    private Activity activity = null;
    
    private String btdAddress = null;					// 蓝牙地址
    /**
     * Holds the whole text of the clicked row, name and address; after a successful connect the
     * label shows all of it.
     */
    private String btdAddress_all = null;				// 蓝牙名称和蓝牙地址
    
    private PrinterManager printerManager = null;

    private ListView lv_paired_devices;					// 显示配对的设备
    private ListView lv_new_devices;					// 显示新发现的设备
    
    private TextView tv_connected_dev;					// 显示已连接的设备
    private Button btn_bluetooth_search;				// 搜索按钮
    private Button btn_close_con;						// 断开连接按钮
   
    private BluetoothAdapter btAdapter;
    private ProgressDialog m_pDialog;
    
    private ArrayAdapter<String> pairedDevicesArrayAdapters;
    private ArrayAdapter<String> newDevicesArrayAdapters;
    
    /**
     * Each message first dismisses the progress dialog, then acts on its code: 291 and 292 also
     * rewrite the connected-device label, the other listed codes only toast, and any unlisted code
     * gets the default toast.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            // Close-button results also arrive here, though that path never shows the dialog.
            m_pDialog.dismiss();
            switch (msg.what) {
                case 291:
                    tv_connected_dev.setText("连接到设备：" + btdAddress_all);
                    ToastUtil.show(activity, 2131099660);
                    break;
                case 292:
                    tv_connected_dev.setText("未连接到设备");
                    ToastUtil.show(activity, 2131099659);
                    break;
                case 293:
                    ToastUtil.show(activity, 2131099695);
                    break;
                case 294:
                    ToastUtil.show(activity, 2131099664);
                    break;
                case 313:
                    ToastUtil.show(activity, 2131099692);
                    break;
                case 320:
                    ToastUtil.show(activity, 2131099693);
                    break;
                default:
                    ToastUtil.show(activity, 2131099662);
                    break;
            }
        }

    };

    /**
     * Stores the caller's manager, which initView, the row click and the close button all act on.
     */
    public BlueToothSettingFragment(PrinterManager printerManger) {
    	super();
    	this.printerManager = printerManger;
    }

    /**
     * Adds one "name\naddress" row per bonded device, or a single placeholder row when there are
     * none, which the row click later ignores; needs a non-null btAdapter, so it is only called
     * after initView's null check.
     */
    private void Bt_ReadyForScan() {
        //Get paired devices
        Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                pairedDevicesArrayAdapters.add(device.getName() + "\n" + device.getAddress());
            }
        } else {
            String info = getResources().getString(2131099676);
            pairedDevicesArrayAdapters.add(info);
        }
    }

    private void initView() {
    	
    	m_pDialog = new ProgressDialog(activity);
    	m_pDialog.setMessage(getResources().getString(2131099666));
    	m_pDialog.setIndeterminate(false);
    	m_pDialog.setCanceledOnTouchOutside(false);
    	
    	btn_bluetooth_search.setOnClickListener(this);
    	btn_close_con.setOnClickListener(this); 	
    	
    	// Both lists use the same row layout; the click listener casts the clicked row to
    	// TextView, so that layout's root must be a TextView.
    	pairedDevicesArrayAdapters = new ArrayAdapter<String>(activity, 2130903045);
        newDevicesArrayAdapters = new ArrayAdapter<String>(activity, 2130903045);
     
        lv_paired_devices.setAdapter(pairedDevicesArrayAdapters);       
        lv_paired_devices.setOnItemClickListener(mDeviceClickListener);
        
        lv_new_devices.setAdapter(newDevicesArrayAdapters);
        lv_new_devices.setOnItemClickListener(mDeviceClickListener);
        
    	//Register for broadcasts when a device is discovered
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // One receiver handles both actions; it is registered on the activity and released in
        // onDestroy.
        activity.registerReceiver(mReceiver, filter);       
        
        //Register for broadcasts when discovery has finished
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        activity.registerReceiver(mReceiver, filter);

        //Check the local Bluetooth adapter
        btAdapter = BluetoothAdapter.getDefaultAdapter();
        // With no Bluetooth adapter, the method stops here and the paired list stays empty.
        // btAdapter stays null, so later search clicks check for it before use.
        if (btAdapter == null) {
            ToastUtil.show(activity, 2131099674);
            return;
        }

        // When Bluetooth is off, the paired list is filled from onActivityResult instead, and only
        // if the user agrees.
        if (!btAdapter.isEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, REQUEST_ENABLE_BT);
        } else {
            Bt_ReadyForScan();
        }
        
        // A Bluetooth connection already made elsewhere shows only its address here, not the name
        // and address shown after a connect from this screen.
        if(printerManager.isPrinterReady() && printerManager.getTransType() == VAR.TransType.TRANS_BT){
        	String address = printerManager.getAddress();
        	tv_connected_dev.setText("连接到设备：" + address);      	
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE:
                break;
            case REQUEST_ENABLE_BT:
                // Any result other than OK only toasts, so the paired list stays empty.
                if (resultCode == Activity.RESULT_OK) {
                    ToastUtil.show(activity, 2131099669);
                    Bt_ReadyForScan();
                } else {
                    ToastUtil.show(activity, 2131099670);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Stored before onCreateView runs, because initView uses it for the dialog, the adapters,
        // the toasts and receiver registration.
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
	public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.btn_bluetoot_search:
			if(btAdapter == null)
				break;
			// A discovery already running is stopped first so that startDiscovery begins a fresh
			// scan; clearing the list removes old results and the earlier placeholder, and new
			// rows arrive through mReceiver.
			if(btAdapter.isDiscovering())
				btAdapter.cancelDiscovery();
			newDevicesArrayAdapters.clear();
			btAdapter.startDiscovery();
			break;
		case R.id.btn_close_bt_conn:
			int result = printerManager.close();
			// Only results 313 and 320 are posted to mHandler; any other value shows nothing.
			switch(result){
			case 313:
				mHandler.sendEmptyMessage(313);
				break;	
			case 320:
				mHandler.sendEmptyMessage(320);
				break;
			}
			break;
		default:
			break;
		}
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View connectView = inflater.inflate(2130903042, null);
      
        lv_paired_devices = (ListView) connectView.findViewById(R.id.bt_paired_devices);
        lv_new_devices = (ListView) connectView.findViewById(R.id.bt_new_devices);
        tv_connected_dev = (TextView) connectView.findViewById(R.id.tv_second_bt_name);
        
        btn_bluetooth_search = (Button) connectView.findViewById(R.id.btn_bluetoot_search);
        btn_close_con = (Button) connectView.findViewById(R.id.btn_close_bt_conn);

        // Must come after the findViewById calls, since initView uses every view field.
        initView();
      
        return connectView;
    }

    /**
     * Shared by both lists, so paired and discovered rows connect the same way.
     */
    private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Discovery is cancelled before connecting, so no scan is still running when the
            // connect starts.
            btAdapter.cancelDiscovery();
            btdAddress_all = ((TextView) view).getText().toString();
            // Placeholder rows are skipped: the strings added by Bt_ReadyForScan and mReceiver,
            // plus one more resource string.
            if (!(btdAddress_all.equals(getResources().getString(2131099672)) 
            		|| btdAddress_all.equals(getResources().getString(2131099673))
            		|| btdAddress_all.equals(getResources().getString(2131099676)))) {
                // the last 17 characters are the MAC address
                btdAddress = btdAddress_all.substring(btdAddress_all.length() - 17);

	            // Shown before connecting; the next message handled by mHandler dismisses it.
	            m_pDialog.show();
	            printerManager.initRemotePrinter(VAR.TransType.TRANS_BT, btdAddress);
	            printerManager.connect(new ConnectCallBackHandler() {
					@Override
					public void connectMsg(int msgValue) {
						// Only codes 291 to 294 are forwarded to mHandler; other values post
						// nothing.
						switch(msgValue){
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
						}
					}        		
	            });
            }
        }
    };

    /**
     * The BroadcastReceiver that listens for discovered devices and for the end of discovery
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            //when discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                //Get the bluetoothDevice
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                //if it's already paired, skip it, because it's been listed already
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    // Uses the same "name\naddress" format as the paired rows, so the row click's
                    // 17-character rule works for both lists.
                    newDevicesArrayAdapters.add(device.getName() + "\n" + device.getAddress());
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // A placeholder is added only when nothing was found. A later search clears it
                // along with the earlier results.
                if (newDevicesArrayAdapters.getCount() == 0) {
                    String noDevices = getResources().getString(2131099672);
                    newDevicesArrayAdapters.add(noDevices);
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        // Pairs with the two registerReceiver calls in initView.
        activity.unregisterReceiver(mReceiver);
        super.onDestroy();
    }

}
