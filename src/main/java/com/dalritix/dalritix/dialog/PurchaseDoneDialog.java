/*
 * Shows a dimmed, untitled pop-up that confirms a purchased shop item, filling in its brand, title
 * and image from the ShopItem passed to the constructor. Each of the two buttons first posts an
 * empty message with what 0 to the caller's Handler and then dismisses the dialog. The coupon
 * button also opens CouponActivity in its buy-item mode. ButterKnife binds the views during
 * construction, so they exist before the item fields are written into them.
 */
package com.dalritix.dalritix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalritix.dalritix.R;
import com.dalritix.dalritix.activity.CouponActivity;
import com.dalritix.dalritix.util.network.model.ShopItem;
import com.squareup.picasso.Picasso;

public class PurchaseDoneDialog extends Dialog {
    private Context mContext;
    /**
     * Receives the empty message sent when either button is pressed; it must be non-null because
     * onClick calls it without a check.
     */
    private Handler mHandler;

    @BindView(R.id.tv_item_brand)
    TextView tv_item_brand;

    @BindView(R.id.tv_item_title)
    TextView tv_item_title;

    @BindView(R.id.tv_go_coupon_btn)
    TextView tv_go_coupon_btn;

    @BindView(R.id.tv_close_btn)
    TextView tv_close_btn;

    @BindView(R.id.iv_item_image)
    ImageView iv_item_image;

    public PurchaseDoneDialog(Context context, ShopItem item, Handler handler) {
        super(context);
        mContext = context;
        mHandler = handler;
        // The context must be an Activity, since it is cast here and any other Context type throws
        // ClassCastException.
        setOwnerActivity((Activity) mContext);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A fresh LayoutParams replaces the window's attributes as a whole, keeping only the
        // dim-behind flag at 80 percent.
        WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams();
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        mLayoutParams.dimAmount = 0.8f;
        getWindow().setAttributes(mLayoutParams);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_purchase_done);
        // Binding must follow setContentView because the views are looked up in the inflated
        // layout; the setText calls below would otherwise hit null fields.
        ButterKnife.bind(this);

        tv_item_brand.setText(item.brand);
        tv_item_title.setText(item.title);
        // Picasso shows the placeholder drawable until the image at imageUrl has loaded into the
        // view.
        Picasso.with(mContext).load(item.imageUrl).placeholder(R.drawable.im_placeholder).into(iv_item_image);
    }

    @OnClick({R.id.tv_close_btn, R.id.tv_go_coupon_btn})
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.tv_close_btn:
                mHandler.sendEmptyMessage(0);
                dismiss();
                break;
            case R.id.tv_go_coupon_btn:
                mHandler.sendEmptyMessage(0);
                intent = new Intent(mContext, CouponActivity.class);
                intent.putExtra(CouponActivity.ACTIVITY_TYPE, CouponActivity.TYPE_BUY_ITEM);
                mContext.startActivity(intent);
                dismiss();
                break;
        }
    }
}
