/*
 * Fragment for one game card in a carousel, built from position and scale arguments stored by
 * newInstance. onCreateView reads the game at that position from the static
 * GameMainActivity.GameList to load its rounded icon, show the heart cost and switch between
 * locked and playable states, then scales the card root. Tapping start logs an analytics event and
 * opens the game web view with the game's details and GameMainActivity's current name and season.
 */
package com.dalritix.dalritix.game;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalritix.dalritix.R;
import com.dalritix.dalritix.util.Utils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class GameCardFragment extends Fragment implements View.OnClickListener {

    private static final String POSITION = "position";
    private static final String SCALE = "scale";

    /**
     * Corner radius in pixels (4dp) and margin for the icon's rounded-corner transformation.
     */
    int radius, margin;

    public GameCardFragment() {
        radius = Utils.dpToPx(4);
        margin = 5;
    }

    private void getWidthAndHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

    }

    /**
     * Fragment.instantiate builds the fragment through its no-argument constructor and attaches
     * the bundle, so position and scale come back with the arguments when the system recreates the
     * fragment.
     */
    public static Fragment newInstance(GameMainActivity context, int pos, float scale) {
        Bundle b = new Bundle();
        b.putInt(POSITION, pos);
        b.putFloat(SCALE, scale);
        return Fragment.instantiate(context, GameCardFragment.class.getName(), b);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.iv_start_btn:

                // Sets the shared start flag on GameMainActivity before leaving for the game.
                GameMainActivity.gameStartCheck = true;
                int pos = getArguments().getInt(POSITION);

                try {
                    Bundle logBundle = new Bundle();
                    // The event name is "game_" followed by the game id; a failure is caught so
                    // the game still starts.
                    FirebaseAnalytics.getInstance(getActivity()).logEvent("game_" + GameMainActivity.GameList.get(pos).id, logBundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                Intent intent = new Intent(getActivity(), DalriTixGameWebViewActivity.class);
                intent.putExtra("url", GameMainActivity.GameList.get(pos).url);
                intent.putExtra("game_id", GameMainActivity.GameList.get(pos).id);
                // The game's updated value is passed under the "caching" key.
                intent.putExtra("caching", GameMainActivity.GameList.get(pos).updated);
                intent.putExtra("title", GameMainActivity.mGameName);
                intent.putExtra("season", GameMainActivity.mNowSeason);

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);


                break;

        }

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWidthAndHeight();

    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater i, ViewGroup v, Bundle savedInstanceState) {

        if (v == null) {
            // Currently in a layout without a container, so no reason to create our view.
            return null;
        }

        int pos = getArguments().getInt(POSITION);
        float scale = getArguments().getFloat(SCALE);

        // The icon size is fixed at 150 by 200 dp whatever the scale; scaling is applied to the
        // root afterwards.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utils.dpToPx(150), Utils.dpToPx(200));
        RelativeLayout linearLayout = (RelativeLayout) i.inflate(R.layout.fragment_image, v, false);
        CarouselLinearLayout root = (CarouselLinearLayout) linearLayout.findViewById(R.id.root);
        RelativeLayout rl_lock_game = (RelativeLayout) root.findViewById(R.id.rl_lock_game);
        RelativeLayout rl_game_minus_heart = (RelativeLayout) root.findViewById(R.id.rl_game_minus_heart);
        ImageView iv_card = (ImageView) root.findViewById(R.id.iv_card);
        ImageView iv_start_btn = (ImageView) root.findViewById(R.id.iv_start_btn);
        TextView tv_game_minus_heart = (TextView) root.findViewById(R.id.tv_game_minus_heart);

        iv_card.setLayoutParams(params);

        try {
            // With a missing or empty list the card keeps the layout's default icon and
            // visibility, and an exception inside is caught so the view is still returned.
            if (GameMainActivity.GameList != null && GameMainActivity.GameList.size() != 0) {
                RoundedCornersTransformation transformation = new RoundedCornersTransformation(radius, margin);
                Picasso.with(getActivity()).load(GameMainActivity.GameList.get(pos).iconImageUrl).transform(transformation).into(iv_card);

                // The cost label is a minus sign and the game's item count, e.g. 3 shows "-3".
                tv_game_minus_heart.setText("-" + GameMainActivity.GameList.get(pos).itemCount);

                if (GameMainActivity.GameList.get(pos).locked) {
                    rl_lock_game.setVisibility(View.VISIBLE);
                    // INVISIBLE keeps the space of the start button and cost label so a locked
                    // card keeps its layout, while GONE removes the lock overlay entirely on
                    // playable cards.
                    iv_start_btn.setVisibility(View.INVISIBLE);
                    rl_game_minus_heart.setVisibility(View.INVISIBLE);
                } else {
                    rl_lock_game.setVisibility(View.GONE);
                    iv_start_btn.setVisibility(View.VISIBLE);
                    rl_game_minus_heart.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        iv_start_btn.setOnClickListener(this);



        // The scale is fixed when the fragment is created and enlarges or shrinks the whole card,
        // not just the icon.
        root.setScaleBoth(scale);
        return linearLayout;
    }


}
