package com.dalritix.dalritix.adapter;

import android.support.v7.widget.CardView;

/**
 * Returns null when the card at that position is not instantiated.
 */
public interface CardAdapter {

    int MAX_ELEVATION_FACTOR = 8; //이미지 그림자 max size 설정
    float getBaseElevation();
    CardView getCardViewAt(int position);
    int getCount();
}
