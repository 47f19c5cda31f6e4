/*
 * Subclass of DrataNoItemSearchAdapter that adds no behavior; it passes the context, layout
 * resource, items and customer, channel, market and tour ids unchanged to the parent.
 */
package app.product.expiry;

import app.model2.DrataNoItem;

import android.content.Context;

import com.sg.norsalor.ui.dratano.DrataNoItemSearchAdapter;

import java.util.List;

public class DrataNoListAdapter extends DrataNoItemSearchAdapter {

    public DrataNoListAdapter(Context context, int resource, List<DrataNoItem> objects, Long customerId, Long channelId, Long marketId, Long tourId) {
        super(context, resource, objects, customerId, channelId, marketId, tourId);
    }
}
