/*
 * Supplies a coupon list with pinned section headers. The constructor splits the given coupons
 * into usable ones and used-or-expired ones, sorts each group by expiry with the latest first, and
 * lays them out in one flat list with a header row before each group. Header rows are Coupon
 * objects with type 1, which getItemViewType reports and isItemViewTypePinned marks as sticky.
 * getView uses one row layout for both kinds: it shows either the header title or the coupon body,
 * grays out used and expired coupons, and opens the detail screen when a coupon row is tapped.
 */
package com.dalritix.dalritix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalritix.dalritix.R;
import com.dalritix.dalritix.activity.CouponDetailActivity;
import com.dalritix.dalritix.util.network.model.Coupon;
import com.squareup.picasso.Picasso;

import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import jp.wasabeef.picasso.transformations.GrayscaleTransformation;

import org.joda.time.DateTime;

/**
 * Class: 내 쿠폰 목록 템플릿
 */

public class MyCouponListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

    /**
     * Status codes that mark a coupon as used or expired. Any other status counts as usable, both
     * when grouping and when choosing the row style.
     */
    private final static int ITEM_USED    = 4006;
    private final static int ITEM_EXPIRE  = 4007;

    private Context mContext;

    private LayoutInflater mLayoutInflater;

    /**
     * mOriginList is the caller's list as given. mList is the display list built from it with
     * header rows inserted, and every adapter position indexes mList.
     */
    private ArrayList<Coupon> mOriginList;
    private ArrayList<Coupon> mList;

    /**
     * The list is grouped and sorted only here. Coupons added to or removed from the caller's list
     * later do not appear, because mList is a separate list.
     */
    public MyCouponListAdapter(Context context, ArrayList<Coupon> itemList) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mOriginList     = itemList;
        initListIndex();
    }

    /**
     * Rebuilds mList from scratch. For example, coupons with status 4006, 0 and 4007 give: the
     * unused header, the status-0 coupon, the used header, then the 4006 and 4007 coupons ordered
     * by expire descending.
     */
    private void initListIndex() {

        // 분리
        ArrayList<Coupon> unusedList = new ArrayList<>();
        ArrayList<Coupon> usedList = new ArrayList<>();

        mList = new ArrayList<>();

        for (Coupon coupon : mOriginList) {
            if (coupon.status == ITEM_USED || coupon.status == ITEM_EXPIRE) usedList.add(coupon);
            else unusedList.add(coupon);
        }

        // 정렬
        Collections.sort(usedList, new Comparator<Coupon>() {
            @Override
            public int compare(Coupon o1, Coupon o2) {
                return o2.expire.compareTo(o1.expire);
            }
        });

        Collections.sort(unusedList, new Comparator<Coupon>() {
            @Override
            public int compare(Coupon o1, Coupon o2) {
                return o2.expire.compareTo(o1.expire);
            }
        });

        // Header rows are bare Coupon objects marked with type 1. Their used flag only tells
        // getView which section title to show.
        Coupon unusedItem = new Coupon();
        unusedItem.used = false;
        unusedItem.type = 1;

        Coupon usedItem = new Coupon();
        usedItem.used = true;
        usedItem.type = 1;

        mList.add(unusedItem);
        mList.addAll(unusedList);

        // The unused header is added even when no usable coupon exists. The used header appears
        // only when there is at least one used or expired coupon.
        if (usedList.size() != 0) {

            mList.add(usedItem);
            mList.addAll(usedList);
        }
    }

    @Override
    public int getCount() {

        if (mList == null) return 0;
        else return mList.size();
    }

    @Override
    public Object getItem(int i) {

        if (mList == null) return null;
        else return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {

        // The view type comes straight from the item's type field, and header rows carry 1.
        Coupon item = (Coupon) getItem(position);

        return item.type;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types are declared, so the list recycles header rows and coupon rows
        // separately.
        return 2;
    }


    /**
     * When a view is recycled, the holder stored as its tag is reused; otherwise the single row
     * layout is inflated and a new holder is attached. Header and coupon rows share this layout,
     * so each branch shows one part and hides the other.
     */
    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        final ViewHolder viewHolder;

        if (view == null) {

            view = mLayoutInflater.inflate(R.layout.listitem_coupon, viewGroup, false);
            viewHolder = new ViewHolder(view);

            view.setTag(viewHolder);
        }

        else viewHolder = (ViewHolder) view.getTag();

        final Coupon item = mList.get(i);

        // Header rows return here, before any click listener is set.
        if (item.type == 1) {

            viewHolder.tv_header_title.setVisibility(View.VISIBLE);
            viewHolder.rv_root.setVisibility(View.GONE);

            if (item.used) viewHolder.tv_header_title.setText(mContext.getString(R.string.main_coupon_used));
            else viewHolder.tv_header_title.setText(mContext.getString(R.string.main_coupon_unused));

            return view;
        }

        else {

            viewHolder.tv_header_title.setVisibility(View.GONE);
            viewHolder.rv_root.setVisibility(View.VISIBLE);

            viewHolder.tv_item_title.setText(item.title);
            viewHolder.tv_item_brand.setText(item.brand);
            // Joda-Time formats the expiry as yyyy-MM-dd, and the until string is appended after
            // it.
            viewHolder.tv_item_date.setText(new DateTime(item.expire).toString("yyyy-MM-dd") + mContext.getString(R.string.until));

            // The status decides the look. Used and expired coupons get a grayscale image, their
            // own label and gray text; every other status gets the color image, the use label and
            // dark text. Each branch sets both colors because a recycled view may still carry the
            // previous row's colors.
            switch (item.status) {

                case ITEM_USED :

                    Picasso.with(mContext)
                            .load(item.imageUrl)
                            .transform(new GrayscaleTransformation())
                            .into(viewHolder.iv_item_image);

                    viewHolder.tv_use_btn.setText(mContext.getString(R.string.used));
                    viewHolder.tv_use_btn.setTextColor(mContext.getResources().getColor(R.color.c_c7c7c7));

                    viewHolder.tv_item_title.setTextColor(mContext.getResources().getColor(R.color.c_c7c7c7));

                    break;

                case ITEM_EXPIRE :

                    Picasso.with(mContext)
                            .load(item.imageUrl)
                            .transform(new GrayscaleTransformation())
                            .into(viewHolder.iv_item_image);

                    viewHolder.tv_use_btn.setText(mContext.getString(R.string.main_coupon_expired));
                    viewHolder.tv_use_btn.setTextColor(mContext.getResources().getColor(R.color.c_c7c7c7));

                    viewHolder.tv_item_title.setTextColor(mContext.getResources().getColor(R.color.c_c7c7c7));
                    break;

                default :

                    Picasso.with(mContext)
                            .load(item.imageUrl)
                            .into(viewHolder.iv_item_image);

                    viewHolder.tv_use_btn.setText(mContext.getString(R.string.main_coupon_use));
                    viewHolder.tv_use_btn.setTextColor(mContext.getResources().getColor(R.color.c_383838));

                    viewHolder.tv_item_title.setTextColor(mContext.getResources().getColor(R.color.c_383838));

                    break;
            }
        }

        // The listener captures this row's coupon, so the detail screen receives the coupon shown
        // at this position.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                mContext.startActivity(new Intent(mContext, CouponDetailActivity.class)
                        .putExtra("item", item));
            }
        });

        return view;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {

        // Only view type 1, the header rows, stays pinned at the top while the list scrolls.
        if (viewType == 1) return true;
        else return false;
    }

    /**
     * Holds one row's child views. ButterKnife fills the annotated fields from the row view in the
     * constructor, and getView keeps the holder as the view's tag so each view is bound only once.
     */
    public class ViewHolder {

        @BindView(R.id.tv_header_title)     TextView   tv_header_title;
        @BindView(R.id.rv_root)             RelativeLayout rv_root;
        @BindView(R.id.tv_item_brand)       TextView   tv_item_brand;
        @BindView(R.id.tv_item_title)       TextView   tv_item_title;
        @BindView(R.id.tv_item_date)        TextView   tv_item_date;
        @BindView(R.id.iv_item_image)       ImageView  iv_item_image;
        @BindView(R.id.tv_use_btn)          TextView   tv_use_btn; // 사용, 만료 상태 표시

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
