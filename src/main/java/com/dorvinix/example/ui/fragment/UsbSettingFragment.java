/*
 * Connects the PrinterManager passed to the constructor to a USB printer at the device path typed
 * in the text field, and closes that connection. The field starts with a default path, or with the
 * manager's own address when it is already ready for USB. A connect click shows the progress
 * dialog, sets up the manager with the trimmed path and connects. Result codes are posted to
 * mHandler, which dismisses the dialog, shows a toast and locks or unlocks the connect button.
 */
package com.dorvinix.example.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.dorvinix.example.R;
import com.dorvinix.example.action.ConnectCallBackHandler;
import com.dorvinix.example.action.PrinterManager;
import com.dorvinix.example.util.ToastUtil;
import com.dorvinix.printerlib.VAR;

public class UsbSettingFragment extends Fragment implements View.OnClickListener{
	
    private Activity activity = null;
    private PrinterManager printerManager = null;
    
    private Button btn_usb_connect;					// 连接
    private Button btn_usb_close;					// 断开
    private EditText edt_devpath;				// USB路径
    /**
     * Used only to prefill the field; each connect click replaces it with the field's trimmed
     * text.
     */
    private String devPath = "/dev/usb/lp0";	// 默认usb路径
    private ProgressDialog m_pDialog;
    
    /**
     * Code 291 greys out and disables the connect button, and 313 turns it back on; the other
     * handled codes only toast.
     */
    private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			m_pDialog.dismiss();
			switch(msg.what){
			case 291:
				ToastUtil.show(activity, 2131099660);
				btn_usb_connect.setText("已连接");
				btn_usb_connect.setTextColor(Color.GRAY);
				btn_usb_connect.setEnabled(false);
				break;
			case 292:
				ToastUtil.show(activity, 2131099659);
				break;
			case 313:
				btn_usb_connect.setText("连接");
				// Restores the normal look after the grey set on code 291 or in initView.
				btn_usb_connect.setTextColor(getResources().getColor(2130968579));
				btn_usb_connect.setEnabled(true);
				ToastUtil.show(activity, 2131099692);
				break;
			case 320:
				ToastUtil.show(activity, 2131099693);
				break;
			case 293:
				ToastUtil.show(activity, 2131099666);
				break;
			case 294:
				ToastUtil.show(activity, "配置为空");
				break;
			}
		};
	};
  
    public UsbSettingFragment(PrinterManager printerManager){
    	super();
    	this.printerManager = printerManager;
    }
    
    private void initView(){
    	
    	// When the manager already targets USB and isConnected returns 293, the button is locked
    	// as after a successful connect, and the field shows the manager's address instead of the
    	// default.
    	if(printerManager.isPrinterReady() && printerManager.getTransType().equals(VAR.TransType.TRANS_USB)){
    		if(printerManager.isConnected() == 293){
    			btn_usb_connect.setText("已连接");
    			btn_usb_connect.setTextColor(Color.GRAY);
    			btn_usb_connect.setEnabled(false);
    		}
    		edt_devpath.setText(printerManager.getAddress());
    	}
    	
    	// Must exist before any click, since onClick shows it and mHandler dismisses it.
    	m_pDialog = new ProgressDialog(activity);
    	m_pDialog.setMessage(getResources().getString(2131099666));
    	m_pDialog.setIndeterminate(false);
    	m_pDialog.setCanceledOnTouchOutside(false);
    	
    	
    }
  
    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }
    @Override
	public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.btn_connect_usb:
			m_pDialog.show();
			// Trimming keeps leading and trailing spaces out of the path given to the manager.
			devPath = edt_devpath.getText().toString().trim();
			printerManager.initRemotePrinter(VAR.TransType.TRANS_USB, devPath);
			printerManager.connect(new ConnectCallBackHandler() {
				@Override
				public void connectMsg(int msgValue) {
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
			break;
		case R.id.btn_close_usb_conn:
			int result = printerManager.close();
			// Only results 304, 313 and 320 are posted to mHandler; any other value shows nothing.
			switch(result){
			case 304:
				mHandler.sendEmptyMessage(304);
				break;	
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

        View usbView = inflater.inflate(2130903043, null);
      
        btn_usb_connect = (Button) usbView.findViewById(R.id.btn_connect_usb);
        btn_usb_close = (Button) usbView.findViewById(R.id.btn_close_usb_conn);
        edt_devpath = (EditText) usbView.findViewById(R.id.edt_usb_devpath);
        // The default goes in first; initView may then replace it with the manager's address.
        edt_devpath.setText(devPath);
        
        btn_usb_connect.setOnClickListener(this);
        btn_usb_close.setOnClickListener(this); 
        
        initView();
      
        return usbView;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
