/*
 * Lets the user find a nearby wristband over classic Bluetooth discovery, connect to it, and later
 * unpair it. On creation, a broadcast receiver is registered for found-device and
 * discovery-finished events. If a band is already connected, the connected screen is shown;
 * otherwise a scan starts, or Bluetooth is requested first. Discovered devices fill a list.
 * Tapping one saves its MAC and name to default shared preferences and connects through
 * BluetoothConnectionManager. Three ring images pulse in a staggered loop while isPlayAnim is
 * true, and their colour marks the state: orange while scanning, sky blue on results or
 * connection, red on an empty scan.
 */
package com.dalritix.dalritix.cashband;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalritix.dalritix.BaseActivity;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.cashband.adapter.SearchDeviceListAdapter;
import com.dalritix.dalritix.cashband.util.BluetoothConnectionManager;
import com.dalritix.dalritix.cashband.util.CashBandAlarmUtil;
import com.dalritix.dalritix.cashband.util.CashBandAuthUtil;
import com.dalritix.dalritix.cashband.util.CashBandManager;
import com.dalritix.dalritix.util.Utils;
import com.zeroner.android_zeroner_ble.bluetooth.WristBandDevice;
import com.zeroner.android_zeroner_ble.model.WristBand;

import java.lang.reflect.Method;

public class BandSearchActivity extends BaseActivity
        implements SearchDeviceListAdapter.OnItemClickListener, MenuItem.OnMenuItemClickListener {

    private RecyclerView rv_band_list;
    private TextView tv_band_description_center;
    private TextView tv_search_msg;
    private ProgressDialog mProgressDialog;
    /**
     * The three pulsing rings, in stagger order. The last one, iv_anim_3, drives the animation
     * loop.
     */
    private ImageView[] ringViews;
    private MenuItem mRefreshMenu;
    private RelativeLayout rl_disconnect_btn;
    /**
     * Milliseconds each ring takes for one fade step.
     */
    private final int ANIMATION_DURATION = 800;
    /**
     * Keeps the ring loop going. Once false, the loop stops after its next fade-in, so the rings
     * end up visible.
     */
    private boolean isPlayAnim = true;
    /**
     * Set by any found device during the current scan and cleared when the finished event is
     * handled or a rescan starts.
     */
    private boolean mIsSearchFinish = false;

    private SearchDeviceListAdapter mSearchListAdapter;
    private BluetoothAdapter mBluetoothAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashband_search);

        initView();
        setBluetoothAdapter();

        checkBluetoothPermission();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The single menu item is the rescan action. Its click goes to onMenuItemClick while the
        // listener is attached.
        mRefreshMenu = menu.add(getResources().getString(R.string.search_cashband_rescan));
        mRefreshMenu.setTitle(getResources().getString(R.string.search_cashband_rescan));
        mRefreshMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        mRefreshMenu.setOnMenuItemClickListener(this);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 comes from requestBluetoothEnable. If the user declines, no scan
        // starts.
        if(requestCode == 100){
            if(resultCode == RESULT_OK){
                startDiscovery();
            }
        }
    }

    private void initView(){
        rv_band_list = (RecyclerView) findViewById(R.id.rv_band_list);

        mSearchListAdapter = new SearchDeviceListAdapter();
        mSearchListAdapter.setOnItemClickListener(this);
        rv_band_list.setAdapter(mSearchListAdapter);
        rv_band_list.setLayoutManager(new LinearLayoutManager(this));

        tv_band_description_center = (TextView) findViewById(R.id.tv_band_description_center);
        tv_search_msg = (TextView) findViewById(R.id.tv_search_msg);

        // The order matters: startAnim delays each ring 200 ms more than the one before it.
        ringViews = new ImageView[3];
        ringViews[0] = (ImageView) findViewById(R.id.iv_anim_1);
        ringViews[1] = (ImageView) findViewById(R.id.iv_anim_2);
        ringViews[2] = (ImageView) findViewById(R.id.iv_anim_3);

        rl_disconnect_btn = (RelativeLayout) findViewById(R.id.rl_disconnect_btn);
        rl_disconnect_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(BandSearchActivity.this);
                final SharedPreferences.Editor editor = pref.edit();
                // Reads the MAC saved by onItemClick so the same device can be unpaired.
                String mac = pref.getString("CASHBAND_MAC", "");

                BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mac);
                // Unpairs before disconnecting and clearing preferences, so the band is not left
                // bonded once the saved MAC is gone.
                unPairedDevice(device);

                WristBandDevice.getInstance(BandSearchActivity.this).disconnect();

                // Putting null removes the key, so later reads fall back to their defaults.
                editor.putString("CASHBAND_MAC", null);
                editor.putString("CASHBAND_NAME", null);
                editor.apply();

                // Closes the screen instead of starting a new scan.
                finish();
            }
        });
    }

    // 리플렉션으로 기기의 페어링을 해제한다.
    private void unPairedDevice(BluetoothDevice device) {
        try {
            // removeBond is not public on BluetoothDevice, so it is looked up and invoked by
            // reflection. Any failure is swallowed, and the disconnect button still disconnects
            // and clears preferences.
            Method m = device.getClass().getMethod("removeBond", new Class[0]);
            m.invoke(device, new Object[0]);
        }
        catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // unregisterReceiver throws IllegalArgumentException if the receiver is not
            // registered. That exception is caught so teardown continues.
            unregisterReceiver(mReceiver);
        } catch(IllegalArgumentException e){
            e.printStackTrace();
        }
        if(mProgressDialog != null) {
            mProgressDialog.hide();
            mProgressDialog = null;
        }
        // Stops any scan still running so the radio is not left discovering after the screen is
        // gone.
        if(mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()){
            mBluetoothAdapter.cancelDiscovery();
        }
    }

    private void checkBluetoothPermission(){
        // An already connected band skips scanning and goes straight to the connected state.
        if (WristBandDevice.getInstance(this).isConnected()){
            connectSuccess();
        } else{
            if(mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()){
                startDiscovery();
            } else {
                requestBluetoothEnable();
            }
        }
    }

    private void requestBluetoothEnable(){
        Intent btIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // Reuses request code 100, so the result handler starts a scan once the user turns
        // Bluetooth on.
        startActivityForResult(btIntent, 100);
    }

    private void setBluetoothAdapter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // The receiver is registered before discovery can begin, so no found or finished event is
        // missed.
        registerReceiver(mReceiver, filter);

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()){
            // Cancels discovery left running elsewhere so the next startDiscovery begins a fresh
            // scan.
            mBluetoothAdapter.cancelDiscovery();
        }
    }

    private void startDiscovery(){
        isPlayAnim = true;
        playAnim();
        rv_band_list.setVisibility(View.VISIBLE);
        tv_band_description_center.setVisibility(View.GONE);
        // Clears devices from a previous scan before new results arrive.
        mSearchListAdapter.removeAllItem();
        BluetoothAdapter.getDefaultAdapter().startDiscovery();
    }

    /**
     * 발견된 시계 리스트 클릭 이벤트 처리
     * @param device
     */
    @Override
    public void onItemClick(BluetoothDevice device) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = pref.edit();
        // These entries persist the chosen band; the disconnect button later clears the MAC and
        // name.
        editor.putString("CASHBAND_MAC", device.getAddress());
        editor.putString("CASHBAND_NAME", device.getName());
        editor.putBoolean("IS_LOG_WATCH_USER", true);
        editor.apply();
        connectDevice();
    }

    /**
     * Starts a fresh scan: drops any current connection, cancels a running discovery, resets the
     * screen to its searching state and clears the found-device flag.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (WristBandDevice.getInstance(this).isConnected()){
            WristBandDevice.getInstance(this).disconnect();
        }
        if(mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()){
            mBluetoothAdapter.cancelDiscovery();
        }
        rv_band_list.setVisibility(View.GONE);
        tv_search_msg.setVisibility(View.VISIBLE);
        rl_disconnect_btn.setVisibility(View.GONE);
        tv_search_msg.setText(getResources().getString(R.string.search_cashband_searching));
        tv_band_description_center.setVisibility(View.GONE);
        mIsSearchFinish = false;
        startDiscovery();
        return true;
    }

    private void connectDevice(){
        // The dialog stays visible until one of the connection callbacks hides it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.band_connection_check_progress_msg));
        mProgressDialog.show();
        final BluetoothConnectionManager mBluetoothConnectionManager = new BluetoothConnectionManager(this);
        mBluetoothConnectionManager.connect(new BluetoothConnectionManager.OnConnectionFinishListener() {
            @Override
            public void onSuccess(CashBandManager cashBandManager) {
                if(mProgressDialog != null){
                    mProgressDialog.hide();
                }
                // Stops the ring loop; connectSuccess then sets the rings to sky blue.
                isPlayAnim = false;
                connectSuccess();
            }

            @Override
            public void onFailed(int errorCode) {
                if(mProgressDialog != null){
                    mProgressDialog.hide();
                }
                // The rings stop pulsing on failure too; connectFailed then reports the error.
                isPlayAnim = false;
                connectFailed(errorCode);
            }
        });
    }

    private void connectSuccess(){
        // Takes the band name from the connected device, not from the list entry.
        WristBand mCurrentBand = WristBandDevice.getInstance(this).getLeDevice();
        tv_band_description_center.setVisibility(View.VISIBLE);
        tv_band_description_center.setTextSize(15);
        tv_band_description_center.setTextColor(ContextCompat.getColor(this, R.color.c_383838));
        tv_band_description_center.setText(String.format(getResources().getString(R.string.search_cashband_connect_success), mCurrentBand.getName()));
        rv_band_list.setVisibility(View.GONE);
        tv_search_msg.setVisibility(View.INVISIBLE);
        if(mRefreshMenu != null){
            mRefreshMenu.setTitle(getResources().getString(R.string.search_cashband_rescan));
            // Reattaches the rescan listener, which the receiver detaches while a scan with found
            // devices is running.
            mRefreshMenu.setOnMenuItemClickListener(this);
        }
        changeRingColor(R.drawable.bg_circle_sky_blue);

        // Refreshes the authentication time for the band. On error the user sees an information
        // dialog with a single dismiss button.
        CashBandAuthUtil.getInstance().refreshAuthTime(this, new CashBandAuthUtil.ErrorCallBack() {
            @Override
            public void onError() {
                // 인증이 이미 완료됬음.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(BandSearchActivity.this);
                alertDialog.setTitle("알림");
                alertDialog.setMessage(R.string.band_search_dialog_already_auth);
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        return;
                    }
                };
                alertDialog.setPositiveButton("확인", dialogClickListener);
                alertDialog.show();
            }
        });

        rl_disconnect_btn.setVisibility(View.VISIBLE);

        // A new alarm utility is started on each run of connectSuccess.
        new CashBandAlarmUtil(this).start();
    }

    /**
     * ERROR_BLUETOOTH_OFF asks the user to turn Bluetooth on again. ERROR_PAIRING_FAILED and
     * ERROR_REQUIRE_CONNECTION have their own messages, and every other code falls back to a
     * general connection error.
     */
    private void connectFailed(int errorCode){
        // The Bluetooth-off case asks to enable Bluetooth under request code 100. Success then
        // triggers a new scan rather than a retried connection.
        switch (errorCode){
            case BluetoothConnectionManager.ERROR_BLUETOOTH_OFF:
                requestBluetoothEnable();
                break;
            case BluetoothConnectionManager.ERROR_PAIRING_FAILED:
                Toast.makeText(this, getResources().getString(R.string.cashband_error_pairing_device_failed), Toast.LENGTH_SHORT).show();
                break;
            case BluetoothConnectionManager.ERROR_REQUIRE_CONNECTION:
                Toast.makeText(this, getResources().getString(R.string.cashband_error_require_connection), Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(this, getResources().getString(R.string.cashband_error_device_connect_insecurity), Toast.LENGTH_SHORT).show();
        }
    }


    private void changeRingColor(@DrawableRes int drawableRes){
        // Applies the same background to all three rings, which is how scan and connection state
        // is shown.
        for(ImageView ringView : ringViews){
            ringView.setBackgroundResource(drawableRes);
        }
    }

    private void playAnim(){
        // Orange marks an active scan, and the loop starts with a fade-in.
        changeRingColor(R.drawable.bg_circle_orange);
        startAnim(1);
    }

    /**
     * Runs one fade step on all rings. fade is the target alpha: 1 makes the rings visible, and -1
     * drives them down. When the last ring finishes, the step repeats with the sign flipped, so
     * the rings alternate until isPlayAnim stops a fade-out.
     */
    private void startAnim(final int fade){
        int sleep = 0;
        // A fade-in (1) always runs, but a fade-out (-1) runs only while isPlayAnim is true. Once
        // the flag clears, the loop therefore always ends on a fade-in.
        if (isPlayAnim || fade != -1) {
            for (ImageView ringView : ringViews) {
                ViewPropertyAnimatorCompat animator = ViewCompat.animate(ringView);
                // Only the third ring gets the listener. With a 400 ms delay plus 800 ms duration
                // it finishes last, at 1200 ms, so the next step starts after every ring is done.
                if (ringView.getId() == R.id.iv_anim_3) {
                    animator.setListener(new ViewPropertyAnimatorListener() {
                        @Override
                        public void onAnimationStart(View v) {

                        }

                        @Override
                        public void onAnimationEnd(View v) {
                            startAnim(fade * -1);
                        }

                        @Override
                        public void onAnimationCancel(View v) {

                        }
                    });
                }
                animator.alpha(fade);
                animator.setStartDelay(sleep);
                animator.setDuration(ANIMATION_DURATION);
                animator.setInterpolator(new DecelerateInterpolator(1.2f));
                animator.start();
                // Staggers the starts: 0, 200 and 400 ms for the three rings.
                sleep += 200;
            }
        }
    }

    /**
     * Receives discovery events registered in setBluetoothAdapter. It adds matching devices to the
     * list and sets the result screen when a scan finishes.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(BluetoothDevice.ACTION_FOUND.equals(action)){
                mIsSearchFinish = true;
                // If the loop was stopped by an earlier finished scan or connection result, a new
                // device restarts it. The rescan item is blanked and detached while scanning.
                if (!isPlayAnim){
                    isPlayAnim = true;
                    playAnim();
                    tv_search_msg.setVisibility(View.VISIBLE);
                    tv_search_msg.setText(getResources().getString(R.string.search_cashband_searching));
                    if(mRefreshMenu != null){
                        mRefreshMenu.setOnMenuItemClickListener(null);
                        mRefreshMenu.setTitle("");
                    }
                }
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String name = device.getName();

                // Debug builds list every device. Otherwise only devices with a non-empty name
                // containing "cashwatch" are listed; an unnamed device is skipped.
                if (Utils.isDebug()) {
                    mSearchListAdapter.addItem(device);
                } else {
                    if(!TextUtils.isEmpty(name)) {
                        if (device.getName().contains("cashwatch")) {
                            mSearchListAdapter.addItem(device);
                        }
                    }
                }
            } else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)){
                // This flag is set by any found device, even one filtered out below. A scan that
                // reported no device at all is handled once discovery is no longer running.
                if (mIsSearchFinish || (mBluetoothAdapter != null && !mBluetoothAdapter.isDiscovering())) {
                    // Stops the ring loop and restores the rescan item.
                    isPlayAnim = false;
                    if(mRefreshMenu != null){
                        mRefreshMenu.setTitle(getResources().getString(R.string.search_cashband_rescan));
                        mRefreshMenu.setOnMenuItemClickListener(BandSearchActivity.this);
                    }
                    // Checks the listed items, not every found device. If all found devices were
                    // filtered out, the empty message is shown with red rings.
                    if(mSearchListAdapter.getItemCount() != 0){
                        changeRingColor(R.drawable.bg_circle_sky_blue);
                        tv_search_msg.setVisibility(View.VISIBLE);
                        tv_search_msg.setText(getResources().getString(R.string.search_cashband_end));
                    }else{
                        changeRingColor(R.drawable.bg_circle_red);
                        tv_search_msg.setVisibility(View.INVISIBLE);
                        tv_band_description_center.setVisibility(View.VISIBLE);
                        tv_band_description_center.setTextSize(15);
                        tv_band_description_center.setTextColor(ContextCompat.getColor(context, R.color.c_383838));
                        tv_band_description_center.setText(getResources().getString(R.string.search_cashband_empty));
                    }

                    // Resets the flag so the next scan's finished event is judged on its own
                    // results.
                    mIsSearchFinish = false;
                }
            }
        }
    };
}
