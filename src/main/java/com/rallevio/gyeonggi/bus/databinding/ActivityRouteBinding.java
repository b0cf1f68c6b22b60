/*
 * Holds the views of layout activity_route so the route screen reaches its toolbar, search box,
 * clear icon, count text, up and down arrows, list, Dial and banner frame through fields. inflate
 * builds the view tree with no parent, and the private constructor looks each view up once;
 * getRoot() then hands back the tree for the caller to install.
 */
package com.rallevio.gyeonggi.bus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.rallevio.gyeonggi.bus.R;
import com.rallevio.gyeonggi.bus.ui.Dial;

/**
 * View binding of layout activity_route, written as the generated one would be.
 */
public final class ActivityRouteBinding {
    private final LinearLayout rootView;
    public final Toolbar toolbar;
    public final EditText etSearch;
    public final ImageView ivClearText;
    public final TextView tvCnt;
    public final ImageView ivUp;
    public final ImageView ivDown;
    public final RecyclerView rvList;
    public final Dial dial;
    public final FrameLayout flBanner;

    private ActivityRouteBinding(View root) {
        // The cast requires the layout's root to be a LinearLayout; any other root type throws
        // ClassCastException here.
        rootView = (LinearLayout) root;
        // findViewById returns null for an id the layout lacks, so such a field fails only when
        // first used.
        toolbar = root.findViewById(R.id.toolbar);
        etSearch = root.findViewById(R.id.et_search);
        ivClearText = root.findViewById(R.id.iv_clear_text);
        tvCnt = root.findViewById(R.id.tv_cnt);
        ivUp = root.findViewById(R.id.iv_up);
        ivDown = root.findViewById(R.id.iv_down);
        rvList = root.findViewById(R.id.rv_list);
        dial = root.findViewById(R.id.dial);
        flBanner = root.findViewById(R.id.fl_banner);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityRouteBinding inflate(LayoutInflater inflater) {
        // With a null parent, the root's XML layout params are not resolved against a container,
        // and the tree stays unattached.
        return new ActivityRouteBinding(inflater.inflate(R.layout.activity_route, null, false));
    }
}
