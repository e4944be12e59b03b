/*
 * Pager adapter whose pages are the given views themselves.
 */
package cn.net.torsalix.android.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager 适配器：按列表顺序显示给定的页面。
 * The list is kept by reference, so pages added to it later are shown too.
 */
public class LeziyouPagerAdapter extends PagerAdapter {
	private List<View> listViews;

	public LeziyouPagerAdapter(List<View> listViews) {
		this.listViews = listViews;
	}

	@Override
	public int getCount() {
		return listViews.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = listViews.get(position);
		// The view is removed again in destroyItem, so it can be added once more when the pager
		// comes back to that page.
		container.addView(view, 0);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The object returned by instantiateItem is the page view itself, so an identity check is
		// enough.
		return view == object;
	}
}
