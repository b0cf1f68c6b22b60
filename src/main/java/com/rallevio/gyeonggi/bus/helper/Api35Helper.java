/*
 * On API 35 and above, where windows draw edge to edge, pads the activity's content view by the
 * system bar insets so nothing sits under the status or navigation bar.
 */
package com.rallevio.gyeonggi.bus.helper;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * From API 35 a window may be drawn edge to edge: keep the content inside the system bars.
 */
public class Api35Helper {
    public static void edgeToEdge(Activity activity) {
        // Below API 35 no listener is set, and the window keeps its default fitting.
        if (Build.VERSION.SDK_INT < 35) return;
        ViewCompat.setOnApplyWindowInsetsListener(activity.findViewById(android.R.id.content), new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                // Returning CONSUMED stops the insets from reaching child views, so they are not
                // padded a second time.
                return WindowInsetsCompat.CONSUMED;
            }
        });
    }
}
