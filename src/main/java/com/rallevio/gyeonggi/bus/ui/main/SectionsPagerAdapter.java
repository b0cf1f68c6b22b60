/*
 * Supplies the main screen's three tabs, where each position selects a fragment from mFragments
 * and a title from TAB_TITLES, and TAB_ICONS lists an icon per position, so the arrays must keep
 * the same order and length.
 */
package com.rallevio.gyeonggi.bus.ui.main;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.rallevio.gyeonggi.bus.BookmarkFrag;
import com.rallevio.gyeonggi.bus.R;

public class SectionsPagerAdapter extends FragmentPagerAdapter {

    @StringRes
    public static final int[] TAB_TITLES = new int[]{R.string.main_tab_text_1, R.string.main_tab_text_2, R.string.main_tab_text_3};
    public static final int[] TAB_ICONS = new int[]{R.drawable.tab_bookmark, R.drawable.tab_bus, R.drawable.tab_busstop};

    /**
     * Created once with the adapter; getItem returns these same instances, and getCount gives
     * their number, 3.
     */
    private final Fragment[] mFragments = new Fragment[]{new BookmarkFrag(), new BusFragment(), new BusstopFragment()};
    private final Context mContext;

    public SectionsPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments[position];
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getResources().getString(TAB_TITLES[position]);
    }

    @Override
    public int getCount() {
        return mFragments.length;
    }
}
