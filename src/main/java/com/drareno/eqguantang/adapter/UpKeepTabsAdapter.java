package com.drareno.eqguantang.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.RadioGroup;

/**
 * Pager adapter of the record-entry tab screens (repair, upkeep, planned repair, added repair
 * record): the tab screens' adapter, whose getItem returns the fragment the pager shows for that
 * page (one instance per page), since the host activities call getItem(1) to hand data straight
 * to the visible second page.
 */
public class UpKeepTabsAdapter extends RepairTabsAdapter {
	private final SparseArray<Fragment> mFragments = new SparseArray<Fragment>();

	public UpKeepTabsAdapter(FragmentActivity activity, FragmentTabHost tabHost,
			ViewPager pager, RadioGroup radioGroup) {
		super(activity, tabHost, pager, radioGroup);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = mFragments.get(position);
		if (fragment == null) {
			fragment = super.getItem(position);
			mFragments.put(position, fragment);
		}
		return fragment;
	}

	/**
	 * Keeps the fragment the pager actually uses, which is a restored one (found by its tag) when the
	 * activity was recreated.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		mFragments.put(position, fragment);
		return fragment;
	}
}
