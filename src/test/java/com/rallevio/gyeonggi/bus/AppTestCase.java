package com.rallevio.gyeonggi.bus;

import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.rallevio.gyeonggi.bus.helper.DatabaseHelper;
import com.rallevio.gyeonggi.bus.helper.ServerUrl;
import com.rallevio.gyeonggi.bus.stub.BusInfoServer;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Every test runs against the stand-in bus information server and starts with a new bookmark
 * database folder and no open connection, and the first-load flag of the quick panel set again.
 */
public abstract class AppTestCase {
    private static BusInfoServer server;

    @Before
    public void freshDatabase() throws Exception {
        if (server == null) server = BusInfoServer.start();
        System.setProperty(ServerUrl.PROPERTY, server.address());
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
