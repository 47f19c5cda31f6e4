/*
 * Main screen of the sample printer app. Each print button builds a content object, asks
 * PrinterManager for its bytes and sends them; the feed and back buttons send fixed byte arrays
 * directly. Send results come back through SendDataCallBackHandler.actionFinish, which maps each
 * result code to a message for mHandler. The handler shows a toast for that message and cancels
 * the progress dialog. The file button opens a picker, whose returned path becomes a PrintPrnImpl
 * job. Back must be pressed twice within two seconds to close every screen.
 */
package com.dorvinix.example.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvinix.example.MyApplication;
import com.dorvinix.example.R;
import com.dorvinix.example.action.PrinterManager;
import com.dorvinix.example.action.SendDataCallBackHandler;
import com.dorvinix.example.printcontent.GetDataCallBackHandler;
import com.dorvinix.example.printcontent.PrintFormImpl;
import com.dorvinix.example.printcontent.PrintPicImpl;
import com.dorvinix.example.printcontent.PrintPrnImpl;
import com.dorvinix.example.printcontent.PrintTextImpl;
import com.dorvinix.example.printcontent.PrinterContentInterface;
import com.dorvinix.example.util.ToastUtil;

import java.io.File;

public class PrinterMainActivity extends Activity implements View.OnClickListener {

	private Button btnPrnSetting;// 打印机配置
	private Button buttonClose;// 退出
	private Button btnPrintTxt;// 打印文本
	private Button btnPrintPic;// 打印图片
	private Button btnPrintExcel;// 打印表格
	private Button btnPrintFile;// 打印文件
	private Button btnFeed;// 送纸
	private Button btnBack;// 退纸
	private TextView tv_version;// 版本信息
	private ProgressDialog m_pDialog;// 进度对话框

	private PrinterManager printerManager = null;
	
	/**
	 * Counts back presses. It is reset to 0 two seconds after the first press, so exiting needs a
	 * second press inside that window.
	 */
	int pressBackNum = 0;// 返回键按下次数

	private void initView() {

		// The dialog cannot be dismissed by the user; only mHandler cancels it, after a send
		// result arrives.
		m_pDialog = new ProgressDialog(PrinterMainActivity.this);
		m_pDialog.setTitle(getResources().getString(R.string.tip));
		m_pDialog.setMessage(getResources().getString(R.string.operating));
		m_pDialog.setIndeterminate(false);
		m_pDialog.setCancelable(false);

		btnPrnSetting = (Button) findViewById(R.id.btn_config);
		buttonClose = (Button) findViewById(R.id.buttonClose);
		btnPrintTxt = (Button) findViewById(R.id.btn_print_txt);
		btnPrintPic = (Button) findViewById(R.id.btn_print_pic);
		btnPrintExcel = (Button) findViewById(R.id.btn_print_excel);
		btnFeed = (Button) findViewById(R.id.btn_print_feed);
		btnBack = (Button) findViewById(R.id.btn_print_back);
		btnPrintFile = (Button) findViewById(R.id.btn_print_file);

		tv_version = (TextView) findViewById(R.id.versioninfo);
		// Reads the version name of this app's own package. On NameNotFoundException the version
		// text is left unset and the stack trace is printed.
		try {
			tv_version.setText(getResources().getString(R.string.version)
					+ this.getPackageManager().getPackageInfo(
							this.getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		buttonClose.setOnClickListener(this);
		btnPrnSetting.setOnClickListener(this);
		btnFeed.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnPrintTxt.setOnClickListener(this);
		btnPrintPic.setOnClickListener(this);
		btnPrintFile.setOnClickListener(this);
		btnPrintExcel.setOnClickListener(this);
	}

	public void onCreate(Bundle savedInstanceState) {

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_main);
		myapplication = (MyApplication) this.getApplication();
		myapplication.addActivity(this);
		printerManager = myapplication.getPrinterManager();
		initView();
	}

	private MyApplication myapplication;

	/**
	 * A Handler created with no arguments binds to the looper of the thread that constructs it,
	 * which is the main thread for an activity field. Every path ends by cancelling m_pDialog:
	 * message 307 shows no toast, and any code not listed falls to the generic failure toast.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 294:

				ToastUtil.show(PrinterMainActivity.this,
						2131099664);

				break;

			case 297:

				ToastUtil.show(PrinterMainActivity.this,
						2131099663);

				break;

			case 307:
				// 该状态不提示，只关闭对话框
				break;
			case 309:

				ToastUtil.show(PrinterMainActivity.this,
						2131099659);

				break;
			case 310:

				ToastUtil.show(PrinterMainActivity.this,
						2131099661);

				break;
			default:
				ToastUtil.show(PrinterMainActivity.this,
						R.string.data_process_failed);
				break;
			}
			m_pDialog.cancel();
		}
	};

	/**
	 * Sending content takes two steps: the manager turns the content object into bytes, with an
	 * error callback whose body is empty, and then the byte overload sends them.
	 */
	private void sendData(PrinterContentInterface printerContent) {
		byte send_bytes[] = printerManager.getPrintData(printerContent,
				new GetDataCallBackHandler() {

					@Override
					public void error(int errorCode) {
					}

				});

		sendData(send_bytes);
	}

	private void sendData(byte[] send_bytes) {

		printerManager.sendData(send_bytes, new SendDataCallBackHandler() {

			@Override
			public void actionFinish(int dataType) {
				// Result 294 posts message 310, 295 posts 307, and 296 posts 309. Any other result
				// posts nothing, so the handler never runs for it. For example, result 295 becomes
				// message 307, which cancels the dialog without a toast.
				switch (dataType) {
				case 294:
					mHandler.sendEmptyMessage(310);
					break;
				case 295:
					mHandler.sendEmptyMessage(307);
					break;
				case 296:
					mHandler.sendEmptyMessage(309);
					break;
				}

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 311 matches the file-picker launch in onClick; any other request, or a
		// result that is not OK, is ignored.
		if (requestCode == 311 && resultCode == Activity.RESULT_OK) {
			try {
				Uri uri = data.getData();

				if (uri != null) {
					String filestr = uri.toString();
					// Keeps the URI text from its first "/storage" onward. If that text is absent,
					// indexOf returns -1, substring throws, and the catch below shows a message
					// instead of printing.
					String pdfPath = filestr.substring(
							filestr.indexOf("/storage"), filestr.length());

					sendData(new PrintPrnImpl(pdfPath));
				}
			} catch (Exception ex) {
				ToastUtil.show(PrinterMainActivity.this, R.string.data_process_failed);
			}
		}
	}

	@Override
	public void onBackPressed() {


		// First press: the count becomes 1, a hint toast shows, and a reset is posted for 2000 ms
		// later. A second press within that time makes the count 2, which runs the normal back
		// action and finishAllActivity. A third press before the reset sets the count to 3, which
		// matches neither branch, so nothing happens.
		pressBackNum++;
		if (1 == pressBackNum) {
			Toast.makeText(PrinterMainActivity.this, "再按一次退出", Toast.LENGTH_SHORT).show();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					pressBackNum = 0;
				}
			}, 2000);
		}else if (2 == pressBackNum) {
			super.onBackPressed();
			myapplication.finishAllActivity();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonClose:
			// System.exit(0) after finish ends the whole process, not just this screen.
			finish();
			System.exit(0);
			break;
		case R.id.btn_print_txt:
			// A new content object is built on each click, so PrintTextImpl reads the printer type
			// current at this click.
			sendData(new PrintTextImpl());
			break;
		case R.id.btn_print_pic:
			sendData(new PrintPicImpl(this));
			break;
		case R.id.btn_print_excel:
			sendData(new PrintFormImpl());
			break;
		case R.id.btn_config:

			Intent intent = new Intent();
			intent.setClass(this, PrintSettingActivity.class);
			startActivity(intent);

			break;
		case R.id.btn_print_feed: {

			// Feed and back send fixed three-byte arrays straight to the byte overload, skipping
			// getPrintData. The two arrays differ only in their middle byte.
			byte[] feedBytes = new byte[] { 27, 74, 100 };
			sendData(feedBytes);
		}
			break;
		case R.id.btn_print_back: {

			byte[] backBytes = new byte[] { 27, 0x6a, 100 };
			sendData(backBytes);
		}
			break;
		case R.id.btn_print_file:

			try {

				Intent intents = new Intent();
				intents.setAction(Intent.ACTION_GET_CONTENT);
				// The picker is started with request code 311, which onActivityResult checks. If
				// no activity can handle the intent, startActivityForResult throws, and the catch
				// shows an install hint instead.
				intents.setDataAndType(
						Uri.fromFile(new File("/sdcard")),
						"vnd.android.cursor.dir/lysesoft.andexplorer.file");
				startActivityForResult(intents, 311);
			}

			catch (Exception ex) {
				ToastUtil.show(this, "Please install file explorer!");
			}

			break;
		}

	}
}
