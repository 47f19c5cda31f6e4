package app.certificates;

import java.io.File;
import java.security.cert.X509Certificate;

/** One certificate file of the app's certificate folder, with the certificate read from it. */
public class CertificateInfo {

	private final File file;
	private final X509Certificate certificate;

	public CertificateInfo(File file, X509Certificate certificate) {
		this.file = file;
		this.certificate = certificate;
	}

	/** The file's name, under which the certificate is applied. */
	public String getName() {
		return file.getName();
	}

	public X509Certificate getCertificate() {
		return certificate;
	}
}
