/*
 * Checks a first start: no database file exists before startMain and a non-empty one after, with
 * no bookmarks in it; the quick description panel is visible and there are three tabs.
 */
package com.rallevio.gyeonggi.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.rallevio.gyeonggi.bus.helper.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActTest extends AppTestCase {

    @Test
    public void startCopiesTheDatabaseAndShowsTheQuickPanelAndTabs() {
        File db = new File(DatabaseHelper.dbFilePath + DatabaseHelper.dbFileName);
        assertTrue(!db.exists());

        MainAct act = startMain();

        assertTrue(db.length() > 0);
        assertEquals(0, DatabaseHelper.selectBookmarkAll().size());
        assertEquals(View.VISIBLE, act.findViewById(R.id.sv_quick_desc).getVisibility());
        TabLayout tabs = act.findViewById(R.id.tabs);
        // The order 즐겨찾기, 버스, 정류소 is what other tests rely on when they open tabs 0, 1 and 2.
        assertEquals(3, tabs.getTabCount());
        assertEquals("즐겨찾기", tabs.getTabAt(0).getText().toString());
        assertEquals("버스", tabs.getTabAt(1).getText().toString());
        assertEquals("정류소", tabs.getTabAt(2).getText().toString());
        assertTrue(tabs.getTabAt(1).getIcon() != null);
    }
}
