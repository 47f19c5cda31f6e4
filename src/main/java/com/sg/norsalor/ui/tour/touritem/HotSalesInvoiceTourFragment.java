/*
 * Runs a tour-item tab for documents of type "2". getItems loads the documents for the current
 * customer and tour item, and createAdapter shows them in a TourItemListAdapter. Tapping a
 * document opens HotSalesInvoiceActivity with the document, customer, route and tour-item ids.
 * loadReasons supplies the reasons that match the tour item's status. getVisibleItems and
 * onActivityCreated supply guide targets and hints for the current action mode.
 */
package com.sg.norsalor.ui.tour.touritem;

import app.model2.Assignment2;
import app.model2.ProductRef;
import app.model2.BaseEntity;
import app.model2.InvoiceSummary;
import app.model2.ListContainer;
import app.model2.ServiceOrder;

import app.service.DocumentService2;
import app.service.ReportRepository;
import app.sales.ServiceLocator;
import app.sales.action.CopyableDocumentActions;
import app.ui.helpers.UiHelper;
import app.documents.ui.SurveyDialogHelper;
import app.survey.HotSaleSurveyHandler;

import showcase.GuideConfig;
import showcase.GuideHelper;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.salesdoceditor.common.DrataNoActivity;
import com.sg.norsalor.ui.salesdoceditor.hsi.HotSalesInvoiceActivity;

import java.util.ArrayList;
import java.util.List;

public class HotSalesInvoiceTourFragment extends TourItemBaseFragment<ListContainer> implements VisibleItemsProvider {

    private DocumentService2 documentService = ServiceLocator.getDocumentService();

    private ReportRepository reportRepository = ServiceLocator.getReportRepository();

    /**
     * The assignment is stored directly in tourItem, which getItems, loadReasons and
     * onTourItemSelected read later.
     */
    public static HotSalesInvoiceTourFragment newInstance(Assignment2 data) {
        HotSalesInvoiceTourFragment fragment = new HotSalesInvoiceTourFragment();
        fragment.tourItem = data;
        return fragment;
    }

    @Override
    protected void onTourItemSelected(InvoiceSummary hsi) {
        Intent intent = new Intent(getActivity(), HotSalesInvoiceActivity.class);
        ServiceOrder data = getCustomer();
        Assignment2 activity = getTourItem();

        // The invoice activity gets the document id, the customer and route records, the tour
        // item's id and a flag marking that it was opened from a tour.
        intent.putExtra("HOT_SALES_INVOICE_ID", hsi.getId());
        intent.putExtra("CUSTOMER_DATA", data.getPlace());
        intent.putExtra("CUSTOMER_ADDRESS_DATA", data.getRoute());
        intent.putExtra("TOUR_ITEM_ACTIVITY_ID", activity.getId());
        intent.putExtra("IS_FROM_TOUR", true);

        startActivity(intent);
    }


    @Override
    protected String getDocumentType() {
        // Matches the single reason type returned by getReasonTypes.
        return "2";
    }

    @Override
    protected int getCancelErrorTitleId() {
        return R.string.hsi_cancelinvoice_errortitle;
    }

    @Override
    protected SurveyDialogHelper createGuard() {
        return new HotSaleSurveyHandler();
    }

    @Override
    protected int getDeleteErrorTitleId() {
        return R.string.hsi_deleteinvoice_errortitle;
    }

    @Override
    public Class<? extends DrataNoActivity> getDrataNoClass() {
        return HotSalesInvoiceActivity.class;
    }

    /**
     * With rows present, the first fully visible row is used, falling back to the first partly
     * visible one, and its details layout is returned under id 2. With no rows but a visible
     * result layout, statusView is returned under id 10. Otherwise the method returns null.
     */
    @Nullable
    @Override
    public List<TourItemAction> getVisibleItems() {
        List<TourItemAction> actions = null;

        if (adapter.getItemCount() > 0) {
            LinearLayoutManager layoutManager = ((LinearLayoutManager) itemList.getLayoutManager());
            View view = layoutManager.findFirstCompletelyVisibleItemPosition() != -1 ?
                    layoutManager.findViewByPosition(layoutManager.findFirstCompletelyVisibleItemPosition()) :
                    layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition());

            actions = new ArrayList<>();
            actions.add(new TourItemAction(2, view.findViewById(R.id.detailsLayout)));
        } else if (resultLayout.getVisibility() == View.VISIBLE) {
            actions = new ArrayList<>();
            actions.add(new TourItemAction(10, statusView));
        }
        return actions;
    }

    @Override
    protected List<ListContainer> getItems() {
        // A BusinessException shows an error dialog and leaves an empty list. Each entity is cast
        // to ListContainer, so any other type throws ClassCastException.
        List<BaseEntity> baseEntities = new ArrayList<>();
        List<ListContainer> listContainers = new ArrayList<>();
        try {
            baseEntities = ServiceLocator.getDocumentService().getTourItemDocuments(this.getCustomer().getId(), tourItem.getId(), tourItem.getActivityType());
        } catch (BusinessException e) {
            UiHelper.showExceptionDialog(getActivity(), R.string.title_error_dialog, e);
        }
        for (BaseEntity entity : baseEntities) {
            listContainers.add((ListContainer) entity);
        }
        return listContainers;
    }

    @Override
    protected TourItemAdapter4<ListContainer> createAdapter() {
        // Loads the documents synchronously while building the adapter, with copy actions bound to
        // the current activity.
        return new TourItemListAdapter(getItems(), tourItem, new CopyableDocumentActions(getActivity()));
    }

    @Override
    public int getTitleRes() {
        return R.string.hotsaleinvoicetourtitle;
    }

    @Override
    protected int getListTypeId() {
        return R.string.hsi_list_title;
    }

    @Override
    protected List<ProductRef> loadReasons() {
        // Reasons are queried by the tour item's status; on failure the error dialog is shown and
        // an empty list is returned.
        List<ProductRef> reasons = new ArrayList<>();

        try {
            reasons = documentService.listProductRefsByAddress(tourItem.getStatus());
        } catch (BusinessException e) {
            UiHelper.showExceptionDialog(getActivity(), R.string.hsi__errortitle, e);
        }

        return reasons;
    }

    @Override
    protected List<String> getReasonTypes() {
        List<String> types = new ArrayList<>();
        types.add("2");
        return types;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ON_REGISTER hints at both the add-document and add-reason buttons, ON_REGISTER_MORE only
        // at add-document, and ON_ADD_UN_EXECUTED hints at delete and edit of a reason on the same
        // two buttons. Any other mode shows no hint. Each hint has its own guide id.
        switch (actionMode) {
            case ON_REGISTER:
                GuideHelper.show(
                        host.getGuide(),
                        addDrataNoButton,
                        R.string.guide_fab_add_hsi_document,
                        new GuideConfig.Builder()
                                .setText("tabInvoiceActivity")
                                .setShape(0)
                                .setGuideId("tour item add sales doc")
                                .build()
                );

                GuideHelper.show(
                        host.getGuide(),
                        addUnexecutedButton,
                        R.string.guide_fab_add_hsi_reason,
                        new GuideConfig.Builder()
                                .setText("tabInvoiceActivity")
                                .setGuideId("tour item add un executed reason")
                                .setShape(0)
                                .build()
                );
                break;
            case ON_REGISTER_MORE:
                GuideHelper.show(
                        host.getGuide(),
                        addDrataNoButton,
                        R.string.guide_fab_add_hsi_document,
                        new GuideConfig.Builder()
                                .setText("tabInvoiceActivity")
                                .setShape(0)
                                .setGuideId("tour item add sales doc")
                                .build()
                );
                break;
            case ON_ADD_UN_EXECUTED:
                GuideHelper.show(
                        host.getGuide(),
                        addDrataNoButton,
                        R.string.guide_fab_delete_hsi_reason,
                        new GuideConfig.Builder()
                                .setText("tabInvoiceActivity")
                                .setShape(0)
                                .setGuideId("tour item delete un executed reason")
                                .build()
                );

                GuideHelper.show(
                        host.getGuide(),
                        addUnexecutedButton,
                        R.string.guide_fab_edit_hsi_reason,
                        new GuideConfig.Builder()
                                .setText("tabInvoiceActivity")
                                .setShape(0)
                                .setGuideId("tour item edit un executed reason")
                                .build()
                );
                break;
        }
    }
}
