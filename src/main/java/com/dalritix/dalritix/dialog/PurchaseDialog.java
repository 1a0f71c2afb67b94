/*
 * Shows a confirmation for buying a shop item with points and reports a confirmed purchase to the
 * caller's Handler. The whole dialog is built in the constructor. The price is the item price
 * times the exchange rate, shown next to the stored point balance and the balance after purchase.
 */
package com.dalritix.dalritix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalritix.dalritix.R;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.network.model.ShopItem;

public class PurchaseDialog extends Dialog {

	@BindString(R.string.point) String STRING_CASH;

	@BindView(R.id.tv_item_brand) TextView tv_item_brand;
	@BindView(R.id.tv_item_title) TextView tv_item_title;
	@BindView(R.id.tv_item_price) TextView tv_item_price;
	@BindView(R.id.tv_cash_now) TextView tv_cash_now;
	@BindView(R.id.tv_cash_remain) TextView tv_cash_remain;
	@BindView(R.id.tv_cancel_btn) TextView tv_cancel_btn;
	@BindView(R.id.tv_buy_btn) TextView tv_buy_btn;

	private SharedPreferences mPref;
	private Handler mHandler;
	private ShopItem mItem;
	/**
	 * Multiplier from the item's price to points.
	 */
	private float mExchangeRate;

	/**
	 * context must be an Activity, or the cast throws ClassCastException. requestWindowFeature
	 * runs before setContentView because the platform rejects it afterwards. ButterKnife.bind
	 * follows setContentView so initView finds the views.
	 */
	public PurchaseDialog(Context context, ShopItem item, float exchangeRate, Handler handler) {
		super(context);
		mPref = PreferenceManager.getDefaultSharedPreferences(context);
		mHandler = handler;
		mItem = item;
		mExchangeRate = exchangeRate;
		setOwnerActivity((Activity)context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		layoutParams.dimAmount = 0.8f;
		getWindow().setAttributes(layoutParams);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.dialog_purchase);
		ButterKnife.bind(this);
		initView();
	}

	private void initView() {
		// The balance is read from default preferences under POINT, or 0 if absent. The price is
		// truncated to int and reused for the remainder. For example, price 999 at rate 1.5 gives
		// 1498.5, shown as 1498; with 2000 points the remainder is 502. The remainder is negative
		// when the balance is below the price.
		int cash = mPref.getInt("POINT", 0);
		String price = Utils.numberFormat((int)(mItem.price * mExchangeRate)) +STRING_CASH;
		String cashNow = Utils.numberFormat(cash) + STRING_CASH;
		String cashRemain = Utils.numberFormat(cash - (int)(mItem.price * mExchangeRate)) +STRING_CASH;

		tv_item_brand.setText(mItem.brand);
		tv_item_title.setText(mItem.title);
		tv_item_price.setText(price);
		tv_cash_now.setText(cashNow);
		tv_cash_remain.setText(cashRemain);
	}

	@OnClick({R.id.tv_cancel_btn, R.id.tv_buy_btn})
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_cancel_btn:
				dismiss();
				break;
			case R.id.tv_buy_btn:
				// Buy only posts message 0 to the handler; the owner of the handler carries out
				// the purchase, and the dialog closes right after.
				mHandler.sendEmptyMessage(0);
				dismiss();
				break;
		}
	}

}
