package quaveren;

import app.model2.ServiceOrder;

import com.sg.norsalor.guide.Guide;

import java.util.List;

/**
 * The tour screen's host, as its pages see it: the tour's items and the help sequence the pages
 * add their steps to.
 */
public interface Navigator {

    List<ServiceOrder> getQuaveRen();

    Guide getShowcaseSequence();

    /** The items the tour item list shows after its filter (QuaveRenFragment's search). */
    List<ServiceOrder> getSearchedQuaveRen();

    void setAllQuaveRen(List<ServiceOrder> items);

    void setSearchedQuaveRen(List<ServiceOrder> items);

    void setSearching(boolean searching);

    /** Takes the items with these ids off the held lists (their reasons were recorded). */
    void removeQuaveRen(List<Long> ids);

    void onQuaveRenSent();

    void onSendLocationsFinished();
}
