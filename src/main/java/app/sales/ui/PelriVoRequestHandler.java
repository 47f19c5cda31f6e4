/*
 * Connects return permit request documents to the document editor API. Most persistence and state
 * calls are delegated to the service taken from ServiceLocator. The editor and print screens are
 * opened through intents whose extra keys match the strings returned here. Submit and
 * recalculation go to RestServiceController as intents that carry a mapped copy of the document. A
 * single flag, set by clearCache and cleared by refreshList and reloadItem, decides whether the
 * next recalculation asks for a confirm dialog, so the order of those calls matters.
 */
package app.sales.ui;

import app.model2.Assignment2;
import app.model2.BaseEntity;
import app.model2.Customer2;
import app.model2.NamedEntry;
import app.model2.PelriVoRequestData;
import app.model2.PelriVoRequestItemData;
import app.model2.DrataNoItem;
import app.model2.SalesDocument;

import app.norrilia.DocumentHolder;
import app.norrilia.DrataNoEditorApi;
import app.norrilia.DrataNoItemFragment;

import app.order.cache.OrderPolicyCache;

import app.order.list.FreeProductFragment;
import app.order.list.DrataNoItemFilter;

import app.sales.ServiceLocator;

import app.service.SaleService;
import app.service.SupplierService;

import app.ui.helpers.PelriVoSettings;

import app.util.UserRoles;

import app.calc.DeletePelriVoAction;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.rest.RestServiceController;
import com.sg.norsalor.common.gps.LocationFetcher;
import com.sg.norsalor.processor.model.PelriVoRequest;
import com.sg.norsalor.ui.print.layout.PrintPelriVoRequestActivity;
import com.sg.norsalor.ui.salesdoceditor.rpr.PelriVoRequestActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public class PelriVoRequestHandler implements DrataNoEditorApi {
	/**
	 * Used by the lookup, save and status methods below. getPresenterState asks ServiceLocator
	 * again rather than returning this field.
	 */
	private SupplierService service = ServiceLocator.getPelriVoRequestService();
	/**
	 * One-shot flag: set by clearCache, read and then cleared by the next reloadItem, and
	 * cleared by refreshList.
	 */
	private boolean suppressConfirm = false;
	@Override
	public int getVersion() {
		return 2131888735;
	}

	@Override
	public String getUnit() {
		return "Return Permit Request";
	}

	@Override
	public String getLanguage() {
		return "ACTION_TYPE_SEND_PRICED_RETURN_PERMIT_REQUEST_DATA";
	}

	@Override
	public String getSalesOrg() {
		return "PRICED_RETURN_PERMIT_REQUEST_RESULT";
	}

	@Override
	public String getDescription() {
		return "RETURN_PERMIT_REQUEST_ID";
	}

	@Override
	public String getDistributionChannel() {
		return "PelriVoRequestActivity";
	}

	@Override
	public String getPartnerName() {
		return "CALCULATE_RETURN_PERMIT_REQUEST_DATA";
	}

	@Override
	public String getCustomerName() {
		return "RETURN_PERMIT_REQUEST_DATA";
	}

	@Override
	public String getCurrency() {
		return null;
	}

	@Override
	public Date getDocumentDate(Long id) throws BusinessException {
		return service.getClientDate(id);
	}

	@Override
	public int getMaxItems() {
		return 2131888730;
	}

	@Override
	public int getItemCount() {
		return 2131559027;
	}

	@Override
	public int getMinItems() {
		return 0;
	}

	@Override
	public int getPageSize() {
		return 2131888010;
	}

	@Override
	public String formatValue(String value) {
		// Adds a fixed prefix to a value, so "42" becomes "RPR-42"; a null value becomes
		// "RPR-null" through string concatenation.
		return "RPR-"+value;
	}

	@Override
	public boolean isLocked(Long id) {
		// A lookup failure reports the document as locked, so an error never enables editing.
		try {
			return service.isClientActive(id);
		} catch (BusinessException e) {
			return true;
		}
	}

	@Override
	public boolean isDeletable(Long id) {
		try {
			// The inverse of isLocked on failure: a lookup error reports the document as not
			// deletable, so an error never allows deletion.
			return service.isSaleSynced(id);
		} catch (BusinessException e) {
			return false;
		}
	}

	@Override
	public int getDocumentStatus() {
		return 2131888589;
	}

	@Override
	public int getRequestCode() {
		return 2131888731;
	}

	@Override
	public int getWarehouseCount() {
		return 2131559037;
	}

	@Override
	public void prepareDocument(SalesDocument doc) {
	}

	@Override
	public SaleService getPresenterState() {
		return ServiceLocator.getPelriVoRequestService();
	}

	@Override
	public DocumentHolder getDocumentHolder() {
		DocumentHolder dh = new DocumentHolder();
		PelriVoRequestData doc = new PelriVoRequestData();
		// A new request's key for its sending and the server's answer.
		doc.setGuid(UUID.randomUUID().toString());
		dh.setDocument(doc);
		return dh;
	}

	@Override
	public void openDocumentEditor(Activity activity, Assignment2 mainActivity, boolean addItemClicked,
								   boolean fromCustomerAccount, SalesDocument doc, String reminder) {
		Intent intent = new Intent(activity,PelriVoRequestActivity.class);
		// This key is the same string that getDescription returns.
		intent.putExtra("RETURN_PERMIT_REQUEST_ID", doc.getId());
        intent.putExtra("CUSTOMER_DATA", doc.getCustomer());
		intent.putExtra("SALES_DOC_SAVED",true);
		intent.putExtra("IS_FROM_CUSTOMER_ACCOUNT", fromCustomerAccount);
		// The snack bar extra is added only when a reminder is given; with null, the editor
		// receives no message key.
		if (reminder != null)
			intent.putExtra("SNACK_BAR_MESSAGE", reminder);
		activity.startActivity(intent);
	}

	@Override
	public void refreshList() {
		suppressConfirm = false;
	}

	@Override
	public void clearCache() {
		suppressConfirm = true;
	}

	@Override
	public void attachDocument(Long id, SalesDocument doc) {
		try {
			// A BusinessException is only printed here, so the caller is not told that the update
			// failed.
			service.updateClientRecord(id, doc);
		} catch (BusinessException e) {
			e.printStackTrace();
		}
	}

	@Override
	public LocationFetcher getGpsService(Context context) {
		return null;
	}

	@Override
	public List<NamedEntry> findSummaries(Customer2 customer) {
		return service.listZonesForFilter(customer);
	}

	/**
	 * Stops at the first item that has a unit and returns false. An empty item list returns true,
	 * because the loop never runs.
	 */
	private boolean allItemsWithoutUnit(PelriVoRequestData doc){
		for(PelriVoRequestItemData item : doc.getItems()){
			if(item.getUnit() != null){
				return false;
			}
		}
		return true;
	}

	@Override
	public void submitDocument(SalesDocument doc, boolean suppressWarnings, boolean isConfirmed, final Activity activity,
							   RestServiceController.ConfirmCallback callback) {
		
		Intent intent = new Intent();
		PelriVoRequest dataMapper = new PelriVoRequest();
		PelriVoRequestData clientRecord;
		// The document is passed through PelriVoRequest and back, so a new PelriVoRequestData is
		// sent and the editor's own object is not changed by the edits below.
		dataMapper.fromData(doc);
		clientRecord = (PelriVoRequestData) dataMapper.toData();
		// When the return reasons fail validation, nothing is sent and the callback is never
		// called; the validator receives the activity, so any message to the user comes from
		// there.
		if(PelriVoSettings.validateReturnItemReasons(activity,dataMapper.getItems())){
			// The comment is copied from the original document after mapping, so the sent record
			// always carries the editor's comment.
			clientRecord.setComment(doc.getComment());
			// The user is removed only for a distribution agent who is neither a hot seller nor a
			// visitor, and only when no item has a unit. For example, such an agent with two items
			// that both lack a unit sends a null user.
			if(UserRoles.isDistributionAgent()  && !UserRoles.isHotSeller() && !UserRoles.isVisitor()){
				if(allItemsWithoutUnit(clientRecord)){
					clientRecord.setUser(null);
				}
			}
			// This action string matches getLanguage, and the extra key matches getCustomerName.
			intent.putExtra("RETURN_PERMIT_REQUEST_DATA", clientRecord);
			intent.putExtra("SUPPRESS_WARNINGS", suppressWarnings);
			intent.putExtra("SHOW_PROGRESS_DIALOG", true);

			RestServiceController.getInstance().sendRequest(activity,
					"ACTION_TYPE_SEND_PRICED_RETURN_PERMIT_REQUEST_DATA", intent, callback);
		}
	}

	@Override
	public void updateDocumentFlag(SalesDocument doc, Boolean isConfirmed) {
		// The cast requires a PelriVoRequestData; any other SalesDocument throws
		// ClassCastException before the service is reached.
		service.setClientActive((PelriVoRequestData) doc, isConfirmed);
	}

	@Override
	public void validateDocument(SalesDocument doc, boolean saveWarning) throws BusinessException {
		service.getClientSummaryId(doc, saveWarning);
	}

	@Override
	public void saveDocument(SalesDocument doc, boolean saveWarning) throws BusinessException {
		// Same cast requirement as updateDocumentFlag.
		service.getClientKey((PelriVoRequestData) doc, saveWarning);

	}

	@Override
	public void showDialogMessage(String title, String message, String key) {
		
	}

	@Override
	public BaseEntity loadDocumentResult(Long id, boolean finish, boolean restore) throws BusinessException {
		return service.findClientForUpdate(id, finish, restore);
	}

	@Override
	public void printDocument(SalesDocument doc, Activity activity) {
		
	}

	@Override
	public void exportDocument(SalesDocument doc, Activity activity) {
		
	}

	@Override
	public void copyDocument(SalesDocument doc, Activity activity) {
		
	}

	@Override
	public void sendDocument(SalesDocument doc, Activity activity) {
		new DeletePelriVoAction(doc).execute(activity);
	}

	@Override
	public void removeItem(Long id) {
		
	}

	@Override
	public void deleteDocument(SalesDocument doc) throws BusinessException {
		service.saveClientRecord(doc);
	}

	@Override
	public void shareDocument(SalesDocument doc, Activity activity) {
		
	}

	@Override
	public int getDiscountMode() {
		return 2131888590;
	}

	@Override
	public int getQuantityDecimals(){
		return 2131886730;
	}

	@Override
	public void reloadItem(Long id, SalesDocument doc, Activity activity, RestServiceController.ConfirmCallback callback) {
		PelriVoRequest dataMapper = new PelriVoRequest();
		// Sends a mapped copy, as submitDocument does, but without return reason validation or
		// comment copying.
		dataMapper.fromData(doc);
		Intent intent = new Intent();
		intent.putExtra("RETURN_PERMIT_REQUEST_DATA", dataMapper.toData());
		intent.putExtra("SHOW_PROGRESS_DIALOG", true);
		// A confirm dialog is requested unless clearCache was called since the last reload or
		// refresh.
		intent.putExtra("SHOW_CONFIRM_DIALOG", !suppressConfirm);
		// This action string matches getPartnerName.
		RestServiceController.getInstance().sendRequest(activity, "CALCULATE_RETURN_PERMIT_REQUEST_DATA", intent, callback);
		// The reset happens after the request is handed off, so the suppression covers exactly one
		// reload.
		suppressConfirm = false;
	}

	@Override
	public DrataNoItemFragment checkItems(boolean isSale, boolean grantPrice, DrataNoItem item, int position, DocumentHolder doc, List<DrataNoItem> items, String warehouseKey, OrderPolicyCache cache) {
		// Every argument except the cache is passed through, and the last argument is given as
		// null.
		return DrataNoItemDetailFragment.newInstance(isSale, grantPrice, item, position, doc, items, warehouseKey, null);
	}

	@Override
	public boolean isItemInDocument(Long id, Long customerId) {


		return service.isClientInZone(id, customerId);
	}

	@Override
	public com.sg.norsalor.ui.salesdoceditor.common.DrataNoHeaderFragment getEditorPresenter() {
		return new PelriVoRequestHeaderFragment();
	}

	@Override
	public com.sg.norsalor.ui.salesdoceditor.common.AbstractDrataNoItemsFragment getEditorFragment() {
		return new DrataNoItemsFragment();
	}

	@Override
	public String getTaxCode() {
		// Returns the delete action string for this document type.
		return "DELETE_RETURN_PERMIT_REQUEST_DATA";
	}

	@Override
	public int getDecimals(){
		return 2131886714;
	}

	@Override
	public void openItemSelection(Context context, long clientRecordId, boolean isFromCustomer) {
		Intent intent = new Intent(context, PrintPelriVoRequestActivity.class);
		// Only the record id is sent, under the SALES_DOC_ID key.
		intent.putExtra("SALES_DOC_ID", clientRecordId);
		context.startActivity(intent);
	}

	@Override
	public FreeProductFragment getServiceConfig() {
		return new DrataNoItemFilter();
	}

	@Override
	public String getTypeLabel(){
		return null;
	}
}
