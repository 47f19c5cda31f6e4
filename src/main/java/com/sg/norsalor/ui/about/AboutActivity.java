package com.sg.norsalor.ui.about;

import app.util.DateTimeUtils;
import app.util.AppUtils;

import app.ui.helpers.CrashHandler;

import card.CardBuilder;

import app.ui.helpers.UiHelper;

import card.PageBuilder;

import app.logging.XmlLogger;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.base.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;

/**
 * صفحه اطلاعات درباره برنامه
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrashHandler.getInstance().setActivity(this);
		Thread.setDefaultUncaughtExceptionHandler(Thread.getDefaultUncaughtExceptionHandler());

		PageBuilder builder = new PageBuilder(this)
			.setLogo(true)
			.setLogoResId(R.drawable.ic_splash)
			.addCard(new CardBuilder().setTitle(getVersionText()))
			.addCard(new CardBuilder().setTitle(getBuildText()))
			.addCard(new CardBuilder().setTitle(getInstallDateText()))
			.addCard(new CardBuilder().setTitle(getUpdateDateText()))
			.addCard(createChangelogCard())
			.setEmail("info@vendor.example")
			.setWebsite("https://www.vendor.example/")
			.setDomain("vendor.example")
			.setAppName("VendorSuite")
			.setBrand("vendor")
			.addCard(createCopyrightCard());

		setContentView(builder.build());
		setupToolbar();
	}

	@Override
	public int getTitleRes() {
		return R.string.about;
	}

	private String getVersionText() {
		String version = AppUtils.getVersionName(this);
		return String.format(getString(R.string.application_version_name), version);
	}

	private String getBuildText() {
		// The fixed prefix is joined to the version code with a hyphen, e.g. version code 57 gives
		// "30-57".
		String buildVersion = "30-" + AppUtils.getVersionCode(this);
		return String.format(getString(R.string.build_version), buildVersion);
	}

	private String getInstallDateText() {
		long installTime;
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			installTime = info.firstInstallTime;
		} catch (PackageManager.NameNotFoundException e) {
			// If the package cannot be found, the current time is shown instead of the install
			// time.
			installTime = DateTimeUtils.getCurrentTimeMillis();
		}
		// The same Date supplies both the date and the time-of-day parts for the two placeholders
		// of the install_date string.
		Date date = new Date(installTime);
		String formattedDate = DateTimeUtils.formatDate(date);
		String formattedTime = DateTimeUtils.formatTimeOfDay(date);
		return String.format(getString(R.string.install_date), formattedDate, formattedTime);
	}

	private String getUpdateDateText() {
		long updateTime;
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			updateTime = info.lastUpdateTime;
		} catch (PackageManager.NameNotFoundException e) {
			// Same fallback as the install time: a missing package shows the current time.
			updateTime = DateTimeUtils.getCurrentTimeMillis();
		}
		Date date = new Date(updateTime);
		String formattedDate = DateTimeUtils.formatDate(date);
		String formattedTime = DateTimeUtils.formatTimeOfDay(date);
		return String.format(getString(R.string.updated_at), formattedDate, formattedTime);
	}

	private CardBuilder createChangelogCard() {
		CardBuilder builder = new CardBuilder();
		String changelogTitle = getString(R.string.latest_changes);
		String changelogText = readAssetText("latest_changes.txt");

		builder.setTitle(changelogTitle);
		builder.setText(changelogText);

		return builder;
	}

	/**
	 * Reads a whole asset file as text. On an IOException it logs, shows an error dialog and still
	 * returns whatever bytes were read before the failure, which is empty if the file could not be
	 * opened.
	 */
	private String readAssetText(String fileName) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Copies in chunks of up to 1024 bytes until read returns -1 at end of stream.
		byte[] temp = new byte[1024];
		int bytesRead;
		AssetManager assetManager = getAssets();

		try {
			InputStream is = assetManager.open(fileName);

			while ((bytesRead = is.read(temp)) != -1) {
				baos.write(temp, 0, bytesRead);
			}
			baos.close();
			is.close();
		} catch (IOException e) {
			XmlLogger.getLogger().logError("can't read from " + fileName + " file", null, e);
			UiHelper.showExceptionDialog(this, R.string.error_file_read, e);
		}

		// Decodes the bytes with the platform default charset.
		return baos.toString();
	}

	private CardBuilder createCopyrightCard() {
		CardBuilder builder = new CardBuilder();
		// The year is taken at display time and appended after a space.
		final String copyright = getString(R.string.copyright) + " " +
			Calendar.getInstance().get(Calendar.YEAR);
		builder.setTitle(copyright);
		builder.setIconResId(R.drawable.ic_copyright);
		builder.setBackgroundColorResId(R.color.rayCharcol);
		builder.setTextColorResId(android.R.color.white);
		builder.setGravity(Gravity.CENTER);
		builder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(AboutActivity.this, copyright, Toast.LENGTH_SHORT).show();
			}
		});
		return builder;
	}
}
