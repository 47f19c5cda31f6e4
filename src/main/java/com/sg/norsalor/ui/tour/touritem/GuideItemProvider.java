package com.sg.norsalor.ui.tour.touritem;

import com.sg.norsalor.guide.Guide;

/**
 * Interface for getting current tab guide items
 */
public interface GuideItemProvider {
    /**
     * Get guide item for current tab
     *
     * @return guide item of the current tab
     */
    Guide getGuideItem();
}
