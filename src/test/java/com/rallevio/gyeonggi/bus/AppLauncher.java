package com.rallevio.gyeonggi.bus;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.rallevio.gyeonggi.bus.helper.DatabaseHelper;
import com.rallevio.gyeonggi.bus.helper.ServerUrl;
import com.rallevio.gyeonggi.bus.stub.BusInfoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The README's start command (mvn -q test -Dtest=AppLauncher): brings up the stand-in bus
 * information server, points the app at it, launches MainAct under Robolectric and prints what its
 * first screen shows. The bookmark database lives in target/app-data; on its first run one quick
 * bookmark (경기도청, all day, every day) is saved, so the quick panel has arrivals to show.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        BusInfoServer server = BusInfoServer.start();
        System.setProperty(ServerUrl.PROPERTY, server.address());
        File data = new File("target/app-data");
        data.mkdirs();
        DatabaseHelper.dbFilePath = data.getAbsolutePath() + "/";
        if (!new File(data, DatabaseHelper.dbFileName).exists()) {
            Robolectric.buildActivity(MainAct.class).create().destroy();
            DatabaseHelper.insertBookmark("출근", "경기도청", "01015", true, "00:00", "23:59",
                    true, true, true, true, true, true, true, "200000015", 37.2747, 127.0089);
        }
        MainAct act = Robolectric.buildActivity(MainAct.class).setup().get();
        View progress = act.findViewById(R.id.ll_progress_layout);
        for (int i = 0; i < 250 && progress.getVisibility() == View.VISIBLE; i++) {
            AppTestCase.idle();
            Thread.sleep(20);
        }
        AppTestCase.idle();
        System.out.println("==== " + act.getTitle() + " (MainAct) ====");
        print(act.getWindow().getDecorView());
        server.stop();
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                System.out.println("  | " + AppTestCase.texts(list.getAdapter().getView(i, null, list)).replace('\n', ' '));
            }
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) System.out.println(text);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
