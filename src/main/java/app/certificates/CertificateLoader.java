package app.certificates;

import android.content.Context;
import android.os.Environment;

import app.session.HttpClientFactory;
import app.ui.helpers.AppUtils;

import com.sg.norsalor.business.exception.BusinessException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * The certificates in SG-Distribution/cacerts on external storage (where the certificate dialog
 * imports them); applying one copies it into the folder that HttpClientFactory's trust store reads.
 */
public class CertificateLoader {

	public static File getCertificateDirectory() {
		return new File(Environment.getExternalStorageDirectory(), "SG-Distribution/cacerts");
	}

	/** Every file of the folder that holds an X.509 certificate. */
	public static List<CertificateInfo> loadCertificates(Context context) {
		List<CertificateInfo> certificates = new ArrayList<>();
		File[] files = getCertificateDirectory().listFiles();
		if (files != null)
			for (File file : files) {
				Certificate certificate = file.isFile() ? loadCertificate(file) : null;
				if (certificate instanceof X509Certificate)
					certificates.add(new CertificateInfo(file, (X509Certificate) certificate));
			}
		return certificates;
	}

	/** The file's certificate, or null when it holds none. */
	public static Certificate loadCertificate(File file) {
		try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
			return CertificateFactory.getInstance("X.509").generateCertificate(in);
		} catch (CertificateException | IOException e) {
			return null;
		}
	}

	/** Copies the named certificate into the trust store's folder (the client must be reset after). */
	public static void saveCertificate(String name) throws BusinessException {
		try {
			AppUtils.copyFile(new File(getCertificateDirectory(), name),
					new File(HttpClientFactory.certDirectory, name));
		} catch (IOException e) {
			throw new BusinessException(e);
		}
	}
}
