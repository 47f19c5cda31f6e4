/*
 * Feeds a fixed list of BaseFragment pages to a ViewPager and takes each page's title from that
 * page's string resource. getItemPosition always returns POSITION_NONE, so every
 * notifyDataSetChanged call drops and re-creates all pages instead of reusing them.
 */
package com.sg.norsalor.ui.tour.touritem;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.sg.norsalor.common.DistributionApplication;
import com.sg.norsalor.ui.base.BaseFragment;

import java.util.List;

public class TourPagerAdapter extends FragmentStatePagerAdapter {
    private List<BaseFragment> pages;

    public TourPagerAdapter(FragmentManager fragmentManager, List<BaseFragment> pages) {
        super(fragmentManager);
        this.pages = pages;
    }

    public List<BaseFragment> getPages() {
        return pages;
    }

    @Override
    public int getCount() {
        return getPages().size();
    }

    @Override
    public Fragment getItem(int position) {
        return (Fragment) getPages().get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The application instance supplies resources because this adapter holds no context.
        Context context = DistributionApplication.getInstance();
        return context.getResources().getString(pages.get(position).getTitleRes());
    }
}
