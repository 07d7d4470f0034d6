package com.drareno.eqguantang.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import java.util.ArrayList;

/**
 * Pager adapter of the record-entry tab screens (repair, upkeep, planned repair, added repair
 * record). The host activity adds each tab to the FragmentTabHost itself and registers the same tag
 * and fragment class here, in the same order, so tab index and page index are the same.
 * The adapter keeps the tab host, the ViewPager and the RadioGroup in step: a tab change shows that
 * page and checks that radio button, and swiping to a page selects that tab.
 * The radio buttons are matched to pages by their order among the RadioGroup's RadioButton
 * children; the host's own OnCheckedChangeListener turns a checked button into a tab change.
 * getItem returns the fragment the pager shows for that page (one instance per page), since the
 * host activities call getItem(1) to hand data straight to the visible second page.
 */
public class UpKeepTabsAdapter extends FragmentPagerAdapter implements
		TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {

	private final Context mContext;
	private final FragmentTabHost mTabHost;
	private final ViewPager mViewPager;
	private final RadioGroup mRadioGroup;
	private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();

	static final class TabInfo {
		private final String tag;
		private final Class<?> clss;
		private final Bundle args;
		private Fragment fragment;

		TabInfo(String _tag, Class<?> _class, Bundle _args) {
			tag = _tag;
			clss = _class;
			args = _args;
		}
	}

	public UpKeepTabsAdapter(FragmentActivity activity, FragmentTabHost tabHost,
			ViewPager pager, RadioGroup radioGroup) {
		super(activity.getSupportFragmentManager());
		mContext = activity;
		mTabHost = tabHost;
		mViewPager = pager;
		mRadioGroup = radioGroup;
		mTabHost.setOnTabChangedListener(this);
		mViewPager.setAdapter(this);
		mViewPager.addOnPageChangeListener(this);
	}

	/**
	 * Adds one page. The tab itself is already in the tab host (the host activity adds it), so only
	 * the tag, class and arguments are kept here.
	 */
	public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
		TabInfo info = new TabInfo(tabSpec.getTag(), clss, args);
		mTabs.add(info);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mTabs.size();
	}

	@Override
	public Fragment getItem(int position) {
		TabInfo info = mTabs.get(position);
		if (info.fragment == null) {
			info.fragment = Fragment.instantiate(mContext, info.clss.getName(), info.args);
		}
		return info.fragment;
	}

	/**
	 * Keeps the fragment the pager actually uses, which is a restored one (found by its tag) when the
	 * activity was recreated.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		mTabs.get(position).fragment = fragment;
		return fragment;
	}

	@Override
	public void onTabChanged(String tabId) {
		int position = mTabHost.getCurrentTab();
		// Only a different page is set, so the page change coming back does not loop.
		if (mViewPager.getCurrentItem() != position) {
			mViewPager.setCurrentItem(position);
		}
		checkRadioButton(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		if (mTabHost.getCurrentTab() != position) {
			mTabHost.setCurrentTab(position);
		}
		checkRadioButton(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Checks the position-th RadioButton of the group, unless it is already checked.
	 */
	private void checkRadioButton(int position) {
		if (mRadioGroup == null) {
			return;
		}
		int index = 0;
		for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
			View child = mRadioGroup.getChildAt(i);
			if (child instanceof RadioButton) {
				if (index == position) {
					if (mRadioGroup.getCheckedRadioButtonId() != child.getId()) {
						mRadioGroup.check(child.getId());
					}
					return;
				}
				index++;
			}
		}
	}
}
