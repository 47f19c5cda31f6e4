/*
 * Serves a fixed list of customer-info tab fragments to a ViewPager and titles each tab from its
 * getTitleRes string through the application's resources.
 */
package com.sg.norsalor.ui.customerinfo;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.sg.norsalor.common.DistributionApplication;

import java.util.List;

public class CustomerInfoPagerAdapter extends FragmentStatePagerAdapter {

	private  List<CustomerInfoTabFragment> pages;

	public CustomerInfoPagerAdapter(FragmentManager fm, List<CustomerInfoTabFragment> pages) {
		// With this behavior only the current page is moved to the resumed state.
		super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		this.pages = pages;
	}

	public List<CustomerInfoTabFragment> getPages() {
		return pages;
	}

	@Override
	public int getCount() {
		return getPages().size();
	}

	@Override
	public Fragment getItem(int position) {
		return getPages().get(position);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged and
		// recreate it.
		return POSITION_NONE;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return DistributionApplication.getInstance().getResources().getString(pages.get(position).getTitleRes());
	}
}
