/*
 * Concrete document item adapter that fills the fields the base constructor leaves unset and
 * refreshes each reminder's status and pricing from the repository.
 */
package app.documents.ui;

import app.model2.Assignment2;
import app.model2.Reminder;
import app.model2.ServiceOrder;

import android.app.Activity;

import com.sg.norsalor.business.exception.BusinessException;

import java.util.List;

public class PriceRefreshAdapter extends DocumentItemAdapter {

    public PriceRefreshAdapter(Activity activity, ServiceOrder session, Assignment2 header, List<Reminder> items) {
        super(session);
        this.activity = activity;
        this.header = header;
        this.items = items;
        this.itemBinder = new TourSurveyPresenter(activity, session, header, this);
    }

    @Override
    public void reloadPrices() {
        // Each reminder is updated in place, so the list keeps its objects; a failed lookup only
        // logs and leaves that item unchanged.
        for (Reminder item : items) {
            try {
                Reminder reminder = pricingService.findDocumentById(item.getId());
                item.setStatus(reminder.getStatus());
                item.setPricing(reminder.getPricing());
            } catch (BusinessException e) {
                e.printStackTrace();
            }
        }
        notifyDataSetChanged();
    }

}
