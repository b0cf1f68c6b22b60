/*
 * Holds the views of layout fragment_main_busstop, the stop search tab: search box, clear and
 * search icons, message panel and result list. inflate creates the tree and optionally adds it to
 * parent; the constructor then fills each field once.
 */
package com.rallevio.gyeonggi.bus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.rallevio.gyeonggi.bus.R;

/**
 * View binding of layout fragment_main_busstop, written as the generated one would be.
 */
public final class FragmentMainBusstopBinding {
    private final LinearLayout rootView;
    public final EditText etSearch;
    public final ImageView ivClearText;
    public final ImageView ivSearch;
    public final LinearLayout llMsg;
    public final RecyclerView rvList;

    private FragmentMainBusstopBinding(View root) {
        // The layout's root must be a LinearLayout, or this cast throws ClassCastException.
        rootView = (LinearLayout) root;
        etSearch = root.findViewById(R.id.et_search);
        ivClearText = root.findViewById(R.id.iv_clear_text);
        ivSearch = root.findViewById(R.id.iv_search);
        llMsg = root.findViewById(R.id.ll_msg);
        rvList = root.findViewById(R.id.rv_list);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static FragmentMainBusstopBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing parent with false resolves the root's layout params without adding it, leaving
        // the add to the caller or the fragment manager.
        View root = inflater.inflate(R.layout.fragment_main_busstop, parent, false);
        if (attachToParent) parent.addView(root);
        return new FragmentMainBusstopBinding(root);
    }
}
