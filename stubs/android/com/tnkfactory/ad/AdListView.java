/*
 * Stand-in for the Tnk offerwall SDK (com.tnkfactory.ad.AdListView), which no registry serves.
 * loadAdList shows the app's offerwall layout with an empty list (this stand-in has no ads) and
 * then tells the listener that the list has loaded.
 */
package com.tnkfactory.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class AdListView extends FrameLayout {
    private final TnkLayout tnkLayout;
    private TnkAdListener listener;

    AdListView(Context context, TnkLayout tnkLayout) {
        super(context);
        this.tnkLayout = tnkLayout;
    }

    public void setListener(TnkAdListener listener) {
        this.listener = listener;
    }

    public void loadAdList() {
        removeAllViews();
        if (tnkLayout != null && tnkLayout.adwall.layout != 0) {
            View content = LayoutInflater.from(getContext()).inflate(tnkLayout.adwall.layout, this, false);
            addView(content);
            View list = content.findViewById(tnkLayout.adwall.idList);
            if (list instanceof AbsListView) {
                ((AbsListView) list).setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>()));
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLoad();
                }
            }
        });
    }
}
