package app.guide;

import a.k.a.n;
import a.k.a.r;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class GuidePagerAdapter extends r {
    public List<Fragment> fragments = new ArrayList<Fragment>();
    public GuidePagerAdapter(n fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }
    // 页面数量
    @Override
    public int c() {
        return fragments.size();
    }
}
