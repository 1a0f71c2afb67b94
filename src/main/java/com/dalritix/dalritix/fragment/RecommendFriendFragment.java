/*
 * Shows recommended friends in a RecyclerView inside the host MyFriendListActivity. It lets the
 * user turn Facebook or contacts on as recommendation sources, add a recommended person, cancel a
 * pending request or dismiss a recommendation. The two source flags live in default
 * SharedPreferences; checkConnect re-reads them, setList calls it first, and the click handlers
 * flip them and ask the activity to reload. The activity pushes results in through setList, which
 * copies them into mFriendList and rebuilds the adapter. The add and delete callbacks send Volley
 * requests and, on success, edit mFriendList and the activity's static mRecommendResultList at the
 * same position, so both lists must keep the same order.
 */
package com.dalritix.dalritix.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.activity.friend.MyFriendListActivity;
import com.dalritix.dalritix.adapter.RecommendFriendListAdapter;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.network.ResponseHandler;
import com.dalritix.dalritix.util.network.RestClient;
import com.dalritix.dalritix.util.network.model.Friend;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The adapter calls back into onItemDelete, onItemAdd and onItemClick. The host must be a
 * MyFriendListActivity, because the connect handlers, setList and onItemClick cast the activity to
 * that type.
 */
public class RecommendFriendFragment extends Fragment implements RecommendFriendListAdapter.OnItemClickListener{

    /**
     * Public reference to this fragment, assigned in onCreateView, so it stays null until the view
     * has been created.
     */
    public RecommendFriendFragment instent = null;

    /**
     * Host activity, cast to MyFriendListActivity in the handlers and used to reach the
     * application's request queue.
     */
    private Activity mActivity = null;
    /**
     * Application context rather than the activity. It feeds the preferences, the layout manager,
     * the adapter and every Toast.
     */
    private Context mContext = null;
    private ViewGroup rootView;
    private RecyclerView recycler_view;
    private RelativeLayout rl_not_connect;
    private RelativeLayout rl_not_content;
    private RelativeLayout rl_facebook_connect;
    private RelativeLayout rl_contacts_connect;
    private RelativeLayout rl_add_connect_option;
    private TextView tv_connect_info_msg;
    private TextView tv_add_connect_text;
    private TextView tv_add_connect_close;
    private ImageView iv_add_connect_image;

    /**
     * Public, replaced by a new adapter on each non-empty setList call, and null until the first
     * such call, which is why the empty branch checks it before notifying.
     */
    public RecommendFriendListAdapter mRecommendFriendListAdapter;
    /**
     * Rows currently shown. The adapter is built over this same list object, so removing from it
     * or editing an item and then calling notifyDataSetChanged updates the screen.
     */
    private List<Friend> mFriendList;

    /**
     * In-memory copies of the IS_FACEBOOK_CONNECT and IS_CONTACTS_CONNECT preferences. The toggles
     * write the field and the preference together, and checkConnect and the add-option click
     * reload them from preferences.
     */
    private boolean isFacebookConnect;
    private boolean isContactsConnect;

    private SharedPreferences pref;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getActivity() is non-null here because onCreateView only runs while the fragment is
        // attached.
        mContext = getActivity().getApplicationContext();
        mActivity = getActivity();
        instent = this;

        // The default preference file holds IS_FACEBOOK_CONNECT, IS_CONTACTS_CONNECT and the
        // USER_ID that setList compares against.
        pref = PreferenceManager.getDefaultSharedPreferences(mContext);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_recommend_friend,container,false);

        recycler_view = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        rl_not_connect = (RelativeLayout) rootView.findViewById(R.id.rl_not_connect);
        rl_not_content = (RelativeLayout) rootView.findViewById(R.id.rl_not_content);
        rl_facebook_connect = (RelativeLayout) rootView.findViewById(R.id.rl_facebook_connect);
        rl_contacts_connect = (RelativeLayout) rootView.findViewById(R.id.rl_contacts_connect);
        rl_add_connect_option = (RelativeLayout) rootView.findViewById(R.id.rl_add_connect_option);
        tv_connect_info_msg = (TextView) rootView.findViewById(R.id.tv_connect_info_msg);
        tv_add_connect_text = (TextView) rootView.findViewById(R.id.tv_add_connect_text);
        tv_add_connect_close = (TextView) rootView.findViewById(R.id.tv_add_connect_close);
        iv_add_connect_image = (ImageView) rootView.findViewById(R.id.iv_add_connect_image);

        // 1. 텍스트 얻어오기
        String text = getResources().getString(R.string.friend_connect_info);
        // 2. SpannableStringBuilder 생성
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        // 3. Span 적용하기
        ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, 8 , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Span ends are exclusive character offsets into friend_connect_info: bold covers
        // characters 0 to 7, the first color 0 to 3, the second 5 to 7, and character 4 keeps the
        // default color. These offsets are fixed, so a changed or translated string must keep them
        // in step, and a string shorter than 8 characters makes setSpan throw.
        ssb.setSpan(new ForegroundColorSpan(0xFF3B579D), 0, 4 , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(0xFFFF8226), 5, 8 , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 4. 적용된 텍스트뷰에 보이기
        tv_connect_info_msg.setText(ssb);

        // 동기화 체크
        checkConnect();

        // 페이스북 동기화
        rl_facebook_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap inverts the Facebook flag and stores it, so repeated taps alternate
                // between on and off. The reload below runs whatever the new value is.
                if (isFacebookConnect) {
                    isFacebookConnect = false;
                    pref.edit().putBoolean("IS_FACEBOOK_CONNECT", false).apply();
                } else {
                    isFacebookConnect = true;
                    pref.edit().putBoolean("IS_FACEBOOK_CONNECT", true).apply();
                }

                ((MyFriendListActivity)mActivity).getRecommendFriendList(); // 추천 친구
                // Analytics is wrapped so an exception from it is only printed and the click still
                // completes.
                try {
                    FirebaseAnalytics.getInstance(getActivity()).logEvent("friend_r_fb", new Bundle());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // 연락처 동기화
        rl_contacts_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as the Facebook row but for contacts. Turning it on only reloads the
                // list; there is no separate connect step as there is for Facebook.
                if (isContactsConnect) {
                    isContactsConnect = false;
                    pref.edit().putBoolean("IS_CONTACTS_CONNECT", false).apply();
                } else {
                    isContactsConnect = true;
                    pref.edit().putBoolean("IS_CONTACTS_CONNECT", true).apply();
                }

                ((MyFriendListActivity)mActivity).getRecommendFriendList(); // 추천 친구
                try {
                    FirebaseAnalytics.getInstance(getActivity()).logEvent("friend_r_phone", new Bundle());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        rl_add_connect_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flags are re-read from preferences before deciding, so the choice follows
                // the stored state. Facebook is turned on first through connectFacebook. Contacts
                // are turned on and the list reloaded only when Facebook is already on. With both
                // on, the tap does nothing.
                isFacebookConnect = pref.getBoolean("IS_FACEBOOK_CONNECT", false);
                isContactsConnect = pref.getBoolean("IS_CONTACTS_CONNECT", false);

                if (!isFacebookConnect) {
                    isFacebookConnect = true;
                    pref.edit().putBoolean("IS_FACEBOOK_CONNECT", true).apply();
                    ((MyFriendListActivity)mActivity).connectFacebook();
                } else if (!isContactsConnect) {
                    isContactsConnect = true;
                    pref.edit().putBoolean("IS_CONTACTS_CONNECT", true).apply();
                    ((MyFriendListActivity)mActivity).getRecommendFriendList(); // 추천 친구
                }
            }
        });

        tv_add_connect_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only hides the prompt for now. The next setList call shows it again
                // while either source is off.
                rl_add_connect_option.setVisibility(View.GONE);
            }
        });

        // Starts empty so that setList's empty-result branch can call clear() even before any
        // results have arrived.
        mFriendList = new ArrayList<>();

        return rootView;
    }

    /**
     * Syncs both flags from preferences and shows the not-connected panel, with both connect
     * buttons, only when neither source is on. It runs at view creation and at the start of each
     * setList, so setList's later checks use fresh values.
     */
    private void checkConnect() {
        isFacebookConnect = pref.getBoolean("IS_FACEBOOK_CONNECT", false);
        isContactsConnect = pref.getBoolean("IS_CONTACTS_CONNECT", false);

        if (isFacebookConnect || isContactsConnect) {
            rl_not_connect.setVisibility(View.GONE);
        } else {
            rl_not_connect.setVisibility(View.VISIBLE);
            rl_facebook_connect.setVisibility(View.VISIBLE);
            rl_contacts_connect.setVisibility(View.VISIBLE);
        }
    }



    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Called by the host with the results to show. It refreshes the flags, drops the signed-in
     * user's own entry, shows the activity's search bar, then either rebuilds or empties the list,
     * and finally picks which connect prompt to show. resultList itself is modified by the removal
     * step.
     */
    public void setList(List<Friend> resultList) {
        checkConnect(); // 싱크여부 체크

        // 본인 친구 추가 되는 것 처리
        try {
            // Drops at most one entry whose owner equals the stored USER_ID. Example: with USER_ID
            // "me" and owners [u2, me, u3] and no fb_id set, i=0 passes, i=1 is removed and the
            // loop ends. If an entry with fb_id came before "me", the scan would stop there and
            // nothing would be removed.
            for(int i=0; i<resultList.size(); i++) {
                // 페이스북 친구가 나오면 확인을 멈춤
                if (resultList.get(i).fb_id != null) {
                    break;
                }
                if (resultList.get(i).owner != null) {
                    if (resultList.get(i).owner.equals(pref.getString("USER_ID", ""))) {
                        // The break right after this removal means the shifted indices are never
                        // revisited.
                        resultList.remove(i);
                        // Removes the first matching entry from the activity's static list as
                        // well, keeping it aligned by position with the list shown here for the
                        // add and delete callbacks.
                        for(int j=0; j<MyFriendListActivity.mRecommendResultList.size(); j++) {
                            if (MyFriendListActivity.mRecommendResultList.get(j).owner != null) {
                                if (MyFriendListActivity.mRecommendResultList.get(j).owner.equals(pref.getString("USER_ID", ""))) {
                                    MyFriendListActivity.mRecommendResultList.remove(j);
                                    break;
                                }
                            }
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions during the scan are only printed, and the method carries on with whatever
            // was removed so far.
            e.printStackTrace();
        }

        // The search bar is shown only when the fragment is still attached and the activity's
        // rl_search_bar_layout exists.
        if (getActivity() != null) {
            if (((MyFriendListActivity)getActivity()).rl_search_bar_layout != null) {
                try {
                    ((MyFriendListActivity) getActivity()).rl_search_bar_layout.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The adapter is rebuilt only when there are results. An empty result clears
        // mFriendList and hides the list.
        if (resultList.size() != 0) {
            // A fresh list means later removals from mFriendList leave resultList untouched. The
            // layout manager and adapter are also recreated on every non-empty call.
            mFriendList = new ArrayList<>();
            mFriendList.addAll(resultList);
            rl_not_content.setVisibility(View.GONE);
            recycler_view.setVisibility(View.VISIBLE);

            LinearLayoutManager llm = new LinearLayoutManager(mContext);
            recycler_view.setLayoutManager(llm);

            mRecommendFriendListAdapter = new RecommendFriendListAdapter(mContext, mFriendList,true , true);
            mRecommendFriendListAdapter.setOnItemClickListener(this);
            recycler_view.setAdapter(mRecommendFriendListAdapter);
            mRecommendFriendListAdapter.notifyDataSetChanged();

            ((MyFriendListActivity) getActivity()).et_input_search_text.setHint(getString(R.string.friend_code_search_hint));
        } else { // 친구 결과가 0 이면 코드 검색만 노출
            ((MyFriendListActivity) getActivity()).et_input_search_text.setHint(getString(R.string.friend_only_code_search_hint));

            // Clearing the list the previous adapter was built on, then notifying it, empties any
            // rows still bound before the view is hidden.
            mFriendList.clear();
            if (mRecommendFriendListAdapter != null) {
                mRecommendFriendListAdapter.notifyDataSetChanged();
            }
            recycler_view.setVisibility(View.GONE);

            // The no-results panel appears only when a source is connected. With neither
            // connected, the not-connected panel set by checkConnect covers this case.
            if (isFacebookConnect || isContactsConnect) {
                rl_not_content.setVisibility(View.VISIBLE);
            }
        }

        // 연결 옵션 추가
        if (!isFacebookConnect) {
            // Offers one missing source at a time: Facebook while it is off, otherwise contacts
            // while that is off. The prompt is hidden once both are on, which matches the order
            // used by the prompt's own click handler.
            rl_add_connect_option.setVisibility(View.VISIBLE);
            iv_add_connect_image.setImageResource(R.drawable.ic_friends_facebook_small);
            tv_add_connect_text.setText(getResources().getString(R.string.friend_recommend_add_connect1));
        } else if (!isContactsConnect) {
            rl_add_connect_option.setVisibility(View.VISIBLE);
            iv_add_connect_image.setImageResource(R.drawable.ic_friends_contactadress_small);
            tv_add_connect_text.setText(getResources().getString(R.string.friend_recommend_add_connect2));
        } else {
            rl_add_connect_option.setVisibility(View.GONE);
        }
    }



    @Override
    public void onItemDelete(View v, final int postion, Friend item) {
        if (item.status == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(getResources().getString(R.string.friend_cancel_request_alert_msg));
            builder.setNegativeButton(getResources().getString(R.string.cancel),new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton(getResources().getString(R.string.confirm),new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The id sent is owner when present, otherwise friend. If both are null, the
                    // initial empty string is sent.
                    String mFriendProfileModelId = "";
                    if (item.owner != null) {
                        mFriendProfileModelId = item.owner;
                    } else if (item.friend != null){
                        mFriendProfileModelId = item.friend;
                    }

                    Utils.LOG("#### 삭제 => " + mFriendProfileModelId);
                    JsonObjectRequest request = RestClient.deleteFriend(mFriendProfileModelId, new ResponseHandler() {
                        @Override
                        public void handleResponse(JSONObject response) {
                            try {
                                // A response without a result key is ignored and no message is
                                // shown. A false result, or any exception while reading the
                                // response, shows the network-error Toast.
                                if (response.isNull("result")) {
                                    return;
                                } else {
                                    boolean is_result = response.getBoolean("result");

                                    if (is_result) {
                                        Toast.makeText(mContext,
                                                mContext.getString(R.string.friend_cancel_done_request_alert_msg),
                                                Toast.LENGTH_SHORT).show();

                                        // Removes the row by position from both lists, then sets
                                        // the activity's static isRefresh and redraws the
                                        // adapter's rows.
                                        mFriendList.remove(postion);
                                        MyFriendListActivity.mRecommendResultList.remove(postion);
                                        MyFriendListActivity.isRefresh = true;

                                        // 데이터 변경 알림
                                        mRecommendFriendListAdapter.notifyDataSetChanged();
                                    } else {
                                        // Error
                                        Toast.makeText(mContext,mContext.getString(R.string.error_network),Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (Exception e) {
                                Toast.makeText(mContext,mContext.getString(R.string.error_network),Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    ((DalriTixApp) getActivity().getApplication()).requestQueue().add(request);

                    try {
                        FirebaseAnalytics.getInstance(getActivity()).logEvent("friend_r_cancel", new Bundle());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            builder.show();
        } else {
            final AlertDialog.Builder a_builder = new AlertDialog.Builder(getActivity());
            a_builder.setMessage(getResources().getString(R.string.friend_delete_alert_msg));
            a_builder.setNegativeButton(getResources().getString(R.string.cancel),new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    dialog.dismiss();
                }
            });
            a_builder.setPositiveButton(getResources().getString(R.string.confirm),new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    try {
                        FirebaseAnalytics.getInstance(getActivity()).logEvent("friend_r_delete", new Bundle());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Sends the recommendation's id together with its owner.
                    JsonObjectRequest request = RestClient.deleteRecommendFriend(item.id,item.owner, new ResponseHandler() {
                        @Override
                        public void handleResponse(JSONObject response) {
                            try {
                                if (response.isNull("result")) {
                                    return;
                                } else {
                                    boolean is_result = response.getBoolean("result");

                                    if (is_result) {
                                        // On success, an item whose status is 0 stays in the list
                                        // and gets status -1 in both lists, and any other item is
                                        // removed from both. Afterwards the no-results panel
                                        // follows the new list size.
                                        if (item.status == 0) {
                                            Toast.makeText(mContext,
                                                    mContext.getString(R.string.friend_request_delete_done_msg),
                                                    Toast.LENGTH_SHORT).show();

                                            mFriendList.get(postion).status = -1;
                                            MyFriendListActivity.mRecommendResultList.get(postion).status = -1;
                                        } else {
                                            Toast.makeText(mContext,
                                                    mContext.getString(R.string.friend_delete_done_msg),
                                                    Toast.LENGTH_SHORT).show();

                                            mFriendList.remove(postion);
                                            MyFriendListActivity.mRecommendResultList.remove(postion);
                                        }
                                        MyFriendListActivity.isRefresh = true;

                                        // 데이터 변경 알림
                                        mRecommendFriendListAdapter.notifyDataSetChanged();

                                        // Shows the no-results panel once the last row is gone and
                                        // hides it otherwise.
                                        if (mFriendList.size() == 0) {
                                            rl_not_content.setVisibility(View.VISIBLE);
                                        } else {
                                            rl_not_content.setVisibility(View.GONE);
                                        }
                                    } else {
                                        // Error
                                        Toast.makeText(mContext,mContext.getString(R.string.error_network),Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (Exception e) {
                                Toast.makeText(mContext,mContext.getString(R.string.error_network),Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    ((DalriTixApp) mActivity.getApplication()).requestQueue().add(request);
                }
            });
            a_builder.show();
        }
    }

    @Override
    public void onItemAdd(View v, final int postion,Friend item) {
        String type = "";
        String value = "";

        if (item.fb_id != null) {
            type = "FB";
            value = item.fb_id;
        } else {
            type = "ID";
            value = item.owner;
        }

        try {
            FirebaseAnalytics.getInstance(getActivity()).logEvent("friend_r_add", new Bundle());
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = RestClient.postAddFriend(value, type, new ResponseHandler() {
            @Override
            public void handleResponse(JSONObject response) {
                try {
                    // Three response shapes are handled. If result is present, true means added
                    // and false shows a network Toast. If an error object is present, its code
                    // chooses the dialog. If neither is present, nothing is shown.
                    if (!response.isNull("result")) {
                        if (response.getBoolean("result")) {
                            // Nulls the app-wide static friend list on DalriTixApp after a
                            // successful add.
                            DalriTixApp.MY_FRIEND_LIST = null;

                            Toast.makeText(mContext, getString(R.string.friend_add_done_msg), Toast.LENGTH_SHORT).show();

                            // The row stays in the list but gets status 0 in both lists.
                            // onItemDelete treats status 0 as a pending request, so deleting this
                            // row afterwards takes the cancel-request path.
                            mFriendList.get(postion).status = 0;
                            MyFriendListActivity.mRecommendResultList.get(postion).status = 0;
                            mRecommendFriendListAdapter.notifyDataSetChanged();

                            MyFriendListActivity.isRefresh = true;

                            // An add never removes a row, so after a successful add this check
                            // keeps rl_not_content hidden while rows remain.
                            if (mFriendList.size() == 0) {
                                rl_not_content.setVisibility(View.VISIBLE);
                            } else {
                                rl_not_content.setVisibility(View.GONE);
                            }

                        } else {
                            Toast.makeText(mContext, getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                        }
                    } else if (!response.isNull("error")) {
                        JSONObject error = response.getJSONObject("error");

                        // Codes 205, 204 and 229 each map to their own message string, and any
                        // other code shows error_try_again. Every one of these dialogs has a
                        // single button that only dismisses it.
                        if (error.getInt("code") == 205) {
                            AlertDialog.Builder b_builder = new AlertDialog.Builder(getActivity());
                            b_builder.setMessage(getResources().getString(R.string.friend_add_error_205));
                            b_builder.setNegativeButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int i) {
                                    dialog.dismiss();
                                }
                            });
                            b_builder.show();
                        } else if (error.getInt("code") == 204) {
                            AlertDialog.Builder b_builder = new AlertDialog.Builder(getActivity());
                            b_builder.setMessage(getResources().getString(R.string.friend_delete_error_204_alert_msg));
                            b_builder.setNegativeButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int i) {
                                    dialog.dismiss();
                                }
                            });
                            b_builder.show();
                        } else if (error.getInt("code") == 229) {
                            AlertDialog.Builder b_builder = new AlertDialog.Builder(getActivity());
                            b_builder.setMessage(getResources().getString(R.string.friend_delete_error_229_alert_msg));
                            b_builder.setNegativeButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int i) {
                                    dialog.dismiss();
                                }
                            });
                            b_builder.show();
                        } else {
                            AlertDialog.Builder b_builder = new AlertDialog.Builder(getActivity());
                            b_builder.setMessage(getResources().getString(R.string.error_try_again));
                            b_builder.setNegativeButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int i) {
                                    dialog.dismiss();
                                }
                            });
                            b_builder.show();
                        }
                        return;
                    }
                } catch (Exception e) {
                    // A failure while reading the response here shows a dialog rather than the
                    // Toast used by the delete handlers.
                    AlertDialog.Builder b_builder = new AlertDialog.Builder(getActivity());
                    b_builder.setMessage(getResources().getString(R.string.error_network));
                    b_builder.setNegativeButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            dialog.dismiss();
                        }
                    });
                    b_builder.show();
                }
            }
        });


        ((DalriTixApp) mActivity.getApplication()).requestQueue().add(request);
    }

    /**
     * Opening a person's details is left to the host activity's showDetailFriend.
     */
    @Override
    public void onItemClick(View v, Friend item) {
        ((MyFriendListActivity)mActivity).showDetailFriend(item);
    }
}
