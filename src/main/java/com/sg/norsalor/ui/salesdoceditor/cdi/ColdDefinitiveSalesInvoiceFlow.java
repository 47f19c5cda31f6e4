/*
 * Serves as the editor flow for cold definitive sales invoices. It opens the editor and print
 * screens through intents, and it hands most storage, validation and status work to the invoice
 * service taken from ServiceLocator. Pricing goes to the server through RestServiceController as a
 * calculate request in reloadItem, and sending goes as a send request in submitDocument. Both
 * requests build their payload by passing the document through ColdDefinitiveInvoice. The only
 * mutable state is sendMode, which setSendMode sets and submitDocument forwards. Many getters
 * return fixed strings or numeric constants.
 */
package com.sg.norsalor.ui.salesdoceditor.cdi;

import app.model2.Assignment2;
import app.model2.BaseEntity;
import app.model2.ColdDefinitiveInvoiceData;
import app.model2.Customer2;
import app.model2.NamedEntry;
import model.SalesDocItem;
import app.model2.DrataNoItem;
import app.model2.SalesDocument;
import app.model2.ServiceOrder;

import app.norrilia.DocumentHolder;
import app.norrilia.DrataNoEditorApi;
import app.norrilia.DrataNoHelper;
import app.norrilia.DrataNoItemFragment;

import app.order.list.FreeProductFragment;
import app.order.list.ReadOnlyResultController;

import app.order.cache.OrderPolicyCache;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.location.policy.AlwaysLocationPolicy;
import app.inventory2.BitmapFileStore;
import app.sales.action.ValdeVelCancelDelivery;
import app.dratano.itemeditor.DrataNoItemListFragment;
import app.dratano.itemeditor.DrataNoItemsPagerFragment;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.rest.RestServiceController;
import com.sg.norsalor.common.gps.LocationFetcher;
import com.sg.norsalor.processor.model.ColdDefinitiveInvoice;
import com.sg.norsalor.ui.print.layout.PrintColdDefinitiveSalesInvoiceActivity;
import com.sg.norsalor.ui.salesdoceditor.common.DrataNoHeaderFragment;
import com.sg.norsalor.ui.salesdoceditor.common.AbstractDrataNoItemsFragment;

import java.util.Date;
import java.util.List;

import app.service.SaleService;
import app.service.SalesService2;

import app.sales.ServiceLocator;

/**
 * This class represents the logic for the cold definitive invoice document
 * editor
 * 
 */
public class ColdDefinitiveSalesInvoiceFlow implements DrataNoEditorApi {
	
	/**
	 * Stays null until setSendMode is called. submitDocument puts it as it is into the request
	 * under SEND_COLD_SERVICE_TYPE.
	 */
	private SendMode sendMode;
	
	/**
	 * Fetched once, when the instance is created, and shared by every delegating method.
	 * getPresenterState asks the locator again instead of returning this field.
	 */
	SalesService2 invoiceService = ServiceLocator.getColdDefinitiveInvoiceService();

	/**
	 * The caller chooses one of these through setSendMode. This class only forwards the chosen
	 * value with the submit request.
	 */
	public static enum SendMode{
		DELIVERY_CALCULATE_SEND,
		DELIVERY_SEND
	}
	@Override
	public String getTypeLabel() {
		return null;
	}

	@Override
	public int getItemCount() {
		return 2131888735;
	}

	@Override
	public LocationFetcher getGpsService(Context context) {
		return new AlwaysLocationPolicy(context);
	}

	@Override
	public int getDocumentStatus() {
		return 2131888706;
	}

	@Override
	public void openDocumentEditor(Activity context, Assignment2 orderItemData,
			boolean IS_FROM_TOUR, boolean IS_FROM_CUSTOMER_ACCOUNT,
			SalesDocument salesDocument, String snackBarMessage) {
		Intent intent;
		intent = new Intent(context, ColdDefinitiveSalesInvoiceActivity.class);
        
        // Before launching the editor, a non-null customer on the assignment's service order is
        // replaced by a new Customer2 that keeps only its first and second ids. This mutates the
        // caller's document in place.
        if(salesDocument.getAssignment()!=null && salesDocument.getAssignment().getServiceOrder()!=null && salesDocument.getAssignment().getServiceOrder().getCustomer() != null){
        	Customer2 customerEnrol = new Customer2();
        	customerEnrol.setFirstId(salesDocument.getAssignment().getServiceOrder().getCustomer().getId());
        	customerEnrol.setSecondId(salesDocument.getAssignment().getServiceOrder().getCustomer().getSecondId());
        	salesDocument.getAssignment().getServiceOrder().setCustomer(customerEnrol);
        }
        
        // The document must be a ColdDefinitiveInvoiceData. Any other subtype throws
        // ClassCastException here, after the customer above has already been replaced. getOrder()
        // must also be non-null for the next line.
        ColdDefinitiveInvoiceData invoice = (ColdDefinitiveInvoiceData) salesDocument;
        intent.putExtra("TOUR_ITEM_ID", invoice.getOrder().getId());
        intent.putExtra("TOUR_ITEM_ACTIVITY_ID",
                        orderItemData.getId());

        intent.putExtra("CUSTOMER_DATA", salesDocument.getCustomerData());
        intent.putExtra("COLD_DEFINITIVE_INVOICE_ID", salesDocument.getId());
        intent.putExtra("IS_FROM_TOUR", IS_FROM_TOUR);
        intent.putExtra("IS_FROM_CUSTOMER_ACCOUNT",
        		IS_FROM_CUSTOMER_ACCOUNT);
        // The editor is opened with the document marked as already saved.
        intent.putExtra("SALES_DOC_SAVED", true);
        // The snack bar extra is added only for a non-null message, so the editor can tell that no
        // message was given.
        if(snackBarMessage != null) intent.putExtra("SNACK_BAR_MESSAGE", snackBarMessage);
        context.startActivity(intent);
	}

	@Override
	public int getMaxItems() {
		return 2131886361;
	}

	@Override
	public int getMinItems() {
		return 2131886694;
	}

	@Override
	public void printDocument(SalesDocument salesDocument, Activity activity) {
	}

	@Override
	public String getCustomerName() {
		return "COLD_DEFINITIVE_INVOICE_DATA";
	}

	@Override
	public FreeProductFragment getServiceConfig() {
		return new ReadOnlyResultController();
	}

	@Override
	public List<NamedEntry> findSummaries(Customer2 customer) {
		return invoiceService.listZonesForFilter(customer);
	}

	@Override
	public void refreshList() {
		// refreshList detaches this flow from DrataNoHelper, and clearCache further down attaches
		// it, so the two form a pair.
		DrataNoHelper.detach(this);
	}

	@Override
	public String getDescription() {
		return "COLD_DEFINITIVE_INVOICE_ID";
	}

	@Override
	public int getQuantityDecimals() {
		return 2131559037;
	}

	@Override
	public String formatValue(String value) {
		// The prefix is added by plain string concatenation. For example, "123" gives "CDI-123",
		// and a null value gives "CDI-null".
		return "CDI-" + value;
	}

	@Override
	public int getWarehouseCount() {
		return 2131558582;
	}

	@Override
	public void validateDocument(SalesDocument salesDocument,
			boolean suppressWarnings) throws BusinessException {
		invoiceService.getClientSummaryId(salesDocument, suppressWarnings);
	}

	@Override
	public void showDialogMessage(String message, String okButtonText,
			String cancelButtonText) {
		invoiceService.setClientNames(message, okButtonText, cancelButtonText);
	}

	@Override
	public DocumentHolder getDocumentHolder() {
		DocumentHolder ret = new DocumentHolder();
		// The holder starts with an empty ColdDefinitiveInvoiceData, so the casts to that type
		// elsewhere in this class succeed on documents created through it.
		ret.setDocument(new ColdDefinitiveInvoiceData());
		return ret;
	}

	@Override
	public String getSalesOrg() {
		return "PRICED_COLD_DEFINITIVE_INVOICE_RESULT";
	}

	@Override
	public String getDistributionChannel() {
		return "ColdDefinitiveSalesInvoiceActivity";
	}

	@Override
	public void sendDocument(SalesDocument salesDocument, Activity activity) {
	}

	/**
	 * This is package-private, so only code in this package can choose the mode. It must run
	 * before submitDocument, or the request carries null.
	 */
	void setSendMode(SendMode sendMode) {
		this.sendMode = sendMode;
	}
	
	@Override
	public int getRequestCode() {
		return 2131886730;
	}

	@Override
	public BaseEntity loadDocumentResult(Long id, boolean inquiryMode,
			boolean updateInfo) throws BusinessException {
		return invoiceService.findClientForUpdate(id, inquiryMode, updateInfo);
	}

	@Override
	public void saveDocument(SalesDocument salesDocument, boolean silent)
			throws BusinessException {
		// The service takes the concrete invoice type, so a document of another type fails with
		// ClassCastException.
		invoiceService.getClientKey((ColdDefinitiveInvoiceData) salesDocument, silent);
	}

	@Override
	public void removeItem(Long id) throws BusinessException {
		invoiceService.deleteClient(id);
	}

	@Override
	public SaleService getPresenterState() {
		return ServiceLocator.getColdDefinitiveInvoiceService();
	}

	@Override
	public void deleteDocument(SalesDocument salesDocument) throws BusinessException {
		invoiceService.saveClientRecord((ColdDefinitiveInvoiceData) salesDocument);
	}

	@Override
	public int getVersion() {
		return 2131888730;
	}

	@Override
	public void openItemSelection(Context context, long drataNoId, boolean isSales) {
		Intent intent;
		// Opens the print screen, which receives only the document id.
		intent = new Intent(context, PrintColdDefinitiveSalesInvoiceActivity.class);
		intent.putExtra("SALES_DOC_ID", drataNoId);
		context.startActivity(intent);
	}

	@Override
	public void updateDocumentFlag(SalesDocument salesDocument, Boolean isSend) throws BusinessException {
		invoiceService.setClientActive((ColdDefinitiveInvoiceData) salesDocument, isSend);
		// The service call above runs first. Then getSendingType() must be non-null, along with
		// its code and sort key.
		String saleDocType = salesDocument.getSendingType().getCode();
		String saleDocStatus = salesDocument.getSendingType().getSortKey();
		// Status "4" is skipped only when the code is SENDING_SALES_DOC_TYPE and the sort key is
		// "3", both compared ignoring case. For example, code "sending_sales_doc_type" with key
		// "3" keeps the current status, while the same code with key "2" sets "4".
		if (!(saleDocType.equalsIgnoreCase("SENDING_SALES_DOC_TYPE") 
				&& saleDocStatus.equalsIgnoreCase("3"))) {
			invoiceService.updateClientNames(salesDocument.getId(),
					"COLD_DEFINITIVE_INVOICE_STATUS_TYPE",
					"4");
		
		}
	}

	@Override
	public DrataNoItemFragment checkItems(boolean readOnly, boolean suppressConditions,
			DrataNoItem item, int selectedPosition, DocumentHolder holder,
			List<DrataNoItem> sourceItems, String documentId,
			OrderPolicyCache materialMap) {
		// Every argument goes to the pager fragment factory unchanged.
		return DrataNoItemsPagerFragment.newInstance(readOnly,
					suppressConditions, item, selectedPosition, holder,
					sourceItems, documentId, materialMap);
	}

	@Override
	public void prepareDocument(SalesDocument salesDocument) {
	}

	@Override
	public Date getDocumentDate(Long id) throws BusinessException {
		return invoiceService.getClientDate(id);
	}

	@Override
	public void copyDocument(SalesDocument salesDocument, Activity activity) {
		ColdDefinitiveInvoiceData invoice = (ColdDefinitiveInvoiceData) salesDocument;
		
		// The cancel-delivery action is built from the invoice's own tour item and assignment.
		ValdeVelCancelDelivery dl = new ValdeVelCancelDelivery(invoiceService, invoice,
															invoice.getTour(),
															invoice.getAssignment(),
															activity);
		// The stored image keyed by the document's unique key goes only once the cancel is carried out.
		dl.onConfirmed = () -> BitmapFileStore.Companion.deleteImage(activity, salesDocument.getCode());
		// onConfirmed is assigned before confirmCancel, so the callback is already in place when
		// the cancel is confirmed.
		dl.confirmCancel(activity);
	}

	@Override
	public void attachDocument(Long id, SalesDocument salesDocument) {
		try {
			// a calculation's answer delivers nothing: the invoice keeps its stored status (its delivery marks it delivered)
			NamedEntry status = ((SalesDocument) loadDocumentResult(id, false, false)).getStatus();
			invoiceService.updateClientRecord(id, salesDocument);
			invoiceService.updateClientNames(salesDocument.getId(), status.getCode(), status.getSortKey());
		} catch (BusinessException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getPartnerName() {
		return "CALCULATE_COLD_DEFINITIVE_INVOICE";
	}

	@Override
	public void clearCache() {
		DrataNoHelper.attach(this);
	}

	@Override
	public AbstractDrataNoItemsFragment getEditorFragment() {
		return new DrataNoItemListFragment();
	}

	@Override
	public int getDiscountMode() {
		return 2131888731;
	}

	@Override
	public boolean isItemInDocument(Long srvOrdId, Long srvItemId) {
		return invoiceService.isClientInZone(srvOrdId, srvItemId);
	}

	@Override
	public void submitDocument(SalesDocument salesDocument,
			boolean supressWarnings, boolean showDiff, Activity activity,
			RestServiceController.ConfirmCallback resultCallback) {
		
		Intent intent = new Intent();
		ColdDefinitiveInvoice coldDefinitiveInvoiceXmlView = new ColdDefinitiveInvoice();
		// fromData reads the document, and toData returns the entity that becomes the request
		// payload. The status is then set on that entity from the source document.
		coldDefinitiveInvoiceXmlView.fromData(salesDocument);
		BaseEntity coldDefinitiveInvoiceJsonView = coldDefinitiveInvoiceXmlView.toData();
		coldDefinitiveInvoiceJsonView.setDrataNoStatus(salesDocument.getDrataNoStatus());
		
        // Unlike openDocumentEditor, this leaves the source document untouched. The payload gets a
        // new Assignment2 holding a new ServiceOrder, whose customer carries only the two ids. If
        // any link in the chain is null, the payload keeps the assignment that toData produced.
        if(salesDocument.getAssignment()!=null && salesDocument.getAssignment().getServiceOrder()!=null && salesDocument.getAssignment().getServiceOrder().getCustomer() != null){
        	Customer2 customerEnrol = new Customer2();
        	ServiceOrder serviceOrder = new ServiceOrder();
        	Assignment2 tourItem = new Assignment2();
        	customerEnrol.setFirstId(salesDocument.getAssignment().getServiceOrder().getCustomer().getId());
        	customerEnrol.setSecondId(salesDocument.getAssignment().getServiceOrder().getCustomer().getSecondId());        	
        	serviceOrder.setCustomer(customerEnrol);
        	tourItem.setGrade(serviceOrder);
        	coldDefinitiveInvoiceJsonView.setAssignment(tourItem);
        }
		
		intent.putExtra("COLD_DEFINITIVE_INVOICE_DATA", coldDefinitiveInvoiceJsonView);
		intent.putExtra("SUPPRESS_WARNINGS", supressWarnings);
		// This is null unless setSendMode was called earlier on this instance.
		intent.putExtra("SEND_COLD_SERVICE_TYPE", sendMode);
		intent.putExtra("SHOW_PROGRESS_DIALOG", true);
		// The request name is the same string getLanguage returns. The outcome reaches the caller
		// only through resultCallback.
		RestServiceController.getInstance().sendRequest(activity,
				"SEND_PRICED_COLD_DEFINITIVE_INVOICE", intent, resultCallback);
	}

	@Override
	public boolean isLocked(Long drataNoId) {
		try {
			// A BusinessException is reported as false, the same answer as an inactive invoice.
			return invoiceService.isClientActive(drataNoId);
		} catch (BusinessException e) {
			return false;
		}
	}

	@Override
	public DrataNoHeaderFragment getEditorPresenter() {
		return new app.dratano.itemeditor.DrataNoHeaderFragment();
	}

	@Override
	public boolean isDeletable(Long drataNoId) {
		try {
			// As in isLocked, a lookup failure counts as false.
			return invoiceService.isSaleSynced(drataNoId);
		} catch (BusinessException e) {
			return false;
		}
	}

	@Override
	public String getCurrency() {
		return "CANCEL_DELIVERY_COLD_DEFINITIVE_INVOICE";
	}

	@Override
	public void reloadItem(Long id, SalesDocument salesDocument, Activity activity, RestServiceController.ConfirmCallback resultCallback) {
		// The payload is built the same way as in submitDocument, but without copying the status
		// or trimming the customer. The id goes along as TOUR_SRV_PK under the same request name
		// getPartnerName returns.
		ColdDefinitiveInvoice coldDefinitiveInvoiceXmlView = new ColdDefinitiveInvoice();
		coldDefinitiveInvoiceXmlView.fromData(salesDocument);
		Intent intent = new Intent();
		intent.putExtra("COLD_DEFINITIVE_INVOICE_DATA", coldDefinitiveInvoiceXmlView.toData());
		intent.putExtra("SHOW_PROGRESS_DIALOG", true);
		intent.putExtra("TOUR_SRV_PK", id);
		
		RestServiceController.getInstance().sendRequest(activity,
				"CALCULATE_COLD_DEFINITIVE_INVOICE", intent, resultCallback);
	}

	@Override
	public void exportDocument(SalesDocument salesDocument, Activity activity) {
	}

	@Override
	public String getUnit() {
		return "Cold Definitive Sales Invoice";
	}

	@Override
	public String getTaxCode() {
		return "DELETE_COLD_DEFINITIVE_SALES_INVOICE_DATA";
	}

	@Override
	public String getLanguage() {
		return "SEND_PRICED_COLD_DEFINITIVE_INVOICE";
	}

	@Override
	public int getDecimals() {
		return 2131886270;
	}
	
	@Override
	public void shareDocument(SalesDocument salesDocument, Activity activity) {
	}

	@Override
	public int getPageSize() {
		return 2131887998;
	}

}
