/*
 * Autocomplete adapter whose suggestions are the deliveries from
 * DeliveryService.listDeliveries(true), loaded once in the constructor. The list passed in is
 * stored but never read here, and getView only delegates to the superclass.
 */
package app.ui.container;

import app.model2.OrderItemGroup;
import app.sales.ServiceLocator;
import app.service.DeliveryService;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sg.norsalor.business.exception.BusinessException;

import java.util.List;

public class DocItemAdapter extends AutoCompleteAdapter {
	private DeliveryService itemService = ServiceLocator.getDeliveryService();
	private List<OrderItemGroup> items2;

	public DocItemAdapter(@NonNull Context context, List<OrderItemGroup> items) {
		super(context, null);
		this.items2 = items;
		// On BusinessException the failure is ignored, and the suggestions stay as the superclass
		// set them.
		try {
			this.items = itemService.listDeliveries(true);
		} catch (BusinessException ignored) {
		}
		notifyDataSetChanged();
	}

	@NonNull
	@Override
	public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
		return super.getView(position, convertView, parent);
	}
}
