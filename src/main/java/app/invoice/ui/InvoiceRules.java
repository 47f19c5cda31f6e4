/*
 * Static predicates that classify a Customer2 invoice by its status sort key ("0" to "4") and by
 * what its Settings2 items hold. Item checks look at an item's code, its nested settings and that
 * settings' status key, and either skip or fail items whose settings are null. The composite rules
 * isSendable, isProcessingState and isReturnPending are built from the small helpers below, and no
 * method changes state.
 */
package app.invoice.ui;

import app.model2.Customer2;
import app.model2.Settings2;

public class InvoiceRules {

    public static boolean hasCode(Settings2 product) { return product.getCode() != null; }
    /**
     * The helper results are computed up front, even when serverId alone decides the answer. An
     * invoice without a server id is always sendable. Otherwise, key "3" or "4" is enough, while
     * key "2" also needs items, at least one with settings, and at least one whose settings key is
     * not "2".
     */
    public static boolean isSendable(Customer2 s) {
        boolean hasItems = hasItems(s);
        boolean anyDetail = anyItemHasDetail(s);
        boolean anyNotTypeTwo = anyItemNotTypeTwo(s);

        return s.getServerId() == null ||
                (s.getStatus().getSortKey().equals("3")) ||
                (s.getStatus().getSortKey().equals("4")) ||
                (
                        s.getStatus().getSortKey().equals("2") &&
                                hasItems &&
                                anyDetail &&
                                anyNotTypeTwo
                );
    }

    public static boolean isSingleItemPending(Customer2 s) {
        return hasSingleItem(s) &&
                (s.getStatus().getSortKey().equals("0") ||
                        s.getStatus().getSortKey().equals("1") ||
                        s.getStatus().getSortKey().equals("2"));
    }

    /**
     * Only invoices without a server id, and with key "2", "3" or "4".
     */
    public static boolean isDraftState(Customer2 s) {
        return s.getServerId() == null &&
                (   s.getStatus().getSortKey().equals("2") || s.getStatus().getSortKey().equals("4")
                        || s.getStatus().getSortKey().equals("3")
                );
    }

    /**
     * The same item test as the "2" branch of isSendable, applied to keys "0" and "1" on invoices
     * that already have a server id.
     */
    public static boolean isProcessingState(Customer2 s) {
        boolean hasItems = hasItems(s);
        boolean anyDetail = anyItemHasDetail(s);
        boolean anyNotTypeTwo = anyItemNotTypeTwo(s);

        return s.getServerId() != null &&
                (s.getStatus().getSortKey().equals("0") || s.getStatus().getSortKey().equals("1")) &&
                hasItems &&
                anyDetail &&
                anyNotTypeTwo;
    }

    /**
     * Applies that same test to one item p: a non-empty code, settings present, and a settings key
     * other than "2".
     */
    public static boolean isReturnPending(Customer2 s, Settings2 p) {
        boolean hasItemLink = hasNonEmptyCode(p);
        boolean hasPrice = hasTypedDetail(p);
        boolean isNotTypeTwo = isNotTypeTwo(p);

        return s.getServerId() != null &&
                (s.getStatus().getSortKey().equals("0") || s.getStatus().getSortKey().equals("1")) &&
                hasItemLink &&
                hasPrice &&
                isNotTypeTwo;
    }

    /**
     * An item that has both a code and settings is complete when its settings have no status or
     * have status key "2".
     */
    public static boolean isItemComplete(Settings2 product) {
        return product.getCode() != null
                && product.getSettings() != null
                && (product.getSettings().getStatus() == null || "2".equals(product.getSettings().getStatus().getSortKey()));
    }

    public static boolean hasMultipleItems(Customer2 s) {
        return s.getItems() != null && s.getItems().size() > 1;
    }

    public static boolean hasSingleItem(Customer2 s) {
        return s.getItems() != null && s.getItems().size() == 1;
    }

    public static boolean hasItemLink(Settings2 product) {
        return hasCode(product);
    }

    public static boolean hasItems(Customer2 s) {
        return s.getItems() != null && !s.getItems().isEmpty();
    }

    public static boolean hasNonEmptyCode(Settings2 product) {
        return product.getCode() != null && !product.getCode().isEmpty();
    }

    public static boolean hasTypedDetail(Settings2 product) {
        return product.getCode() != null && product.getSettings() != null;
    }

    public static boolean anyItemHasDetail(Customer2 s) {
        if (s.getItems() != null) {
            for (Settings2 item : s.getItems()) {
                if (item.getSettings() != null) return true;
            }
        }
        return false;
    }

    /**
     * Items without settings are skipped. Keys "2","1" give true; keys "2","2" give false, and so
     * does an empty list.
     */
    public static boolean anyItemNotTypeTwo(Customer2 s) {
        if (s.getItems() != null) {
            for (Settings2 item : s.getItems()) {
                if (item.getSettings() == null) continue;
                if (!item.getSettings().getStatus().getSortKey().equals("2")) return true;
            }
        }
        return false;
    }

    public static boolean isNotTypeTwo(Settings2 product) {
        return product.getCode() != null
                && product.getSettings() != null
                && !product.getSettings().getStatus().getSortKey().equals("2");
    }


    /**
     * Expects a non-null item list, and an empty list gives true. A null-settings item makes the
     * result false but the loop continues, a null status counts as a match, and any key other than
     * "1" stops the loop.
     */
    public static boolean hasOnlyTypeOneItems(Customer2 customer) {
        boolean all = true;

        for (Settings2 item : customer.getItems()) {
            if (item.getSettings() == null) {
                all = false;
                continue;
            }

            if (item.getSettings().getStatus() != null) {
                if (!"1".equals(item.getSettings().getStatus().getSortKey())) {
                    all = false;
                    break;
                }
            }
        }

        return all;
    }

    /**
     * The item count is not checked. Returns true when at least one item has settings and none of
     * those with a status has a key other than "3". Items without settings are ignored, and an
     * empty list gives false.
     */
    public static boolean hasSingleTypeThreeItem(Customer2 customer) {
        boolean all = true;
        boolean hasThree = false;

        for (Settings2 item : customer.getItems()) {
            if (item.getSettings() == null) {
                continue;
            }

            hasThree = true;

            if (item.getSettings().getStatus() != null
                    && !"3".equals(item.getSettings().getStatus().getSortKey())) {
                all = false;
                break;
            }
        }

        return hasThree && all;
    }

    /**
     * A null list gives false but an empty list gives true. An item without settings makes the
     * result false, and any key other than "2" ends the scan.
     */
    public static boolean hasOnlyTypeTwoItems(Customer2 customer) {
        boolean all = true;
        if (customer.getItems() != null) {
            for (Settings2 item : customer.getItems()) {
                if (item.getSettings() == null)
                    all = false;
                else if (item.getSettings().getStatus() != null
                        && !"2".equals(item.getSettings().getStatus().getSortKey())) {
                    all = false;
                    break;
                }
            }
            return all;
        }
        return false;
    }
}
