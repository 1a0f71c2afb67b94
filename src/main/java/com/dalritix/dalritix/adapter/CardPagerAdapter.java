/*
 * Supplies a fixed set of three card pages to a ViewPager and exposes each live CardView through
 * the CardAdapter interface. instantiateItem inflates a card, records it in mViews at its position
 * and derives the shared elevation values. destroyItem removes the view and clears that slot, so
 * getCardViewAt returns null for any page not currently instantiated. The page count comes from
 * mData, whose three empty strings only size the list.
 */
package com.dalritix.dalritix.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalritix.dalritix.R;

import java.util.ArrayList;
import java.util.List;

public class CardPagerAdapter extends PagerAdapter implements CardAdapter {

    private List<String> mData; // 이미지 리스트 수신
    private float mBaseElevation; // cardView 이미지 그림자 size 수신
    private List<CardView> mViews; // cardView 리스트

    /**
     * Both lists are pre-filled to length three so that set(position, ...) in instantiateItem and
     * destroyItem has a slot to write; a position outside 0 to 2 would throw.
     */
    public CardPagerAdapter() {
        mData = new ArrayList<>();
        mViews = new ArrayList<>();
        for (int i = 0; i < 3; i++) { // 3개 고정 이미지 리스트 세팅
            mData.add("");
            mViews.add(null);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        mViews.set(position, null);
    }

    public float getBaseElevation() {
        return mBaseElevation;
    }

    public CardView getCardViewAt(int position) {
        return mViews.get(position);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    /**
     * cardview 레이아웃 xml 연결
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext())
                .inflate(R.layout.cardview_lotto, container, false);
        container.addView(view);
        CardView cardView = (CardView) view.findViewById(R.id.cardView);

        // The base elevation is read from the first inflated card and reused for later cards; if
        // that card's elevation is 0, the field stays 0 and the next card is read again.
        if (mBaseElevation == 0) {
            mBaseElevation = cardView.getCardElevation();
        }

        // Max elevation is base times MAX_ELEVATION_FACTOR, e.g. a base of 2 gives 16, so the card
        // reserves room for a shadow up to that height.
        cardView.setMaxCardElevation(mBaseElevation * MAX_ELEVATION_FACTOR);
        mViews.set(position, cardView);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key returned by instantiateItem is the inflated root view itself, so an
        // identity comparison is enough.
        return view == object;
    }

}
