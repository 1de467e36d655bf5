package it.h3g.myphone.layout;

import android.support.v4.util.Pair;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages a fixed list of (title, view) pairs: page i shows the view of pair i, and its title is the
 * tab label that TabLayout.setupWithViewPager reads.
 */
public class WizardPagerAdapter extends PagerAdapter {

    private List<Pair<String, View>> pages;

    public WizardPagerAdapter(List<Pair<String, View>> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = pages.get(position).second;
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).first;
    }
}
