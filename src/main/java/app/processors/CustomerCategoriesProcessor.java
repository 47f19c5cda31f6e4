/*
 * Replaces the locally stored customer categories with the server's categories for the current
 * sales office. The constructor looks up the two NamedEntry types with code "2" under
 * CATEGORY_TYPE and TAG_TYPE. prepare deletes the existing categories and tags of those types, and
 * fetchPage downloads the new ones. convert maps each category to a ContactProfile, and store
 * stamps each profile with the category type and each of its notes with the tag type before
 * saving.
 */
package app.processors;

import app.util.SessionManager;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.CommunicationException;
import com.sg.norsalor.cl.http.exception.ServerBizException;
import com.sg.norsalor.processor.model.Category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.model2.Attribute;
import app.model2.ContactProfile;
import app.model2.NamedEntry;
import app.network.ApiRequest;
import app.network.ApiRequest.ApiOperation;
import app.network.ApiRequest.RequestKey;
import app.http.ConnectedProcessor;
import app.sales.ServiceLocator;
import app.service.ReportService2;
import app.service.StockService;
import app.session.ServerSession;
import app.session.ServerSessionProvider;

public class CustomerCategoriesProcessor extends
		ConnectedProcessor<List<ContactProfile>, Category[]> {

	final private ServerSession service = ServerSessionProvider.getInstance();
	final private ReportService2 repository;
	final private NamedEntry categoryType;
	final private NamedEntry tagType;

	private int categoryCount;

	public CustomerCategoriesProcessor(Context context, Intent intent) {
		super(context, intent);
		StockService service2 = ServiceLocator.getStockService();
		repository = ServiceLocator.getReportService();
		// Both entries are looked up once, at construction, so prepare and store use the same two
		// types in the same run.
		categoryType = service2.findAddress("CATEGORY_TYPE", "2");
		tagType = service2.findAddress("TAG_TYPE", "2");
	}

	private ApiRequest<Category[]> createCategoriesRequest() {

		ApiRequest<Category[]> request = new ApiRequest<Category[]>();
		Map<RequestKey, String> headers = new HashMap<ApiRequest.RequestKey, String>();
		Long salesOfficeId = SessionManager.getInstance().getCurrentSalesOffice().getId();
		// The sales office id is sent under RequestKey.id, not SalesOfficeId as in the other
		// processors.
		headers.put(RequestKey.id, salesOfficeId.toString());
		request.setHeaders(headers);
		request.setParams(ApiOperation.GetCustomerCategories);
		request.setType(Category[].class);
		return request;
	}

	@Override
	public Category[] fetchPage() throws CommunicationException,
			ServerBizException {
		ApiRequest<Category[]> request = createCategoriesRequest();
		Category[] categories = service.execute(request);
		// categoryCount is what getProcessedCount reports. A null response would throw
		// NullPointerException here.
		this.categoryCount = categories.length;
		return categories;
	}

	@Override
	public int getTitleRes() {
		return R.string.fetch_customer_categories;
	}

	@Override
	public String getTag() {
		return "Receiving Customer Category Data.";
	}

	@Override
	public String getKey() {
		return "CustomerCategoriesProcessor";
	}

	@Override
	public List<String> getRequiredStatuses() {
		return new ArrayList<String>();
	}

	@Override
	public int getStartRes() {
		return R.string.fetching_categories_data;
	}

	@Override
	public int getProcessedCount() {
		return categoryCount;
	}

	@Override
	public void prepare() throws BusinessException {
		// Runs before fetching, so existing entries are marked deleted even if the download later fails.
		repository.deleteCategoriesAndTags(categoryType, tagType);
	}

	@Override
	public List<ContactProfile> convert(Category[] categories) {
		List<ContactProfile> result = new ArrayList<ContactProfile>();
		// Keeps the server's order, one ContactProfile per category.
		for (Category category : categories) {
			result.add(category.toData());
		}
		return result;
	}

	@Override
	public void store(List<ContactProfile> input) throws BusinessException {

		for (ContactProfile p : input) {
			// Each profile's status is set to the category type and each note's contact to the tag
			// type, so that saved rows match the types that prepare deleted.
			p.setStatus(categoryType);
			for (Attribute at : p.getNotes()) {
				at.setContact(tagType);
			}
		}
		repository.saveCategories(categoryType, input);
	}
}
