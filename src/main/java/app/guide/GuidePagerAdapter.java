/*
 * Supplies the guide pager with a fixed list of fragments. Page count and page contents both come
 * straight from that caller-supplied list.
 */
package app.guide;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class GuidePagerAdapter extends FragmentPagerAdapter {
    public List<Fragment> fragments = new ArrayList<Fragment>();
    public GuidePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        // The field now refers to the caller's list, so later changes to that list change what the
        // pager reports.
        this.fragments = fragments;
    }
    // 页面数量
    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // The position must lie between 0 and getCount() minus one.
        return fragments.get(position);
    }
}
