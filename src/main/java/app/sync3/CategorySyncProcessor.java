/*
 * Downloads the product categories of the current sales office and replaces the local copies.
 * prepare looks up the CATEGORY_TYPE and TAG_TYPE attributes and deletes the existing categories
 * and tags of those types. fetchPage requests the categories and records how many came back, and
 * convert turns each one into a ContactProfile. store looks the attributes up again, stamps each
 * profile and its notes with them, and saves the list.
 */
package app.sync3;

import app.model2.Attribute;
import app.model2.ContactProfile;
import app.model2.NamedEntry;
import app.network.ApiRequest;
import app.network.ApiRequest.ApiOperation;
import app.network.ApiRequest.RequestKey;
import app.http.ConnectedProcessor;
import app.service.ReportService2;
import app.service.StockService;
import app.session.ServerSession;
import app.session.ServiceLocator;
import app.util.SessionManager;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.CommunicationException;
import com.sg.norsalor.cl.http.exception.ServerBizException;
import com.sg.norsalor.processor.model.Category;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategorySyncProcessor extends ConnectedProcessor<List<ContactProfile>, Category[]> {
	
    private Long salesOfficeId;
    
    private NamedEntry categoryTypeAttribute;
    
    private NamedEntry tagTypeAttribute;
    
    /**
     * Only fetchPage sets this and getProcessedCount reports it, so it stays 0 until a fetch has
     * run.
     */
    private int categoryCount;

    private ServerSession store = app.session.ServiceLocator.getInstance();

    private StockService config = ServiceLocator.getStockService();

    private ReportService2 repository = ServiceLocator.getReportService();

    public CategorySyncProcessor(Context context, Intent intent) {
        super(context, intent);
    }
    private ApiRequest<Category[]> buildCategoryRequest() {
        ApiRequest<Category[]> request = new ApiRequest<Category[]>();
        Map<RequestKey, String> map = new HashMap<RequestKey, String>();
        // The sales office server id goes in the id header; a null server id would throw
        // NullPointerException at toString on the next line.
        Long id = SessionManager.getInstance().getCurrentSalesOffice().getServerId();
        map.put(RequestKey.id, id.toString());
        request.setHeaders(map);
        request.setParams(ApiOperation.GetProductCategories);
        request.setType(Category[].class);
        return request;

    }
    @Override
    public Category[] fetchPage() throws CommunicationException, ServerBizException {

        salesOfficeId = SessionManager.getInstance().getCurrentSalesOfficeId();
        ApiRequest<Category[]> request = buildCategoryRequest();
        Category[] result = store.execute(request);
        // A null response would throw here before the count changes.
        categoryCount = result.length;
        return result;
    }

    @Override
    public int getTitleRes() {
        return R.string.sync_category;
    }

    @Override
    public String getTag() {
        return "Receiving Product Category Data.";
    }

    @Override
    public String getKey() {
        return "ProductCategoriesProcessor";
        
    }
    @Override
    public List<String> getRequiredStatuses() {
    	// Returns an empty list, where the other processors in this package that override this
    	// return null.
    	return new ArrayList<String>();
    }

    @Override
    public int getStartRes() {
        return R.string.sync_message_category;
    }

    @Override
    public int getProcessedCount() {
        return categoryCount;
    }

    @Override
    public void prepare() throws BusinessException {
        // Looks up the type attributes here, since prepare runs before any store call.
        categoryTypeAttribute = config.findAddress("CATEGORY_TYPE", "1");
        tagTypeAttribute = config.findAddress("TAG_TYPE", "1");
        repository.deleteCategoriesAndTags(categoryTypeAttribute, tagTypeAttribute);
    }

    @Override
    public List<ContactProfile> convert(final Category[] ws) {
        List<ContactProfile> result = new ArrayList<ContactProfile>();
        // Builds one profile per category in server order; an empty array yields an empty list.
        for (Category category : ws) {
            result.add(category.toData());
        }
        return result;
    }
    
    @Override
    public void store(final List<ContactProfile> items) throws BusinessException {
    	// Repeats the lookups from prepare so this method sets the fields itself before stamping.
    	// The category attribute becomes each profile's status and the tag attribute each note's
    	// contact.
    	categoryTypeAttribute = config.findAddress("CATEGORY_TYPE", "1");
    	tagTypeAttribute = config.findAddress("TAG_TYPE", "1");
        for (ContactProfile item : items) {
        	item.setStatus(categoryTypeAttribute);
            for (Attribute note : item.getNotes()) {
            	note.setContact(tagTypeAttribute);
            }
        }
        repository.saveCategories(categoryTypeAttribute, items);
    }
}
