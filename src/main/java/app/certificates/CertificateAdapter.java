package app.certificates;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/** The certificate list: one row a certificate (its name); a tap tells the listener. */
public class CertificateAdapter extends BaseAdapter {

	private final Context context;
	private final CertificateActionListener listener;
	private List<CertificateInfo> certificates;

	public CertificateAdapter(Context context, CertificateActionListener listener,
			List<CertificateInfo> certificates) {
		this.context = context;
		this.listener = listener;
		this.certificates = certificates;
	}

	public void setCertificates(List<CertificateInfo> certificates) {
		this.certificates = certificates;
	}

	@Override
	public int getCount() {
		return certificates.size();
	}

	@Override
	public CertificateInfo getItem(int position) {
		return certificates.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : LayoutInflater.from(context)
				.inflate(android.R.layout.simple_list_item_1, parent, false);
		final CertificateInfo certificate = certificates.get(position);
		((TextView) row.findViewById(android.R.id.text1)).setText(certificate.getName());
		row.setOnClickListener(v -> listener.onCertificateSelected(certificate));
		return row;
	}
}
