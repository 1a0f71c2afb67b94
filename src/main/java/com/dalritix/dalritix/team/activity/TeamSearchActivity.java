/*
 * Lets the user search teams by name, browse recommended teams, open a team's timeline and
 * register a team under the searched name. onCreate binds the views, builds two RecyclerView
 * adapters, installs the search box watchers and fetches the recommendations. A search, started
 * from the keyboard search action or the search icon, trims the text, needs at least two
 * characters and calls the search API; findSameData then either reports an exact name match or
 * copies up to three results for display. Team membership lives in default SharedPreferences under
 * TEAM_JOIN_CHECK, KEY_MY_TEAM_ID and KEY_MY_TEAM_NAME, and the delete and register calls rewrite
 * those keys. mTeamChange records a membership change and is handed back to the caller as the
 * "teamChange" extra on back.
 */
package com.dalritix.dalritix.team.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.dialog.TransferTeamDialog;
import com.dalritix.dalritix.team.adapter.TeamRecommendAdapter;
import com.dalritix.dalritix.team.adapter.TeamSearchAdapter;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.retrofit.DalriTixAPI;
import com.dalritix.dalritix.util.retrofit.model.RecommendTeamInfo;
import com.dalritix.dalritix.util.retrofit.model.TeamDelete;
import com.dalritix.dalritix.util.retrofit.model.TeamRegister;
import com.dalritix.dalritix.util.retrofit.model.TeamSearchResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class TeamSearchActivity extends AppCompatActivity implements TeamSearchAdapter.SearchItemClick, TeamRecommendAdapter.RecommendItemClick, TransferTeamDialog.DialogViewClick {

    /**
     * Created anew on each use-name click while a team name is stored; its confirm callback
     * arrives as onUseClick.
     */
    private TransferTeamDialog mTransferTeamDialog;
    private TeamRecommendAdapter mTeamRecommendAdapter;
    private TeamSearchAdapter mTeamSearchAdapter;
    /**
     * Passed to the recommend adapter at construction; later data reaches the adapter through
     * setDataNotify.
     */
    private ArrayList<RecommendTeamInfo.TeamListInfo> mRecommands;
    /**
     * Shared with the search adapter; getTeamSearch clears it before each search and findSameData
     * refills it.
     */
    private ArrayList<TeamSearchResult.TeamSearchInfo> mTeamSearchInfos;

    private SharedPreferences mPref;

    @BindString(R.string.error_network)
    String error_network;

    @BindString(R.string.team_first_register)
    String team_first_register;

    @BindString(R.string.team_search_error_msg1)
    String team_search_error_msg1;

    @BindString(R.string.team_search_error_msg2)
    String team_search_error_msg2;

    @BindString(R.string.team_net_register_msg)
    String team_net_register_msg;

    @BindString(R.string.group_search_recommand)
    String group_search_recommand;

    @BindView(R.id.toolbar_back_btn)
    ImageView toolbar_back_btn;

    @BindView(R.id.iv_group_search)
    ImageView iv_group_search;

    @BindView(R.id.iv_search_delete)
    ImageView iv_search_delete;

    @BindView(R.id.v_space)
    View v_space;

    @BindView(R.id.et_group_search)
    EditText et_group_search;

    @BindView(R.id.ll_intro_layout)
    LinearLayout ll_intro_layout;

    @BindView(R.id.ll_dismatch_layout)
    LinearLayout ll_dismatch_layout;

    @BindView(R.id.rv_recommand_list)
    RecyclerView rv_recommand_list;

    @BindView(R.id.rv_search_result_list)
    RecyclerView rv_search_result_list;

    @BindView(R.id.toolbar_title)
    TextView toolbar_title;

    @BindView(R.id.tv_use_group_name)
    TextView tv_use_group_name;

    @BindView(R.id.tv_dismatch_group)
    TextView tv_dismatch_group;

    @BindView(R.id.tv_my_nickname)
    TextView tv_my_nickname;

    /**
     * Set after a successful register here, or when a timeline result reports a change; it is
     * never reset to false.
     */
    private boolean mTeamChange = false;

    /**
     * Last input that was exactly SEARCH_KEYWORD_LIMIT characters long, which afterTextChanged
     * restores when input grows past the limit; the delete icon resets it to empty.
     */
    private String curString = "";

    /**
     * Trimmed query of the latest search, reused as the name for register calls and for the
     * exact-match check; it stays null until getTeamSearch runs.
     */
    private String searchTeamName;

    private static final int SEARCH_KEYWORD_LIMIT = 18;
    /**
     * Request code for every timeline launch; onActivityResult resets the search screen when it
     * comes back.
     */
    private static final int TEAM_STORY_RETURN = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_search);

        // Binding must follow setContentView so the views exist, and init relies on both the bound
        // fields and mPref.
        ButterKnife.bind(this);
        mPref = PreferenceManager.getDefaultSharedPreferences(this);

        init();
        getTeamKeywordAPI();
    }

    private void init() {
        mRecommands = new ArrayList<>();
        mTeamSearchInfos = new ArrayList<>();

        // Shows the stored nickname followed by the recommendation text, or the text alone when no
        // nickname is stored.
        tv_my_nickname.setText(mPref.getString("NICKNAME", "") + group_search_recommand);

        mTeamRecommendAdapter = new TeamRecommendAdapter(this, mRecommands);
        mTeamRecommendAdapter.onItemClickListener(this);
        LinearLayoutManager manager = new LinearLayoutManager(this);

        rv_recommand_list.setLayoutManager(manager);
        rv_recommand_list.setAdapter(mTeamRecommendAdapter);

        mTeamSearchAdapter = new TeamSearchAdapter(this, mTeamSearchInfos);
        mTeamSearchAdapter.onItemClickListener(this);
        LinearLayoutManager manager2 = new LinearLayoutManager(this);

        rv_search_result_list.setLayoutManager(manager2);
        rv_search_result_list.setAdapter(mTeamSearchAdapter);

        toolbar_title.setText(getResources().getString(R.string.group_search_title));

        et_group_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // Example: at length 1 the delete icon shows and the search icon is disabled; at
                // lengths 2 to 17 the enabled icon shows; at 18 the text is saved to curString; at
                // 19 a toast appears.
                if (text.length() > 0) {
                    iv_search_delete.setVisibility(View.VISIBLE);

                    if (text.length() > 1) {
                        iv_group_search.setImageDrawable(getResources().getDrawable(R.drawable.ic_search));

                        if (text.length() == SEARCH_KEYWORD_LIMIT) {
                            curString = et_group_search.getText().toString();
                        } else if (text.length() > SEARCH_KEYWORD_LIMIT) {
                            Toast.makeText(TeamSearchActivity.this, team_search_error_msg2, Toast.LENGTH_SHORT).show();
                            // This return only skips the rest of onTextChanged; afterTextChanged
                            // does the cutting back.
                            return;
                        }
                    } else {
                        iv_group_search.setImageDrawable(getResources().getDrawable(R.drawable.ic_search_disable));
                    }
                } else {
                    iv_search_delete.setVisibility(View.GONE);
                    iv_group_search.setImageDrawable(getResources().getDrawable(R.drawable.ic_search));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > SEARCH_KEYWORD_LIMIT) {
                    // Re-entering the watcher with the saved 18 characters stays within the limit,
                    // so this does not loop. If the limit was passed in one step, for example by
                    // pasting 20 characters into an empty box, curString may still be empty and
                    // the box is cleared.
                    et_group_search.setText(curString);
                    et_group_search.setSelection(curString.length());
                }
            }
        });

        et_group_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions return false, so the default handling still applies to
                // them.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    getTeamSearch();
                    return true;
                }
                return false;
            }
        });

        // The box starts empty, so the icon starts disabled; the icon is only a drawable, and a
        // tap still reaches getTeamSearch, which checks the length itself.
        iv_group_search.setImageDrawable(getResources().getDrawable(R.drawable.ic_search_disable));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returns true at the first result whose name equals searchTeamName exactly, case-sensitively,
     * and in that case leaves mTeamSearchInfos untouched. Otherwise it appends the first min(3,
     * size) results and returns false. Example: five results with no exact name give three entries
     * and false; a match at index 4 gives true and no entries.
     */
    private boolean findSameData(ArrayList<TeamSearchResult.TeamSearchInfo> teamSearchInfos) {
        for (int i = 0; i < teamSearchInfos.size(); i++) {
            String name = teamSearchInfos.get(i).getName();
            if(searchTeamName.equals(name)) {
                return true;
            }
        }

        // Caps the list of similar teams at three.
        if(teamSearchInfos.size() > 3) {
            for (int i = 0; i < 3; i++) {
                mTeamSearchInfos.add(teamSearchInfos.get(i));
            }
        } else {
            for (int i = 0; i < teamSearchInfos.size(); i++) {
                mTeamSearchInfos.add(teamSearchInfos.get(i));
            }
        }

        return false;
    }

    /**
     * Fetches recommended teams; the intro layout shows only when at least one comes back.
     * Failures and unsuccessful responses change nothing.
     */
    private void getTeamKeywordAPI() {
        Retrofit mRetrofit = DalriTixAPI.mRetrofit;
        DalriTixAPI mDalriTixAPI = mRetrofit.create(DalriTixAPI.class);
        Call<RecommendTeamInfo> call = mDalriTixAPI.getTeamKeyword(DalriTixApp.token);

        call.enqueue(new Callback<RecommendTeamInfo>() {
            @Override
            public void onResponse(Call<RecommendTeamInfo> call, Response<RecommendTeamInfo> response) {
                if (response.isSuccessful()) {
                    if (response.body().getError() == null) {

                        if(response.body().getResult().size() > 0) {
                            ll_intro_layout.setVisibility(View.VISIBLE);
                            mTeamRecommendAdapter.setDataNotify(response.body().getResult());
                        } else {
                            ll_intro_layout.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<RecommendTeamInfo> call, Throwable t) {
            }
        });
    }

    /**
     * Deletes the stored team and, only if the body's result is the string "true", clears the
     * membership keys and then registers searchTeamName. Chaining the register inside this
     * callback makes sure it runs after the delete completes. Any other result does nothing, and
     * an error body or failure shows the network toast.
     */
    private void teamDeleteAPI(String id) {
        Retrofit mRetrofit = DalriTixAPI.mRetrofit;
        DalriTixAPI mDalriTixAPI = mRetrofit.create(DalriTixAPI.class);
        Call<TeamDelete> call = mDalriTixAPI.deleteTeamAPI(id, DalriTixApp.token);
        call.enqueue(new Callback<TeamDelete>() {
            @Override
            public void onResponse(Call<TeamDelete> call, Response<TeamDelete> response) {
                if (response.isSuccessful()) {
                    if(response.body().getError() == null) {
                        if(response.body().getResult().equals("true")) {
                            mPref.edit().putBoolean("TEAM_JOIN_CHECK", false).apply();
                            // Storing null for a key in a SharedPreferences editor removes it, so
                            // later reads fall back to their defaults, such as the null read by
                            // the use-name check.
                            mPref.edit().putString("KEY_MY_TEAM_ID", null).apply();
                            mPref.edit().putString("KEY_MY_TEAM_NAME", null).apply();
                            teamRegisterAPI(searchTeamName);
                        }
                    } else {
                        Toast.makeText(TeamSearchActivity.this, error_network, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<TeamDelete> call, Throwable t) {
                Toast.makeText(TeamSearchActivity.this, error_network, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends the token and name as a map. On success it stores the returned id and name, sets
     * mTeamChange and opens the new team's timeline; an error body shows the register message
     * instead.
     */
    private void teamRegisterAPI(String name) {
        Retrofit mRetrofit = DalriTixAPI.mRetrofit;
        DalriTixAPI mDalriTixAPI = mRetrofit.create(DalriTixAPI.class);

        Map<String, String> teamCreate = new HashMap<>();
        teamCreate.put("access_token", DalriTixApp.token);
        teamCreate.put("name", name);

        Call<TeamRegister> call1 = mDalriTixAPI.postTeamCreateAPI(teamCreate);
        call1.enqueue(new Callback<TeamRegister>() {
            @Override
            public void onResponse(Call<TeamRegister> call1, Response<TeamRegister> response1) {
                if (response1.isSuccessful()) {
                    if(response1.body().getError() == null) {
                        mPref.edit().putBoolean("TEAM_JOIN_CHECK", true).apply();
                        mPref.edit().putString("KEY_MY_TEAM_ID", response1.body().getResult().getId()).apply();
                        mPref.edit().putString("KEY_MY_TEAM_NAME", response1.body().getResult().getName()).apply();
                        mTeamChange = true;
                        startActivityForResult(new Intent(TeamSearchActivity.this, TeamTimelineActivity.class)
                                .putExtra("teamName", response1.body().getResult().getName())
                                .putExtra("teamId", response1.body().getResult().getId()), TEAM_STORY_RETURN);

                    } else {
                        Toast.makeText(TeamSearchActivity.this, team_net_register_msg, Toast.LENGTH_SHORT).show();
                    }
                    // Checked whether or not the body carries an error, so this toast can appear
                    // alongside the register message.
                    if(response1.body().isFirstRegister()) {
                        Toast.makeText(TeamSearchActivity.this, team_first_register, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<TeamRegister> call1, Throwable t) {
                Toast.makeText(TeamSearchActivity.this, error_network, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * An empty result shows only the no-match layout with "#query". An exact match shows the full
     * list. With no exact match, up to three similar teams are listed together with the no-match
     * layout, which offers the name. Example: the query "run" returning "running" and "run club"
     * lists both and shows "#run".
     */
    private void teamSearchAPI(String key) {
        Retrofit mRetrofit = DalriTixAPI.mRetrofit;
        DalriTixAPI mDalriTixAPI = mRetrofit.create(DalriTixAPI.class);
        Map<String, String> search = new HashMap<>();
        search.put("q", key);
        search.put("access_token", DalriTixApp.token);

        Call<TeamSearchResult> call = mDalriTixAPI.getTeamSearchAPI(search);
        call.enqueue(new Callback<TeamSearchResult>() {
            @Override
            public void onResponse(Call<TeamSearchResult> call, Response<TeamSearchResult> response) {
                if (response.isSuccessful()) {
                    if(response.body().getError() == null) {

                        if(response.body().getResult().size() == 0) {
                            v_space.setVisibility(View.GONE);
                            rv_search_result_list.setVisibility(View.GONE);
                            ll_intro_layout.setVisibility(View.GONE);
                            ll_dismatch_layout.setVisibility(View.VISIBLE);
                            tv_dismatch_group.setText("#" + searchTeamName);
                        } else {
                            if(findSameData(response.body().getResult())) {
                                // With an exact match the whole response list goes to the adapter,
                                // with no three-item cap.
                                mTeamSearchAdapter.dataNotify(response.body().getResult());
                                v_space.setVisibility(View.GONE);
                                ll_dismatch_layout.setVisibility(View.GONE);
                            } else {
                                mTeamSearchAdapter.dataNotify(mTeamSearchInfos);
                                ll_dismatch_layout.setVisibility(View.VISIBLE);
                                v_space.setVisibility(View.VISIBLE);
                                tv_dismatch_group.setText("#" + searchTeamName);
                            }

                            rv_search_result_list.setVisibility(View.VISIBLE);
                            ll_intro_layout.setVisibility(View.GONE);
                        }
                    } else {
                        Toast.makeText(TeamSearchActivity.this, error_network, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<TeamSearchResult> call, Throwable t) {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any timeline return resets the screen to its intro state, whichever way the timeline was
        // reached.
        switch(requestCode) {
            case TEAM_STORY_RETURN:
                et_group_search.setText("");
                tv_dismatch_group.setText("");
                ll_intro_layout.setVisibility(View.VISIBLE);
                ll_dismatch_layout.setVisibility(View.GONE);
                rv_search_result_list.setVisibility(View.GONE);

                iv_group_search.setImageDrawable(getResources().getDrawable(R.drawable.ic_search_disable));

                if(data != null) {
                    // Only ever sets the flag to true, so a change recorded earlier survives later
                    // returns.
                    if (data.getBooleanExtra("teamChange", false)) {
                        mTeamChange = true;
                    }
                }

                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The result is always RESULT_OK; the extra is attached only when membership changed.
        if(mTeamChange) {
            Intent intent = new Intent();
            intent.putExtra("teamChange", mTeamChange);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_OK);
        }

        super.onBackPressed();
    }

    private void getTeamSearch() {
        searchTeamName = et_group_search.getText().toString().trim();

        // Example: " a " trims to "a", one character, so it is rejected; the equals check is
        // already covered by the length test.
        if (searchTeamName.equals("") || searchTeamName.length() <= 1) {
            Toast.makeText(this, team_search_error_msg1, Toast.LENGTH_SHORT).show();
            Utils.hideSoftKeyboard(this);
            return;
        }

        // Cleared before the asynchronous call, so findSameData appends to a fresh list.
        mTeamSearchInfos.clear();
        teamSearchAPI(searchTeamName);

        Utils.hideSoftKeyboard(this);
    }

    @OnClick({R.id.toolbar_back_btn, R.id.iv_group_search, R.id.iv_search_delete, R.id.tv_use_group_name})
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.toolbar_back_btn:
                onBackPressed();
                break;
            case R.id.iv_group_search:
                getTeamSearch();
                break;
            case R.id.iv_search_delete:
                // Reset so a later overflow does not restore text from before the clear.
                curString = "";
                et_group_search.setText("");
                tv_dismatch_group.setText("");
                ll_intro_layout.setVisibility(View.VISIBLE);
                ll_dismatch_layout.setVisibility(View.GONE);
                rv_search_result_list.setVisibility(View.GONE);

                iv_group_search.setImageDrawable(getResources().getDrawable(R.drawable.ic_search_disable));
                break;
            case R.id.tv_use_group_name:

                // With no team name stored, the search name is registered directly; otherwise a
                // dialog asks first, and its confirm leads to onUseClick, then the delete call,
                // then the register call.
                if(TextUtils.isEmpty(mPref.getString("KEY_MY_TEAM_NAME", null))) {
                    teamRegisterAPI(searchTeamName);
                    break;
                }

                mTransferTeamDialog = new TransferTeamDialog(this);
                mTransferTeamDialog.onClick(this);
                mTransferTeamDialog.show();
        }
    }

    /**
     * Opens the chosen recommended team with the shared request code, so the return resets the
     * search screen.
     */
    @Override
    public void recommandClick(String teamName, String teamId) {
        startActivityForResult(new Intent(this, TeamTimelineActivity.class)
                .putExtra("teamName", teamName)
                .putExtra("teamId", teamId), TEAM_STORY_RETURN);
        Utils.hideSoftKeyboard(this);
    }

    @Override
    public void teamClick(String teamName, String teamId) {
        // Search results open the same timeline as recommendations and share their return
        // handling.
        startActivityForResult(new Intent(this, TeamTimelineActivity.class)
                .putExtra("teamName", teamName)
                .putExtra("teamId", teamId), TEAM_STORY_RETURN);
        Utils.hideSoftKeyboard(this);
    }

    @Override
    public void onUseClick() {
        // Falls back to an empty id when none is stored, though the dialog that leads here opens
        // only when a team name is stored.
        teamDeleteAPI(mPref.getString("KEY_MY_TEAM_ID", ""));
    }

}
