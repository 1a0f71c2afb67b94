/*
 * Shows a Tnk offerwall list inside this fragment's frame and holds a flow that turns Tnk points
 * into app points. onCreate takes the host FreeCashAdActivity's preferences and registers the user
 * name with TnkSession. onCreateView builds the list with a custom layout, attaches this fragment
 * as its listener and starts loading. consumePoint spends Tnk points and then reports them to the
 * app server through Volley. On success it stores and confirms the new POINT balance; for the
 * three recognised server errors it shows a dialog.
 */
package com.dalritix.dalritix.freecash.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.toolbox.JsonObjectRequest;
import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.freecash.activity.FreeCashAdActivity;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.network.ResponseHandler;
import com.dalritix.dalritix.util.network.ResponseHandler2;
import com.dalritix.dalritix.util.network.RestClient;
import com.tnkfactory.ad.AdListView;
import com.tnkfactory.ad.ServiceCallback;
import com.tnkfactory.ad.TnkAdListener;
import com.tnkfactory.ad.TnkLayout;
import com.tnkfactory.ad.TnkSession;

import org.json.JSONObject;

public class TnkAdFragment extends Fragment implements TnkAdListener {

    @BindView(R.id.fl_ad_layout)
    FrameLayout fl_ad_layout;

    /**
     * The host's shared preferences, kept so consumePoint's later callbacks can read and write
     * POINT and USER_ID.
     */
    private SharedPreferences mPref;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_free_cash,container, false);

        ButterKnife.bind(this,view);
        initView();

        return view;
    }

    /**
     * The list's load, show, close and failure events are received here but have no effect.
     */
    @Override
    public void onLoad() {

    }

    @Override
    public void onShow() {

    }

    @Override
    public void onClose(int i) {

    }

    @Override
    public void onFailure(int i) {

    }

    private void initData() {

        mPref = ((FreeCashAdActivity) getActivity()).getPreference();

        // Uses the same USER_ID-or-device-UUID fallback as IgaAdFragment.
        String userId = mPref.getString("USER_ID", Utils.getDeviceUUID(getActivity()));
        TnkSession.setUserName(getActivity(),userId);
    }

    private void initView() {
        TnkLayout popupLayout = makePopupLayout();


        AdListView listView = TnkSession.createAdListView(getActivity(),popupLayout);

        fl_ad_layout.addView(listView);
        // The listener is attached before loadAdList so that load events reach this fragment.
        listView.setListener(this);
        listView.loadAdList();
    }

    private TnkLayout makePopupLayout() {
        TnkLayout tnkLayout = new TnkLayout();
        // Supplies a custom layout for the list; idList names the list view inside that layout.
        tnkLayout.adwall.layout = R.layout.tnk_ad_list_layout;
        tnkLayout.adwall.idList = R.id.offerwall_adlist;
        return tnkLayout;
    }

    public static TnkAdFragment newInstance() {
        TnkAdFragment fragment = new TnkAdFragment();
        Bundle bundle = new Bundle();

        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Spends pointVal through purchaseItem under the item name "point". The app server is
     * contacted only in onReturn, and no onError override is given here.
     */
    private void consumePoint(final int pointVal) {


        TnkSession.purchaseItem(getActivity(), pointVal, "point", true, new ServiceCallback() {
            @Override
            public void onReturn(Context context, Object result) {
                // The new balance is computed locally before the request: a stored POINT of 1200
                // with pointVal 300 gives 1500, which is written only if the server reports no
                // error.
                int curPoint = mPref.getInt("POINT", 0) + pointVal;

                // Defaults to "0" here, unlike initData, which falls back to the device UUID.
                String userId = mPref.getString("USER_ID", "0");

                JsonObjectRequest pointRequest = RestClient.updatePoint(pointVal, null, null, userId, new ResponseHandler2() {
                    @Override
                    public void handleResponse(JSONObject response) {
                        try {
                            // Any response carrying an error object leaves POINT untouched. Only
                            // the three code and type pairs below show a dialog; every other error
                            // is silently dropped.
                            if (!response.isNull("error")) {

                                // Code 500 with BannedUserError shows the blacklist message, with
                                // a button that starts a support email.
                                if (response.getJSONObject("error") != null && response.getJSONObject("error").getInt("code") == 500 && response.getJSONObject("error").getString("type").equals("BannedUserError")) {
                                    android.app.AlertDialog.Builder errorPopup = new android.app.AlertDialog.Builder(getActivity());
                                    errorPopup.setMessage(getString(R.string.error_black_list));
                                    errorPopup.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    errorPopup.setPositiveButton(getString(R.string.cs_btn), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            Utils.sendCsEmail(getActivity(), mPref, false);
                                        }
                                    });
                                    errorPopup.show();
                                } else if (!response.getJSONObject("error").isNull("type") && response.getJSONObject("error").getInt("code") == 124 && response.getJSONObject("error").getString("type").equals("UpdateClientError")) {
                                    android.app.AlertDialog.Builder errorPopup = new android.app.AlertDialog.Builder(getActivity());
                                    errorPopup.setMessage(getString(R.string.update_cash_old_client));
                                    errorPopup.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });

                                    errorPopup.setPositiveButton(getString(R.string.update_btn), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();

                                            Intent i = new Intent(Intent.ACTION_VIEW);
                                            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.dalritix.dalritix"));
                                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(i);

                                        }
                                    });
                                    errorPopup.show();
                                } else if (response.getJSONObject("error").getInt("code") == 501 && response.getJSONObject("error").getString("type").equals("BlockedIPError")) {
                                    android.app.AlertDialog.Builder errorPopup = new android.app.AlertDialog.Builder(getActivity());
                                    errorPopup.setMessage(getString(R.string.error_black_list));
                                    errorPopup.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    errorPopup.setPositiveButton(getString(R.string.cs_btn), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            Utils.sendCsEmail(getActivity(), mPref, false);
                                        }
                                    });
                                    errorPopup.show();
                                }
                            } else {
                                // The stored value is the local balance plus pointVal, not a
                                // figure taken from the server response.
                                mPref.edit().putInt("POINT", curPoint).apply();

                                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
                                // Every "%s" in the string is replaced with the amount just
                                // charged.
                                builder.setTitle(R.string.main_point)
                                        .setMessage(getString(R.string.main_point_charged).replace("%s", String.valueOf(pointVal)))
                                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        });
                                builder.create().show();
                            }
                        } catch (Exception e) {

                            // JSON lookup failures, such as a missing code or type, are only
                            // printed, and no dialog appears.
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void handleError(String error) {
                        // Network errors are sent to the log endpoint with a "[FREE]" prefix, and
                        // that request's response is ignored.
                        JsonObjectRequest logRequest = RestClient.log(mPref.getString("USER_ID", null), "[FREE]" + error, new ResponseHandler() {
                            @Override
                            public void handleResponse(JSONObject response) {

                            }
                        });
                        ((DalriTixApp) getActivity().getApplication()).requestQueue().add(logRequest);
                    }
                });
                ((DalriTixApp) getActivity().getApplication()).requestQueue().add(pointRequest);

            }
        });
    }

}
