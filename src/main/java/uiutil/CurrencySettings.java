package uiutil;

import app.model2.Order2;
import app.sales.ServiceLocator;
import app.util.SessionManager;

/**
 * The currencies of the user's sales office: the primary one is the office's main currency
 * (IS_MAIN), the secondary one its other currency; either is null when the office has none.
 */
public final class CurrencySettings {

    private CurrencySettings() {
    }

    public static Order2 getPrimaryCurrency() {
        return find(true);
    }

    public static Order2 getSecondaryCurrency() {
        return find(false);
    }

    private static Order2 find(boolean main) {
        Long salesOfficeId = SessionManager.getInstance().getCurrentSalesOfficeId();
        for (Order2 currency : ServiceLocator.getCatalogService().listSalesOfficeCurrencies(salesOfficeId)) {
            if (Boolean.TRUE.equals(currency.getEnabled()) == main) {
                return currency;
            }
        }
        return null;
    }
}
