/*
 * Shows a scratch-card lottery dialog whose outcome is fetched from the server before the user may
 * scratch. The constructor queues a Volley request for the lotto result and then wires the views.
 * The response handler enables the ScratchImageView, sets a win image or a random losing image,
 * deducts points for paid entries and, for event prizes, parses the result into a SupplyLotto.
 * Once the card is revealed, the listener shows either a win screen with an animated GIF and a
 * coupon or event button, or a failure button. The caller's Handler gets message 1 for the coupon
 * path and 0 after a loss, while the event path opens OnlyImageViewActivity instead.
 */
package com.dalritix.dalritix.lockscreen;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.game.OnlyImageViewActivity;
import com.dalritix.dalritix.util.network.ResponseHandler;
import com.dalritix.dalritix.util.network.RestClient;
import com.dalritix.dalritix.util.network.model.Lotto;
import com.dalritix.dalritix.util.network.model.SupplyLotto;
import com.cooltechworks.views.ScratchImageView;
import com.crashlytics.android.Crashlytics;
import com.felipecsl.gifimageview.library.GifImageView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.util.Random;

import org.json.JSONObject;

public class LottoDialog extends Dialog {
    /**
     * Result type that marks an event prize. It is compared both when parsing the response and
     * when the win button is clicked.
     */
    private final String EVENT_IMAGE_URL = "EVENT_IMAGE_URL";
    private FrameLayout cover;
    private TextView description;
    private ScratchImageView scratchView;
    private ImageView winImg;
    private Button coupon;
    private GifImageView weatherFilter;

    /**
     * Becomes true on the first scratch progress, so the cover is hidden only once.
     */
    private boolean dirty = false;
    /**
     * Set from the response's result.win. It stays false if the response is null, has no result,
     * or fails to parse, so the reveal then takes the losing branch.
     */
    private boolean win = false;

    /**
     * Never null after construction; a null argument leaves it as the empty string that is sent
     * with the request.
     */
    private String setFreeType = "";

    /**
     * Non-null only for a win whose result type equals EVENT_IMAGE_URL. It decides both the win
     * button's label and its click action.
     */
    private SupplyLotto mSupplyLotto;

    private SharedPreferences pref;

    /**
     * The handler is the only channel back to the caller: message 1 means go to the coupon and 0
     * means the loss was acknowledged.
     */
    public LottoDialog(final Context context, final Lotto lotto, final String setFreeType, final Handler handler) {
        super(context);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A fresh LayoutParams replaces the window's attributes wholesale, with only the dim flag
        // set, darkening the screen behind the dialog to 80%.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.8f;	// dim
        this.getWindow().setAttributes(lp);

        this.setContentView(R.layout.dialog_lotto);

        pref = PreferenceManager.getDefaultSharedPreferences(context);

        // Normalises a null free-entry type to empty before it is passed to RestClient.
        if(setFreeType != null) {
            this.setFreeType = setFreeType;
        }

        // 결과 요청
        JsonObjectRequest lottoResult = RestClient.getLottoResult(lotto.id, this.setFreeType, new ResponseHandler() {
            @Override
            public void handleResponse(JSONObject jsonObject) {
                try {
                    // Replaces the literal "%s" in the resource string with the lotto title,
                    // rather than using String.format. Scratching becomes possible only from this
                    // point, whatever the outcome.
                    LottoDialog.this.description.setText(context.getString(R.string.lotto_scratch_info).replace("%s", lotto.title));
                    LottoDialog.this.scratchView.setEnabled(true);

                    // A null body is treated as a loss: it is logged as lotto_lose and gets a
                    // losing image, and win stays false.
                    if (jsonObject == null) {
                        try {
                            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                            firebaseAnalytics.logEvent("lotto_lose", new Bundle());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // 꽝 이미지
                        int random = new Random().nextInt(3);
                        // nextInt(3) yields 0, 1 or 2, so exactly one of the three losing images
                        // is chosen, each with equal chance.
                        switch (random) {
                            case 0:
                                LottoDialog.this.scratchView.setImageResource(R.drawable.bg_lottery_fail_1);
                                break;
                            case 1:
                                LottoDialog.this.scratchView.setImageResource(R.drawable.bg_lottery_fail_2);
                                break;
                            case 2:
                                LottoDialog.this.scratchView.setImageResource(R.drawable.bg_lottery_fail_3);
                                break;
                        }
                        return;
                    }

                    // A response whose result key is missing or JSON null is handled exactly like
                    // a null body.
                    if (jsonObject.isNull("result")) {
                        try {
                            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                            firebaseAnalytics.logEvent("lotto_lose", new Bundle());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // 꽝 이미지
                        int random = new Random().nextInt(3);
                        switch (random) {
                            case 0:
                                LottoDialog.this.scratchView.setImageResource(R.drawable.bg_lottery_fail_1);
                                break;
                            case 1:
                                LottoDialog.this.scratchView.setImageResource(R.drawable.bg_lottery_fail_2);
                                break;
                            case 2:
                                LottoDialog.this.scratchView.setImageResource(R.drawable.bg_lottery_fail_3);
                                break;
                        }
                        return;
                    }

                    // 무료 응모가 아니면 저장된 포인트에서 응모 포인트 차감
                    if (setFreeType == null || setFreeType.equals("")) {
                        // The balance read with a default of 0, so with POINT 500 and lotto.point
                        // 100 the stored value becomes 400, and with no saved POINT it becomes
                        // -100. This runs before win is read, so paid entries are charged whether
                        // they win or lose.
                        LottoDialog.this.pref.edit().putInt("POINT", LottoDialog.this.pref.getInt("POINT", 0) - lotto.point).apply();
                    }

                    JSONObject result = jsonObject.getJSONObject("result");
                    // getJSONObject and getBoolean throw if the keys are absent or mistyped. The
                    // outer catch then leaves win false.
                    LottoDialog.this.win = result.getBoolean("win");

                    if (LottoDialog.this.win) {
                        try {
                            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                            firebaseAnalytics.logEvent("lotto_win", new Bundle());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        LottoDialog.this.scratchView.setImageResource(R.drawable.bg_lottery_success);

                        // optString returns an empty string when type is absent, so only an
                        // explicit EVENT_IMAGE_URL type triggers the Gson parse.
                        String type = result.optString("type");
                        if (!TextUtils.isEmpty(type) && type.equals(EVENT_IMAGE_URL)) {
                            Gson gson = new Gson();
                            JsonParser jsonParser = new JsonParser();
                            // The org.json object is re-serialised and parsed into a Gson tree, so
                            // that its result member can be mapped onto SupplyLotto.
                            JsonObject jo = (JsonObject)jsonParser.parse(jsonObject.toString()).getAsJsonObject();
                            JsonElement jsonElement = jo.get("result");

                            mSupplyLotto = gson.fromJson(jsonElement, SupplyLotto.class);
                        }
                    }
                    else {
                        try {
                            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                            firebaseAnalytics.logEvent("lotto_lose", new Bundle());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // 꽝 이미지
                        int random = new Random().nextInt(3);
                        switch (random) {
                            case 0:
                                LottoDialog.this.scratchView.setImageResource(R.drawable.bg_lottery_fail_1);
                                break;
                            case 1:
                                LottoDialog.this.scratchView.setImageResource(R.drawable.bg_lottery_fail_2);
                                break;
                            case 2:
                                LottoDialog.this.scratchView.setImageResource(R.drawable.bg_lottery_fail_3);
                                break;
                        }
                        // 쿠폰받을 수 없음
                    }
                } catch (Exception e) {
                    // Any parse or UI failure is printed and reported to Crashlytics instead of
                    // crashing the dialog.
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }
        });

        // Sets a 20000 ms timeout with one retry. A backoff multiplier of 1.0 makes Volley
        // lengthen the retry's timeout to 40000 ms.
        lottoResult.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        ((DalriTixApp)context.getApplicationContext()).requestQueue().add(lottoResult);


        this.cover = (FrameLayout) this.findViewById(R.id.cover);
        this.description = (TextView) this.findViewById(R.id.description);
        this.scratchView = (ScratchImageView) this.findViewById(R.id.scratch);
        this.winImg = (ImageView) this.findViewById(R.id.win);
        this.coupon = (Button) this.findViewById(R.id.coupon);

        // 서버 결과 들어오기 전까진 인터랙션 금지
        this.description.setText(context.getString(R.string.lotto_scratch_info_wait));
        // Stays disabled until the response handler enables it, so the card cannot be revealed
        // before the outcome is known.
        this.scratchView.setEnabled(false);
        this.scratchView.setStrokeWidth(20);
        // onRevealed builds the result screen, and onRevealPercentChangedListener hides the cover
        // and finishes the reveal early.
        this.scratchView.setRevealListener(new ScratchImageView.IRevealListener() {
            @Override
            public void onRevealed(ScratchImageView tv) {
                if (LottoDialog.this.win) {
                    // Makes the dialog background transparent so that the win image and the GIF
                    // overlay show without the default frame.
                    LottoDialog.this.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
                    LottoDialog.this.winImg.setVisibility(View.VISIBLE);
                    LottoDialog.this.coupon.setVisibility(View.VISIBLE);

                    // The label chosen here and the branch in onClick both depend on mSupplyLotto,
                    // so the button text always matches the action taken.
                    if (LottoDialog.this.mSupplyLotto != null) {
                        LottoDialog.this.coupon.setText(context.getString(R.string.lotto_event_go));
                    }
                    else {
                        LottoDialog.this.coupon.setText(context.getString(R.string.lotto_coupon_go));
                    }
                    LottoDialog.this.coupon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // With an event prize whose type is not EVENT_IMAGE_URL, the click
                            // does nothing and the dialog stays open.
                            if (LottoDialog.this.mSupplyLotto != null) {
                                if (LottoDialog.this.mSupplyLotto.type.equals(EVENT_IMAGE_URL)) {
                                    // Appends the saved CODE preference as r_value1. It is
                                    // appended with "&", so detailUrl is expected to already
                                    // contain a query string; with no saved CODE the value is
                                    // empty.
                                    String redirectUrl = LottoDialog.this.mSupplyLotto.detailUrl
                                            + "&" + "r_value1="
                                            + LottoDialog.this.pref.getString("CODE", "");

                                    // The activity receives the prize image, the redirect URL, a
                                    // "full" display type and a fixed title through string extras.
                                    Intent intent = new Intent(context, OnlyImageViewActivity.class);
                                    intent.putExtra("KEY_IMAGE_URL", LottoDialog.this.mSupplyLotto.imageUrl);
                                    intent.putExtra("KEY_REDIRECT_URL", redirectUrl);
                                    intent.putExtra("KEY_TYPE", "full");
                                    intent.putExtra("KEY_TITLE", "이벤트");

                                    context.startActivity(intent);
                                    LottoDialog.this.dismiss();
                                }
                            }
                            else {
                                // 쿠폰으로 이동
                                handler.sendEmptyMessage(1);
                                // The dialog closes after notifying the handler, so the caller
                                // handles navigation to the coupon.
                                LottoDialog.this.dismiss();
                            }
                        }
                    });

                    LottoDialog.this.weatherFilter = (GifImageView) LottoDialog.this.findViewById(R.id.weather_filter);
                    LottoDialog.this.weatherFilter.setVisibility(View.VISIBLE);

                    try {
                        // Loads the celebratory GIF from assets into memory and starts it on the
                        // overlay view. Any I/O failure only skips the animation.
                        InputStream inputStream = LottoDialog.this.getContext().getAssets().open("bg_lottery.gif");
                        byte[] bytes;
                        bytes = new byte[inputStream.available()];
                        inputStream.read(bytes);
                        inputStream.close();
                        LottoDialog.this.weatherFilter.setBytes(bytes);
                        LottoDialog.this.weatherFilter.startAnimation();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else {

                    // The losing screen reuses the coupon button as an acknowledgement button with
                    // the failure label.
                    LottoDialog.this.coupon.setVisibility(View.VISIBLE);
                    LottoDialog.this.coupon.setText(context.getString(R.string.lotto_result_fail));
                    LottoDialog.this.coupon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Message 0 tells the caller that the lost draw was dismissed.
                            handler.sendEmptyMessage(0);
                            LottoDialog.this.dismiss();
                        }
                    });
                }
            }

            @Override
            public void onRevealPercentChangedListener(ScratchImageView imageView, float percent) {
                // Progress may arrive many times; dirty makes the cover-hiding step run only on
                // the first call.
                if (!LottoDialog.this.dirty) {
                    LottoDialog.this.cover.setVisibility(View.GONE);
                    LottoDialog.this.dirty = true;
                }

                // More than 70% scratched is enough, and reveal() clears the rest so that the user
                // does not have to scratch the whole card.
                if (percent  > 0.7f) {
                    LottoDialog.this.scratchView.reveal();
                }
            }
        });
    }
}
