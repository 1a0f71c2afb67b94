/*
 * Lets the user pick a lock screen wallpaper, either a bundled image from a grid or a device photo
 * that is cropped and uploaded. onCreate binds the views, opens the shared preferences, previews
 * the current background and fills the grid. Every choice ends in saveUser, which sends the new
 * value to the server. Only when the response has a non-null "result" does it store the value
 * under LOCKSCREEN_BACKGROUND_PATH, broadcast the wallpaper change action and finish. A bundled
 * image is stored as "re_" plus its grid position, and an uploaded one as the path the uploader
 * returns.
 */
package com.dalritix.dalritix.lockscreen;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.toolbox.JsonObjectRequest;
import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.util.ImageUploader;
import com.dalritix.dalritix.util.ImageUrlCache;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.network.ResponseHandler;
import com.dalritix.dalritix.util.network.RestClient;
import com.dalritix.dalritix.util.network.model.User;
import com.dalritix.dalritix.util.view.SquareImageView;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class BackgroundSelectActivity extends AppCompatActivity {

    /**
     * Request code for the image picker; crop results come back under UCrop's own request code
     * instead.
     */
    private static final int REQUEST_PICK = 119;
    /**
     * Screen size in pixels, filled in by setBackground and used by later Picasso resizes; both
     * fields are static, so every instance shares them.
     */
    private static int IMAGE_WIDTH = 0;
    private static int IMAGE_HEIGHT = 0;

    @BindView(R.id.iv_background)
    ImageView iv_background;
    @BindView(R.id.gv_local_list)
    GridView gv_local_list;
    @BindView(R.id.progress)
    RelativeLayout progress;
    private SharedPreferences mPref;

    /**
     * Grid position N becomes "re_N", the form that setBackgroundByPath recognises; position 3 is
     * saved as "re_3".
     */
    private void saveBackgroundImage(int id) {
        User user = new User();
        user.bgImageUrl = "re_"+id;
        saveUser(user);
    }

    private void saveBackgroundImage(String url) {
        User user = new User();
        user.bgImageUrl = url;
        saveUser(user);
    }

    private void saveUser(final User user) {

        // Sent through the application-wide request queue; the preference is written only after
        // the server accepts the change, so on a null "result" nothing is stored locally and the
        // activity stays open.
        JsonObjectRequest JsonRequest =
                RestClient.setUser(user, new ResponseHandler() {
                    @Override
                    public void handleResponse(JSONObject result) {
                        // Any exception while handling the response is only printed, and the
                        // activity stays open.
                        try {
                            if(!result.isNull("result")) {
                                mPref.edit().putString("LOCKSCREEN_BACKGROUND_PATH", user.bgImageUrl).apply();
                                sendBroadcast(new Intent("com.dalritix.dalritix.action.LOCKSCREEN_WALLPAPER_CHANGE"));
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        ((DalriTixApp)getApplication()).requestQueue().add(JsonRequest);
    }

    /**
     * A non-empty saved path takes priority over the saved resource id; with neither one set, the
     * id default 0 falls through to the default background.
     */
    private void setBackground() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        IMAGE_WIDTH = size.x;
        IMAGE_HEIGHT = size.y;

        int id = mPref.getInt("LOCKSCREEN_BACKGROUND_ID", 0);
        String path = mPref.getString("LOCKSCREEN_BACKGROUND_PATH", null);
        if(!TextUtils.isEmpty(path)) {
            setBackgroundByPath(path);
        }else {
            setBackgroundByRes(id);
        }
    }

    private void setBackgroundByPath(String path) {
        // Only "re_" followed by digits counts as a bundled wallpaper: "re_3" yields 3, which
        // Utils.getBackgroundImage turns into a resource id. Any other value goes through
        // ImageUrlCache as a remote image.
        if(path.matches("re_\\d+")) {
            setBackgroundByRes(Utils.getBackgroundImage(Integer.parseInt(path.replace("re_", ""))));
        } else {
            // Remote images load at full screen size, center-cropped, with wallpaper_01 shown
            // until they arrive.
            Picasso.with(this).load(ImageUrlCache.getInstance().getImageUrl(path)).resize(IMAGE_WIDTH, IMAGE_HEIGHT).centerCrop().placeholder(R.drawable.wallpaper_01).into(iv_background);
        }
    }

    private void setBackgroundByRes(int id) {
        // Zero or negative ids, including the preference default, fall back to
        // R.drawable.background.
        if(id == 0 || id < 0) id = R.drawable.background;
        // Bundled images are decoded at half the screen size, so a 1080x1920 display gives
        // 540x960.
        Picasso.with(this).load(id).resize(IMAGE_WIDTH/2, IMAGE_HEIGHT/2).centerCrop().into(iv_background);
    }

    private void setGridImages() {
        gv_local_list.setAdapter(new WallpaperGridAdapter());
        gv_local_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the gallery tile; every other position is a bundled wallpaper
                // index.
                if(position > 0) {
                    saveBackgroundImage(position);
                } else {
                    KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                    boolean inKeyguardRestrictedInputMode = keyguardManager.inKeyguardRestrictedInputMode();
                    // While the keyguard is still up, a toast asks the user to dismiss it, but the
                    // picker is launched either way.
                    if (inKeyguardRestrictedInputMode) {
                        Toast.makeText(BackgroundSelectActivity.this, getString(R.string.lockscreen_dismiss), Toast.LENGTH_LONG).show();
                    }
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    startActivityForResult(intent, REQUEST_PICK);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any cancelled or failed result, from either the picker or the cropper, shows the error
        // toast and never reaches the switch.
        if(resultCode != Activity.RESULT_OK) {
            Toast.makeText(this, getString(R.string.image_select_error), Toast.LENGTH_SHORT).show();
            return;
        }

        switch (requestCode) {
            case REQUEST_PICK:
                Uri imageUri = data.getData();
                UCrop.Options options = new UCrop.Options();
                options.setToolbarColor(getResources().getColor(R.color.colorPrimary));
                options.setToolbarTitle(getString(R.string.crop));

                Utils.checkAppDir();
                // A timestamp in the file name gives each crop its own file in the dalritix
                // directory.
                Uri destinationUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/dalritix/", "wallpaper"+System.currentTimeMillis() + ".jpg"));
                // Crops to a 9:16 portrait ratio with both sides capped at 1080; UCrop returns its
                // output to onActivityResult under REQUEST_CROP.
                UCrop.of(imageUri, destinationUri)
                        .withAspectRatio(9, 16)
                        .withMaxResultSize(1080, 1080)
                        .withOptions(options)
                        .start(BackgroundSelectActivity.this);
                break;

            case UCrop.REQUEST_CROP:
                Uri aUri = UCrop.getOutput(data);
                // Uploads the cropped file under the name "background"; only a 200 code with at
                // least one returned path saves the first path as the new background.
                new ImageUploader("background", aUri.getPath()).setOnUploadListener(new ImageUploader.OnUploadListener() {
                    @Override
                    public void onUploadStart() {
                    }

                    @Override
                    public void onFinish(int code, ArrayList<String> paths) {
                        if (code == 200 && paths.size() != 0) {
                            saveBackgroundImage(paths.get(0));
                        }
                    }
                }).request();
                break;

            case UCrop.RESULT_ERROR:
                Toast.makeText(this, UCrop.getError(data).toString(), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_background_select);
        ButterKnife.bind(this);

        // Lets this screen open over the lock screen and asks the system to dismiss the keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        // Must be set before setBackground, which reads both background preferences from it.
        mPref = PreferenceManager.getDefaultSharedPreferences(this);
        setBackground();
        setGridImages();
    }

    /**
     * Holds both forms of a cell, so a recycled cell can switch between the gallery tile and a
     * thumbnail.
     */
    private class ViewHolder {
        LinearLayout gallery;
        SquareImageView iv;
    }

    private class WallpaperGridAdapter extends BaseAdapter {
        /**
         * Index 0 repeats wallpaper_01 only to fill the gallery tile's slot and is never
         * displayed, so grid position N maps to wallpaper_N for N from 1 to 26.
         */
        private int[] wallpaperList = new int[]{
                R.drawable.wallpaper_01,
                R.drawable.wallpaper_01,
                R.drawable.wallpaper_02,
                R.drawable.wallpaper_03,
                R.drawable.wallpaper_04,
                R.drawable.wallpaper_05,
                R.drawable.wallpaper_06,
                R.drawable.wallpaper_07,
                R.drawable.wallpaper_08,
                R.drawable.wallpaper_09,
                R.drawable.wallpaper_10,
                R.drawable.wallpaper_11,
                R.drawable.wallpaper_12,
                R.drawable.wallpaper_13,
                R.drawable.wallpaper_14,
                R.drawable.wallpaper_15,
                R.drawable.wallpaper_16,
                R.drawable.wallpaper_17,
                R.drawable.wallpaper_18,
                R.drawable.wallpaper_19,
                R.drawable.wallpaper_20,
                R.drawable.wallpaper_21,
                R.drawable.wallpaper_22,
                R.drawable.wallpaper_23,
                R.drawable.wallpaper_24,
                R.drawable.wallpaper_25,
                R.drawable.wallpaper_26
        };

        private ArrayList<Bitmap> thumbnailList;
        /**
         * Decodes and shrinks all 27 resources up front, on the thread that creates the adapter,
         * so getView only sets bitmaps that are already prepared.
         */
        public WallpaperGridAdapter() {
            thumbnailList = new ArrayList<Bitmap>();

            for(int i=0; i<wallpaperList.length; i++) {
                Bitmap bm = BitmapFactory.decodeStream(getResources().openRawResource(wallpaperList[i]));
                bm = scaleBitmap(bm);
                thumbnailList.add(bm);
            }
        }

        /**
         * Scales the longer side to 240 and the shorter side in proportion, using integer
         * division: 1080x1920 becomes 135x240.
         */
        private Bitmap scaleBitmap(Bitmap bm) {
            int size = 240;
            int temp = 0;
            if(bm.getWidth() > bm.getHeight()) {
                temp = bm.getWidth();
            } else {
                temp = bm.getHeight();
            }
            int w = bm.getWidth() * size / temp;
            int h = bm.getHeight() * size / temp;
            return Bitmap.createScaledBitmap(bm, w, h, true);
        }
        public int getCount() {
            return wallpaperList.length;
        }

        public Object getItem(int position) {
            // Returns the drawable resource id, boxed as an Integer.
            return wallpaperList[position];
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.listitem_gallery, null);

                holder.gallery = (LinearLayout)convertView.findViewById(R.id.listitem_gallery);
                holder.iv = (SquareImageView)convertView.findViewById(R.id.listitem_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Both visibilities are set on every call because a recycled cell may have shown the
            // other form.
            if(position == 0) {
                holder.iv.setVisibility(View.GONE);
                holder.gallery.setVisibility(View.VISIBLE);
            } else {
                holder.gallery.setVisibility(View.GONE);
                holder.iv.setVisibility(View.VISIBLE);
                holder.iv.setImageBitmap(thumbnailList.get(position));
            }

            return convertView;
        }
    }
}
