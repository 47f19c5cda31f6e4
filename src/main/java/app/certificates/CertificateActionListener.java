package app.certificates;

/** Told which certificate the user picked in the certificate list. */
public interface CertificateActionListener {

	void onCertificateSelected(CertificateInfo certificate);
}
