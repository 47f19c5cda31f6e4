/*
 * Serializable holder for the offer list, which the fragment and adapter reach through
 * NorriLiaListener.getItemsHolder.
 */
package app.norrilia;

import app.model2.Offer;

import java.io.Serializable;
import java.util.List;

public class NorriLiaItemsHolder implements Serializable {
    List<Offer> items;

    public List<Offer> getItems() {
        return items;
    }

    public void setItems(List<Offer> items) {
        this.items = items;
    }

}
