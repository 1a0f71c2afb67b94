/*
 * Shows a paged timeline for the step bet whose id is stored under STEPBET_ID in the default
 * preferences, and appends each page fetched over Volley to an in-memory list. onCreateView and
 * swipe-to-refresh start a full reload through refresh, which clears the list and the cursor
 * before calling fetchData. Scrolling to the end of the list requests the next page with the saved
 * cursor. The response handler marks liked items, records the next cursor and appends the page,
 * then builds the RecyclerView on the first page or only notifies the adapter on later ones.
 * updateLike lets callers toggle one item's like state locally or force a full reload.
 */
package com.dalritix.dalritix.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.JsonObjectRequest;
import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.activity.StepBetTimelineAddActivity;
import com.dalritix.dalritix.adapter.TimelineListAdapter;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.network.ResponseHandler;
import com.dalritix.dalritix.util.network.ResponseParser;
import com.dalritix.dalritix.util.network.RestClient;
import com.dalritix.dalritix.util.network.model.TimelineItem;
import com.dalritix.dalritix.util.retrofit.model.Timelineinfo;
import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class StepBetTimelineFragment extends Fragment implements TimelineListAdapter.TimelineItemClick {
    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout rl_error, rl_more_loding;
    private RecyclerView recycler_view;
    private FloatingActionButton fab_add_post;

    private TimelineListAdapter mTimelineListAdapter;
    private ArrayList<TimelineItem> mTimelineList;
    /**
     * These are static, so the saved scroll index and item id are shared by every instance. Both
     * are cleared in onCreateView and on a full refresh, and setList scrolls to the item whose id
     * matches, falling back to the index.
     */
    public static int selectedIndex = 0;
    public static String selectedIndexItemId = null;
    private ArrayList<String> likeList = new ArrayList<String>();
    /**
     * Cursor for the next page: the id of the first item in the last non-empty response, or null
     * to fetch from the start.
     */
    private String lastTimelineId = null;

    private SharedPreferences pref;
    /**
     * Blocks further end-of-list page requests. It is set when a page is requested and on an empty
     * page, and cleared only when a non-empty page arrives.
     */
    private boolean mIsLoading = false;

    public static StepBetTimelineFragment newInstance() {
        StepBetTimelineFragment fragment = new StepBetTimelineFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in fetchData for the STEPBET_ID sent with each request.
        pref = PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_new_stepbet_timeline, container, false);

        // These are reset here so a recreated view starts from the top with an empty list and no
        // cursor, because the static fields may still hold values from an earlier instance.
        selectedIndex = 0;
        selectedIndexItemId = null;
        lastTimelineId = null;
        mTimelineList = new ArrayList<>();

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh);
        recycler_view = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        rl_error = (RelativeLayout) rootView.findViewById(R.id.rl_error);
        fab_add_post = (FloatingActionButton) rootView.findViewById(R.id.fab_add_post);
        rl_more_loding = (RelativeLayout) rootView.findViewById(R.id.rl_more_loding);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh(false, null, true);
            }
        });

        fab_add_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), StepBetTimelineAddActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
            }
        });

        fab_add_post.attachToRecyclerView(recycler_view);



        refresh(false, null, true);

        return rootView;
    }

    /**
     * Called only for the first non-empty page after a reload, when the list was empty before
     * appending. It installs the layout manager, adapter, click callback and end-of-list listener,
     * then scrolls to the saved position.
     */
    private void setList() {
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recycler_view.setLayoutManager(linearLayoutManager);

        recycler_view.setFocusable(false);
        recycler_view.setHasFixedSize(true);
        recycler_view.setNestedScrollingEnabled(false);

        mTimelineListAdapter = new TimelineListAdapter(getActivity());
        mTimelineListAdapter.onItemClickListener(this);
        recycler_view.setAdapter(mTimelineListAdapter);

        //Overscroll 방지
        recycler_view.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // Scroll End Listener
        recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (mIsLoading) {
                    return;
                }

                int visibleItemCount = linearLayoutManager.getChildCount();
                int totalItemCount = linearLayoutManager.getItemCount();
                int pastVisableItems = linearLayoutManager.findFirstVisibleItemPosition();

                // Fires once the last item is on screen. For example, first visible position 7
                // plus 4 visible children reaches a total of 11, so the next page is requested
                // with the current cursor.
                if ((visibleItemCount + pastVisableItems) >= totalItemCount) {
                    mIsLoading = true;
                    refresh(false, lastTimelineId, false);
                }

            }
        });

        // If the saved item id is found in the list, its position wins over selectedIndex;
        // otherwise the saved index is used unchanged.
        int selectedIndexTmp = selectedIndex;
        if (selectedIndexItemId != null) {
            for (int i = 0;  i < mTimelineList.size(); i++) {
                if(mTimelineList.get(i).id != null && mTimelineList.get(i).id.equals(selectedIndexItemId)) {
                    selectedIndexTmp = i;
                    break;
                }
            }
        }
        recycler_view.getLayoutManager().scrollToPosition(selectedIndexTmp);

        mTimelineListAdapter.notifyDataSetChanged();
    }

    private void updateList() {
        mTimelineListAdapter.notifyDataSetChanged();
    }

    /**
     * A full refresh clears the list, the static selection and the field cursor, and also nulls
     * the parameter, so the request always starts from the beginning whatever cursor was passed.
     * Otherwise the given cursor is used as is.
     */
    public void refresh(boolean isForce, String lastTimelineId, boolean isFullRefresh) {
        if (isFullRefresh) {
            selectedIndex = 0;
            selectedIndexItemId = null;
            this.lastTimelineId = null;
            mTimelineList = new ArrayList<>();
            lastTimelineId = null;
        }

        fetchData(lastTimelineId);
    }

    public void fetchData(String lastTimelineId) {
        // Skipped when the fragment is not attached, because the request needs the activity's
        // application queue.
        if (getActivity() == null)
            return;

        // Shown while the request runs; the handler hides it after every handled response, whether
        // parsing worked or not.
        rl_more_loding.setVisibility(View.VISIBLE);

        JsonObjectRequest request = RestClient.getStepBetTimeline(pref.getString("STEPBET_ID", null), lastTimelineId, new ResponseHandler() {
            @Override
            public void handleResponse(JSONObject jsonObject) {
                try {
                    // getJSONArray throws when result is absent, so a missing array goes to the
                    // catch and only the indicators are reset.
                    if(jsonObject != null && jsonObject.getJSONArray("result") != null) {
                        ArrayList<TimelineItem> list = ResponseParser.parseStepBetTimelineList(jsonObject.getJSONArray("result"));

                        // An empty page shows the error view and leaves mIsLoading true, so
                        // scrolling requests no more pages until a later non-empty page clears it.
                        if (list.size() == 0) {
                            mIsLoading = true;
                            rl_error.setVisibility(View.VISIBLE);
                        } else {
                            mIsLoading = false;

                            if(!jsonObject.isNull("likes")) {
                                JSONArray likes = jsonObject.getJSONArray("likes");

                                //Like check...
                                for(int i = 0; i < likes.length(); i++) {
                                    // Each liked id marks the first item with that id. The inner
                                    // scan stops at the first item without an id, so items after
                                    // it are not checked for that like.
                                    String likeItemId = (String)likes.get(i);
                                    for(int j = 0; j < list.size(); j++) {
                                        if(list.get(j).id == null) {
                                            break;
                                        }

                                        if(likeItemId.equals(list.get(j).id)) {
                                            list.get(j).isLike = true;
                                            break;
                                        }
                                    }
                                }
                            }

                            // The cursor is taken before reversing, so it is the first item as
                            // sent. For example, a page A, B, C sets the cursor to A and is
                            // appended as C, B, A.
                            if(list.get(0).id != null) {
                                StepBetTimelineFragment.this.lastTimelineId = list.get(0).id;
                            }

                            Collections.reverse(list);
                            int originSize = mTimelineList.size();
                            mTimelineList.addAll(list);

                            // An empty list before appending means this is the first page since a
                            // reload, so the RecyclerView is built; later pages only notify the
                            // adapter.
                            if(originSize == 0) {
                                setList();
                            } else {
                                updateList();
                            }

                            rl_error.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs whether parsing succeeded or threw, so the pull-to-refresh spinner is
                // turned off after every handled response.
                if(refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }

                rl_more_loding.setVisibility(View.GONE);
            }
        });

        DalriTixApp app = (DalriTixApp) getActivity().getApplication();
        app.requestQueue().add(request);
    }

    /**
     * With an id, this flips the matching item's like flag and count and stores the given comment
     * count; for example, liked with 5 likes becomes unliked with 4. Only the first matching item
     * changes. A null id reloads everything instead.
     */
    public void updateLike(String itemId, int commentCount) {
        if(itemId != null) {
            for(int i = 0; i < mTimelineList.size(); i++) {
                Utils.LOG("#### 아이디 => " + mTimelineList.get(i).id);

                if (mTimelineList.get(i).id != null && mTimelineList.get(i).id.equals(itemId)) {
                    mTimelineList.get(i).commentCount = commentCount;

                    if(mTimelineList.get(i).isLike) {
                        mTimelineList.get(i).isLike = false;
                        mTimelineList.get(i).likeCount -= 1;
                    } else {
                        mTimelineList.get(i).isLike = true;
                        mTimelineList.get(i).likeCount += 1;
                    }

                    break;
                }
            }

            mTimelineListAdapter.notifyDataSetChanged();
        } else {
            refresh(false, null, true);
        }
    }

    public void setScrollTop() {
        recycler_view.scrollToPosition(0);
    }

    @Override
    public void profileClick(String userId, String userNickName) {

    }

    @Override
    public void noticeClick() {
    }

    @Override
    public void imgClick(Timelineinfo.TimelineModel timelineItem) {
    }

    @Override
    public void likeClick(String timelineId, String team) {
    }

    @Override
    public void contentClick(String team, String timelineId) {
    }

    @Override
    public void teamNameClick(String teamName, String team) {
    }

    @Override
    public void reportClick(String timelineId, String team) {

    }


}
