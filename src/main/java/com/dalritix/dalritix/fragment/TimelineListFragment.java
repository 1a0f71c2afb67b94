/*
 * Shows one timeline feed as a pull-to-refresh list, either the user's own feed (isMine) or
 * everyone's. Once the activity exists, setAdapter sends a Volley request through
 * RestClient.getTimeline. The handler parses the result array into TimelineItem objects and
 * installs a new adapter, which sorts them newest first. The inner adapter builds each row from
 * spans: the habit title in bold accent colour, an action phrase chosen by the habit type, and a
 * small grey relative time. The public feed also adds the user's name and avatar.
 */
package com.dalritix.dalritix.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.JsonObjectRequest;
import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.util.AWSHelper;
import com.dalritix.dalritix.util.CircleTransformation;
import com.dalritix.dalritix.util.SwipeRefreshListFragment;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.network.ResponseHandler;
import com.dalritix.dalritix.util.network.ResponseParser;
import com.dalritix.dalritix.util.network.RestClient;
import com.dalritix.dalritix.util.network.model.TimelineItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

public class TimelineListFragment extends SwipeRefreshListFragment {
    /**
     * Chooses the feed and the row layout. setType must run before onActivityCreated for the first
     * request to use it, and getView reads it on every row.
     */
    private boolean isMine = true;
    private Context ctx;
    private SharedPreferences pref;

    public static TimelineListFragment newInstance() {
        TimelineListFragment fragment = new TimelineListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public void setType(boolean isMine) {
        this.isMine = isMine;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept for the relative-time strings and Picasso calls made while rows are bound.
        ctx = getContext();
        pref = PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load starts here rather than in onCreateView, once the activity exists,
        // because setAdapter needs the activity's application.
        setAdapter(isMine);

        // Only the own-feed layout drops the list dividers.
        if(isMine) {
            getListView().setDivider(null);
            getListView().setDividerHeight(0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

            }
        });
        // Pull-to-refresh reruns the whole request, so each refresh replaces the adapter with one
        // built from the new response.
        setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                setAdapter(isMine);
            }
        });

        return v;
    }

    public void setAdapter(boolean isMine) {
        JsonObjectRequest req = RestClient.getTimeline(isMine, new ResponseHandler() {
            @Override
            public void handleResponse(JSONObject jsonObject) {
                try {
                    // On an invalid token error the stored TOKEN is removed and the activity is
                    // finished. The code then still tries to parse result, which throws into the
                    // catch if result is absent.
                    if(jsonObject.has("error") &&
                            jsonObject.getJSONObject("error").getString("type").equals("InvalidAccessTokenError")) {
                        pref.edit().remove("TOKEN").apply();
                        getActivity().finish();
                    }

                    ArrayList<TimelineItem> itemList = ResponseParser.parseStepBetTimelineList(jsonObject.getJSONArray("result"));

                    // A new adapter is built for each response, and it sorts itemList in place.
                    TimelineListAdapter adapter = new TimelineListAdapter(itemList);

                    setListAdapter(adapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Clears the spinner whether or not parsing succeeded.
                if(isRefreshing()) {
                    setRefreshing(false);
                }
            }
        });
        DalriTixApp app = (DalriTixApp) getActivity().getApplication();
        app.requestQueue().add(req);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
    }

    class TimelineListAdapter extends BaseAdapter {

        private class TimelineViewHolder {
            TextView mainText;
            TextView subText;
            ImageView profile;
        }

        private ArrayList<TimelineItem> data;
        private StyleSpan boldSpan;
        private ForegroundColorSpan colorSpanAccent;
        private ForegroundColorSpan colorSpanGrey;
        /**
         * The given ArrayList is stored without copying, so the sort and reverse reorder the
         * caller's list. Sorting by dateTime ascending and then reversing gives newest first:
         * times 1, 3, 2 become 1, 2, 3 and then 3, 2, 1. Every item needs a non-null dateTime, or
         * compare throws.
         */
        public TimelineListAdapter(ArrayList data) {
            this.data = data;
            Collections.sort(this.data, new Comparator<TimelineItem>() {
                @Override
                public int compare(TimelineItem o1, TimelineItem o2) {
                    return o1.dateTime.compareTo(o2.dateTime);
                }
            });
            Collections.reverse(this.data);
            // The span objects are created once and reused for every row's text.
            colorSpanAccent = new ForegroundColorSpan(getResources().getColor(R.color.colorAccent));
            colorSpanGrey = new ForegroundColorSpan(getResources().getColor(R.color.text_gray));
            boldSpan = new StyleSpan(Typeface.BOLD);
        }

        @Override
        public int getCount() {
            // A null list reports zero rows.
            if(data != null) return data.size(); else return 0;
        }

        @Override
        public Object getItem(int position) {
            if(data != null) return data.get(position); else return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(isMine) {
                TimelineViewHolder holder;
                // View-holder recycling: a new row inflates the layout and caches its TextViews in
                // the tag, and a recycled row reuses them.
                if(convertView == null) {
                    holder = new TimelineViewHolder();
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.listitem_timeline_mine, null);
                    holder.mainText = (TextView) convertView.findViewById(R.id.text_main);
                    holder.subText = (TextView) convertView.findViewById(R.id.text_sub);
                    convertView.setTag(holder);
                } else {
                    holder = (TimelineViewHolder) convertView.getTag();
                }
                TimelineItem item = data.get(position);
                SpannableString habitTitle = new SpannableString(item.habit.title);
                habitTitle.setSpan(colorSpanAccent, 0, habitTitle.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                habitTitle.setSpan(boldSpan, 0, habitTitle.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                SpannableString actionType = null;
                // Only CREATE and ACHIEVE pick a phrase; any other type leaves actionType null.
                if("CREATE".equals(item.habit.type)) {
                    actionType = new SpannableString(" 습관을 추가했어요. ");
                }
                if("ACHIEVE".equals(item.habit.type)) {
                    actionType = new SpannableString(" 습관을 달성했어요. ");
                }
                SpannableString date = new SpannableString(Utils.getAgoString(ctx, item.dateTime));
                date.setSpan(colorSpanGrey, 0, date.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                // Size 11 with dip set to true means 11 density-independent pixels.
                date.setSpan(new AbsoluteSizeSpan(11, true), 0, date.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                CharSequence mainStr = TextUtils.concat(
                        habitTitle,
                        actionType,
                        date
                );
                holder.mainText.setText(mainStr);
                // The second line shows the participant count and the comment count.
                holder.subText.setText("참여자 " + item.addCount + "명 | 댓글 " + item.commentCount + "개");

            } else {
                TimelineViewHolder holder;
                if(convertView == null) {
                    holder = new TimelineViewHolder();
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.listitem_timeline_public, null);
                    holder.mainText = (TextView) convertView.findViewById(R.id.text_main);
                    holder.subText = (TextView) convertView.findViewById(R.id.text_sub);
                    holder.profile = (ImageView) convertView.findViewById(R.id.profile);
                    convertView.setTag(holder);
                } else {
                    holder = (TimelineViewHolder) convertView.getTag();
                }
                TimelineItem item = data.get(position);

                // The public feed prefixes the author's nickname, so item.user must be non-null
                // here as well as item.habit.
                SpannableString userName = new SpannableString(item.user.nickname + "님이 ");
                SpannableString habitTitle = new SpannableString(item.habit.title);
                habitTitle.setSpan(colorSpanAccent, 0, habitTitle.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                habitTitle.setSpan(boldSpan, 0, habitTitle.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                SpannableString actionType = null;
                if("CREATE".equals(item.habit.type)) {
                    actionType = new SpannableString(" 습관을 추가했어요. ");
                }
                if("ACHIEVE".equals(item.habit.type)) {
                    actionType = new SpannableString(" 습관을 달성했어요. ");
                }
                SpannableString date = new SpannableString(Utils.getAgoString(ctx, item.dateTime));
                date.setSpan(colorSpanGrey, 0, date.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                date.setSpan(new AbsoluteSizeSpan(11, true), 0, date.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                CharSequence mainStr = TextUtils.concat(
                        userName,
                        habitTitle,
                        actionType,
                        date
                );
                holder.mainText.setText(mainStr);
                holder.subText.setText("참여자 " + item.addCount + "명 | 댓글 " + item.commentCount + "개");

                // With an avatar URL, a presigned URL is loaded and cropped to a circle. Without
                // one, any pending Picasso load into this recycled ImageView is cancelled so an
                // earlier row's image cannot land in it, and the placeholder is shown.
                if(item.user.profileUrl != null) {
                    Picasso.with(ctx)
                            .load(AWSHelper.AWS_getPreSignedURL(item.user.profileUrl))
                            .transform(new CircleTransformation())
                            .placeholder(R.drawable.img_mypage)
                            .into(holder.profile);
                } else {
                    Picasso.with(ctx).cancelRequest(holder.profile);
                    holder.profile.setImageResource(R.drawable.img_mypage);
                }
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            return convertView;
        }
    }
}
