/*
 * Stand-in for the Adpopcorn SDK (com.igaworks.adpopcorn.activity.layout.ApOfferWallLayout),
 * which no registry serves. A plain frame holding an empty offer list: the stand-in has no ads
 * and grants no points.
 */
package com.igaworks.adpopcorn.activity.layout;

import android.content.Context;
import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.ArrayList;

public class ApOfferWallLayout extends FrameLayout {
    private final ListView listView;

    public ApOfferWallLayout(Context context) {
        super(context);
        listView = new ListView(context);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Called once the layout is registered with the SDK: fills the list with the (no) offers.
     */
    public void show() {
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>()));
    }

    public void setApOfferWallOrientation(boolean landscape) {
    }

    public void resume(boolean refresh) {
        if (refresh) {
            show();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void destroy() {
        removeAllViews();
    }
}
