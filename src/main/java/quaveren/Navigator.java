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
}
