/*
 * Supplies the order-specific side of DrataNoEditorApi. Many methods return a fixed string or int,
 * and the data methods delegate to the SummaryRepository taken from ServiceLocator when the
 * instance is built. Other methods build the order fragments, start OrderActivity or a print
 * activity with Intent extras, or pass a document to a new DrataNoOrderHandler. reloadItem turns
 * the document into an Order and sends it through RestServiceController under the key from
 * getPartnerName. attachDocument reads the stored copy of an order before overwriting it, and
 * carries over the stored server key and status.
 */
package com.sg.norsalor.ui.salesdoceditor.order;

import app.model2.Assignment2;
import app.model2.BaseEntity;
import app.model2.Customer2;
import app.model2.NamedEntry;
import app.model2.OrderData;
import model.SalesDocItem;
import app.model2.DrataNoItem;
import app.model2.SalesDocument;

import app.location.policy.OrderLocationPolicy;

import app.order.cache.OrderPolicyCache;
import app.order.list.DetailResultController;
import app.order.list.FreeProductFragment;

import app.product.expiry.DrataNoOrderHandler;

import app.norrilia.DocumentHolder;
import app.norrilia.DrataNoEditorApi;
import app.norrilia.DrataNoHelper;
import app.norrilia.DrataNoItemFragment;

import app.sales.ServiceLocator;

import app.service.SaleService;
import app.service.SettingsService;
import app.service.SummaryRepository;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.rest.RestServiceController;
import com.sg.norsalor.common.gps.LocationFetcher;
import com.sg.norsalor.processor.model.Order;
import com.sg.norsalor.ui.print.layout.PrintOrderActivity;
import com.sg.norsalor.ui.print.layout.PrintPricedOrderActivity;
import com.sg.norsalor.ui.salesdoceditor.common.AbstractDrataNoItemsFragment;
import com.sg.norsalor.ui.salesdoceditor.common.DrataNoHeaderFragment;

import java.util.Date;
import java.util.List;

public class OrderFeatureImpl implements DrataNoEditorApi {
    /**
     * Shared by the data methods; getPresenterState fetches a repository from ServiceLocator
     * itself instead of returning this field.
     */
    private SummaryRepository summaryRepository;
    private SettingsService settingsService;

    public OrderFeatureImpl() {
        // Both services are taken once here, so the instance keeps the ones registered when it was
        // constructed.
        settingsService = ServiceLocator.getSettingsService();
        summaryRepository = ServiceLocator.getSummaryRepository();
    }

    @Override
    public String getCurrency() {
        return null;
    }

    @Override
    public void submitDocument(SalesDocument doc, boolean printDocument, boolean finish, Activity context, RestServiceController.ConfirmCallback callback) {
    }

    @Override
    public int getQuantityDecimals() {
        return 2131559037;
    }

    @Override
    public DocumentHolder getDocumentHolder() {
        // Each call returns a new holder with an empty OrderData (its GUID only).
        DocumentHolder documentHolder = new DocumentHolder();
        OrderData order = new OrderData();
        // A new order's key for its sending and the server's answer, as OrderBuilder gives its orders.
        order.setGuid(java.util.UUID.randomUUID().toString());
        documentHolder.setDocument(order);
        return documentHolder;

    }

    @Override
    public DrataNoItemFragment checkItems(final boolean readOnlyMode, final boolean isFromRoute,
                                           final DrataNoItem
                                                   currentItem,
                                           final int position, final DocumentHolder documentHolder,
                                           final List<DrataNoItem> currentDrataNoItems,
                                           final String orderItemAction,
                                           final OrderPolicyCache orderPolicyCache) {
        // All arguments are handed unchanged to CalculatedOrderItemFragment.newInstance.
        return CalculatedOrderItemFragment.newInstance(readOnlyMode, isFromRoute,
                currentItem, position,
                documentHolder, currentDrataNoItems, orderItemAction, orderPolicyCache);
    }

    @Override
    public String getSalesOrg() {
        return "PRICED_ORDER_RESULT";
    }

    @Override
    public void reloadItem(Long documentId, SalesDocument doc, Activity context,
                           RestServiceController.ConfirmCallback callback) {
        // Pricing request (CalculateOrderProcessor), as the other editors' configs send theirs.
        Order order = new Order();
        // The result of order.toData() travels in the ORDER_DATA extra, together with documentId
        // as TOUR_SRV_PK.
        order.fromData(doc);
        Intent intent = new Intent();
        intent.putExtra("ORDER_DATA", order.toData());
        // Both dialog flags are set, so every recalculation request asks for the progress and
        // confirm dialogs.
        intent.putExtra("SHOW_PROGRESS_DIALOG", true);
        intent.putExtra("SHOW_CONFIRM_DIALOG", true);
        intent.putExtra("TOUR_SRV_PK", documentId);
        // The request is named by getPartnerName, which gives "CALCULATE_ORDER", and callback is
        // handed to sendRequest.
        RestServiceController.getInstance().sendRequest(context, getPartnerName(), intent, callback);
    }

    @Override
    public SaleService getPresenterState() {
        return ServiceLocator.getSummaryRepository();
    }

    @Override
    public void updateDocumentFlag(SalesDocument doc, Boolean provisional) {
        // doc must be an OrderData, or the cast throws.
        summaryRepository.setClientActive((OrderData) doc, provisional);
    }

    @Override
    public AbstractDrataNoItemsFragment getEditorFragment() {
        return new OrderItemListFragment();
    }

    @Override
    public String getUnit() {
        return "Order";
    }

    @Override
    public void deleteDocument(SalesDocument doc) throws BusinessException {
        summaryRepository.saveClientRecord((OrderData) doc);
    }

    @Override
    public int getDocumentStatus() {
        return 2131888735;
    }

    @Override
    public void clearCache() {
        DrataNoHelper.attach(this);
    }

    @Override
    public void exportDocument(SalesDocument doc, Activity activity) {
        // exportDocument, shareDocument, printDocument and sendDocument each build a new
        // DrataNoOrderHandler around the document and call a different method on it.
        new DrataNoOrderHandler(doc).execute(activity);
    }

    @Override
    public int getDecimals() {
        return 0;
    }

    @Override
    public void openDocumentEditor(Activity context, Assignment2 asst, boolean isFromTour,
                                   boolean replace,
                                   SalesDocument doc, String comment) {
        Intent intent = new Intent(context,
                OrderActivity.class);
        // When the tour item has a customer, it is replaced by a new Customer2 holding only that
        // customer's first and second ids. This changes the caller's doc.
        if (doc.getTourItemActivity() != null && doc.getTourItemActivity().getTourItem() != null
                && doc.getTourItemActivity().getTourItem().getCustomer() != null) {
            Customer2 task = new Customer2();
            task.setFirstId(doc.getTourItemActivity().getTourItem().getCustomer()
                    .getId());
            task.setSecondId(doc.getTourItemActivity().getTourItem().getCustomer()
                    .getSecondId());
            doc.getTourItemActivity().getTourItem().setCustomer(task);
        }
        intent.putExtra("ORDER_ID", doc.getId());
        intent.putExtra("CUSTOMER_DATA", doc.getCustomer());
        intent.putExtra("CUSTOMER_ADDRESS_DATA", doc.getStateLookup());
        // -1 marks a document that has no tour item activity.
        intent.putExtra("TOUR_ITEM_ACTIVITY_ID", doc.getTourItemActivity() != null ? doc.getTourItemActivity().getId() : -1L);
        intent.putExtra("SALES_DOC_SAVED", true);
        intent.putExtra("IS_FROM_TOUR", isFromTour);
        // The replace flag travels as IS_FROM_CUSTOMER_ACCOUNT.
        intent.putExtra("IS_FROM_CUSTOMER_ACCOUNT", replace);
        // context must be an OrderActivity, because its visitor customer is read through a cast;
        // any other Activity throws ClassCastException.
        intent.putExtra("VISITOR_CUSTOMER_DATA", ((OrderActivity) context).getVisitorCustomer());
        // The snack bar message extra is left out when comment is null.
        if (comment != null) {
            intent.putExtra("SNACK_BAR_MESSAGE", comment);
        }
        context.startActivity(intent);
    }

    @Override
    public String getLanguage() {
        return "SEND_PRICED_ORDER";
    }

    @Override
    public void removeItem(Long itemId) throws BusinessException {
        summaryRepository.deleteClient(itemId);
    }

    @Override
    public String getDescription() {
        // Gives "ORDER_ID", the same string openDocumentEditor uses as the extra key for the
        // document id.
        return "ORDER_ID";
    }

    @Override
    public LocationFetcher getGpsService(Context context) {
        // A new OrderLocationPolicy is made for each call with the given context.
        return new OrderLocationPolicy(context);
    }

    @Override
    public String getDistributionChannel() {
        return "OrderActivity";
    }

    @Override
    public int getPageSize() {
        return 2131888730;
    }

    @Override
    public boolean isDeletable(Long docId) {
        try {
            // A BusinessException from the lookup counts as not deletable.
            return summaryRepository.isSaleSynced(docId);
        } catch (BusinessException e) {
            return false;
        }

    }

    @Override
    public String getTaxCode() {
        return "DELETE_ORDER";
    }

    @Override
    public BaseEntity loadDocumentResult(Long docId, final boolean isFromTour,
                                         final boolean isInSm) throws BusinessException {
        return summaryRepository.findClientForUpdate(docId, isFromTour, isInSm);
    }

    @Override
    public DrataNoHeaderFragment getEditorPresenter() {
        return new OrderDrataNoEditorFragment();
    }

    @Override
    public void showDialogMessage(String title, String message, String button) {
        summaryRepository.setClientNames(title, message, button);
    }

    @Override
    public void validateDocument(SalesDocument doc, boolean finish) throws BusinessException {
        summaryRepository.getClientSummaryId(doc, finish);
    }

    @Override
    public Date getDocumentDate(Long docId) throws BusinessException {
        return summaryRepository.getClientDate(docId);
    }

    @Override
    public int getItemCount() {
        return 2131888043;
    }

    @Override
    public void openItemSelection(Context context, long documentId, boolean fromTour) {
        // Tour documents open PrintPricedOrderActivity and others open PrintOrderActivity, each
        // given the document id as SALES_DOC_ID.
        if (fromTour) {
            Intent intent = new Intent(context,
                    PrintPricedOrderActivity.class);
            intent.putExtra("SALES_DOC_ID", documentId);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context,
                    PrintOrderActivity.class);
            intent.putExtra("SALES_DOC_ID", documentId);
            context.startActivity(intent);
        }
    }

    @Override
    public boolean isLocked(Long docId) {
        try {
            // A lookup failure counts as not locked.
            return summaryRepository.isClientActive(docId);
        } catch (BusinessException e) {
            return false;
        }

    }

    @Override
    public String formatValue(String docId) {
        // For example, "42" becomes "Order-42", and a null id gives "Order-null".
        return "Order-" + docId;
    }

    @Override
    public void saveDocument(SalesDocument doc, boolean f) throws BusinessException {
        summaryRepository.getClientKey((OrderData) doc, f);
    }

    @Override
    public void prepareDocument(SalesDocument doc) {
        try {
            summaryRepository.isClientBlocked(doc
                    .getId(), false);
        } catch (BusinessException ignored) {
        }
    }

    @Override
    public void attachDocument(Long docId, SalesDocument authoredObject) {
        try {
            // Errors are only printed, so the caller cannot tell that the update failed.
            // The priced copy keeps what a send that ended meanwhile stored: the server's key, and the order's state,
            // given back after the store (which marks it sent, "2"): a calculation's answer sends nothing, a send stored "2".
            OrderData stored = (OrderData) loadDocumentResult(docId, false, false);
            ((OrderData) authoredObject).setServerPk(stored.getServerPk());
            summaryRepository.updateClientRecord(docId, authoredObject);
            // The status code and sort key come from the copy read above, so the write on the
            // previous line does not change the values restored here.
            summaryRepository.updateClientNames(authoredObject.getId(), stored.getStatus().getCode(), stored.getStatus().getSortKey());
        } catch (BusinessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<NamedEntry> findSummaries(Customer2 customer) {
        return summaryRepository.listZonesForFilter(customer);
    }

    @Override
    public int getVersion() {
        return 2131888048;
    }

    @Override
    public void shareDocument(SalesDocument docToSave, Activity activity) {
        new DrataNoOrderHandler(docToSave)
                .createDocument(activity, true);
    }

    @Override
    public String getTypeLabel() {
        return "ACTION_TYPE_CANCEL_ORDER";
    }

    @Override
    public String getPartnerName() {
        return "CALCULATE_ORDER";
    }

    @Override
    public String getCustomerName() {
        // Gives "ORDER_DATA", the same string reloadItem uses as the extra key for the order
        // payload.
        return "ORDER_DATA";
    }

    @Override
    public void refreshList() {
        DrataNoHelper.detach(this);
    }

    @Override
    public int getMinItems() {
        return 2131886698;
    }

    @Override
    public int getMaxItems() {
        return 2131888731;
    }

    @Override
    public int getWarehouseCount() {
        return 2131558844;
    }

    @Override
    public void copyDocument(SalesDocument doc, Activity context) {
    }

    @Override
    public FreeProductFragment getServiceConfig() {
        return new DetailResultController();
    }

    @Override
    public int getDiscountMode() {
        return 2131886730;
    }

    @Override
    public boolean isItemInDocument(Long docId, Long itemId) {
        return summaryRepository.isClientInZone(docId, itemId);
    }

    @Override
    public void printDocument(SalesDocument drataNo, Activity activity) {
        new DrataNoOrderHandler(drataNo).createReturnDocument(activity, true);
    }

    @Override
    public void sendDocument(SalesDocument drataNo, Activity activity) {
        new DrataNoOrderHandler(drataNo).showActionDialog(activity);
    }

    @Override
    public int getRequestCode() {
        return 2131888006;
    }

}
