/*
 * Shows the user's weekly step-bet progress: a ring comparing the stored step count with the group
 * average, seven day cells, an optional dropout panel, and a timeline of messages. onCreateView
 * binds the views and calls refresh, which posts a dropout check; that check's response triggers
 * refreshStat, whose callback redraws every part from the parsed StepBetStat. The bet id, nickname
 * and step count come from default SharedPreferences, opened in onCreate. The dropout panel's
 * buttons post the user's retry decision, then either refresh again or clear the stored id and
 * close the activity.
 */
package com.dalritix.dalritix.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import com.android.volley.toolbox.JsonObjectRequest;
import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.network.ResponseHandler;
import com.dalritix.dalritix.util.network.ResponseParser;
import com.dalritix.dalritix.util.network.RestClient;
import com.dalritix.dalritix.util.network.model.StepBetStat;

import org.joda.time.DateTime;
import org.json.JSONObject;

@Deprecated
public class StepBetStatFragment extends Fragment {
    private TextView nicknameView, stepView, rank;
    private SharedPreferences pref;
    /**
     * Day cells indexed Monday at 0 through Sunday at 6, matching the per-day indexes of stat.pass
     * and stat.steps.
     */
    private TextView[] days = new TextView[7];
    /**
     * Activity inflater captured in onCreate, used later for the dropout panel and timeline rows
     * built inside network callbacks.
     */
    private LayoutInflater li;
    /**
     * The thick ring shows the user's stored steps; only one thin ring is visible at a time and
     * shows the group average.
     */
    private CircleProgressView progressViewThinBelow, progressViewThinAbove, progressViewThick;
    /**
     * topTop holds the dropout panel or nothing; bottom holds the rebuilt timeline.
     */
    private LinearLayout bottom, topTop;
    /**
     * Latest parsed stats, replaced on each successful stats response.
     */
    private StepBetStat stat;

    public StepBetStatFragment() {
    }

    /**
     * Takes no arguments and puts nothing in a Bundle; all state is read from preferences.
     */
    public static StepBetStatFragment newInstance() {
        return new StepBetStatFragment();
    }

    /**
     * Chains two requests: the dropout check is sent first, and the stats fetch starts only after
     * its callback runs.
     */
    private void refresh() {
        JsonObjectRequest request = RestClient.checkStepBetDropout(pref.getString("STEPBET_ID", null), new ResponseHandler() {
            @Override
            public void handleResponse(JSONObject response) {
                try {
                    // The dropout check's response body is not read; any callback moves on to
                    // fetching the stats.
                    refreshStat();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        ((DalriTixApp) getActivity().getApplication()).requestQueue().add(request);
    }

    /**
     * Fetches the stats for the stored bet id and redraws the ring, day cells, dropout panel and
     * timeline from them.
     */
    private void refreshStat() {
        JsonObjectRequest request = RestClient.getStepBetStat(pref.getString("STEPBET_ID", null), new ResponseHandler() {
            @Override
            public void handleResponse(JSONObject response) {
                try {
                    // A missing "result" object throws here, so the catch at the end skips the
                    // whole redraw.
                    stat = ResponseParser.parseStepBetStat(response.getJSONObject("result"));
                    final int steps = pref.getInt("steps", 0);
                    final int avg = stat.avgSteps;
                    DateTime today = new DateTime();
                    int dayOfWeek = today.getDayOfWeek();

                    // Steps come from the stored preference, not from the response.
                    progressViewThick.setValueAnimated(steps);
                    // For example steps 8000 and average 6000 gives a grey 16dp rim and the
                    // average on the upper thin ring; steps 6000 and average 6000 hide the rim and
                    // use the lower ring.
                    if (steps > avg) {
                        progressViewThick.setRimColor(getResources().getColor(R.color.grey));
                        progressViewThick.setRimWidth(Utils.dpToPx(16));
                        progressViewThinAbove.setVisibility(View.VISIBLE);
                        progressViewThinBelow.setVisibility(View.GONE);
                        progressViewThinAbove.setValueAnimated(stat.avgSteps);
                    } else if (steps <= avg) {
                        progressViewThick.setRimColor(getResources().getColor(R.color.transparent));
                        progressViewThick.setRimWidth(0);
                        progressViewThinAbove.setVisibility(View.GONE);
                        progressViewThinBelow.setVisibility(View.VISIBLE);
                        progressViewThinBelow.setValueAnimated(stat.avgSteps);
                    }
                    // Each cell is styled from its pass code; a code other than -1, 0 or 1 leaves
                    // that cell as it was.
                    for (int i = 0; i < stat.pass.length; i++) {
                        switch (stat.pass[i]) {
                            // Code -1 shows "-" with the empty style when no steps are recorded,
                            // and the count with the today style otherwise.
                            case -1:
                                if (stat.steps[i] == 0) {
                                    days[i].setText("-");
                                    days[i].setBackground(getResources().getDrawable(R.drawable.bg_circle_none));
                                } else {
                                    days[i].setText(String.valueOf(stat.steps[i]));
                                    days[i].setBackground(getResources().getDrawable(R.drawable.bg_circle_today));
                                }
                                break;
                            case 0:
                                days[i].setText(String.valueOf(stat.steps[i]));
                                days[i].setBackground(getResources().getDrawable(R.drawable.bg_circle_pass));
                                break;
                            case 1:
                                days[i].setText(String.valueOf(stat.steps[i]));
                                days[i].setBackground(getResources().getDrawable(R.drawable.bg_circle_fail));
                                break;
                        }
                    }
                    final int dropoutPoints;
                    if (stat.dropout) {
                        View v = li.inflate(R.layout.content_stepbep_dropout, null);
                        TextView nickname = (TextView) v.findViewById(R.id.nickname);
                        TextView point = (TextView) v.findViewById(R.id.point);
                        Button yes = (Button) v.findViewById(R.id.yes);
                        Button no = (Button) v.findViewById(R.id.no);
                        // Joda numbers Monday as 1, so on Thursday (4) this is (4 - 1) * 100 = 300
                        // points; Monday gives 0.
                        dropoutPoints = (new DateTime().getDayOfWeek() - 1) * 100;
                        // Placeholders are filled with String.replace, not String.format, so every
                        // "%s" in the resource is substituted.
                        nickname.setText(getString(R.string.stepbet_stat_dropout).replace("%s", pref.getString("NICKNAME", null)));
                        point.setText(getString(R.string.stepbet_stat_dropout_continue).replace("%s", String.valueOf(dropoutPoints)));
                        yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Sends the retry with true; only a non-null response without an
                                // "error" key, while still attached, reloads the whole screen.
                                JsonObjectRequest request = RestClient.stepBetRetry(pref.getString("STEPBET_ID", null), dropoutPoints, true, new ResponseHandler() {
                                    @Override
                                    public void handleResponse(JSONObject response) {
                                        // A failed request answers null; a detached fragment has
                                        // nothing to redraw.
                                        if (response != null && !response.has("error") && getActivity() != null) {
                                            refresh();
                                        }
                                    }
                                });
                                ((DalriTixApp) getActivity().getApplication()).requestQueue().add(request);
                            }
                        });
                        no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Sends the retry with false; on success the bet id is removed and
                                // the host activity closes.
                                JsonObjectRequest request = RestClient.stepBetRetry(pref.getString("STEPBET_ID", null), dropoutPoints, false, new ResponseHandler() {
                                    @Override
                                    public void handleResponse(JSONObject response) {
                                        if (response != null && !response.has("error")) {
                                            // commit writes synchronously, so the id is gone
                                            // before finish runs.
                                            pref.edit().remove("STEPBET_ID").commit();
                                            if (getActivity() != null) getActivity().finish();
                                        }
                                    }
                                });
                                ((DalriTixApp) getActivity().getApplication()).requestQueue().add(request);
                            }
                        });
                        // Cleared first so repeated refreshes never stack more than one panel.
                        topTop.removeAllViews();
                        topTop.addView(v);
                    } else {
                        topTop.removeAllViews();
                    }

                    // Every row after the first is inserted at index 0, so the last added shows on
                    // top: summary, then days newest first, then participants, then the week-start
                    // row.
                    bottom.removeAllViews();
                    View inflate = li.inflate(R.layout.listitem_stepbet_stat, null);
                    ImageView dot = (ImageView) inflate.findViewById(R.id.dot);
                    TextView body = (TextView) inflate.findViewById(R.id.body);
                    TextView date = (TextView) inflate.findViewById(R.id.date);

                    dot.setImageResource(R.drawable.im_timeline_circle_g);
                    body.setText("이번 주의 걷기왕 대회가 시작되었습니다!");
                    // The start row is dated at this week's Monday: on Thursday, minus 4 - 1 = 3
                    // days, at the current time of day.
                    date.setText(Utils.getAgoString(getActivity(), new DateTime().minusDays(new DateTime().getDayOfWeek() - 1)));
                    bottom.addView(inflate);

                    View participants = li.inflate(R.layout.listitem_stepbet_stat, null);
                    ImageView participantsDot = (ImageView) participants.findViewById(R.id.dot);
                    TextView participantsBody = (TextView) participants.findViewById(R.id.body);
                    TextView participantsDate = (TextView) participants.findViewById(R.id.date);

                    participantsDot.setImageResource(R.drawable.im_timeline_circle_g);
                    participantsBody.setText("이번 주는 총 " + stat.participants + "명의 참가자가 참가했습니다. 행운을 빕니다!");
                    participantsDate.setText(Utils.getAgoString(getActivity(), new DateTime().minusDays(new DateTime().getDayOfWeek() - 1)));
                    // Inserted above the week-start row.
                    bottom.addView(participants, 0);

                    for (int i = 0; i < stat.dropouts.length; i++) {
                        // Days with code -1 or zero steps get no timeline row.
                        if (stat.pass[i] == -1) continue;

                        View newView = li.inflate(R.layout.listitem_stepbet_stat, null);
                        TextView bo = (TextView) newView.findViewById(R.id.body);
                        TextView da = (TextView) newView.findViewById(R.id.date);

                        if (stat.steps[i] == 0) continue;

                        // One message per weekday index, 0 being Monday, with the nickname and
                        // that day's step count.
                        switch (i) {
                            case 0:
                                bo.setText(pref.getString("NICKNAME", null) + "님은 월요일에 총 " + stat.steps[i] + "걸음을 걸었습니다.");
                                break;
                            case 1:
                                bo.setText(pref.getString("NICKNAME", null) + "님은 화요일에 총 " + stat.steps[i] + "걸음을 걸었습니다.");
                                break;
                            case 2:
                                bo.setText(pref.getString("NICKNAME", null) + "님은 수요일에 총 " + stat.steps[i] + "걸음을 걸었습니다.");
                                break;
                            case 3:
                                bo.setText(pref.getString("NICKNAME", null) + "님은 목요일에 총 " + stat.steps[i] + "걸음을 걸었습니다.");
                                break;
                            case 4:
                                bo.setText(pref.getString("NICKNAME", null) + "님은 금요일에 총 " + stat.steps[i] + "걸음을 걸었습니다.");
                                break;
                            case 5:
                                bo.setText(pref.getString("NICKNAME", null) + "님은 토요일에 총 " + stat.steps[i] + "걸음을 걸었습니다.");
                                break;
                            case 6:
                                bo.setText(pref.getString("NICKNAME", null) + "님은 일요일에 총 " + stat.steps[i] + "걸음을 걸었습니다.");
                                break;
                        }
                        DateTime d = new DateTime();
                        // Dates the row at midnight of weekday i: on Thursday (4), i = 0 subtracts
                        // 3 days to Monday; i = 5 subtracts -2, giving Saturday.
                        da.setText(Utils.getAgoString(getActivity(), d.minusDays(d.getDayOfWeek() - i - 1).withTime(0, 0, 0, 0)));
                        bottom.addView(newView, 0);
                    }
                    View summary = li.inflate(R.layout.listitem_stepbet_stat, null);
                    ImageView summaryDot = (ImageView) summary.findViewById(R.id.dot);
                    TextView summaryBody = (TextView) summary.findViewById(R.id.body);
                    TextView summaryDate = (TextView) summary.findViewById(R.id.date);
                    summaryDot.setImageResource(R.drawable.im_timeline_circle_g);
                    // Zero dropouts selects the all-survived message; otherwise the count of
                    // dropouts is shown out of the participants.
                    if (stat.dropoutsTotal == 0) {
                        summaryBody.setText("총 " + stat.participants + "명의 참가자 전원이 생존했습니다.");
                    } else {
                        summaryBody.setText("총 " + stat.participants + "명의 참가자 중 " + stat.dropoutsTotal + "명이 탈락했습니다.");
                    }
                    // The summary is dated at today's midnight.
                    summaryDate.setText(Utils.getAgoString(getActivity(), new DateTime().withTime(0,0,0,0)));
                    bottom.addView(summary, 0);

                } catch (Exception e) {
                    // Any failure, including a view or resource lookup after the fragment
                    // detaches, stops the redraw at that step with only a stack trace.
                    e.printStackTrace();
                }
            }
        });
        ((DalriTixApp) getActivity().getApplication()).requestQueue().add(request);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences and the inflater are set here, before onCreateView starts the requests that
        // use them.
        pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        li = getActivity().getLayoutInflater();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound before refresh is called, so the callbacks always find them set.
        View v = inflater.inflate(R.layout.fragment_stepbet_stat, container, false);
        stepView = (TextView) v.findViewById(R.id.steps);
        nicknameView = (TextView) v.findViewById(R.id.nickname);
        rank = (TextView) v.findViewById(R.id.rank);
        progressViewThinBelow = (CircleProgressView) v.findViewById(R.id.circle_thin_below);
        progressViewThinAbove = (CircleProgressView) v.findViewById(R.id.circle_thin_above);
        progressViewThick = (CircleProgressView) v.findViewById(R.id.circle_thick);
        // Layout order from Monday to Sunday gives the index each day's stats use.
        days[0] = (TextView) v.findViewById(R.id.mon);
        days[1] = (TextView) v.findViewById(R.id.tue);
        days[2] = (TextView) v.findViewById(R.id.wed);
        days[3] = (TextView) v.findViewById(R.id.thr);
        days[4] = (TextView) v.findViewById(R.id.fri);
        days[5] = (TextView) v.findViewById(R.id.sat);
        days[6] = (TextView) v.findViewById(R.id.sun);
        bottom = (LinearLayout) v.findViewById(R.id.bottom);
        topTop = (LinearLayout) v.findViewById(R.id.toptop);

        // Title and step count are drawn from preferences at once, before any network response.
        nicknameView.setText(getString(R.string.stepbet_title).replace("%s", pref.getString("NICKNAME", null)));
        stepView.setText(String.valueOf(pref.getInt("steps", 0)));

        // Every view creation starts a new request chain.
        refresh();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the stored step count so the number is current whenever the fragment returns to
        // the foreground; the ring is only redrawn by refreshStat.
        stepView.setText(String.valueOf(pref.getInt("steps", 0)));
    }

    /**
     * Only delegates to the Fragment implementation.
     */
    @Override
    public boolean shouldShowRequestPermissionRationale(String permission) {
        return super.shouldShowRequestPermissionRationale(permission);
    }
}
