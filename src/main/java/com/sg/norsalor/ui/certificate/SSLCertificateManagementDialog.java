/*
 * A dialog fragment that lists the stored certificates and lets the user either import a .cer or
 * .crt file or apply a listed certificate. onCreateView inflates the layout and calls initViews,
 * which binds the two buttons and fills the list through updateList. Applying a certificate asks
 * for confirmation, saves it through CertificateLoader, reloads the list and resets HttpClient.
 * Importing parses the chosen file first and, if that succeeds, copies it into the
 * external-storage certificate folder and does the same reload and reset.
 */
package com.sg.norsalor.ui.certificate;

import app.ui.helpers.AppUtils;
import app.ui.helpers.UiHelper;

import app.certificates.CertificateActionListener;
import app.certificates.CertificateAdapter;
import app.certificates.CertificateInfo;
import app.certificates.CertificateLoader;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.components.DmTextView;

import app.dispatch.HttpClient;
import ui.dialog.FileBrowserDialog;

import java.io.File;
import java.io.IOException;
import java.security.cert.Certificate;
import java.util.List;

public class SSLCertificateManagementDialog extends DialogFragment implements
		CertificateActionListener {

	private View rootView;
	private ListView listView;
	private DmTextView emptyText;
	private Button importButton;
	private Button closeButton;
	private CertificateAdapter adapter;

	private void onCloseClick(View v) {
		getDialog().dismiss();
	}

	private void onImportClick(View v) {
		importCertificate();
	}

	/**
	 * Reads the certificate list again on every call. The adapter is created on the first call;
	 * later calls swap its data and notify it. An empty list makes the list view INVISIBLE, which
	 * keeps its layout space, and shows the empty message. Otherwise the selection prompt is
	 * shown.
	 */
	private void updateList() {
		List<CertificateInfo> certificateList = CertificateLoader
				.loadCertificates(getActivity());
		if (adapter == null) {
			adapter = new CertificateAdapter(getActivity(), this,
					certificateList);
			listView.setAdapter(adapter);
		} else {
			adapter.setCertificates(certificateList);
			adapter.notifyDataSetChanged();
		}
		if (certificateList.isEmpty()) {
			emptyText.setText(R.string.message_certificate_empty_list);
			listView.setVisibility(View.INVISIBLE);
		} else {
			emptyText.setText(R.string.message_certificate_select_cert);
			listView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCertificateSelected(final CertificateInfo certificate) {
		// The name is read now so that the click lambda keeps it after the confirmation dialog
		// closes.
		final String name = certificate.getName();
		// Runs only for the positive button. When saveCertificate throws, an error toast is shown
		// and the success toast, the list reload and the client reset are skipped.
		DialogInterface.OnClickListener listener = (dialog, button) -> {

			if (button == DialogInterface.BUTTON_POSITIVE) {
				try {
					CertificateLoader.saveCertificate(name);
				} catch (BusinessException e) {
					UiHelper.showToastWithDuration(getActivity(),
							getString(R.string.error), Toast.LENGTH_SHORT);
					return;
				}
				UiHelper.showToastWithDuration(getActivity(),
						getString(R.string.certificate_applied),
						Toast.LENGTH_SHORT);
				reloadCertificates();
				HttpClient.resetClient();
			}
		};
		UiHelper.showDialog(getActivity(), R.string.confirm,
				R.string.certificate_prompt_apply_certificate,
				R.string.yes, listener);
	}

	/**
	 * Needs rootView to be inflated already, because every view is looked up in it. onCreateView
	 * calls this right after inflating.
	 */
	protected void initViews() {

		emptyText = rootView.findViewById(R.id.txtEmptyView);
		listView = rootView.findViewById(R.id.lstCertificates);

		importButton = rootView.findViewById(R.id.btn_certificate_import);
		importButton.setOnClickListener(this::onImportClick);

		closeButton = rootView.findViewById(R.id.certificate_close_button);
		closeButton.setOnClickListener(this::onCloseClick);

		updateList();
	}

	public void importCertificate() {
		String[] exts = new String[] { ".cer", ".crt" };
		// The browser gets a relative folder path and the extension filter. The saved copy goes
		// into a folder of the same name under the external storage directory and keeps the chosen
		// file's name.
		final FileBrowserDialog fileBrowser = new FileBrowserDialog(getActivity(),
				new File("SG-Distribution/cacerts"), exts);
		fileBrowser.addFileListener(new FileBrowserDialog.FileListener() {
			@Override
			public void onFileSelected(File chosenFile) {
				String newFile = Environment.getExternalStorageDirectory() + File.separator
						+ "SG-Distribution/cacerts" + File.separator;
				File fileToSave = new File(newFile, chosenFile.getName());
				// The file is parsed before anything is copied. A null result counts as an invalid
				// file, and nothing is written.
				Certificate ca = CertificateLoader.loadCertificate(chosenFile);
				if (ca != null) {
					try {
						AppUtils.copyFile(chosenFile, fileToSave);
						// The reload and the client reset run only after the copy has succeeded.
						reloadCertificates();
						HttpClient.resetClient();
					} catch (IOException e) {
						// A failed copy is logged and the user is shown an error message.
						e.printStackTrace();
						UiHelper.showToastWithDuration(getActivity(),
								getString(R.string.error), Toast.LENGTH_SHORT);
					}
				} else {
					UiHelper.showErrorDialog(getActivity(), R.string.error,
							R.string.error_invalid_certificate_file);
				}
			}
		});

		fileBrowser.show2();

	}

	public void reloadCertificates() {
		updateList();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// requestFeature must come before the dialog gets its content. super.onCreateDialog
		// returns a dialog that has no content yet, so the title can still be removed here.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the DialogFragment attaches the returned view itself.
		rootView = inflater
				.inflate((R.layout.dialog_fragment_certificate_manager), container, false);

		initViews();

		return rootView;
	}

}
