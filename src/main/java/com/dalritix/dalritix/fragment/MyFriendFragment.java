/*
 * Shows the user's friends in a RecyclerView inside MyFriendListActivity, or an empty-state
 * message when there are none. The host pushes data in through setList, which copies it and builds
 * a fresh adapter with this fragment as its item listener. Tapping a friend hands it to the
 * activity's showDetailFriend. Deleting asks for confirmation, logs an analytics event and sends a
 * request through the app's Volley queue; on success it removes the entry both here and in the
 * activity's static list. Several paths cast the host to MyFriendListActivity, so the fragment
 * must be attached to one.
 */
package com.dalritix.dalritix.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.activity.friend.MyFriendListActivity;
import com.dalritix.dalritix.adapter.MyFriendListAdapter;
import com.dalritix.dalritix.util.network.ResponseHandler;
import com.dalritix.dalritix.util.network.RestClient;
import com.dalritix.dalritix.util.network.model.Friend;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyFriendFragment extends Fragment implements MyFriendListAdapter.OnItemClickListener{
    /**
     * Set to this in onCreateView; null until then.
     */
    public MyFriendFragment instent = null;
    private ViewGroup rootView;

    private RecyclerView recycler_view;
    private RelativeLayout rl_not_content;
    private TextView tv_not_friend_msg;

    /**
     * Null until setList receives a non-empty list; replaced on each such call.
     */
    public MyFriendListAdapter mMyFriendListAdapter;

    private Activity mActivity = null;
    /**
     * Application context captured in onCreateView and used for toasts, preferences and the
     * adapter.
     */
    private Context mContext = null;
    private SharedPreferences pref;

    /**
     * Deletion removes the same position from this list and from
     * MyFriendListActivity.mMyFriendList, so both are expected to hold the friends in the same
     * order.
     */
    private List<Friend> mFriendList;


    public MyFriendFragment() {
        super();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // setList uses recycler_view, pref and mContext, so it must not run before this method has
        // captured them.
        mContext = this.getActivity().getApplicationContext();
        mActivity = getActivity();
        instent = this;
        pref = PreferenceManager.getDefaultSharedPreferences(mContext);

        rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_my_friend, container, false);

        recycler_view = rootView.findViewById(R.id.recycler_view);
        rl_not_content = rootView.findViewById(R.id.rl_not_content);
        tv_not_friend_msg = rootView.findViewById(R.id.tv_not_friend_msg);

        mFriendList = new ArrayList<>();

        return rootView;
    }

    /**
     * Casts the host to MyFriendListActivity; any other host throws ClassCastException.
     */
    @Override
    public void onItemClick(View view, Friend item) {

        ((MyFriendListActivity)mActivity).showDetailFriend(item);
    }

    @Override
    public void onItemDelete(View view, final int postion, final Friend item) {

        // Nothing is sent until the positive button is tapped; the negative button only dismisses.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getResources().getString(R.string.friend_delete_alert_msg));
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // Any failure in analytics logging is printed and does not stop the delete request
                // below.
                try {
                    Bundle params = new Bundle();

                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                    mFirebaseAnalytics.logEvent("friend_delete", params);
                }catch(Exception ex){
                    ex.printStackTrace();
                }


                // item.friend identifies the friend to the server; the handler uses the position
                // captured when the row was tapped.
                JsonObjectRequest request = RestClient.deleteFriend(item.friend, new ResponseHandler() {
                    @Override
                    public void handleResponse(JSONObject response) {

                        try{
                            if(response.isNull("result") == true){

                            }else{
                                if(response.getBoolean("result")){

                                    // On a true result the app-wide cached list is dropped, the
                                    // row is removed from both lists, and the activity is flagged
                                    // for refresh.
                                    DalriTixApp.MY_FRIEND_LIST = null;
                                    Toast.makeText(mContext, mContext.getString(R.string.friend_delete_done_msg), Toast.LENGTH_SHORT).show();
                                    mFriendList.remove(postion);
                                    MyFriendListActivity.mMyFriendList.remove(postion);
                                    MyFriendListActivity.isRefresh = true;

                                    // If friends remain, the existing adapter is refreshed.
                                    // Deleting the only friend leaves size 0, so setList takes its
                                    // empty branch, which hides the list and search bar.
                                    if(mFriendList.size() != 0) {
                                        mMyFriendListAdapter.notifyDataSetChanged();
                                    }else{
                                        setList(mFriendList);
                                    }
                                }else{
                                    Toast.makeText(mContext, mContext.getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }catch(Exception ex){
                            // Reached when result isn't a boolean or reading the response throws;
                            // the same message is shown as for a false result.
                            Toast.makeText(mContext, mContext.getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                ((DalriTixApp) mActivity.getApplication()).requestQueue().add(request);
            }
        });
        // show() returns at once; the deletion runs later from the button callback.
        builder.show();
    }



    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * A non-empty list is bound through a new layout manager and adapter, and the activity's
     * search bar is shown. An empty list hides the list and search bar and shows the message
     * instead.
     */
    public void setList( List<Friend> list) {

        if(list.size() != 0) {
            // The caller's list is copied, not kept, so later changes to it don't reach the
            // adapter.
            mFriendList = new ArrayList<>();
            mFriendList.addAll(list);

            recycler_view.setVisibility(View.VISIBLE);
            ((MyFriendListActivity)getActivity()).rl_search_bar_layout.setVisibility(View.VISIBLE);
            rl_not_content.setVisibility(View.GONE);

            LinearLayoutManager llm = new LinearLayoutManager(mContext);
            recycler_view.setLayoutManager(llm);
            // The adapter wraps mFriendList, the same list deletion removes from, which is why
            // notifyDataSetChanged alone is enough after a delete.
            mMyFriendListAdapter = new MyFriendListAdapter(mContext, mFriendList);
            mMyFriendListAdapter.setOnItemClickListener(this);
            recycler_view.setAdapter(mMyFriendListAdapter);
            mMyFriendListAdapter.notifyDataSetChanged();
        }else{
            recycler_view.setVisibility(View.GONE);
            ((MyFriendListActivity)getActivity()).rl_search_bar_layout.setVisibility(View.GONE);
            rl_not_content.setVisibility(View.VISIBLE);

            // The stored NICKNAME fills the format placeholder in friend_not_my_friend; if none is
            // stored, a fixed default string is used.
            tv_not_friend_msg.setText(String.format(getResources().getString(R.string.friend_not_my_friend), pref.getString("NICKNAME", "사용자")));
        }
    }
}
