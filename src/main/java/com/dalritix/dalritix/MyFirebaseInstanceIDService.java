/*
 * Reacts to a Firebase instance ID token refresh by sending the new token to the backend as a
 * User's pushID through the app's Volley request queue. The token is saved in default shared
 * preferences under PUSH_ID only when the response's result object has no error key.
 */
package com.dalritix.dalritix;

import android.preference.PreferenceManager;

import com.android.volley.toolbox.JsonObjectRequest;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.network.ResponseHandler;
import com.dalritix.dalritix.util.network.RestClient;
import com.dalritix.dalritix.util.network.model.User;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import org.json.JSONObject;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = "MyFirebaseIIDService";

    /**
     * The token is final so the response handler stores exactly the value that was sent.
     */
    private void sendRegistrationToServer(final String token){

        Utils.LOG("sendRegistrationToServer");

        User info = new User();
        info.pushID = token;
        JsonObjectRequest request = RestClient.setUser(info, new ResponseHandler() {
            @Override
            public void handleResponse(JSONObject jsonObject) {

                try {
                    // A missing "result" key throws JSONException, which is caught below, so
                    // nothing is stored in that case.
                    JSONObject body = jsonObject.getJSONObject("result");

                    if(!body.has("error")) {
                        PreferenceManager.getDefaultSharedPreferences(MyFirebaseInstanceIDService.this.getApplicationContext())
                                .edit()
                                .putString("PUSH_ID", token)
                                .apply();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // The queue comes from the application object, so the cast fails unless the app's
        // Application class is DalriTixApp.
        DalriTixApp app = (DalriTixApp)this.getApplication();
        app.requestQueue().add(request);

    }

    @Override
    public void onTokenRefresh() {
        // The fresh token is read and sent at once, on every refresh.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Utils.LOG("Refreshed token received");

        sendRegistrationToServer(refreshedToken);
    }
}
