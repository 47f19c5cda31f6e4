package app.norrilia;

import app.model2.DrataNoItem;
import app.model2.SalesDocument;

import app.order.cache.OrderPolicyCache;

import com.sg.norsalor.data.MainBrokerData;
import com.sg.norsalor.guide.Guide;

import java.util.List;

/**
 * Host of a sales document editor: the activity that holds the document being edited, as the
 * header and item fragments, adapters and dialogs see it. They cast their activity to it in
 * onAttach, so every editor activity implements it.
 */
public interface DrataNoHost {

    /** The document being edited. */
    SalesDocument getDocument();

    /** The document as it was loaded, before this editing session changed it. */
    SalesDocument getOriginalDocument();

    /** The document as the header sees it (sales area, items). */
    SalesDocument getSalesDocument();

    /** Holder that keeps the document across the editor's screens. */
    DocumentHolder getDataHolder();

    /** Items removed from a saved document in this session; kept so a save can take them off. */
    OrderPolicyCache getRemovedItems();

    /** Puts the given items in place of the document's items. */
    void setItems(List<DrataNoItem> items);

    /** Adds the given items to the document's items. */
    void addDrataNoItems(List<DrataNoItem> items);

    /** Called by the header when a header field that the items depend on changed. */
    void onHeaderChanged();

    /** Told that an item changed; recalculate also works out the document's totals again. */
    void notifyItemChanged2(boolean recalculate);

    /** Shows the document again. */
    void refresh();

    /** Reads the document again from the store, dropping unsaved changes. */
    void reloadDocument();

    boolean isReadOnly();

    boolean isNewDocument();

    boolean isEditMode();

    boolean isViewMode();

    boolean isHistoryMode();

    /** Whether the document was made as a copy of another, so its header comes filled. */
    boolean isCopyMode();

    boolean isFinalized();

    boolean isDocumentLocked();

    boolean isSaveEnabled();

    /** Whether the document changed since it was last saved. */
    boolean hasChanges();

    boolean isPartnerFixed();

    /** Whether the item rows show their details (prices, discounts, promotions). */
    boolean shouldShowDetails();

    boolean canShowProfit();

    /** Whether the document is a free-product (policy) document. */
    boolean getDocumentType();

    String getCurrencyTitle();

    void setCurrency(String currency);

    void setProfitInfo(String profitInfo);

    double getDiscountPercent();

    List<MainBrokerData> getBrokers();

    /** The guide that walks the user through the editor. */
    Guide getGuide();

    /** The guide of the editor's settings tab. */
    Guide getSettings();
}
