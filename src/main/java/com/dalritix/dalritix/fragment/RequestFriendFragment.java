/*
 * Shows incoming friend requests and lets the user accept or refuse each one, acting on the server
 * and on state shared with the rest of the app. setList fills the list and adapter, and it must
 * run after onCreateView because it uses the views found there. The adapter calls back into
 * onItemAdd, onItemDelete and onItemClick. Accepting sends a request at once. Refusing first asks
 * for confirmation. Both requests go through RestClient on the app's request queue. A successful
 * reply updates DalriTixApp.REQUEST_COUNT and DalriTixApp.MY_FRIEND_LIST, and
 * MyFriendListActivity's mRequestList and isRefresh. The host activity must be
 * MyFriendListActivity.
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
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.activity.friend.MyFriendListActivity;
import com.dalritix.dalritix.adapter.RequestFriendListAdapter;
import com.dalritix.dalritix.util.network.ResponseHandler;
import com.dalritix.dalritix.util.network.RestClient;
import com.dalritix.dalritix.util.network.model.Friend;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RequestFriendFragment extends Fragment implements RequestFriendListAdapter.OnItemClickListener {
    /**
     * Set to this fragment in onCreateView; it is null until then.
     */
    public RequestFriendFragment instent = null;
    private ViewGroup rootView;
    private Activity mActivity = null;
    private Context mContext = null;
    private SharedPreferences pref;
    /**
     * Created only by setList when it gets a non-empty list, so it stays null while no request has
     * been shown.
     */
    private RequestFriendListAdapter mRequestFriendListAdapter;
    /**
     * The list the adapter displays. It is reset to empty in onCreateView, replaced by setList,
     * and shrunk as requests are accepted or refused.
     */
    private List<Friend> mFriendList;
    private RecyclerView recycler_view;
    private RelativeLayout rl_not_content;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The application context serves toasts and preferences. The dialogs below use the
        // activity instead, because AlertDialog needs an activity context.
        mContext = getActivity().getApplicationContext();
        mActivity = getActivity();
        instent = this;
        pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_request_friend, container, false);
        recycler_view = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        rl_not_content = (RelativeLayout) rootView.findViewById(R.id.rl_not_content);
        // Stays empty until setList supplies data.
        mFriendList = new ArrayList<>();

        return rootView;
    }

    @Override
    public void onItemAdd(View view, final int postion, final Friend mDataBean) {
        // Analytics sits in its own try block, so a failure there is only printed and the accept
        // request is still sent.
        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            Bundle mBundle = new Bundle();
            mFirebaseAnalytics.logEvent("friend_accept", mBundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Accepts the request by posting the requester's friend field. The handler runs later,
        // when the queued request gets its JSON reply.
        JsonObjectRequest request = RestClient.postUpdateFriend(mDataBean.friend, new ResponseHandler() {
            @Override
            public void handleResponse(JSONObject response) {
                try {
                    // A non-null result decides between success and failure. The error object is
                    // read only when result is null, and a reply with neither does nothing.
                    if (!response.isNull("result")) {
                        if (response.getBoolean("result")) {
                            DalriTixApp.MY_FRIEND_LIST = null;
                            Toast.makeText(mContext, mContext.getString(R.string.friend_request_done_msg), Toast.LENGTH_SHORT).show();
                            // Keeps the shared pending-request counter at zero or above; for
                            // example, 0 stays 0 instead of becoming -1.
                            if (DalriTixApp.REQUEST_COUNT > 0)
                                DalriTixApp.REQUEST_COUNT--;
                            // Finds the entry by the item, not the adapter position, because
                            // earlier removals shift positions. The same index is then removed
                            // from MyFriendListActivity.mRequestList, so both lists must hold the
                            // same entries in the same order.
                            int index = mFriendList.indexOf(mDataBean);
                            if (index >= 0) {
                                mFriendList.remove(index);
                                MyFriendListActivity.mRequestList.remove(index);
                            }
                            mRequestFriendListAdapter.notifyDataSetChanged();
                            MyFriendListActivity.isRefresh = true;

                            // When the last request is accepted, the empty view appears and the
                            // host's pager moves to page 0. The cast requires the host to be
                            // MyFriendListActivity.
                            if (mFriendList.size() == 0) {
                                rl_not_content.setVisibility(View.VISIBLE);
                                ((MyFriendListActivity) mActivity).setViewPagerPostion(0);
                            }
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                        }
                    } else if (!response.isNull("error")) {
                        JSONObject error = response.getJSONObject("error");
                        // Code 205 gets a toast, 229 gets a dialog with its own message, and any
                        // other code gets a generic try-again dialog; each dialog has only a
                        // dismiss button.
                        if (error.getInt("code") == 205) {
                            Toast.makeText(mContext, mContext.getString(R.string.friend_add_error_205), Toast.LENGTH_SHORT).show();
                        } else if (error.getInt("code") == 229) {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage(getResources().getString(R.string.friend_delete_error_229_alert_msg));
                            builder.setNegativeButton(getResources().getString(R.string.confirm),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            builder.show();
                        } else {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage(getResources().getString(R.string.error_try_again));
                            builder.setNegativeButton(getResources().getString(R.string.confirm),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            builder.show();
                        }
                    }
                } catch (Exception e) {
                    // A missing or mistyped field in the reply, such as a code that is not an
                    // integer, throws and ends here with the network error toast.
                    Toast.makeText(mContext, mContext.getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                }
            }
        });
        ((DalriTixApp) mActivity.getApplication()).requestQueue().add(request);

    }

    /**
     * Opens the friend's detail screen through the host, which must be MyFriendListActivity for
     * the cast to succeed.
     */
    @Override
    public void onItemClick(View view, Friend mDataBean) {
        ((MyFriendListActivity) mActivity).showDetailFriend(mDataBean);
    }

    /**
     * Refusing asks for confirmation first; cancel only closes the dialog and sends nothing.
     */
    @Override
    public void onItemDelete(View view, final int postion, final Friend item) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getResources().getString(R.string.friend_request_delete_alert_msg));
        builder.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(getResources().getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                            Bundle mBundle = new Bundle();
                            mFirebaseAnalytics.logEvent("friend_refuse", mBundle);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Refuses by deleting the requester's friend entry. Success updates the
                        // same shared state as an accept, but when the list empties it only shows
                        // the empty view and leaves the pager where it is.
                        JsonObjectRequest request = RestClient.deleteFriend(item.friend, new ResponseHandler() {
                            @Override
                            public void handleResponse(JSONObject response) {
                                try {
                                    if (!response.isNull("result")) {
                                        if (response.getBoolean("result")) {
                                            if (DalriTixApp.REQUEST_COUNT > 0)
                                                DalriTixApp.REQUEST_COUNT--;
                                            DalriTixApp.MY_FRIEND_LIST = null;
                                            Toast.makeText(mContext, mContext.getString(R.string.friend_request_delete_done_msg), Toast.LENGTH_SHORT).show();
                                            // Same index rule as in onItemAdd: this list and
                                            // MyFriendListActivity.mRequestList must match in
                                            // order.
                                            int index = mFriendList.indexOf(item);
                                            if (index >= 0) {
                                                mFriendList.remove(index);
                                                MyFriendListActivity.mRequestList.remove(index);
                                            }
                                            mRequestFriendListAdapter.notifyDataSetChanged();
                                            if (mFriendList.size() == 0) {
                                                rl_not_content.setVisibility(View.VISIBLE);
                                            }
                                            MyFriendListActivity.isRefresh = true;

                                        } else {
                                            Toast.makeText(mContext, mContext.getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(mContext, mContext.getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        ((DalriTixApp) mActivity.getApplication()).requestQueue().add(request);
                    }
                });

        builder.show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Copies the given list, so later changes to the caller's list do not reach the adapter. Each
     * call builds a fresh layout manager and adapter, with this fragment as the click listener. An
     * empty list only shows the empty view and keeps any earlier adapter and mFriendList.
     */
    public void setList(List<Friend> list) {
        if (list.size() != 0) {
            mFriendList = new ArrayList<>();
            mFriendList.addAll(list);
            rl_not_content.setVisibility(View.GONE);
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            recycler_view.setLayoutManager(layoutManager);
            mRequestFriendListAdapter = new RequestFriendListAdapter(mContext, mFriendList);
            mRequestFriendListAdapter.setOnItemClickListener(this);
            recycler_view.setAdapter(mRequestFriendListAdapter);
            mRequestFriendListAdapter.notifyDataSetChanged();
        } else {
            rl_not_content.setVisibility(View.VISIBLE);
        }


    }
}
