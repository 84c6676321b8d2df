package com.ixlarel.backgroundchanger;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds the three font pages in a ViewPager. The pages are android.app fragments, so their views
 * are added and removed through the activity's FragmentManager, one transaction per page update.
 */
public class ImageViewPagerAdapter extends PagerAdapter {

    // Static because the font pages hand the tapped name on through invokeListenerCall.
    private static OnFontSelection fontListener;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction = null;
    private Fragment[] pages;

    public ImageViewPagerAdapter(FragmentManager fragmentManager, OnFontSelection listener) {
        this.fragmentManager = fragmentManager;
        fontListener = listener;
        // All three pages are built once and reused, so a position always gets back the same
        // fragment instance.
        ImageOneFragment one = new ImageOneFragment();
        ImageTwoFragment two = new ImageTwoFragment();
        ImageThreeFragment three = new ImageThreeFragment();
        one.setFontListener(listener);
        two.setFontListener(listener);
        three.setFontListener(listener);
        pages = new Fragment[]{one, two, three};
    }

    /**
     * Needs an adapter to have been built first, since only the constructor sets the listener; the
     * last adapter built supplies it.
     */
    public static void invokeListenerCall(String fontName) {
        fontListener.onFontSelected(fontName);
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // One transaction gathers every add, attach and detach of a page update, and finishUpdate
        // commits it once.
        if (transaction == null)
            transaction = fragmentManager.beginTransaction();
        Fragment page = pages[position];
        // A page removed by destroyItem is only detached, so it comes back by attach.
        if (page.isAdded())
            transaction.attach(page);
        else
            transaction.add(container.getId(), page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null)
            transaction = fragmentManager.beginTransaction();
        transaction.detach((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            // Committing with state loss allowed keeps a page change after the state is saved from
            // throwing. Running pending transactions at once gives the pages their views before
            // isViewFromObject compares them.
            transaction.commitAllowingStateLoss();
            transaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page matches a cell only through the fragment's own current view.
        return ((Fragment) object).getView() == view;
    }
}
