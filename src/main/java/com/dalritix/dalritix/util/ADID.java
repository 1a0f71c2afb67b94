/*
 * Reads the device advertising ID on a background thread and reports it only when it differs from
 * the one last saved under KEY_ADID, saving the new value before reporting it. The listener runs
 * on that worker thread, so UI callers must switch threads themselves.
 */
package com.dalritix.dalritix.util;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class ADID {

    public interface OnFinishListener {
        void onFinish(@Nullable String id);
    }

    /**
     * Each call starts a new thread. The result comes through listener.onFinish, where null means
     * no info, a Play services error or an ID that is already known.
     */
    public void get(final Context context, final OnFinishListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The Play services lookup blocks, which is why it runs off the caller's
                    // thread.
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
                    if(adInfo == null) {
                        listener.onFinish(null);
                        return;
                    }
                    String adId = adInfo.getId();
                    String adIdSP = SP.getInstance().getString("KEY_ADID", null);

                    // On first run nothing is stored yet, so the ID is saved and returned.
                    if(TextUtils.isEmpty(adIdSP)) {
                        SP.getInstance().put("KEY_ADID", adId, true);
                        listener.onFinish(adId);
                        return;
                    }

                    // An ID that contains the stored one, such as an identical ID, is treated as
                    // already reported and yields null.
                    if(adId.contains(adIdSP)) {
                        listener.onFinish(null);
                        return;
                    }

                    // A changed ID overwrites the stored one before it is returned.
                    SP.getInstance().put("KEY_ADID", adId, true);
                    listener.onFinish(adId);
                } catch (IOException e) {
                    e.printStackTrace();
                    listener.onFinish(null);
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                    listener.onFinish(null);
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                    listener.onFinish(null);
                }
            }
        }).start();
    }
}
