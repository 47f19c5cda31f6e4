package app.processors;

import android.content.Context;
import android.content.Intent;

import app.entity.CustomerProductAssociateEntity;
import app.http.ConnectedProcessor;
import app.model2.CustomerProductAssociationInfoData;
import app.network.ApiRequest;
import app.network.ApiRequest.ApiOperation;
import app.network.ApiRequest.RequestKey;
import app.sales.ServiceLocator;
import app.service.AttachmentService;
import app.session.ServerSession;
import app.session.ServerSessionProvider;
import app.util.SessionManager;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.CommunicationException;
import com.sg.norsalor.cl.http.exception.ServerBizException;
import com.sg.norsalor.processor.model.AccountProductAssociationInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches which product groups one customer (CUSTOMER_SRV_PK) may buy, and how, and stores them as the
 * customer's product associations.
 */
public class AccountProductAssociationInfoProcessor extends
		ConnectedProcessor<List<CustomerProductAssociationInfoData>, AccountProductAssociationInfo[]> {

	protected Long customerSrvPk;
	private ServerSession service = ServerSessionProvider.getInstance();
	protected AttachmentService repository = ServiceLocator.getAttachmentService();
	private int count;

	public AccountProductAssociationInfoProcessor(Context context, Intent intent) {
		super(context, intent);
		customerSrvPk = intent.getLongExtra("CUSTOMER_SRV_PK", -1L);
	}

	@Override
	public AccountProductAssociationInfo[] fetchPage() throws CommunicationException, ServerBizException {
		Long salesOfficeId = SessionManager.getInstance().getCurrentSalesOffice().getId();
		Long brokerId = SessionManager.getInstance().getBrokerId();
		if (brokerId == null || brokerId == -1L) {
			brokerId = SessionManager.getInstance().getCurrentUser().getSrvPk();
		}
		Map<RequestKey, String> headers = new HashMap<>();
		headers.put(RequestKey.SalesOfficeId, salesOfficeId.toString());
		headers.put(RequestKey.BrokerId, "" + brokerId);
		headers.put(RequestKey.CustomerId, "" + customerSrvPk);

		ApiRequest<AccountProductAssociationInfo[]> request = new ApiRequest<>();
		request.setParams(ApiOperation.GetAccountProductAssociationInfo);
		request.setHeaders(headers);
		request.setType(AccountProductAssociationInfo[].class);
		AccountProductAssociationInfo[] result = service.execute(request);
		count = result.length;
		return result;
	}

	@Override
	public List<CustomerProductAssociationInfoData> convert(AccountProductAssociationInfo[] infos) {
		List<CustomerProductAssociationInfoData> result = new ArrayList<>();
		for (AccountProductAssociationInfo info : infos) {
			result.add(info.toData());
		}
		return result;
	}

	@Override
	public void prepare() {
	}

	@Override
	public void store(List<CustomerProductAssociationInfoData> infos) throws BusinessException {
		Long customerId = repository.getCustomerBySrvPk(customerSrvPk, false).getId();
		List<CustomerProductAssociateEntity> entities = new ArrayList<>();
		for (CustomerProductAssociationInfoData info : infos) {
			entities.add(new CustomerProductAssociateEntity(0, customerId, info.getProductGroupId(),
					info.getProductGroupName(), info.getAuthorizationTypeCode(), info.getAuthorizationTypeName()));
		}
		repository.saveProductAssociations(entities);
	}

	@Override
	public int getProcessedCount() {
		return count;
	}

	@Override
	public int getTitleRes() {
		return R.string.customer_product_associations;
	}

	@Override
	public int getStartRes() {
		return R.string.start_receiving_customer_product_associations;
	}

	@Override
	public String getTag() {
		return "Receiving customer product association data.";
	}

	@Override
	public String getKey() {
		return "AccountProductAssociationInfoProcessor";
	}

	@Override
	public List<String> getRequiredStatuses() {
		return new ArrayList<String>();
	}
}
