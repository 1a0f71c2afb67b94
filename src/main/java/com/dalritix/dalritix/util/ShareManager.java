package com.dalritix.dalritix.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Share intents for a captured image. Callers wrap the returned intents in a chooser and check
 * beforehand that the target app is installed.
 */
public class ShareManager {

    private static final String KAKAO_TALK_PACKAGE = "com.kakao.talk";
    private static final String BAND_PACKAGE = "com.nhn.android.band";
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    /**
     * The image at path, sent to KakaoTalk.
     */
    public static Intent postKakaoImage(String path) {
        Intent intent = imageIntent(null, path);
        intent.setPackage(KAKAO_TALK_PACKAGE);
        return intent;
    }

    /**
     * Text and the image at path, posted to BAND.
     */
    public static Intent postBendFeed(String text, String path) {
        Intent intent = imageIntent(text, path);
        intent.setPackage(BAND_PACKAGE);
        return intent;
    }

    /**
     * Text and the image at path for any app that takes a shared image.
     */
    public static Intent postCommonShare(String text, String path) {
        return imageIntent(text, path);
    }

    /**
     * Saves the bitmap and hands it to the Facebook app. Returns false, with a toast, when there
     * is no image or the app is missing.
     */
    public static boolean postFacebookFeed(Activity activity, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        if (!Utils.isInstalledApp(activity, FACEBOOK_PACKAGE)) {
            Toast.makeText(activity, "페이스북을 설치해주세요.", Toast.LENGTH_SHORT).show();
            return false;
        }

        Utils.checkAppDir();
        File file = new File(Utils.getDalriTixPath(), "share_facebook_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();

            Intent intent = imageIntent(null, file.getAbsolutePath());
            intent.setPackage(FACEBOOK_PACKAGE);
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static Intent imageIntent(String text, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        if (text != null && !text.isEmpty()) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        if (path != null) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        }
        return intent;
    }
}
