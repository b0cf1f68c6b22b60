package com.rallevio.gyeonggi.bus;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.rallevio.gyeonggi.bus.helper.DatabaseHelper;
import com.rallevio.gyeonggi.bus.ui.main.SectionsPagerAdapter;

/**
 * Launcher screen: the quick arrival panel (QuickFrag) above the tabs of SectionsPagerAdapter.
 */
public class MainAct extends BaseAct {

	ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The bookmark database must exist before any fragment reads it.
		DatabaseHelper.createDatabase(this);

		setContentView(R.layout.activity_main);

		viewPager = findViewById(R.id.view_pager);
		viewPager.setAdapter(new SectionsPagerAdapter(this, getSupportFragmentManager()));

		TabLayout tabs = findViewById(R.id.tabs);
		tabs.setupWithViewPager(viewPager);
		for (int i = 0; i < tabs.getTabCount(); i++) {
			tabs.getTabAt(i).setIcon(SectionsPagerAdapter.TAB_ICONS[i]);
		}
	}

	/**
	 * Back at the front, the quick panel and the 즐겨찾기 tab show bookmarks saved on other screens.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		((QuickFrag) getSupportFragmentManager().findFragmentById(R.id.fcv_quick)).loadQuick();
		BookmarkFrag bookmarkFrag = (BookmarkFrag) ((SectionsPagerAdapter) viewPager.getAdapter()).getItem(0);
		if (bookmarkFrag.getView() != null) bookmarkFrag.loadBookmark();
	}

	/**
	 * Shows the tab at index; the ViewPager keeps an index past the last tab at the last one.
	 */
	public void setCurrentItem(int index) {
		viewPager.setCurrentItem(index);
	}
}
