/*
 * Shows another user's friend list and lets the viewer add, accept or cancel friendships with the
 * people in it. onCreate reads the "name" and "id" extras and calls getFriendList. If the shared
 * DalriTixApp.MY_FRIEND_LIST cache is null, the viewer's own list is fetched first and stored. The
 * same method is then called again to fetch the other user's list, which is merged with the cache
 * and handed to setList. The item callbacks queue Volley requests on the application's request
 * queue, and their handlers either patch mResultFriend and the cache in place or clear the cache
 * and reload both lists.
 */
package com.dalritix.dalritix.activity.friend;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.dalritix.dalritix.BaseActivity;
import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.adapter.FriendListAdapter;
import com.dalritix.dalritix.dialog.UserInfoDialog;
import com.dalritix.dalritix.util.network.ResponseHandler;
import com.dalritix.dalritix.util.network.ResponseParser;
import com.dalritix.dalritix.util.network.RestClient;
import com.dalritix.dalritix.util.network.model.Friend;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Shows another user's friend list. Each entry's status is overwritten with the viewer's own
 * relation to that person, taken from the shared DalriTixApp.MY_FRIEND_LIST cache, so the cache
 * has to be loaded before the other list is shown.
 */
public class FriendListActivity extends BaseActivity implements FriendListAdapter.OnItemClickListener {

    /**
     * Holds the default preferences, whose USER_ID value is compared with each entry during the
     * merge to find the viewer's own row in the other user's list.
     */
    private SharedPreferences pref;
    private RecyclerView recycler_view;                     //아이템 리스트
    /**
     * This is the list the adapter is bound to, and the item callbacks index it with the adapter
     * position. setList passes this same reference into the adapter, so edits made here show after
     * notifyDataSetChanged.
     */
    private List<Friend> mResultFriend;                     //친구 목록
    private FriendListAdapter mFriendListAdapter;
    /**
     * The id of the user whose list is shown, read from the "id" extra. getFriendList closes the
     * screen when this is null and the other user's list is requested.
     */
    private String friendId = null;
    /**
     * Used only for the empty-list message in setList.
     */
    private String friendName = null;
    private RelativeLayout rl_not_content;
    private TextView tv_not_friend_msg;
    private RelativeLayout rl_add_friend;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_you_friend_list);

        //잠금 화면 위에 표시, 화면 켜기 및 유지.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //prefs
        pref = PreferenceManager.getDefaultSharedPreferences(this);

        // Stays a non-null empty list until setList replaces it with a parsed, non-empty result.
        mResultFriend = new ArrayList<>();
        Intent intent = getIntent();
        if (intent != null) {
            friendName = intent.getStringExtra("name");
            if (getSupportActionBar() != null) {
                // If the "name" extra is missing, string concatenation turns the null into the
                // text "null" before the suffix.
                getSupportActionBar().setTitle(intent.getStringExtra("name")+"님의 친구");
            }
            friendId = intent.getStringExtra("id");
        } else {
            Toast.makeText(FriendListActivity.this, getString(R.string.error_network), Toast.LENGTH_SHORT).show();
            // finish() only schedules closing the screen, so onCreate still runs the lines below
            // it.
            finish();
        }

        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true); // 왼쪽 버튼 사용 여부 true

            getSupportActionBar().setDisplayShowHomeEnabled(true); // 홈 아이콘 표시
        }

        // The views are looked up before the first request is queued, because the response handler
        // calls setList, which uses them.
        initLayout();
        // A null cache means the viewer's own list has not been loaded in this process. In that
        // case, (true, -1) loads it first, and its handler then requests the other list with
        // (false, 2). Otherwise the other list is requested directly.
        if(DalriTixApp.MY_FRIEND_LIST == null){
            getFriendList(true, -1);
        }else{
            getFriendList(false, 2);
        }

// firebase tag
        try {
            // An analytics failure is caught and only printed, so it cannot stop the screen from
            // opening.
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            firebaseAnalytics.logEvent("friend_other_enter", new Bundle());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Binds the list, the empty-state views and the add button. It must run before setList is
     * reached.
     */
    private void initLayout() {
        recycler_view = findViewById(R.id.recycler_view);
        rl_not_content = findViewById(R.id.rl_not_content);
        tv_not_friend_msg = findViewById(R.id.tv_not_friend_msg);
        rl_add_friend = findViewById(R.id.rl_add_friend);

        rl_add_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * When isMyFriend is true, an empty id is sent to fetch the viewer's own list; otherwise
     * friendId is sent. The same status value goes to both RestClient and ResponseParser.
     */
    private void getFriendList(final boolean isMyFriend, final int status) {
        String sendFriendId = friendId;

        if(isMyFriend){
            sendFriendId = "";
        }else{
            if(friendId == null){
                Toast.makeText(FriendListActivity.this, getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        }
        JsonObjectRequest getFriendList = RestClient.getFriendList(status, sendFriendId, new ResponseHandler() {
            @Override
            public void handleResponse(JSONObject response) {
                try {
                    // If "result" is missing or JSON null, the handler returns with no message and
                    // nothing rendered. On the own-list pass, this also leaves the cache unchanged
                    // and skips the second request.
                    if (response.isNull("result")) {
                        return;
                    }

                    List<Friend> resultFriends = ResponseParser.parseFriendList(response, status);
                    if(!isMyFriend){
                        // 내 친구 목록의 상태를 상대방 친구 목록에 반영
                        if(DalriTixApp.MY_FRIEND_LIST.size() != 0){
                            // Every entry is compared with every cached friend. For example, an
                            // entry whose friend id matches a cached friend with status 1 gets
                            // friend_status 1. A cached status other than 0, 1 or 2 leaves the
                            // entry unchanged.
                            for(int i = 0; i < resultFriends.size(); i++){
                                for(int j = 0; j < DalriTixApp.MY_FRIEND_LIST.size(); j++){
                                    if(resultFriends.get(i).friend.equals(DalriTixApp.MY_FRIEND_LIST.get(j).friend)){
                                        if(DalriTixApp.MY_FRIEND_LIST.get(j).status == 0){
                                            resultFriends.get(i).friend_status = 0;
                                        }else if(DalriTixApp.MY_FRIEND_LIST.get(j).status == 2){
                                            resultFriends.get(i).friend_status = 2;
                                        }else if(DalriTixApp.MY_FRIEND_LIST.get(j).status == 1){
                                            resultFriends.get(i).friend_status = 1;
                                        }

                                    }else if(resultFriends.get(i).friend.equals(pref.getString("USER_ID", ""))){
                                        resultFriends.get(i).friend_status = 2;
                                    }
                                }
                            }
                        }
                        setList(resultFriends);
                    }else{
                        DalriTixApp.MY_FRIEND_LIST = new ArrayList<>();
                        // The cache now refers to the parsed list itself, so the later add and
                        // remove calls change this list object.
                        DalriTixApp.MY_FRIEND_LIST = resultFriends;
                        // The other user's list is requested only after the cache is filled,
                        // because the status merge above reads it.
                        getFriendList(false, 2);
                    }

                } catch (Exception e) {
                    // Any parse or merge exception shows the network error and closes the screen.
                    e.printStackTrace();
                    Toast.makeText(FriendListActivity.this, getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });

        ((DalriTixApp) getApplication()).requestQueue().add(getFriendList);
    }

    /**
     * A non-empty list gets a fresh layout manager and adapter on every call, so a reload fully
     * replaces what is shown. An empty list shows the placeholder with the user's name if it is
     * known.
     */
    private void setList(List<Friend> resultFriends){
        if(resultFriends.size() != 0){
            rl_not_content.setVisibility(View.GONE);

            mResultFriend = resultFriends;
            LinearLayoutManager manager = new LinearLayoutManager(this);
            recycler_view.setLayoutManager(manager);

            mFriendListAdapter = new FriendListAdapter(this, mResultFriend);
            mFriendListAdapter.setOnItemClickListener(this);
            recycler_view.setAdapter(mFriendListAdapter);
            mFriendListAdapter.notifyDataSetChanged();
        }else{
            // The placeholder is made visible, but the RecyclerView keeps whatever adapter it had
            // before.
            rl_not_content.setVisibility(View.VISIBLE);
            if(friendName != null){
                tv_not_friend_msg.setText(friendName+"님은 아직 친구가 없어요!");
            }else{
                tv_not_friend_msg.setText("아직 친구가 없어요!");
            }

        }
    }

    //추가
    @Override
    public void onItemAdd(final View view, final int postion, final Friend item) {
        // When fb_id is present, the request is sent with that value and type "FB". Otherwise the
        // account id is sent with type "ID".
        String item_id = "";
        String item_type = "";

        if (item.fb_id != null) {
            item_type = "FB";
            item_id = item.fb_id;
        } else {
            item_type = "ID";
            item_id = item.friend;
        }

        JsonObjectRequest postAddFriend = RestClient.postAddFriend(item_id, item_type, new ResponseHandler() {
            @Override
            public void handleResponse(JSONObject response) {
                try {
                    if (!response.isNull("result")) {
                        // On success, the entry's friend_status and status become 0 and the same
                        // Friend object is appended to the cache. Later edits through
                        // mResultFriend therefore also change the cached entry.
                        if (response.getBoolean("result")) {
                            Toast.makeText(FriendListActivity.this, getString(R.string.friend_add_done_msg), Toast.LENGTH_SHORT).show();
                            mResultFriend.get(postion).friend_status = 0;
                            mResultFriend.get(postion).status = 0;
                            DalriTixApp.MY_FRIEND_LIST.add(mResultFriend.get(postion));
                            mFriendListAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(FriendListActivity.this, getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                        }
                    } else if (!response.isNull("error")) {
                        JSONObject errorObject = response.getJSONObject("error");
                        // For code 205, the cache is dropped and reloaded with (true, -1). That
                        // reload chains into refetching and re-rendering the other list with fresh
                        // statuses.
                        if (errorObject.getInt("code") == 205) {
                            DalriTixApp.MY_FRIEND_LIST = null;
                            getFriendList(true, -1);
                            Toast.makeText(FriendListActivity.this, getString(R.string.friend_add_error_205), Toast.LENGTH_SHORT).show();

                        } else if (errorObject.getInt("code") == 229) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(FriendListActivity.this);
                            alert.setMessage(getResources().getString(R.string.friend_delete_error_229_alert_msg));
                            alert.setNegativeButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alert.show();
                        } else {
                            AlertDialog.Builder alert = new AlertDialog.Builder(FriendListActivity.this);
                            alert.setMessage(getResources().getString(R.string.error_try_again));
                            alert.setNegativeButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alert.show();
                        }
                    }

                } catch (Exception e) {
                    // Unlike getFriendList, an exception here only shows a toast and the screen
                    // stays open.
                    Toast.makeText(FriendListActivity.this, getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        ((DalriTixApp) getApplication()).requestQueue().add(postAddFriend);
    }


    @Override
    public void onItemAddReceiveFriend(View view, final int position, Friend item) {
        // On success, the cache and the shown list are reloaded from the server rather than
        // patched, so position is not used.
        JsonObjectRequest postUpdateFriend = RestClient.postUpdateFriend(item.friend, new ResponseHandler() {
            @Override
            public void handleResponse(JSONObject response) {
                try {
                    if (!response.isNull("result")) {
                        if (response.getBoolean("result")) {
                            Toast.makeText(FriendListActivity.this, getString(R.string.friend_request_done_msg), Toast.LENGTH_SHORT).show();
                            DalriTixApp.MY_FRIEND_LIST = null;
                            getFriendList(true, -1);
                        } else {
                            Toast.makeText(FriendListActivity.this, getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                        }
                    } else if (!response.isNull("error")) {
                        JSONObject errorObject = response.getJSONObject("error");
                        // Code 205 is ignored without any message.
                        if (errorObject.getInt("code") == 205) {
                            return;
                        } else if (errorObject.getInt("code") == 229) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(FriendListActivity.this);
                            alert.setMessage(getResources().getString(R.string.friend_delete_error_229_alert_msg));
                            alert.setNegativeButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alert.show();
                        } else {
                            AlertDialog.Builder alert = new AlertDialog.Builder(FriendListActivity.this);
                            alert.setMessage(getResources().getString(R.string.error_try_again));
                            alert.setNegativeButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alert.show();
                        }
                    }

                } catch (Exception e) {
                    Toast.makeText(FriendListActivity.this, getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        ((DalriTixApp) getApplication()).requestQueue().add(postUpdateFriend);
    }

    @Override
    public void onItemCancelRequest(View view, final int postion, final Friend item) {
        // The delete request is sent only from the confirm button; the cancel button just closes
        // the dialog.
        AlertDialog.Builder alert = new AlertDialog.Builder(FriendListActivity.this);
        alert.setMessage(getResources().getString(R.string.friend_cancel_request_alert_msg));
        alert.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                JsonObjectRequest deleteFriend = RestClient.deleteFriend(item.friend, new ResponseHandler() {
                    @Override
                    public void handleResponse(JSONObject response) {
                        try {
                            // A missing or null "result" ends the handler with no message and no
                            // change.
                            if (response.isNull("result")) {
                                return;
                            }

                            if (response.getBoolean("result")) {
                                // An entry that is not already -1 has its first cached match, by
                                // friend id, removed; the break stops after one removal. For
                                // example, an entry with friend_status 0 loses its cache entry and
                                // becomes -1, while an entry that is already -1 leaves the cache
                                // untouched.
                                if(mResultFriend.get(postion).friend_status != -1){
                                    for(int i = 0; i < DalriTixApp.MY_FRIEND_LIST.size(); i++){
                                        if(mResultFriend.get(postion).friend.equals(DalriTixApp.MY_FRIEND_LIST.get(i).friend)){
                                            DalriTixApp.MY_FRIEND_LIST.remove(i);
                                            break;
                                        }
                                    }
                                }

                                // The entry is marked -1 even when no cached match was found, and
                                // the adapter is refreshed so the row redraws.
                                mResultFriend.get(postion).friend_status = -1;

                                mFriendListAdapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(FriendListActivity.this, getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(FriendListActivity.this, getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                ((DalriTixApp) getApplication()).requestQueue().add(deleteFriend);
            }
        });
        alert.show();

    }

    @Override
    public void onItemClick(View view, Friend item) {
        // Tapping a row opens the user info dialog with the entry's id and nickname; no request is
        // made here.
        UserInfoDialog userInfoDialog = new UserInfoDialog(FriendListActivity.this, item.friend, item.nickname);
        userInfoDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up arrow just closes the screen. Any other menu item goes to the
            // superclass.
            case android.R.id.home: {
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

}
