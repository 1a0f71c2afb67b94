/*
 * Drives a firmware update for a connected band from one screen. On API 18 and up it connects to
 * the band, reads its firmware version and MAC address, and asks the server for the latest
 * firmware. If the versions differ, it downloads the image and scans over Bluetooth LE for the
 * band's address. It then hands the image to NewDfuService and follows that service's progress
 * through local broadcasts. The visible state (update needed, up to date, in progress, failed,
 * succeeded) is rebuilt by one method per state, and these methods share the progress circle,
 * title, description and button views.
 */
package com.dalritix.dalritix.cashband;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.NestedScrollView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.grabner.circleprogress.CircleProgressView;

import com.android.volley.toolbox.JsonObjectRequest;
import com.dalritix.dalritix.BaseActivity;
import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.cashband.util.BluetoothConnectionManager;
import com.dalritix.dalritix.cashband.util.CashBandManager;
import com.dalritix.dalritix.cashband.util.FileDownloadManager;
import com.dalritix.dalritix.cashband.util.firmware.BluetoothGattSingleton;
import com.dalritix.dalritix.cashband.util.firmware.NewDfuService;
import com.dalritix.dalritix.model.BandInfo;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.network.ResponseHandler;
import com.dalritix.dalritix.util.network.RestClient;
import com.zeroner.android_zeroner_ble.utils.LogUtil;

import java.io.File;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class BandSettingFirmwareActivity extends BaseActivity {
    private BluetoothAdapter mBluetoothAdapter = null;
    private Handler mHandler = null;
    /**
     * Stays true from startLeScan until the scan is stopped by a match, the timeout or stopUpdate.
     * Each path that starts a scan checks this flag first, so a second tap cannot start a parallel
     * scan or post a second timeout.
     */
    private boolean isScanning = false;
    /**
     * Set only when the completion broadcast arrives. The band's expected disconnect after a
     * finished update is then not shown as a failure.
     */
    private boolean isUpdateSuccess = false;

    private NestedScrollView sv_root;
    private RelativeLayout rl_firmware_progress;
    private CircleProgressView cpv_progress;
    private TextView tv_progress_title;
    private TextView tv_progress_value;
    private TextView tv_progress_percent;
    private TextView tv_firmware_description;
    private TextView tv_firmware_btn;

    private ImageView iv_firmware_line_1;
    private ImageView iv_firmware_line_2;

    private TextView tv_firmware_click_here;
    private LinearLayout li_update_error;
    private TextView tv_update_error_1;
    private TextView tv_update_error_2;
    private TextView tv_update_error_3;
    private TextView tv_update_error_4;

    /**
     * Created only in bluetoothConnect, so it stays null below API 18. onDestroy and the scan
     * callback check for null before using it.
     */
    private ProgressDialog mProgress;

    private CashBandManager mCashBandManager;
    private String mDeviceVersion;
    private String mFileUrl;
    private String mFileVersion;
    /**
     * Default text for the up-to-date description. It is used as-is on devices below API 18, where
     * the server is never asked. The server response replaces it, possibly with null if the
     * "updated" key is missing.
     */
    private String mFileUpdated = "2017-11-01";
    /**
     * Filled from the band's MAC id by makeMacAddr, in the colon-separated upper-case form.
     * Scanned devices are matched against it.
     */
    private String mDeviceAddress;
    private DialogBroadcastReceiver mDialogBroadcastReceiver;

    /**
     * Used both as the download target and as the file path passed to NewDfuService. Its ".img"
     * suffix means deleteFirmwareFile removes it too.
     */
    private final String FIRMWARE_FILE_PATH = Utils.getDalriTixPath() + "/dalritix.img";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashband_setting_firmware);
        checkBuildVersion();
        // Removes any leftover firmware image before a new download can be started.
        deleteFirmwareFile();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mProgress != null) {
            mProgress.dismiss();
            mProgress = null;
        }
        // The receiver exists only if the server reported a newer version, so this is skipped
        // otherwise. It is unregistered before stopUpdate, so broadcasts sent while the service is
        // stopped no longer reach this activity's views.
        if (mDialogBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mDialogBroadcastReceiver);
            mDialogBroadcastReceiver = null;
        }
        // Stops any scan, stops the DFU service and closes the shared GATT. It then deletes the
        // downloaded image so it does not outlive the screen.
        stopUpdate();
        deleteFirmwareFile();
    }

    private void checkBuildVersion() {
        // Below JELLY_BEAN_MR2 (API 18) the BLE scan APIs used here do not exist. The screen just
        // shows the up-to-date state and never touches Bluetooth.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            initView();
            setVersionRecent();
        } else {
            mBluetoothAdapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
            // Bound to the main looper, so the scan timeout runs on the UI thread and can update
            // views directly.
            mHandler = new Handler(this.getMainLooper());
            initView();
            bluetoothConnect();
        }
    }

    private void initView() {
        sv_root = (NestedScrollView) findViewById(R.id.sv_root);
        rl_firmware_progress = (RelativeLayout) findViewById(R.id.rl_firmware_progress);
        cpv_progress = (CircleProgressView) findViewById(R.id.cpv_progress);
        cpv_progress.setClickable(false);
        tv_progress_title = (TextView) findViewById(R.id.tv_progress_title);
        tv_progress_value = (TextView) findViewById(R.id.tv_progress_value);
        tv_progress_percent = (TextView) findViewById(R.id.tv_progress_percent);
        tv_firmware_description = (TextView) findViewById(R.id.tv_firmware_description);
        tv_firmware_btn = (TextView) findViewById(R.id.tv_firmware_btn);
        iv_firmware_line_1 = (ImageView) findViewById(R.id.iv_firmware_line_1);
        iv_firmware_line_2 = (ImageView) findViewById(R.id.iv_firmware_line_2);
        tv_firmware_click_here = (TextView) findViewById(R.id.tv_firmware_click_here);
        li_update_error = (LinearLayout) findViewById(R.id.li_update_error);
        tv_update_error_1 = (TextView) findViewById(R.id.tv_update_error_1);
        tv_update_error_2 = (TextView) findViewById(R.id.tv_update_error_2);
        tv_update_error_3 = (TextView) findViewById(R.id.tv_update_error_3);
        tv_update_error_4 = (TextView) findViewById(R.id.tv_update_error_4);
        tv_update_error_1.setText(R.string.band_setting_firmware_failed_error_1);
        tv_update_error_2.setText(R.string.band_setting_firmware_failed_error_2);
        tv_update_error_3.setText(R.string.band_setting_firmware_failed_error_3);
        tv_update_error_4.setText(R.string.band_setting_firmware_failed_error_4);
    }

    private void getBandInfo() {
        // Runs only after bluetoothConnect succeeded, so mCashBandManager is set. The device
        // version and address must both be stored before the server version is compared.
        mCashBandManager.getFmVersion(new CashBandManager.OnRefreshFinishListener() {
            @Override
            public void onSuccess(BandInfo bandInfo) {
                mDeviceVersion = bandInfo.swVersion;
                mDeviceAddress = makeMacAddr(bandInfo.macId);
                prepareForFirmwareUpgrade();
            }
        });
    }

    /**
     * Reverses the order of two-character groups and joins them with colons, after upper-casing.
     * For example "a1b2c3" becomes "A1B2C3", then "C3:", "C3:B2:", "C3:B2:A1:", and finally
     * "C3:B2:A1" once the last colon is cut. The input must have an even length, or the final
     * substring gets a negative start index.
     */
    private String makeMacAddr(String addr) {
        addr = addr.toUpperCase();
        StringBuilder sb = new StringBuilder();
        StringBuilder sb2 = new StringBuilder(addr);
        while (sb2.length() != 0) {
            sb.append(sb2.substring(sb2.length() - 2, sb2.length()));
            sb.append(":");
            sb2.delete(sb2.length() - 2, sb2.length());
        }
        // Skipped for an empty input, where nothing was appended.
        if (sb.length() != 0)    // 마지막 ":" 제거
            sb.delete(sb.length() - 1, sb.length());

        return sb.toString();
    }

    private void prepareForFirmwareUpgrade() {
        // Shows the progress area before the server answers. The "connecting" dialog from
        // bluetoothConnect stays up until the response handler dismisses it.
        rl_firmware_progress.setVisibility(View.VISIBLE);

        JsonObjectRequest bandFwVersionRequest;
        bandFwVersionRequest = RestClient.getBandFwVersion(new ResponseHandler() {
            @Override
            public void handleResponse(JSONObject response) {
                try {
                    mProgress.dismiss();
                    // A null response leaves the screen unchanged, after the dialog has been
                    // dismissed.
                    if (response == null) return;
                    JSONObject object = response.getJSONObject("result");
                    // optString with a null fallback leaves the field null when a key is absent,
                    // rather than an empty string.
                    mFileUrl = object.optString("url", null);
                    mFileVersion = object.optString("version", null);
                    mFileUpdated = object.optString("updated", null);
                    // A missing or empty server version is treated as "nothing to install". Only
                    // the server value is trimmed before the comparison, so a device version with
                    // surrounding spaces never matches.
                    if (TextUtils.isEmpty(mFileVersion) || mFileVersion.trim().equals(mDeviceVersion)) {
                        setVersionRecent();
                    } else {
                        // The receiver below is registered only on this branch, which is why
                        // onDestroy checks it for null before unregistering.
                        mCashBandManager.prepareFirmware();
                        IntentFilter filter = new IntentFilter();
                        filter.addAction("com.dalritix.dalritix.cashband.CASHBAND_FW_CONNECT");
                        filter.addAction("com.dalritix.dalritix.cashband.CASHBAND_FW_DISCONNECT");
                        filter.addAction("com.dalritix.dalritix.cashband.CASHBAND_FW_OTHER_CONNET_STATUS");
                        filter.addAction("com.dalritix.dalritix.cashband.CASHBAND_FW_PROGRESS");
                        filter.addAction("com.dalritix.dalritix.cashband.CASHBAND_FW_UPGRADE_COMPLETE");
                        filter.addAction("com.dalritix.dalritix.cashband.CASHBAND_FW_BROADCAST_ERROR");
                        mDialogBroadcastReceiver = new DialogBroadcastReceiver();
                        LocalBroadcastManager.getInstance(BandSettingFirmwareActivity.this).registerReceiver(mDialogBroadcastReceiver, filter);
                        setRequireUpdate();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        ((DalriTixApp) getApplicationContext()).requestQueue().add(bandFwVersionRequest);
    }

    /**
     * 펌웨어 업데이트 필요한 경우
     */
    private void setRequireUpdate() {
        cpv_progress.setValue(0);
        tv_progress_title.setText(R.string.band_setting_firmware_require_progress_title);
        tv_progress_title.setTextColor(Color.parseColor("#007aff"));
        tv_progress_value.setVisibility(View.GONE);
        tv_progress_percent.setVisibility(View.GONE);
        tv_firmware_description.setText(R.string.band_setting_firmware_require_description);
        tv_firmware_description.setTextColor(ContextCompat.getColor(this, R.color.c_c7c7c7));
        tv_firmware_btn.setText(R.string.band_setting_firmware_require_btn_title);
        tv_firmware_btn.setTextColor(Color.parseColor("#ffffff"));
        tv_firmware_btn.setBackgroundResource(R.drawable.bg_round_rectangle_blue);
        tv_firmware_btn.setClickable(true);
        // Each tap starts a new download. Scanning begins only after the download reports success,
        // so NewDfuService never gets a path before the file exists.
        tv_firmware_btn.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
            @Override
            public void onClick(View view) {
                FileDownloadManager fileDownloadManager = new FileDownloadManager(BandSettingFirmwareActivity.this);
                fileDownloadManager.download(mFileUrl, FIRMWARE_FILE_PATH);
                fileDownloadManager.setOnDownloadFinishListener(new FileDownloadManager.OnDownloadFinishListener() {
                    @Override
                    public void onSuccess(String path) {
                        mProgress.setMessage(getResources().getString(R.string.band_setting_firmware_ready));
                        mProgress.show();
                        // The scan is limited to 5000 ms by scanTimeout. If the band is not found
                        // in that time, the failure state is shown.
                        if (!isScanning) {
                            isScanning = true;
                            mBluetoothAdapter.startLeScan(mLeScanCallback);
                            mHandler.postDelayed(scanTimeout, 5000);
                        }
                    }
                });
            }
        });

        iv_firmware_line_1.setVisibility(View.VISIBLE);
        SpannableStringBuilder ssb = new SpannableStringBuilder(getString(R.string.band_setting_firmware_click_here));
        // Colors only the last nine characters of the string blue, so the string resource must be
        // at least that long. Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE.
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#0000ff")), ssb.length() - 9, ssb.length(), 33);
        tv_firmware_click_here.setVisibility(View.VISIBLE);
        // The text is cleared and then appended instead of set directly, so the spanned builder
        // keeps its color span.
        tv_firmware_click_here.setText("");
        tv_firmware_click_here.append(ssb);
        tv_firmware_click_here.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                li_update_error.setVisibility(View.VISIBLE);
                // Posting delays the scroll until after the now-visible error list has been laid
                // out. Without this, fullScroll would stop at the old bottom.
                sv_root.post(new Runnable() {
                    @Override
                    public void run() {
                        // Scroll to bottom. Wait for UI to update
                        sv_root.fullScroll(View.FOCUS_DOWN);
                    }
                });
            }
        });
    }

    private void setVersionRecent() {
        cpv_progress.setValue(0);
        tv_progress_title.setText(R.string.band_setting_firmware_recent_progress_title);
        tv_progress_title.setTextColor(Color.parseColor("#007aff"));
        tv_progress_value.setVisibility(View.GONE);
        tv_progress_percent.setVisibility(View.GONE);
        // mFileUpdated is inserted into the format string. It may be null here if the server
        // omitted "updated".
        tv_firmware_description.setText(String.format(getResources().getString(R.string.band_setting_firmware_recent_description), mFileUpdated));
        tv_firmware_description.setTextColor(ContextCompat.getColor(this, R.color.c_c7c7c7));
        tv_firmware_btn.setText(R.string.band_setting_firmware_recent_btn_title);
        tv_firmware_btn.setTextColor(ContextCompat.getColor(this, R.color.c_c7c7c7));
        tv_firmware_btn.setBackgroundResource(R.drawable.bg_round_rectangle_gray);
        // Disabling the button leaves no action while the firmware matches. A listener from an
        // earlier state can stay attached but will not fire.
        tv_firmware_btn.setClickable(false);
        iv_firmware_line_1.setVisibility(View.GONE);
        tv_firmware_click_here.setVisibility(View.GONE);
    }

    /**
     * 업데이트 시작 화면
     */
    private void startUpdate() {
        cpv_progress.setValue(0);
        tv_progress_title.setText(R.string.band_setting_firmware_start_progress_title);
        tv_progress_title.setTextSize(12);
        tv_progress_title.setTextColor(ContextCompat.getColor(this, R.color.c_c7c7c7));
        tv_progress_value.setVisibility(View.VISIBLE);
        // The percent view is hidden here, while the failure and success states restyle it.
        // updateProgress writes the "%" into the value view itself.
        tv_progress_percent.setVisibility(View.GONE);
        tv_progress_value.setTextColor(Color.parseColor("#007aff"));
        tv_progress_percent.setTextColor(Color.parseColor("#007aff"));
        tv_progress_percent.setText(" %");
        tv_firmware_description.setText(R.string.band_setting_firmware_start_description);
        tv_firmware_description.setTextColor(ContextCompat.getColor(this, R.color.c_c7c7c7));
        tv_firmware_btn.setText(R.string.band_setting_firmware_start_btn_title);
        tv_firmware_btn.setTextColor(Color.parseColor("#ffffff"));
        tv_firmware_btn.setBackgroundResource(R.drawable.bg_round_rectangle_alpha_blue);
        // The button cannot be pressed during the transfer. A retry is only offered again through
        // updateFailed.
        tv_firmware_btn.setClickable(false);

    }

    private void stopUpdate() {
        // The same API check as checkBuildVersion. Below API 18 there is no adapter, scan or GATT
        // to release.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (isScanning) {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
                isScanning = false;
            }
            stopService(new Intent(BandSettingFirmwareActivity.this, NewDfuService.class));
            // Runs even if the service was never started, because disconnect checks for a shared
            // GATT first.
            disconnect();
        }
    }

    /**
     * 업데이트 실패 화면
     */
    private void updateFailed() {
        tv_progress_title.setText(R.string.band_setting_firmware_failed_progress_title);
        tv_progress_title.setTextSize(12);
        tv_progress_title.setTextColor(Color.parseColor("#ff0000"));
        tv_progress_value.setTextColor(Color.parseColor("#80c7c7c7"));
        tv_progress_percent.setTextColor(Color.parseColor("#80c7c7c7"));
        tv_progress_percent.setText(" %");
        SpannableStringBuilder ssb = new SpannableStringBuilder(getString(R.string.band_setting_firmware_failed_description));
        // Colors the first 20 characters red, so the failure description resource must be at least
        // 20 characters long.
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#ff0000")), 0, 20, 33);
        tv_firmware_description.setText("");
        tv_firmware_description.append(ssb);
        tv_firmware_description.setTextColor(Color.parseColor("#007aff"));

        tv_firmware_btn.setText("업데이트 재시도");
        tv_firmware_btn.setTextColor(Color.parseColor("#ffffff"));
        tv_firmware_btn.setBackgroundResource(R.drawable.bg_round_rectangle_blue);
        tv_firmware_btn.setClickable(true);
        // A retry only scans again and reuses the image already at FIRMWARE_FILE_PATH. It does not
        // download again, since the file is deleted only on create and destroy.
        tv_firmware_btn.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
            @Override
            public void onClick(View view) {
                if (!isScanning) {
                    isScanning = true;
                    mBluetoothAdapter.startLeScan(mLeScanCallback);
                    mHandler.postDelayed(scanTimeout, 5000);
                }
            }
        });
    }

    /**
     * 업데이트 성공 화면
     */
    private void updateSuccess() {
        tv_progress_title.setText(R.string.band_setting_firmware_success_progress_title);
        tv_progress_title.setTextSize(12);
        tv_progress_title.setTextColor(Color.parseColor("#007aff"));
        tv_progress_value.setTextColor(Color.parseColor("#80c7c7c7"));
        tv_progress_percent.setTextColor(Color.parseColor("#80c7c7c7"));
        tv_progress_percent.setText(" %");
        tv_firmware_description.setText(R.string.band_setting_firmware_success_description);
        tv_firmware_description.setTextColor(Color.parseColor("#007aff"));

        tv_firmware_btn.setText(getResources().getString(R.string.confirm));
        tv_firmware_btn.setTextColor(Color.parseColor("#ffffff"));
        tv_firmware_btn.setBackgroundResource(R.drawable.bg_round_rectangle_blue);
        tv_firmware_btn.setClickable(true);
        tv_firmware_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void updateProgress(float what) {
        // Drops the fraction, so 57.9 is shown as 57. The circle and the text therefore always
        // show the same whole number.
        int progress = (int) what;
        cpv_progress.setValueAnimated(progress);
        String progressStr = progress + "%";
        SpannableStringBuilder ssb = new SpannableStringBuilder(progressStr);
        // Shrinks only the trailing "%" character to 50 px, so "57%" shows a large "57" and a
        // small "%".
        ssb.setSpan(new AbsoluteSizeSpan(50), progressStr.length() - 1, progressStr.length(), 33);
        tv_progress_value.setText("");
        tv_progress_value.append(ssb);
    }

    /**
     * Runs only if no matching device was found within 5000 ms. The scan callback removes it from
     * mHandler on a match.
     */
    private Runnable scanTimeout = new Runnable() {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        public void run() {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            isScanning = false;
            updateFailed();
        }
    };

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void disconnect() {
        // The GATT is read from the shared singleton, not created here. If no connection was ever
        // stored, there is nothing to release.
        BluetoothGatt bluetoothGatt = BluetoothGattSingleton.getGatt();
        if (bluetoothGatt != null) {
            // Disconnect device
            bluetoothGatt.disconnect();
            // Check if device is not bonded
            if (bluetoothGatt.getDevice().getBondState() == BluetoothDevice.BOND_NONE) {
                // Refresh device through the hidden "refresh" method
                try {
                    // "refresh" is not part of the public BluetoothGatt API, so it is called
                    // through reflection. Any lookup or call failure is logged and ignored, and
                    // close still runs.
                    Method localMethod = bluetoothGatt.getClass().getMethod("refresh");
                    if (localMethod != null) {
                        boolean result = (Boolean) localMethod.invoke(bluetoothGatt);
                        LogUtil.d("Refreshing result: " + result);
                    }
                } catch (Exception e) {
                    LogUtil.e("An exception occurred while refreshing device", e.toString());
                }
            }
            // Close GATT
            bluetoothGatt.close();
        }
    }

    private LeScanCallback mLeScanCallback = new LeScanCallback() {
        @RequiresApi(api = 18)
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Every scan result with another address is ignored. mDeviceAddress must be in the
            // same colon-separated upper-case form that BluetoothDevice.getAddress returns, which
            // is why makeMacAddr formats it.
            if (device.getAddress().equals(mDeviceAddress)) {
                if (mProgress != null) mProgress.dismiss();
                // Stopping the scan and removing the timeout together stops scanTimeout from
                // firing later and showing a failure over a running update.
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
                isScanning = false;
                mHandler.removeCallbacks(scanTimeout);

                // The service gets the device name, address, the downloaded image path and the
                // BluetoothDevice itself. Its progress comes back through the broadcasts handled
                // by DialogBroadcastReceiver.
                Intent dfuIntent = new Intent(BandSettingFirmwareActivity.this, NewDfuService.class);
                dfuIntent.putExtra("com.dalritix.dalritix.cashband.EXTRA_DEVICE_NAME", device.getName());
                dfuIntent.putExtra("com.dalritix.dalritix.cashband.EXTRA_DEVICE_ADDRESS", device.getAddress());
                dfuIntent.putExtra("com.dalritix.dalritix.cashband.EXTRA_FILE_PATH", FIRMWARE_FILE_PATH);
                dfuIntent.putExtra("com.dalritix.dalritix.cashband.EXTRA_DEVICE", device);
                startService(dfuIntent);
                startUpdate();
            }
        }
    };


    private void bluetoothConnect() {
        mProgress = new ProgressDialog(this);
        mProgress.setMessage(getResources().getString(R.string.band_setting_firmware_progress));
        // This dialog stays up through the connection and the server version request. It is
        // dismissed on connection failure, in the server response handler, or when the band is
        // found by the scan.
        mProgress.show();

        final BluetoothConnectionManager btConnectionManager = new BluetoothConnectionManager(this);
        btConnectionManager.connect(new BluetoothConnectionManager.OnConnectionFinishListener() {
            @Override
            public void onFailed(int errorCode) {
                if (mProgress != null) mProgress.dismiss();
                // On failure the screen keeps its initial layout, and only a toast explains that a
                // band connection is required.
                mCashBandManager = null;
                Toast.makeText(BandSettingFirmwareActivity.this, getResources().getString(R.string.cashband_error_require_connection), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(CashBandManager cashBandManager) {
                mCashBandManager = cashBandManager;
                getBandInfo();
            }
        });
    }

    /**
     * Receives the six DFU actions registered in prepareForFirmwareUpgrade and maps each one onto
     * a screen state. Connect and status messages are only logged.
     */
    private class DialogBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.dalritix.dalritix.cashband.CASHBAND_FW_DISCONNECT")) {
                Utils.LOG("onReceive: 연결상태 : false (CASHBAND_FW_DISCONNECT)");
                // A disconnect before the completion broadcast means the transfer broke. The
                // failure state is shown and the scan, service and GATT are torn down.
                if (!isUpdateSuccess) {
                    updateFailed();
                    stopUpdate();
                }
            } else if (action.equals("com.dalritix.dalritix.cashband.CASHBAND_FW_CONNECT")) {
                Utils.LOG("onReceive: 연결상태 : true (CASHBAND_FW_CONNECT)");
            } else if (action.equals("com.dalritix.dalritix.cashband.CASHBAND_FW_OTHER_CONNET_STATUS")) {
                Utils.LOG("onReceive: 연결상태 : " + intent.getIntExtra("state", -1) + " (CASHBAND_FW_OTHER_CONNET_STATUS)");
            } else if (action.equals("com.dalritix.dalritix.cashband.CASHBAND_FW_BROADCAST_ERROR")) {
                Utils.LOG("onReceive: 펌웨어 에러 : " + intent.getStringExtra("error") +
                        " (CASHBAND_FW_BROADCAST_ERROR)");
                Utils.LOG("onReceive: 펌웨어 에러코드 : " + intent.getIntExtra("errorCode", -2) +
                        " (CASHBAND_FW_BROADCAST_ERROR)");
                // Unlike a disconnect, an error broadcast only changes the screen. The service and
                // connection are left for a later disconnect or onDestroy to stop.
                updateFailed();
            } else if (action.equals("com.dalritix.dalritix.cashband.CASHBAND_FW_PROGRESS")) {
                int blockcounter = intent.getIntExtra("blockCounter", 0);
                int numberblock = intent.getIntExtra("numberOfBlocks", 0);
                // For example, 30 of 120 blocks gives 25.0. If numberOfBlocks is missing or zero,
                // the float division gives NaN (for 0 of 0) or Infinity. These cast to 0 or
                // Integer.MAX_VALUE in updateProgress.
                float progress = (float) blockcounter / (float) numberblock * 100F;
                Utils.LOG("onReceive: process : " + progress);
                updateProgress(progress);
            } else if ("com.dalritix.dalritix.cashband.CASHBAND_FW_UPGRADE_COMPLETE".equals(action)) {
                Utils.LOG("onReceive: 펌웨어 업데이트 완료 : (CASHBAND_FW_UPGRADE_COMPLETE)");
                // Set before the success screen is shown, so the disconnect broadcast that may
                // follow the update skips the failure path.
                isUpdateSuccess = true;
                updateSuccess();
            }
        }
    }

    private void deleteFirmwareFile() {
        String path = Utils.getDalriTixPath();
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                // Deletes every entry whose name contains ".img" anywhere, not only
                // FIRMWARE_FILE_PATH. A failed delete is ignored.
                for (File cashFile : file.listFiles()) {
                    if (cashFile.getName().contains(".img")) {
                        cashFile.delete();
                    }
                }
            }
        }
    }
}
