/*
 * Shows a list of news titles for one category given by type, caching each category's last server
 * response as JSON in shared preferences along with the time it was fetched. On resume,
 * refreshList reuses that cache if it is under four hours old and otherwise calls fetchData, which
 * sends a Volley request and stores and displays the result; a swipe-to-refresh always fetches.
 * For the TOTAL list, a broadcast makes refreshNewsOnMsg send out one random loaded item. Tapping
 * a row broadcasts its url. While the TOTAL list is dragged, the host activity's drawer is held
 * locked open.
 */
package com.dalritix.dalritix.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.JsonObjectRequest;
import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.network.ResponseHandler;
import com.dalritix.dalritix.util.network.ResponseParser;
import com.dalritix.dalritix.util.network.RestClient;
import com.dalritix.dalritix.util.network.model.News;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Random;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;

public class DrawerNewsFragment extends Fragment {

    /**
     * Set only by newInstance and not stored in the arguments bundle, so a fragment created any
     * other way has it null; refreshList and fetchData respond to null by finishing the activity.
     */
    public String type;

    private ListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The list currently shown, replaced on every fetch or cache read; refreshNewsOnMsg picks from
     * it.
     */
    private ArrayList<News> data;

    private SharedPreferences pref;
    /**
     * Created and registered in onCreate and unregistered in onDestroy, so it lives for the whole
     * fragment lifetime, not just while the view exists.
     */
    private BroadcastReceiver receiver;

    /**
     * Marks that the drawer has already been locked during the current gesture, so the lock is
     * applied once per drag rather than on every move event.
     */
    private Boolean motionFlag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Every instance registers this receiver, but only the TOTAL instance reacts, so one
        // broadcast yields at most one news item.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("TOTAL".equals(type)) {
                    refreshNewsOnMsg();
                }

            }
        };
        IntentFilter filter = new IntentFilter("com.dalritix.dalritix.action.LOCKSCREEN_REFRESH_NEWS");
        getContext().registerReceiver(receiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_news, container, false);
        listView = (ListView) view.findViewById(R.id.listView);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Passing true skips the four-hour cache check and always goes to the network.
                refreshList(true);
            }
        });

//       리스트가 스크롤 중인지 아닌지에 따른 뎁스2의 모션처리 분기 처리
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The first move of a gesture on the TOTAL list stops the drawer from
                        // stealing the drag and pins it open, so vertical scrolling does not close
                        // the drawer.
                        if(type.equals("TOTAL")) {
                            if(!motionFlag) {
                                motionFlag = true;
                                // The host is a different activity class on KitKat and below, so
                                // the cast must match the SDK level or it throws
                                // ClassCastException.
                                if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.KITKAT) {
                                    ((LockScreenActivity19) getActivity()).drawerLayout.requestDisallowInterceptTouchEvent(true);
                                    ((LockScreenActivity19) getActivity()).drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
                                } else {
                                    ((LockScreenActivity) getActivity()).drawerLayout.requestDisallowInterceptTouchEvent(true);
                                    ((LockScreenActivity) getActivity()).drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
                                }
                                Utils.LOG("#### LOCK_MODE_LOCKED_OPEN");
                            }
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        break;
                }

                // Handled in a separate switch after the first one; releasing the finger clears
                // the flag and unlocks the drawer again.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        motionFlag = false;
                        if(type.equals("TOTAL")) {
                            if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.KITKAT) {
                                ((LockScreenActivity19) getActivity()).drawerLayout.requestDisallowInterceptTouchEvent(false);
                                ((LockScreenActivity19) getActivity()).drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                            } else {
                                ((LockScreenActivity) getActivity()).drawerLayout.requestDisallowInterceptTouchEvent(false);
                                ((LockScreenActivity) getActivity()).drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                            }
                            Utils.LOG("#### LOCK_MODE_UNLOCKED");
                            // Returning false in every path lets the ListView still handle the
                            // touch itself for scrolling and clicks.
                            return false;
                        }
                }

                return false;
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            getContext().unregisterReceiver(receiver);
        }
    }

    // 카테고리별 뉴스 가져오는 코드
    private void fetchData() {
        // Same null guard as refreshList, for calls such as refreshNewsOnMsg that can arrive
        // before or without refreshList.
        if (type == null) {
            getActivity().finish();
            try {
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
                firebaseAnalytics.logEvent("news_type_null", new Bundle());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        if (type.equals("TOTAL")) {
            JsonObjectRequest request;
            // Both USER_ID and NICKNAME must be present to use the personal feed; that feed is
            // parsed with parseNewsListOnly, the public feed with parseNewsList.
            if (pref.getString("USER_ID", null) != null &&
                    pref.getString("NICKNAME", null) != null) {

                request = RestClient.getNewsPersonal(new ResponseHandler() {
                    @Override
                    public void handleResponse(JSONObject response) {
                        try {
                            data = ResponseParser.parseNewsListOnly(response.getJSONArray("result"));
                            listView.setAdapter(new NewsListAdapter(data));
                            // These unsuffixed keys are the ones refreshList reads for TOTAL
                            // through its default branches.
                            pref.edit().putString("LOCKSCREEN_NEWS_DATETIME", new DateTime().toString()).apply();
                            pref.edit().putString("LOCKSCREEN_NEWS_JSON", response.getJSONArray("result").toString()).apply();
                            // The spinner is cleared only after the list and cache are updated on
                            // success.
                            swipeRefreshLayout.setRefreshing(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                request = RestClient.getNewsAll(new ResponseHandler() {
                    @Override
                    public void handleResponse(JSONObject response) {
                        try {
                            data = ResponseParser.parseNewsList(response.getJSONArray("result"));
                            listView.setAdapter(new NewsListAdapter(data));
                            pref.edit().putString("LOCKSCREEN_NEWS_DATETIME", new DateTime().toString()).apply();
                            pref.edit().putString("LOCKSCREEN_NEWS_JSON", response.getJSONArray("result").toString()).apply();
                            swipeRefreshLayout.setRefreshing(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            ((DalriTixApp) getActivity().getApplication()).requestQueue().add(request);
        } else {
            // Any type other than TOTAL is requested by name as a section.
            JsonObjectRequest request = RestClient.getNewsSection(type, new ResponseHandler() {
                @Override
                public void handleResponse(JSONObject response) {
                    try {


                        data = ResponseParser.parseNewsList(response.getJSONArray("result"));
                        listView.setAdapter(new NewsListAdapter(data));
                        // Each of these eight types gets its own JSON and timestamp keys; a type
                        // outside them is displayed but not cached, so refreshList finds no cached
                        // JSON for it and fetches again next time.
                        switch (type) {
                                case "IT":
                                    pref.edit().putString("LOCKSCREEN_NEWS_JSON_IT", response.getJSONArray("result").toString()).apply();
                                    pref.edit().putString("LOCKSCREEN_NEWS_DATETIME_IT", new DateTime().toString()).apply();
                                    break;
                                case "LIFE":
                                    pref.edit().putString("LOCKSCREEN_NEWS_JSON_LIFE", response.getJSONArray("result").toString()).apply();
                                    pref.edit().putString("LOCKSCREEN_NEWS_DATETIME_LIFE", new DateTime().toString()).apply();
                                    break;
                                case "ECONOMY":
                                    pref.edit().putString("LOCKSCREEN_NEWS_JSON_ECONOMY", response.getJSONArray("result").toString()).apply();
                                    pref.edit().putString("LOCKSCREEN_NEWS_DATETIME_ECONOMY", new DateTime().toString()).apply();
                                    break;
                                case "SOCIETY":
                                    pref.edit().putString("LOCKSCREEN_NEWS_JSON_SOCIETY", response.getJSONArray("result").toString()).apply();
                                    pref.edit().putString("LOCKSCREEN_NEWS_DATETIME_SOCIETY", new DateTime().toString()).apply();
                                    break;
                                case "POLITICS":
                                    pref.edit().putString("LOCKSCREEN_NEWS_JSON_POLITICS", response.getJSONArray("result").toString()).apply();
                                    pref.edit().putString("LOCKSCREEN_NEWS_DATETIME_POLITICS", new DateTime().toString()).apply();
                                    break;
                                case "GLOBAL":
                                    pref.edit().putString("LOCKSCREEN_NEWS_JSON_GLOBAL", response.getJSONArray("result").toString()).apply();
                                    pref.edit().putString("LOCKSCREEN_NEWS_DATETIME_GLOBAL", new DateTime().toString()).apply();
                                    break;
                                case "ENTERTAINMENT":
                                    pref.edit().putString("LOCKSCREEN_NEWS_JSON_ENTERTAINMENT", response.getJSONArray("result").toString()).apply();
                                    pref.edit().putString("LOCKSCREEN_NEWS_DATETIME_ENTERTAINMENT", new DateTime().toString()).apply();
                                    break;
                                case "TV":
                                    pref.edit().putString("LOCKSCREEN_NEWS_JSON_TV", response.getJSONArray("result").toString()).apply();
                                    pref.edit().putString("LOCKSCREEN_NEWS_DATETIME_TV", new DateTime().toString()).apply();
                                    break;
                            }
                        swipeRefreshLayout.setRefreshing(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            ((DalriTixApp) getActivity().getApplication()).requestQueue().add(request);
        }


    }

    // activity에서 fragment를 생성할 때 타입을 지정해주기 위한 static 함수
    public static DrawerNewsFragment newInstance(String type) {
        // Builds an instance and sets type directly on the field.
        DrawerNewsFragment fragment = new DrawerNewsFragment();
        fragment.type = type;
        return fragment;
    }

    // 해당 페이지를 처음 열거나 swipe  리프레쉬할 때, 화면을 갱신하는 코드
    private void refreshList(boolean refresh) {
        if (type == null) {
            getActivity().finish();
            try {
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
                firebaseAnalytics.logEvent("news_type_null", new Bundle());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        // Swipe-to-refresh and refreshNewsOnMsg come here with true and always refetch.
        if (refresh) {
            fetchData();
            return;
        }
//       현재로부터 얼마나 뉴스가 갱신되었는지 시간 체크 하는 부분
        String datetime;
        // TOTAL, and any unlisted type, falls to the default branch and reads the unsuffixed
        // timestamp key.
        switch (type) {
            case "IT":
                datetime = pref.getString("LOCKSCREEN_NEWS_DATETIME_IT", null);
                break;
            case "LIFE":
                datetime = pref.getString("LOCKSCREEN_NEWS_DATETIME_LIFE", null);
                break;
            case "ECONOMY":
                datetime = pref.getString("LOCKSCREEN_NEWS_DATETIME_ECONOMY", null);
                break;
            case "SOCIETY":
                datetime = pref.getString("LOCKSCREEN_NEWS_DATETIME_SOCIETY", null);
                break;
            case "POLITICS":
                datetime = pref.getString("LOCKSCREEN_NEWS_DATETIME_POLITICS", null);
                break;
            case "GLOBAL":
                datetime = pref.getString("LOCKSCREEN_NEWS_DATETIME_GLOBAL", null);
                break;
            case "ENTERTAINMENT":
                datetime = pref.getString("LOCKSCREEN_NEWS_DATETIME_ENTERTAINMENT", null);
                break;
            case "TV":
                datetime = pref.getString("LOCKSCREEN_NEWS_DATETIME_TV", null);
                break;
            default:
                datetime = pref.getString("LOCKSCREEN_NEWS_DATETIME", null);
                break;
        }

        // Nothing was ever fetched for this type, so there is no cache to show.
        if (datetime == null) {
            fetchData();
            return;
        }
        DateTime newsTime = new DateTime(datetime);
        // The cache stays valid for four hours: a list saved at 09:00 becomes 13:00 here, and
        // fetchData runs once the current time passes 13:00.
        newsTime = newsTime.plusHours(4);
        if (newsTime.isBeforeNow()) {
            fetchData();
            return;
        }

        // 이미 가져온 뉴스를 화면에 출력 시키는 부분
        String json = null;
        // Unlike the timestamp switch, the default branch leaves json null, so an unlisted type
        // always falls through to fetchData below.
        switch (type) {
            case "TOTAL":
                json = pref.getString("LOCKSCREEN_NEWS_JSON", null);
                break;
            case "IT":
                json = pref.getString("LOCKSCREEN_NEWS_JSON_IT", null);
                break;
            case "LIFE":
                json = pref.getString("LOCKSCREEN_NEWS_JSON_LIFE", null);
                break;
            case "ECONOMY":
                json = pref.getString("LOCKSCREEN_NEWS_JSON_ECONOMY", null);
                break;
            case "SOCIETY":
                json = pref.getString("LOCKSCREEN_NEWS_JSON_SOCIETY", null);
                break;
            case "POLITICS":
                json = pref.getString("LOCKSCREEN_NEWS_JSON_POLITICS", null);
                break;
            case "GLOBAL":
                json = pref.getString("LOCKSCREEN_NEWS_JSON_GLOBAL", null);
                break;
            case "ENTERTAINMENT":
                json = pref.getString("LOCKSCREEN_NEWS_JSON_ENTERTAINMENT", null);
                break;
            case "TV":
                json = pref.getString("LOCKSCREEN_NEWS_JSON_TV", null);
                break;
            default:
                break;
        }

        if (json == null) {
            fetchData();
            return;
        }

        try {
            if (type.equals("TOTAL")) {
                // The same login check as fetchData decides which parser reads the cached array.
                if( pref.getString("USER_ID", null) != null &&
                        pref.getString("NICKNAME", null) != null ) {
                    data = ResponseParser.parseNewsListOnly(new JSONArray(json));
                } else {
                    data = ResponseParser.parseNewsList(new JSONArray(json));
                }
            } else {
                data = ResponseParser.parseNewsList(new JSONArray(json));
            }
            // A new adapter replaces the old one, so the list reflects data exactly as just
            // parsed.
            listView.setAdapter(new NewsListAdapter(data));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume with false, so the cache is used when it is fresh enough.
        refreshList(false);
    }

    // 알림(message) 왔을 때 뉴스 새로고침 시켜주는 부분
    public void refreshNewsOnMsg() {
        if (data != null && data.size() > 0) {
            Random random = new Random();
            // nextInt(size) returns a value from 0 to size minus 1; with 5 items the index is 0 to
            // 4, and the size check above rules out nextInt(0), which would throw.
            int i = random.nextInt(data.size());
            News news = data.get(i);
            // The chosen News is sent as an extra for whatever receiver handles the show action.
            getContext().sendBroadcast(new Intent("com.dalritix.dalritix.action.LOCKSCREEN_NEWS_SHOW")
                    .putExtra("news", news));
        } else {
            if (type != null) {
                // With nothing loaded yet, it fetches fresh data instead of sending an item; a
                // later message can then pick from it.
                refreshList(true);
            }
        }
    }

    /**
     * Holds its own reference to the list passed in, so later changes to the fragment's data field
     * do not affect an adapter already set.
     */
    class NewsListAdapter extends BaseAdapter {

        private ArrayList<News> data;

        public NewsListAdapter(ArrayList<News> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            if (data != null) {
                return data.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int i) {
            if (data != null) {
                return data.get(i);
            }
            return null;
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {

            NewsViewHolder holder;

            // A new row view is inflated only when there is none to recycle; the holder is kept as
            // the view's tag so later calls can skip findViewById.
            if (convertView == null) {
                holder = new NewsViewHolder();
                convertView = getActivity().getLayoutInflater().inflate(R.layout.listitem_news, null);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else {
                holder = (NewsViewHolder) convertView.getTag();
            }
            final News item = data.get(i);

            holder.title.setText(item.title);

            // The listener is set again on every bind so a recycled row opens the url of the item
            // it now shows, not the one it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getContext().sendBroadcast(new Intent("com.dalritix.dalritix.action.LOCKSCREEN_URL_OPEN")
                            .putExtra("url", item.url));
                }
            });
            return convertView;
        }

        /**
         * Caches the title view for one row.
         */
        private class NewsViewHolder {
            public TextView title;
        }
    }
}
