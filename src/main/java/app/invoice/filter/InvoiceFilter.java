/*
 * Collects the optional criteria for an invoice list (customer, seller with branch, location,
 * reseller with warehouse, group and a numeric status) plus a display mode. describe joins the set
 * criteria into one localized line, equals and hashCode compare the criteria by entity id, and
 * isDefault tells whether nothing has been narrowed. A null field or a zero status means that
 * criterion is unset, so a new instance is default.
 */
package app.invoice.filter;

import app.model2.Category3;
import app.model2.CartItem;
import app.model2.Customer2;
import app.model2.Attribute;
import app.model2.Identifiable;
import app.model2.Party;

import android.content.Context;
import android.content.res.Resources;

public class InvoiceFilter implements Identifiable {

    private static final long serialVersionUID = 7351129312937981201L;

    // 1 is the default mode, 2 adds the sale label to the description
    private int mode = 1;

    /**
     * Every criterion starts null, meaning unset; describe, equals, hashCode and isDefault all
     * treat null that way.
     */
    private Party customer = null;

    /**
     * Branch is only described together with seller: if seller is null, a set branch is left out
     * of the label, though equals and isDefault still see it.
     */
    private Category3 seller = null;
    private Attribute branch = null;
    private Customer2 location = null;

    /**
     * Reseller and warehouse pair up the same way as seller and branch.
     */
    private Category3 reseller = null;
    private Attribute warehouse = null;

    private CartItem group = null;

    /**
     * 0 means no status; describe maps 1 to 4 to labels.
     */
    private int statusCode = 0;

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setGroup(CartItem group) {
        this.group = group;
    }

    public void setReseller(Category3 reseller) {
        this.reseller = reseller;
    }

    public void setWarehouse(Attribute warehouse) {
        this.warehouse = warehouse;
    }

    public void setCustomer(Party customer) {
        this.customer = customer;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Builds the label part by part in a fixed order, each part added only when its criterion is
     * set. The mode and customer parts are appended directly; every later part is preceded by the
     * separator once label is non-empty. Example: seller set, branch null, group set gives seller
     * name, ':', fallback text, separator, group title.
     */
    public String describe(Context context) {
        String sec = "\u060c ";
        String label = "";
        Resources r = context.getResources();
        if (this.mode == 2)
            label += r.getString(2131888089);

        if (this.customer != null)
            label += String.format(r.getString(2131889129), this.customer.getName());

        if (this.seller != null) {
            if (!label.isEmpty())
                label += sec;
            label += this.seller.getName() + ":";
            // With no branch chosen, a fixed resource string follows the colon instead; the
            // reseller part below does the same.
            if (this.branch != null)
                label += this.branch.getDescription();
            else
                label += r.getString(2131886192);
        }

        if (this.location != null) {
            if (!label.isEmpty())
                label += sec;
            label += this.location.getTitle();
        }

        if (this.reseller != null) {
            if (!label.isEmpty())
                label += sec;
            label += this.reseller.getName() + ":";
            if (this.warehouse != null)
                label += this.warehouse.getDescription();
            else
                label += r.getString(2131886192);
        }

        if (this.group != null) {
            if (!label.isEmpty())
                label += sec;
            label += this.group.getTitle();
        }

        // A non-zero code outside 1 to 4 still appends the separator but no text, so the label can
        // end with the separator.
        if (this.statusCode != 0) {
            if (!label.isEmpty())
                label += sec;
            switch (this.statusCode) {
                case 1:
                    label += r.getString(2131886652);
                    break;
                case 2:
                    label += r.getString(2131887817);
                    break;
                case 3:
                    label += r.getString(2131887832);
                    break;
                case 4:
                    label += r.getString(2131887818);
                    break;
            }
        }

        return label;
    }

    /**
     * Entities are compared by getId() rather than by their own equals, so two different objects
     * with the same id match. mode is not compared, so filters that differ only in mode are equal,
     * while isDefault does look at mode.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        InvoiceFilter other = (InvoiceFilter) obj;
        if (this.customer == null) {
            if (other.customer != null)
                return false;
        } else if (other.customer == null || !this.customer.getId().equals(other.customer.getId()))
            return false;

        if (this.seller == null) {
            if (other.seller != null)
                return false;
        } else if (other.seller == null || !this.seller.getId().equals(other.seller.getId()))
            return false;

        if (this.branch == null) {
            if (other.branch != null)
                return false;
        } else if (other.branch == null || !this.branch.getId().equals(other.branch.getId()))
            return false;

        if (this.location == null) {
            if (other.location != null)
                return false;
        } else if (other.location == null || !this.location.getId().equals(other.location.getId()))
            return false;

        if (this.reseller == null) {
            if (other.reseller != null)
                return false;
        } else if (other.reseller == null || !this.reseller.getId().equals(other.reseller.getId()))
            return false;

        if (this.warehouse == null) {
            if (other.warehouse != null)
                return false;
        } else if (other.warehouse == null || !this.warehouse.getId().equals(other.warehouse.getId()))
            return false;

        if (this.group == null) {
            if (other.group != null)
                return false;
        } else if (other.group == null || !this.group.getId().equals(other.group.getId()))
            return false;

        return this.statusCode == other.statusCode;
    }

    @Override
    public int hashCode() {
        // Hashes the same ids and status as equals, leaving out mode, so equal filters hash alike.
        // For a default filter every term is 0 and the result is 17 multiplied by 31 eight times,
        // wrapped to int.
        int result = 17;
        result = 31 * result + (this.customer == null ? 0 : this.customer.getId().hashCode());
        result = 31 * result + (this.seller == null ? 0 : this.seller.getId().hashCode());
        result = 31 * result + (this.branch == null ? 0 : this.branch.getId().hashCode());
        result = 31 * result + (this.location == null ? 0 : this.location.getId().hashCode());
        result = 31 * result + (this.reseller == null ? 0 : this.reseller.getId().hashCode());
        result = 31 * result + (this.warehouse == null ? 0 : this.warehouse.getId().hashCode());
        result = 31 * result + (this.group == null ? 0 : this.group.getId().hashCode());
        result = 31 * result + this.statusCode;
        return result;
    }

    public Customer2 getLocation() {
        return location;
    }

    public Category3 getSeller() {
        return seller;
    }

    /**
     * Both id accessors return null for this filter.
     */
    @Override
    public Long getFirstId() {
        return null;
    }

    @Override
    public Long getSecondId() {
        return null;
    }

    public Attribute getBranch() {
        return branch;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public CartItem getGroup() {
        return group;
    }

    public Category3 getReseller() {
        return reseller;
    }

    public Attribute getWarehouse() {
        return warehouse;
    }

    public Party getCustomer() {
        return customer;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Unlike equals, this also requires mode 1, so a mode 2 filter with no criteria is not
     * default.
     */
    public boolean isDefault() {
        return (mode == 1
                && customer == null
                && seller == null
                && branch == null
                && location == null
                && reseller == null
                && warehouse == null
                && group == null
                && statusCode == 0);
    }

    public void setLocation(Customer2 location) {
        this.location = location;
    }

    public void setSeller(Category3 seller) {
        this.seller = seller;
    }

    public void setBranch(Attribute branch) {
        this.branch = branch;
    }
}
