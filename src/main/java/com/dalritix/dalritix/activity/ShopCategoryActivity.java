/*
 * Lists the shop items of one category, which arrives as a serializable extra together with the
 * shop open flag. It adds one brand view per entry in the category's brand list, and shows a
 * pinned-section list of items fetched from the server by category id. ListAdapter regroups the
 * fetched items by inserting a header row wherever the brand changes and remembers each header's
 * index, so tapping a brand view scrolls to that header. Displayed prices are multiplied by the
 * exchange rate that ShopActivity saved in preferences, and tapping an item opens ShopItemActivity
 * with its id and the open flag.
 */
package com.dalritix.dalritix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.JsonObjectRequest;
import com.dalritix.dalritix.AppBarActivity;
import com.dalritix.dalritix.AppConstants;
import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.util.CircleTransformation;
import com.dalritix.dalritix.util.ImageUrlCache;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.network.ResponseHandler;
import com.dalritix.dalritix.util.network.ResponseParser;
import com.dalritix.dalritix.util.network.RestClient;
import com.dalritix.dalritix.util.network.model.ShopBrand;
import com.dalritix.dalritix.util.network.model.ShopCategory;
import com.dalritix.dalritix.util.network.model.ShopItem;
import com.squareup.picasso.Picasso;

import de.halfbit.pinnedsection.PinnedSectionListView;
import de.halfbit.pinnedsection.PinnedSectionListView.PinnedSectionListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 캐시워크 샵 - 카테고리/브랜드/아이템 리스트
 */
public class ShopCategoryActivity extends AppBarActivity implements AppBarActivity.OnAppBarMenuClickListener {

    private SharedPreferences pref;

    private ProgressBar progress;

    private PinnedSectionListView listView;
    private ListAdapter adapter;
    private LayoutInflater li;

    private LinearLayout brandList;

    private ImageView profile;
    private TextView nickname;
    private TextView point;

    private ShopCategory category;

    private boolean isOpen = true;

    /**
     * Read once in onCreate. The default of 1 leaves prices unchanged when ShopActivity has never
     * stored a rate.
     */
    private float exchangeRate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_category);
        setAppBarTitle(R.string.main_store);
        setAppBarMenuImage(R.drawable.ic_faq);
        setOnAppBarMenuClickListener(this);

        pref = PreferenceManager.getDefaultSharedPreferences(this);
        exchangeRate = pref.getFloat("PREFERENCE_SHOP_EXCHANGE_RATE", 1f);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        pref = PreferenceManager.getDefaultSharedPreferences(this);
        li = getLayoutInflater();

        // The extras are read before showBrandList and refreshShopList, because both of those
        // dereference category.
        Intent intent = getIntent();
        if (intent != null) {
            category = (ShopCategory) intent.getSerializableExtra("category");
            isOpen = intent.getBooleanExtra("isOpen", true);
        } else {
            finish();
        }

        //view init
        initView();

        // Brand views are built before the items arrive. Until the item response sets adapter,
        // tapping them does nothing.
        showBrandList();

        //shop item list refresh
        refreshShopList();
    }

    private void initView() {
        brandList = (LinearLayout) findViewById(R.id.brand);
        listView = (PinnedSectionListView) findViewById(R.id.listView);

        profile = (ImageView) findViewById(R.id.profile);
        nickname = (TextView) findViewById(R.id.nickname);

        point = (TextView) findViewById(R.id.point);

        progress = (ProgressBar) findViewById(R.id.progress);

        listView.setShadowVisible(false);

        //프로필
        String profileUrl = pref.getString("PROFILE_URL", null);
        if (profileUrl != null && !profileUrl.isEmpty()) {
            if (profileUrl.startsWith("http")) {
                Picasso.with(this).load(profileUrl).transform(new CircleTransformation()).into(profile);
            } else {
                Picasso.with(this).load(ImageUrlCache.getInstance().getImageUrl(profileUrl)).transform(new CircleTransformation()).into(profile);
            }
        }

        //닉네임
        nickname.setText(pref.getString("NICKNAME", null));

        //포인트
        point.setText(Utils.numberFormat(pref.getInt("POINT", 0)) + " 캐시");
    }

    private void refreshShopList() {
        // Requests only the items of the category passed in.
        JsonObjectRequest shopItemList = RestClient.getShopItemList(category.id, new ResponseHandler() {
            @Override
            public void handleResponse(JSONObject response) {
                try {
                    ArrayList<ShopItem> list = ResponseParser.parseShopItemList(response.getJSONArray("result"));

                    // Each successful response builds a new adapter, which also inserts the brand
                    // headers into the parsed list.
                    adapter = new ListAdapter(ShopCategoryActivity.this, list);
                    listView.setAdapter(adapter);

                    progress.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        ((DalriTixApp) getApplication()).requestQueue().add(shopItemList);
    }

    /**
     * Inflates one content_brand view per brand, in list order, and appends it to the brand
     * container. Because it inflates with a null parent, the layout parameters on the XML root are
     * not applied.
     */
    private void showBrandList() {
        for (int i = 0; i < category.brandList.size(); i++) {
            View v = li.inflate(R.layout.content_brand, null);

            ImageView image = (ImageView) v.findViewById(R.id.image);
            TextView title = (TextView) v.findViewById(R.id.title);

            final ShopBrand item = category.brandList.get(i);
            Picasso.with(this).load(item.imageUrl).placeholder(R.drawable.im_placeholder_small).into(image);
            title.setText(item.title);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapter != null)
                        adapter.scrollTo(item.title);
                }
            });

            brandList.addView(v);
        }
    }

    @Override
    public void onAppBarMenuClick() {
        Intent intent = new Intent(this, DalriTixCommonWebviewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", AppConstants.DALRITIX_SHOP_FAQ_URL);
        intent.putExtra("title", getString(R.string.shop_faq));
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.none, R.anim.slide_out_right);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (point != null) {
            point.setText(Utils.numberFormat(pref.getInt("POINT", 0)) + " 캐시");
        }
    }

    /**
     * Wraps the parsed item list. Section headers are inserted into that same list in place, so
     * positions in data already include the headers.
     */
    class ListAdapter extends BaseAdapter implements PinnedSectionListAdapter {

        private Context ctx;

        private ArrayList<ShopItem> data;
        /**
         * Maps each brand name to the list index of its header row. scrollTo uses it to jump to a
         * brand.
         */
        private HashMap<String, Integer> brandMap;

        private LayoutInflater li;

        public ListAdapter(Context ctx, ArrayList<ShopItem> data) {
            this.ctx = ctx;

            // Uses the enclosing activity's inflater rather than one obtained from ctx.
            li = getLayoutInflater();

            this.data = data;
            this.brandMap = new HashMap<>();

            generateDataSet();
        }

        private class ViewHolder {
            public RelativeLayout root;
            public LinearLayout content;
            public TextView section;
            public ImageView img;
            public TextView title;
            public TextView brand;
            public TextView price;
        }

        // 브랜드가 바뀌는 위치마다 섹션 헤더(type 1)를 끼워 넣고 그 위치를 기록
        private void generateDataSet() {
            // Walks the list while it grows, because the loop bound is re-read on each pass. For
            // [A1, A2, B1], the first pass inserts a header at 0, giving [hA, A1, A2, B1] with
            // A→0. The pass at index 3 then inserts before B1, giving [hA, A1, A2, hB, B1] with
            // B→3.
            String last = null;

            for (int i = 0; i < data.size(); i++) {
                ShopItem item = data.get(i);
                if (last == null) {
                    last = item.brand;
                    ShopItem section = new ShopItem();
                    section.brand = item.brand;
                    section.type = 1;
                    data.add(0, section);

                    brandMap.put(item.brand, 0);
                } else if (!last.equals(item.brand)) {
                    last = item.brand;
                    ShopItem section = new ShopItem();
                    section.brand = item.brand;
                    section.type = 1;
                    // Inserting at i pushes the current item to i+1. The next pass meets that same
                    // item with last already equal to its brand, so no second header is added.
                    data.add(i, section);

                    // If a brand appears in two separate runs, this overwrites the earlier index,
                    // and scrollTo goes to the later header.
                    brandMap.put(item.brand, i);
                }
            }
        }

        @Override
        public int getCount() {
            if (data != null)
                return data.size();
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (data != null)
                return data.get(position);
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            // A recycled row reuses the ViewHolder stored in its tag, so findViewById runs only
            // when a row is first inflated.
            ViewHolder holder;
            if (v == null) {
                v = li.inflate(R.layout.listitem_shop_item, null);
                holder = new ViewHolder();

                holder.root = (RelativeLayout) v.findViewById(R.id.root);
                holder.content = (LinearLayout) v.findViewById(R.id.content);
                holder.section = (TextView) v.findViewById(R.id.section);
                holder.img = (ImageView) v.findViewById(R.id.image);
                holder.title = (TextView) v.findViewById(R.id.title);
                holder.brand = (TextView) v.findViewById(R.id.brand);
                holder.price = (TextView) v.findViewById(R.id.price);

                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            final ShopItem item = data.get(position);
            // Header rows hide the image and the content block and show only the brand name in the
            // section text.
            if (item.type == 1) {
                holder.img.setVisibility(View.GONE);
                holder.content.setVisibility(View.GONE);
                holder.section.setVisibility(View.VISIBLE);
                holder.section.setText(item.brand);
            } else {
                holder.img.setVisibility(View.VISIBLE);
                holder.content.setVisibility(View.VISIBLE);
                holder.section.setVisibility(View.GONE);

                Picasso.with(ctx).load(item.imageUrl).placeholder(R.drawable.im_placeholder_small).into(holder.img);
                holder.title.setText(item.title);
                holder.brand.setText(item.brand);
                // The price is multiplied by the rate and then truncated to an int. A price of
                // 4999 at a rate of 0.5 becomes 2499.5, which is displayed as 2499, followed by
                // the point label.
                holder.price.setText(Utils.numberFormat((int) (item.price * exchangeRate)) + " " + getString(R.string.point));
            }

            // Bound again on every getView so the click uses the row's current item. Taps on
            // header rows are ignored.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.type == 1)
                        return;
                    startActivity(new Intent(ShopCategoryActivity.this, ShopItemActivity.class)
                            .putExtra("id", item.id).putExtra("isOpen", isOpen));
                }
            });

            return v;
        }

        @Override
        public int getViewTypeCount() {
            // ListView requires getItemViewType to return a value between 0 and this count minus
            // one, so every ShopItem.type here must be 0 or 1.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return ((ShopItem) getItem(position)).type;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            // Type 1 header rows stay pinned at the top of the list while their brand's items
            // scroll beneath them.
            if (viewType == 1)
                return true;
            return false;
        }

        public void scrollTo(String brand) {
            try {
                if (brand != null && brandMap != null) {
                    // For a brand that has no header, get returns null. Unboxing that null throws,
                    // the catch below swallows it, and the list does not move.
                    int i = brandMap.get(brand);
                    listView.setSelection(i);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
