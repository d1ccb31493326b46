/*
 * Serves slider pages from a list the caller builds. It returns the same fragment instances by
 * position and uses the list size as the page count.
 */
package evbevel.app3altareek.user.user3altarek.adabter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import evbevel.app3altareek.user.user3altarek.fragment.NewsSliderImageFragment;

import java.util.List;

/**
 * Pager adapter over a ready-made list of slider pages.
 */
public class ImagePageAdapter extends FragmentStatePagerAdapter {

    /**
     * Held by reference, so changes to the list need notifyDataSetChanged() on the adapter before
     * the pager sees them.
     */
    private List<NewsSliderImageFragment> fragments;

    public ImagePageAdapter(FragmentManager fm, List<NewsSliderImageFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
