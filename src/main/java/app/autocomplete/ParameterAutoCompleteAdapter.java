/*
 * Autocomplete over a small in-memory list. The constructor loads every item once from the service
 * chosen by the reference's code and sort key, and relabels each item with a localized category
 * string. Items are then filtered by substring of the item number. fetchPage ignores the offset
 * and returns every match, so the base paging never requests a second page. countItems and
 * fetchPage both rebuild the same shared filtered list.
 */
package app.autocomplete;

import com.sg.norsalor.R;
import app.model2.NamedEntry;
import app.model2.NumberedItemData;

import app.sales.ServiceLocator;

import app.service.ClientService;
import app.service.ContractService;
import app.service.CustomerService;
import app.service.ReceiptRepository;
import app.service.ReportRepository;
import app.service.SalesService2;
import app.service.SummaryRepository;

import com.sg.norsalor.business.exception.BusinessException;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ParameterAutoCompleteAdapter extends AutoCompleteAdapter<NumberedItemData> {

    private final SummaryRepository cityService = ServiceLocator.getSummaryRepository();
    private final ReportRepository routeService = ServiceLocator.getReportRepository();

    private final SalesService2 channelService = ServiceLocator.getSalesService2();
    private final CustomerService regionService = ServiceLocator.getCustomerService();
    private final ClientService typeService = ServiceLocator.getClientService();
    private final ContractService groupService = ServiceLocator.getContractService();
    private final ReceiptRepository tariffService = ServiceLocator.getReceiptRepository();

    /**
     * Only the code REPORT_PARAMETER_REFERENCE_TYPE loads items; any other code leaves allItems
     * empty.
     */
    private final NamedEntry reference;
    private final List<NumberedItemData> allItems = new ArrayList<>();
    /**
     * One list reused by every call: each countItems or fetchPage clears and refills it, and
     * fetchPage returns this same object.
     */
    private final List<NumberedItemData> filteredItems = new ArrayList<>();


    public ParameterAutoCompleteAdapter(Context context, int layout, NamedEntry reference) {
        super(context, layout);
        this.reference = reference;
        // loadItems must run before reload, whose count and first page filter allItems.
        loadItems();
        reload();
    }

    // keeps the items whose number contains any of the tokens, or all items when there are no tokens
    private void filterItems(String[] tokens) {
        filteredItems.clear();
        for (NumberedItemData item : allItems) {
            String number = item.getNumber();
            // Null tokens, as passed by reload, keep every item. Filter tokens are never empty,
            // and an empty token is contained in every number, so empty text keeps all items. Text
            // 12 keeps a number such as 3120.
            if (tokens != null && tokens.length > 0) {
                for (String token : tokens) {
                    if (number.contains(token)) {
                        filteredItems.add(item);
                        // break adds an item once even when several tokens match it.
                        break;
                    }
                }
            } else {
                filteredItems.add(item);
            }
        }
    }

    private void loadItems() {
        allItems.clear();
        try {
            switch (this.reference.getCode()) {
                case "REPORT_PARAMETER_REFERENCE_TYPE":
                    // Sort key 12 merges routes, channels and regions; keys 13 to 16 each load one
                    // list; any other key loads nothing.
                    switch (this.reference.getSortKey()) {
                        case "12":
                            List<NumberedItemData> routes = routeService.listCatalogs();
                            addWithLabel(routes, R.string.explanation_report_param_route);
                            allItems.addAll(routes);

                            List<NumberedItemData> channels = channelService.listCatalogs();
                            addWithLabel(channels, R.string.explanation_report_param_chanel);
                            allItems.addAll(channels);

                            List<NumberedItemData> regions = regionService.listCatalogs();
                            addWithLabel(regions, R.string.explanation_report_param_chanel);
                            allItems.addAll(regions);

                            break;
                        case "13":
                            List<NumberedItemData> types = typeService.listCatalogs();
                            addWithLabel(types, R.string.explanation_report_param_type);
                            allItems.addAll(types);
                            break;
                        case "14":
                            List<NumberedItemData> groups = groupService.listCatalogs();
                            addWithLabel(groups, R.string.explanation_report_param_group);
                            allItems.addAll(groups);
                            break;
                        case "15":
                            List<NumberedItemData> cities = cityService.listCatalogs();
                            addWithLabel(cities, R.string.explanation_report_param_city);
                            allItems.addAll(cities);
                            break;
                        case "16":
                            List<NumberedItemData> tariffs = tariffService.listAssignmentSummaries();
                            addWithLabel(tariffs, R.string.explanation_report_param_tariff);
                            allItems.addAll(tariffs);
                            break;

                    }
                    break;

            }

        } catch (BusinessException e) {
            // items loaded so far are kept
        }
    }

    private void addWithLabel(List<NumberedItemData> list, int explanationResourceId) {
        for (NumberedItemData i : list) {
            // Overwrites each item's code in place with the label text, so the row's parentheses
            // show the category in place of a code.
            i.setCode(context.getString(explanationResourceId));
        }
    }

    @Override
    protected List<NumberedItemData> fetchPage(String[] tokens, int offset) {
        filterItems(tokens);
        return filteredItems;
    }

    @Override
    protected int countItems(String[] tokens) {
        filterItems(tokens);
        return filteredItems.size();
    }
}
