/*
 * Supplies the four welcome pages to a ViewPager in a fixed order, with each fragment created the
 * first time its position is requested.
 */
package com.teltelin.mypointstv.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.teltelin.mypointstv.WelcomePage1Fragment;
import com.teltelin.mypointstv.WelcomePage2Fragment;
import com.teltelin.mypointstv.WelcomePage3Fragment;
import com.teltelin.mypointstv.WelcomePage4RegisterFragment;

/**
 * The welcome pages: three introductions, then the sign-up page.
 */
public class WelComePagerAdapter extends FragmentPagerAdapter {

    public WelComePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return WelcomePage1Fragment.newInstance();
            case 1:
                return WelcomePage2Fragment.newInstance();
            case 2:
                return WelcomePage3Fragment.newInstance();
            // Position 3, and any higher one, gives the sign-up page.
            default:
                return WelcomePage4RegisterFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        // Must agree with the cases above; the pager only asks for positions 0 to 3.
        return 4;
    }
}
