/*
 * Synchronises product packs. prepare marks the stored packs deleted, and fetchPage requests
 * ProductPacks with no headers or body. convert maps each pack to an Offer with its items, and
 * store passes the offers to returnSaleItems. packCount holds the size of the last response for
 * getProcessedCount.
 */
package app.sync3;

import app.model2.Offer;
import app.model2.OrderItem2;
import app.network.ApiRequest;
import app.network.ApiRequest.ApiOperation;
import app.http.ConnectedProcessor;
import app.service.SalesService;
import app.session.ServerSession;
import app.session.ServiceLocator;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.CommunicationException;
import com.sg.norsalor.cl.http.exception.ServerBizException;
import com.sg.norsalor.processor.model.NorriLia;
import com.sg.norsalor.processor.model.NorriLiaItem;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class NorriLiaSyncProcessor extends
		ConnectedProcessor<List<Offer>, NorriLia[]> {

	private ServerSession store = app.session.ServiceLocator.getInstance();
	
	private int packCount;

	private SalesService productRepository = ServiceLocator.getSalesService();

	public NorriLiaSyncProcessor(Context context, Intent intent) {
		super(context, intent);
	}

	private ApiRequest<NorriLia[]> buildPackRequest() {
		ApiRequest<NorriLia[]> request = new ApiRequest<NorriLia[]>();
		request.setParams(ApiOperation.ProductPacks);
		request.setType(NorriLia[].class);
		return request;
	}

	@Override
	public NorriLia[] fetchPage() throws CommunicationException,
			ServerBizException {
		ApiRequest<NorriLia[]> request = buildPackRequest();
		NorriLia[] result = store.execute(request);
		// A null response would throw at result.length before packCount is updated.
		packCount = result.length;
		return result;
	}

	@Override
	public int getTitleRes() {
		return R.string.sync_pack;
	}

	@Override
	public String getTag() {
		// Returns null, as getRequiredStatuses below also does, where CategorySyncProcessor
		// returns text and an empty list.
		return null;
	}

	@Override
	public String getKey() {
		return "NorriLiaProcessor";

	}
    @Override
    public List<String> getRequiredStatuses() {
        return null;
    }

	@Override
	public int getStartRes() {
		return R.string.sync_message_pack;
	}

	@Override
	public int getProcessedCount() {
		return packCount;
	}

	@Override
	public void prepare() throws BusinessException {
		productRepository.markProductPacksDeleted();
	}

	@Override
	public List<Offer> convert(NorriLia[] packs) {
		List<Offer> offers = new ArrayList<Offer>();
		for (NorriLia norriLia : packs) {
			Offer offer = new Offer();
			offer.setFirstId(norriLia.getId());
			// The pack's getCanDetermineQuantity value becomes the offer's enabled flag.
			offer.setEnabled(norriLia.getCanDetermineQuantity());
			offer.setText(norriLia.getName());
			offer.setNumber(norriLia.getNumber());
			// When the pack has no item list, the offer's items are left unset rather than set to
			// an empty list. An empty list from the server still produces an empty list.
			if (norriLia.getItems() != null) {
				List<OrderItem2> items = new ArrayList<OrderItem2>();
				for (NorriLiaItem item : norriLia.getItems()) {
					items.add(item.toData());
				}
				offer.setItems(items);
			}
			offers.add(offer);
		}
		return offers;
	}

	@Override
	public void store(List<Offer> packs) throws BusinessException {
		productRepository.returnSaleItems(packs);
	}

}
