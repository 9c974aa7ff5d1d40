/*
 * Hosts a three-page guide in a ViewPager. onCreate builds two dedicated guide fragments and a
 * GuideFragment and adds them to fragments in that order. It then hands the list and the support
 * fragment manager to GuidePagerAdapter and sets that adapter on the pager.
 */
package com.braverix.launcher;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.guide.GuideFirstFragment;
import app.guide.GuideFragment;
import app.guide.GuidePagerAdapter;
import app.guide.GuideSecondFragment;

import java.util.ArrayList;
import java.util.List;

public class welcomViewPager_Activity extends FragmentActivity {
    public ViewPager viewPager;
    public GuideFirstFragment pageOne;
    public GuideSecondFragment pageTwo;
    public GuideFragment pageThree;
    public PagerAdapter pagerAdapter;
    /**
     * Starts empty with each new activity instance and is filled once in onCreate, so a recreated
     * activity does not collect duplicate pages.
     */
    public List<Fragment> fragments = new ArrayList<>();

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_viewpager);
        this.viewPager = findViewById(R.id.viewpager);
        this.pageOne = new GuideFirstFragment();
        this.pageTwo = new GuideSecondFragment();
        this.pageThree = new GuideFragment();
        this.fragments.add(this.pageOne);
        this.fragments.add(this.pageTwo);
        this.fragments.add(this.pageThree);
        // Created only after all three fragments are added, so the adapter gets the complete list.
        this.pagerAdapter = new GuidePagerAdapter(getSupportFragmentManager(), this.fragments);
        this.viewPager.setAdapter(this.pagerAdapter);
    }
}
