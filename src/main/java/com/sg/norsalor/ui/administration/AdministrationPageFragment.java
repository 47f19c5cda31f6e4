/*
 * Shows the administration panel in a WebView for one reservation and tag. loadPage builds the
 * start URL from the configured administration host or the server host, the reservation's guest
 * name and query parameters, then stores it in currentUrl and loads it; links on the same scheme
 * and host get the parameters added again. Back presses with history reload currentUrl and set
 * reloadPending, and the next finished page clears the history, so the following back press leaves
 * the fragment. A progress dialog covers each page load from start to finish.
 */
package com.sg.norsalor.ui.administration;

import app.model2.Reservation;
import app.model2.Tag3;

import app.util.ServerSettings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.sg.norsalor.R;
import com.sg.norsalor.common.DistributionApplication;

/**
 * Fragment نمایش صفحه پنل مدیریت
 */
public class AdministrationPageFragment extends Fragment implements AdministrationActivity.BackPressHandler {

	private WebView webView;
	private boolean reloadPending = false;
	private ProgressDialog progressDialog;
	private Reservation reservation;
	private Tag3 tag;

	private String currentUrl;

	/**
	 * The reservation supplies the URL path and the tag supplies the sso_token value; both are
	 * kept in fields and the arguments bundle is left empty.
	 */
	public static AdministrationPageFragment newInstance(Reservation reservation, Tag3 tag) {
		Bundle args = new Bundle();
		AdministrationPageFragment fragment = new AdministrationPageFragment();
		fragment.reservation = reservation;
		fragment.tag = tag;
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The host must be an AdministrationActivity, or the cast fails; this fragment then receives
	 * its back presses.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		((AdministrationActivity) context).setBackPressHandler(this);
	}

	@Override
	public boolean handleBackPress() {
		// Instead of stepping back one page, any history sends the panel back to its start URL.
		if (webView.canGoBack()) {
			webView.loadUrl(currentUrl);
			this.reloadPending = true;
			return true;
		}
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebuilding the URL picks up the new screen size and orientation for PageHeight and
		// PageWidth.
		loadPage();
		this.reloadPending = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_administration_page, container, false);

		webView = (WebView) view.findViewById(R.id.web_view);
		configureWebView();
		webView.setWebViewClient(new AdministrationWebViewClient());

		createProgressDialog();
		loadPage();
		return view;
	}

	private void createProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity(), R.style.full_screen_dialog);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(getString(R.string.administration_loading));
			// The screen stays on while the dialog is showing; hideProgressDialog clears this
			// flag.
			progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	private void showProgressDialog() {
		progressDialog.show();
	}

	private void hideProgressDialog() {
		progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		progressDialog.dismiss();
	}

	private void loadPage() {
		final StringBuilder buf = new StringBuilder();
		final String serverUrl = ServerSettings.getEffectiveServerHost();
		final String administrationHost = ServerSettings.getAdministrationServerHost();

		// اگر URL صفحه مدیریت تنظیم شده، از آن استفاده کن
		if (administrationHost != null && !administrationHost.equals("https://")) {
			buf.append(administrationHost);
		} else {
			// در غیر این صورت از serverUrl استفاده کن و http را به https تبدیل کن
			String baseUrl = serverUrl;
			if (baseUrl.startsWith("http://")) {
				baseUrl = baseUrl.replace("http://", "https://");
			}
			buf.append(baseUrl);
		}
		
		// The guest name is appended directly with no separator, so the base decides the path
		// boundary.
		buf.append(this.reservation.getGuestName());

		appendQueryParams(buf);

		WebSettings webSettings = webView.getSettings();
		String userAgent = webSettings.getUserAgentString();
		webSettings.setUserAgentString(userAgent + " SGDSDMobileApp");

		this.currentUrl = buf.toString();
		webView.loadUrl(this.currentUrl);
	}

	private void configureWebView() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSaveFormData(false);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
	}

	private void appendQueryParams(StringBuilder buf) {
		if (buf.indexOf("?") != -1) {
			buf.append("&");
		} else {
			buf.append("?");
		}

		if (buf.indexOf("sso_token") == -1) {
			buf.append("sso_token=").append(this.tag.getName()).append("&");
		}

		if (buf.indexOf("PageID") == -1) {
			buf.append("PageID=1").append("&");
		}

		if (buf.indexOf("PageHeight") == -1) {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			if (DistributionApplication.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				buf.append("PageHeight=").append(displayMetrics.heightPixels / 2 - 130);
			} else {
				// In landscape the width is also sent, e.g. 1920 pixels wide gives PageWidth=960.
				buf.append("PageHeight=").append(displayMetrics.heightPixels / 2 - 130);
				buf.append("&PageWidth=").append(displayMetrics.widthPixels / 2);
			}
		}
	}

	public class AdministrationWebViewClient extends WebViewClient {

		/**
		 * Every certificate error is logged with its reason and the load is cancelled.
		 */
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			String message;
			switch (error.getPrimaryError()) {
				case SslError.SSL_NOTYETVALID:
					message = "The certificate is not yet valid.";
					break;
				case SslError.SSL_EXPIRED:
					message = "The certificate has expired.";
					break;
				case SslError.SSL_IDMISMATCH:
					message = "The certificate Hostname mismatch.";
					break;
				case SslError.SSL_UNTRUSTED:
					message = "The certificate authority is not trusted.";
					break;
				default:
					message = "SSL Certificate error.";
			}
			message += "\"SSL Certificate Error\" Do you want to continue anyway?..";
			Log.e("AdministrationPage", message + " NO");
			handler.cancel();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links to another host or scheme return false, so the WebView loads them unchanged.
			if (!isAdministrationOrigin(url)) {
				return false;
			}
			StringBuilder buf = new StringBuilder();
			buf.append(url);
			// The separator is always appended, even when all three parameters are already present
			// in the link.
			appendQueryParams(buf);
			view.loadUrl(buf.toString());
			return true;
		}

		private boolean isAdministrationOrigin(String url) {
			if (currentUrl == null || url == null) {
				return false;
			}
			Uri base = Uri.parse(currentUrl);
			Uri target = Uri.parse(url);
			String baseHost = base.getHost();
			String baseScheme = base.getScheme();
			return baseHost != null && baseScheme != null
				&& baseHost.equalsIgnoreCase(target.getHost())
				&& baseScheme.equalsIgnoreCase(target.getScheme());
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			showProgressDialog();
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
			return super.shouldInterceptRequest(view, request);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (AdministrationPageFragment.this.reloadPending) {
				AdministrationPageFragment.this.reloadPending = false;
				// Clearing after the reload finishes leaves the start page as the only history
				// entry.
				AdministrationPageFragment.this.webView.clearHistory();
			}
			super.onPageFinished(view, url);
			hideProgressDialog();
		}
	}
}
