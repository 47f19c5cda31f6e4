package com.sg.norsalor.ui.tour.touritem;

import app.model2.Assignment2;
import app.model2.ServiceOrder;
import app.sales.ServiceLocator;
import app.service.TourItemService;
import app.sync.ActivityType;
import app.ui.helpers.UiHelper;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.guide.Guide;
import com.sg.norsalor.ui.base.BaseActivity;
import com.sg.norsalor.ui.base.BaseFragment;

import dagger.hilt.android.AndroidEntryPoint;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import presence.PresenceDurations;

/**
 * The operations of one tour item (TOUR_ITEM_ID extra; TOUR_STATUS_DATA is read by the pages):
 * one page per activity of the item, chosen by its ACTIVITY_TYPE.
 */
@AndroidEntryPoint(BaseActivity.class)
public class TourItemOperationActivity extends Hilt_TourItemOperationActivity implements SurveyHost {

    @Inject
    TourItemService extraPresenceDurationBiz;

    private ServiceOrder tourItem;
    private Guide guide;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    @Override
    public int getTitleRes() {
        return R.string.tour_items;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.f_tabbed_screen, true);
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
        refreshTourItem();
    }

    /** The visit left ends the arrival recorded at it after its exit, whether or not a document was saved: its exit time. */
    @Override
    protected void onDestroy() {
        if (isFinishing())
            PresenceDurations.endArrivalAt(getIntent().getLongExtra("TOUR_ITEM_ID", -1L));
        super.onDestroy();
    }

    /** Reloads the tour item with its activities and rebuilds the pages. */
    public void refreshTourItem() {
        long tourItemId = getIntent().getLongExtra("TOUR_ITEM_ID", -1L);
        try {
            tourItem = ServiceLocator.getDocumentService().getServiceOrder(tourItemId, false, false);
        } catch (BusinessException e) {
            UiHelper.showExceptionDialog(this, R.string.tour_items, e);
            return;
        }
        viewPager.setAdapter(new TourPagerAdapter(getSupportFragmentManager(), buildPages()));
        tabLayout.setupWithViewPager(viewPager);
    }

    /** A page reports the tour item as done (its survey posted or the item unassigned). */
    public void onTourItemFinished() {
        setResult(RESULT_OK);
        finish();
    }

    private List<BaseFragment> buildPages() {
        List<BaseFragment> pages = new ArrayList<>();
        List<Assignment2> activities = tourItem.getActivities();
        if (activities == null) {
            return pages;
        }
        Assignment2 returnActivity = null;
        for (Assignment2 activity : activities) {
            if (activity.getActivityType() == ActivityType.Return) {
                returnActivity = activity;
            }
        }
        for (Assignment2 activity : activities) {
            ActivityType type = activity.getActivityType();
            if (type == null) {
                continue;
            }
            switch (type) {
                case Order:
                    pages.add(TourItemOrderFragment.newInstance(activity));
                    break;
                case HotSales:
                    pages.add(HotSalesInvoiceTourFragment.newInstance(activity));
                    break;
                case Distribution:
                    pages.add(TourItemDeliveryFragment.newInstance(activity));
                    break;
                case Return:
                    pages.add(TourItemReturnFragment.newInstance(activity));
                    break;
                case GarlaTo:
                    pages.add(TourItemSurveyFragment.newInstance(activity));
                    break;
                case ReturnContainer:
                    pages.add(TourItemFragment.newInstance(activity));
                    break;
                default:
                    pages.add(TourItemListFragment.create(activity, returnActivity));
                    break;
            }
        }
        return pages;
    }

    @Override
    public Guide getGuide() {
        if (guide == null) {
            guide = new Guide(this, "tour_item_operation_sequence");
        }
        return guide;
    }

    @Override
    public ServiceOrder getSurvey() {
        return tourItem;
    }
}
