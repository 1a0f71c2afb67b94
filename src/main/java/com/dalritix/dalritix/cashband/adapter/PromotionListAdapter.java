/*
 * Pages through promotion banners: each PromotionImage becomes a full-size ImageView that Picasso
 * loads from imageUrl. On a click, type "USE" opens BandHowToUseActivity with a slide-in
 * animation. Type "LINK" with a non-empty detailUrl opens the URL with ACTION_VIEW, first logging
 * a Firebase event for storefarm product or notice links. setList orders banners by index and,
 * once the CASHBAND_IS_VIEWING_HOW_TO_USE preference is true, moves the USE banner to the end.
 */
package com.dalritix.dalritix.cashband.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalritix.dalritix.R;
import com.dalritix.dalritix.cashband.BandHowToUseActivity;
import com.dalritix.dalritix.model.PromotionImage;
import com.dalritix.dalritix.util.Utils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PromotionListAdapter extends PagerAdapter implements View.OnClickListener {
    private Context mContext;
    private ArrayList<PromotionImage> mList;

    public PromotionListAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String url = mList.get(position).imageUrl;
        ImageView iv = new ImageView(container.getContext());
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        // onClick reads the page position back from this tag.
        iv.setTag(position);
        iv.setOnClickListener(this);
        Picasso.with(container.getContext()).load(url).into(iv);
        container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return iv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void onClick(View v) {
        final int position = (int) v.getTag();
        final PromotionImage promotionImage = mList.get(position);

        final String type = promotionImage.type;
        String link = promotionImage.detailUrl;

        if(type.equals("USE")) {
            // The cast below requires the adapter's context to be an Activity.
            mContext.startActivity(new Intent(mContext, BandHowToUseActivity.class));
            ((Activity) mContext).overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
        } else if(type.equals("LINK") && !TextUtils.isEmpty(link)) {
            if(link.contains("storefarm")) {

                // "products" is checked before "notice", so a link containing both logs only the
                // shop event. Logging failures are caught so that navigation still happens.
                if (link.contains("products")) {
                    try {
                        Utils.LOG("#### SHOP");
                        FirebaseAnalytics.getInstance(mContext).logEvent("watch_storefarm_shop_enter", new Bundle());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (link.contains("notice")) {
                    try {
                        Utils.LOG("#### NOTICE");
                        FirebaseAnalytics.getInstance(mContext).logEvent("watch_storefarm_notice_enter", new Bundle());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Reached for every LINK type with a non-empty URL, logged or not.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(link));
            mContext.startActivity(intent);
        }
    }

    @SuppressWarnings("Annotator")
    public void setList(ArrayList<PromotionImage> list) {
        // mList refers to the caller's list, so the removal and sort below change that list too.
        this.mList = list;

        PromotionImage usePromotionImage = null;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        boolean isViewingHowToUse = preferences.getBoolean("CASHBAND_IS_VIEWING_HOW_TO_USE", false);
        // Example: with indexes USE=1, A=2, B=3, the order becomes A, B, USE when the preference
        // is true, and USE, A, B otherwise.
        if(isViewingHowToUse) {
            for(int i = 0; i < list.size(); i++) {
                if(list.get(i).type.equals("USE")) {
                    usePromotionImage = list.get(i);
                    this.mList.remove(i);
                }
            }
        }

        // Ascending by index.
        Collections.sort(this.mList, new Comparator<PromotionImage>() {
            @Override
            public int compare(PromotionImage o1, PromotionImage o2) {
                if(o1.index > o2.index) {
                    return 1;
                } else if(o1.index < o2.index) {
                    return -1;
                }
                return 0;
            }
        });

        if(usePromotionImage != null) {
            mList.add(usePromotionImage);
        }

        notifyDataSetChanged();
    }
}
