package com.rallevio.gyeonggi.bus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.rallevio.gyeonggi.bus.helper.DatabaseHelper;
import com.rallevio.gyeonggi.bus.helper.ServerUrl;
import com.rallevio.gyeonggi.bus.stub.BusInfoServer;
import com.rallevio.gyeonggi.bus.ui.main.SectionsPagerAdapter;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Every test runs against the stand-in bus information server and starts with a new bookmark
 * database folder and no open connection, and the first-load flag of the quick panel set again.
 */
public abstract class AppTestCase {
    protected static BusInfoServer server;

    @Before
    public void freshDatabase() throws Exception {
        if (server == null) server = BusInfoServer.start();
        System.setProperty(ServerUrl.PROPERTY, server.address());
        server.delayMillis = 0;
        if (new File(DatabaseHelper.dbFilePath + DatabaseHelper.dbFileName).exists()) {
            SQLiteDatabase db = DatabaseHelper.getDatabase();
            if (db != null) db.close();
        }
        DatabaseHelper.dbFilePath = Files.createTempDirectory("gyeonggibus").toString() + "/";
        QuickFrag.isFirstLoad = true;
    }

    protected MainAct startMain() {
        MainAct act = Robolectric.buildActivity(MainAct.class).setup().get();
        idle();
        return act;
    }

    /** Shows the tab index of main and returns its fragment. */
    protected static Fragment tab(MainAct main, int index) {
        main.setCurrentItem(index);
        idle();
        return ((SectionsPagerAdapter) ((ViewPager) main.findViewById(R.id.view_pager)).getAdapter()).getItem(index);
    }

    /** Searches text in the search tab index of main and taps the first result. */
    protected static void openFirstResult(MainAct main, int index, String text) {
        View tab = tab(main, index).getView();
        ((EditText) tab.findViewById(R.id.et_search)).setText(text);
        tab.findViewById(R.id.iv_search).performClick();
        RecyclerView rv = tab.findViewById(R.id.rv_list);
        waitFor(() -> rv.findViewHolderForAdapterPosition(0) != null);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    /** Starts the activity that from started last, which must be of class cls. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The texts of the visible TextViews in view, in order, joined by a space. */
    protected static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String t = texts(((ViewGroup) view).getChildAt(i));
                if (!t.isEmpty()) out.append(out.length() > 0 ? " " : "").append(t);
            }
        }
        return out.toString();
    }

    protected static void clickDialogButton(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (worker threads answer meanwhile). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
