package com.dalritix.dalritix.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.NumberPicker;

import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.util.db.BandDBHelper;
import com.dalritix.dalritix.util.db.HarvestedReportDBHelper;
import com.dalritix.dalritix.util.db.ReportDBHelper;
import com.dalritix.dalritix.util.db.StepsDBHelper;
import com.dalritix.dalritix.util.model.StepsTableModel;
import com.dalritix.dalritix.util.network.model.Phone;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

import okhttp3.MediaType;

public class Utils {

    private static final String TAG = "DalriTix";

    // 테스트 서버 사용 여부
    private static final boolean DEBUG = true;

    // 내부 저장공간 최소 여유 (10MB)
    private static final long MIN_FREE_MEMORY_BYTES = 10L * 1024 * 1024;

    // 고객센터 메일 주소
    private static final String CS_EMAIL = "help@walkreward.example";

    public static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    public enum Version {
        VERSION_FORCE_UPDATE,
        VERSION_REQUIRE_UPDATE,
        VERSION_NONE_UPDATE
    }

    public static boolean isDebug() {
        return DEBUG;
    }

    public static void LOG(String msg) {
        if (isDebug()) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    /**
     * Thousands separators, e.g. 1234567 gives "1,234,567".
     */
    public static String numberFormat(long number) {
        return new DecimalFormat("#,##0").format(number);
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * "방금 전", "n분 전", "n시간 전", "n일 전", then the plain date for anything a week or more
     * back.
     */
    public static String getAgoString(Context context, DateTime dateTime) {
        long diff = System.currentTimeMillis() - dateTime.getMillis();
        long minutes = diff / (60 * 1000);

        if (minutes < 1) {
            return "방금 전";
        } else if (minutes < 60) {
            return minutes + "분 전";
        } else if (minutes < 60 * 24) {
            return (minutes / 60) + "시간 전";
        }

        int days = Days.daysBetween(dateTime.withTimeAtStartOfDay(), new DateTime().withTimeAtStartOfDay()).getDays();
        if (days < 7) {
            return Math.max(days, 1) + "일 전";
        }
        return dateTime.toString("yyyy.MM.dd");
    }

    /**
     * True when the permission is granted. Used for every runtime permission, not only location.
     */
    public static boolean checkLocationPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Opens a mail app addressed to customer service. The body carries the account and device
     * details; withLog also attaches the stored report logs as a text file.
     */
    public static void sendCsEmail(Activity activity, SharedPreferences pref, boolean withLog) {
        String appVersion = "";
        try {
            appVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        StringBuilder body = new StringBuilder();
        body.append("문의 내용을 입력해주세요.\n\n\n\n");
        body.append("----------\n");
        body.append("아이디 : ").append(pref.getString("USER_ID", "")).append("\n");
        body.append("닉네임 : ").append(pref.getString("NICKNAME", "")).append("\n");
        body.append("오늘 걸음수 : ").append(pref.getInt("steps", 0)).append("\n");
        body.append("앱 버전 : ").append(appVersion).append("\n");
        body.append("기기 : ").append(Build.MANUFACTURER).append(" ").append(Build.MODEL).append("\n");
        body.append("OS 버전 : ").append(Build.VERSION.RELEASE).append(" (").append(Build.VERSION.SDK_INT).append(")\n");

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{CS_EMAIL});
        intent.putExtra(Intent.EXTRA_SUBJECT, "[고객문의] " + pref.getString("NICKNAME", ""));
        intent.putExtra(Intent.EXTRA_TEXT, body.toString());

        if (withLog) {
            StringBuilder log = new ReportDBHelper(activity, null).getLog(null);
            new HarvestedReportDBHelper(activity, null).getLog(log);

            checkAppDir();
            File logFile = new File(getDalriTixPath(), "log_" + new DateTime().toString("yyyyMMddHHmmss") + ".txt");
            try {
                FileOutputStream out = new FileOutputStream(logFile);
                out.write(log.toString().getBytes(Charset.forName("UTF-8")));
                out.close();
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(logFile));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            activity.startActivity(Intent.createChooser(intent, "메일 보내기"));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * mode 0: a duration, e.g. 450 gives "7시간 30분". mode 1: a time of day, e.g. 450 gives
     * "7시 30분".
     */
    public static String minuteToTimeString(int minutes, int mode) {
        if (mode == 1) {
            int dayMinutes = ((minutes % 1440) + 1440) % 1440;
            return (dayMinutes / 60) + "시 " + (dayMinutes % 60) + "분";
        }
        return (minutes / 60) + "시간 " + (minutes % 60) + "분";
    }

    /**
     * A time of day as "HH:mm", e.g. 1410 gives "23:30".
     */
    public static String minuteToTime(int minutes) {
        int dayMinutes = ((minutes % 1440) + 1440) % 1440;
        return String.format(Locale.US, "%02d:%02d", dayMinutes / 60, dayMinutes % 60);
    }

    public static boolean isCashWatchUser(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("IS_CASHWATCH_USER", false);
    }

    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Built-in wallpaper n (1-26) as a drawable id. Index 0 and unknown indexes give the default
     * background.
     */
    public static int getBackgroundImage(int index) {
        switch (index) {
            case 1: return R.drawable.wallpaper_01;
            case 2: return R.drawable.wallpaper_02;
            case 3: return R.drawable.wallpaper_03;
            case 4: return R.drawable.wallpaper_04;
            case 5: return R.drawable.wallpaper_05;
            case 6: return R.drawable.wallpaper_06;
            case 7: return R.drawable.wallpaper_07;
            case 8: return R.drawable.wallpaper_08;
            case 9: return R.drawable.wallpaper_09;
            case 10: return R.drawable.wallpaper_10;
            case 11: return R.drawable.wallpaper_11;
            case 12: return R.drawable.wallpaper_12;
            case 13: return R.drawable.wallpaper_13;
            case 14: return R.drawable.wallpaper_14;
            case 15: return R.drawable.wallpaper_15;
            case 16: return R.drawable.wallpaper_16;
            case 17: return R.drawable.wallpaper_17;
            case 18: return R.drawable.wallpaper_18;
            case 19: return R.drawable.wallpaper_19;
            case 20: return R.drawable.wallpaper_20;
            case 21: return R.drawable.wallpaper_21;
            case 22: return R.drawable.wallpaper_22;
            case 23: return R.drawable.wallpaper_23;
            case 24: return R.drawable.wallpaper_24;
            case 25: return R.drawable.wallpaper_25;
            case 26: return R.drawable.wallpaper_26;
            default: return R.drawable.background;
        }
    }

    /**
     * A device id that stays the same for this install: derived from ANDROID_ID, or random when
     * there is none, and kept in the default preferences.
     */
    public static String getDeviceUUID(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String uuid = pref.getString("DEVICE_UUID", null);
        if (uuid != null) {
            return uuid;
        }

        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            uuid = UUID.nameUUIDFromBytes(androidId.getBytes(Charset.forName("UTF-8"))).toString();
        } else {
            uuid = UUID.randomUUID().toString();
        }
        pref.edit().putString("DEVICE_UUID", uuid).apply();
        return uuid;
    }

    /**
     * The SIM's own number, or null without READ_PHONE_STATE or when the SIM does not report one.
     * A Korean number is returned in its national form ("010...") with country code "82".
     */
    public static Phone getPhoneNumber(Context context) {
        if (!checkLocationPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            return null;
        }

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String number = tm.getLine1Number();
        if (TextUtils.isEmpty(number)) return null;

        number = number.replaceAll("[^0-9+]", "");
        String countryCode = null;
        if (number.startsWith("+82")) {
            number = "0" + number.substring(3);
            countryCode = "82";
        } else if ("kr".equalsIgnoreCase(tm.getSimCountryIso())) {
            countryCode = "82";
        }

        Phone phone = new Phone();
        phone.number = number;
        phone.countryCode = countryCode;
        return phone;
    }

    public static void checkAppDir() {
        File dir = new File(getDalriTixPath());
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public static String getDalriTixPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/dalritix";
    }

    /**
     * Sets the token sent with point requests (x-dalritix-token): the SHA-256 of the user id, in
     * lower-case hex. A null or empty id clears it.
     */
    public static void updateSecureToken(String userId) {
        if (TextUtils.isEmpty(userId)) {
            DalriTixApp.storedValue = null;
            return;
        }

        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(userId.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xff));
            }
            DalriTixApp.storedValue = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            DalriTixApp.storedValue = null;
        }
    }

    /**
     * Compares the installed versionName with the server's "version" (latest) and
     * "forceVersion" (oldest still allowed). No response means no update.
     */
    public static Enum<Version> appVersionChecker(Context context, JSONObject response) {
        if (response == null) {
            return Version.VERSION_NONE_UPDATE;
        }

        try {
            String current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

            if (!response.isNull("forceVersion") && compareVersion(current, response.getString("forceVersion")) < 0) {
                return Version.VERSION_FORCE_UPDATE;
            }
            if (!response.isNull("version") && compareVersion(current, response.getString("version")) < 0) {
                return Version.VERSION_REQUIRE_UPDATE;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Version.VERSION_NONE_UPDATE;
    }

    /**
     * Dotted versions compared part by part as numbers, e.g. "1.10.0" is newer than "1.9.3".
     */
    private static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int va = i < pa.length ? parseVersionPart(pa[i]) : 0;
            int vb = i < pb.length ? parseVersionPart(pb[i]) : 0;
            if (va != vb) {
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parseVersionPart(String part) {
        String digits = part.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /**
     * Shortens a prize id to 8 characters for the report log, like the 8-character tags: the last
     * 8 characters, or the id padded with "_".
     */
    public static String prizeIdConverter(String prizeId) {
        if (prizeId == null) {
            return "________";
        }
        if (prizeId.length() >= 8) {
            return prizeId.substring(prizeId.length() - 8);
        }
        StringBuilder sb = new StringBuilder(prizeId);
        while (sb.length() < 8) {
            sb.append("_");
        }
        return sb.toString();
    }

    public static boolean isInstalledApp(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Saves the view's drawing cache (the caller enables it) as a JPEG in the app folder and
     * returns its path, or null when there is nothing to save.
     */
    public static String capturedView(View view) {
        Bitmap bitmap = view.getDrawingCache();
        if (bitmap == null) {
            return null;
        }

        checkAppDir();
        File file = new File(getDalriTixPath(), "share_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap getBitmap(String path) {
        if (path == null) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /**
     * NumberPicker has no public setter for its divider colour, so the private field is set.
     */
    public static void setDividerColor(NumberPicker picker, int color) {
        try {
            Field field = NumberPicker.class.getDeclaredField("mSelectionDivider");
            field.setAccessible(true);
            field.set(picker, new ColorDrawable(color));
            picker.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True while the app's internal storage has at least 10 MB free.
     */
    public static boolean isInternalFreeMemorySize() {
        return DalriTixApp.getGlobalApplicationContext().getFilesDir().getUsableSpace() >= MIN_FREE_MEMORY_BYTES;
    }

    /**
     * Sky codes SKY_O01..SKY_O14 of the weather result. Rain and snow have their own images; the
     * others show none.
     */
    public static int getWeatherSkyIcon(String skyCode) {
        switch (skyCode == null ? "" : skyCode) {
            case "SKY_O04":
            case "SKY_O08":
            case "SKY_O11":
            case "SKY_O12":
                return R.drawable.bg_raindrops;
            case "SKY_O05":
            case "SKY_O06":
            case "SKY_O09":
            case "SKY_O10":
            case "SKY_O13":
            case "SKY_O14":
                return R.drawable.bg_snow;
            default:
                return R.drawable.transparent;
        }
    }

    /**
     * Band weather code: 0 clear, 1 partly cloudy, 2 overcast, 3 rain, 4 snow.
     */
    public static int skyCodeToBandWeatherCode(String skyCode) {
        switch (skyCode == null ? "" : skyCode) {
            case "SKY_O02":
            case "SKY_O03":
                return 1;
            case "SKY_O07":
                return 2;
            case "SKY_O04":
            case "SKY_O08":
            case "SKY_O11":
            case "SKY_O12":
                return 3;
            case "SKY_O05":
            case "SKY_O06":
            case "SKY_O09":
            case "SKY_O10":
            case "SKY_O13":
            case "SKY_O14":
                return 4;
            default:
                return 0;
        }
    }

    /**
     * Merges today's hourly band steps into the phone's step table, keeping the larger count of
     * each hour, and stores the new day total under "steps". Returns false when the band has no
     * steps for today.
     */
    public static boolean syncLocalDbToBandDb(Context context, StepsDBHelper stepsDBHelper, BandDBHelper bandDBHelper) {
        ArrayList<StepsTableModel> bandSteps = bandDBHelper.getTodaySteps();
        if (bandSteps == null || bandSteps.isEmpty()) {
            return false;
        }

        ArrayList<StepsTableModel> localSteps = stepsDBHelper.getTodaySteps();
        ArrayList<StepsTableModel> merged = new ArrayList<>();
        int total = 0;

        for (StepsTableModel band : bandSteps) {
            StepsTableModel model = new StepsTableModel();
            model.createAt = band.createAt;
            model.steps = band.steps;
            for (StepsTableModel local : localSteps) {
                if (local.createAt.equals(band.createAt) && local.steps > model.steps) {
                    model.steps = local.steps;
                }
            }
            total += model.steps;
            merged.add(model);
        }

        stepsDBHelper.insertBandSteps(merged);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        if (total > pref.getInt("steps", 0)) {
            pref.edit().putInt("steps", total).apply();
        }
        return true;
    }

    /**
     * Under 1 km as metres ("560 m"), otherwise kilometres with two decimals ("3.50 km").
     */
    public static String meterToKilometer(double meters) {
        if (meters < 1000) {
            return (int) meters + " m";
        }
        return String.format(Locale.US, "%.2f", meters / 1000) + " km";
    }

    /**
     * Writes a rotated copy of the image, at most 1080 px on its longer side, as a JPEG in the
     * cache folder and returns its path; the original path when that fails.
     */
    public static String resizeImageFile(Context context, String path, int degrees) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);

            int maxSide = 1080;
            int sample = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxSide) {
                sample *= 2;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                return path;
            }

            float scale = Math.min(1f, (float) maxSide / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            matrix.postRotate(degrees);
            Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            File file = new File(context.getCacheDir(), "upload_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            result.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return path;
        }
    }

    public static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    /**
     * Opens the profile in the Instagram app, or in the browser without it.
     */
    public static void openInstagramProfile(Context context, String profile) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/" + profile));
        intent.setPackage("com.instagram.android");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/" + profile)));
        }
    }

    public static boolean isEmulator(Context context) {
        if (Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT)
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")) {
            return true;
        }

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && "android".equalsIgnoreCase(tm.getNetworkOperatorName());
    }

    /**
     * Month and day with '@' and '#' where the caller puts its month and day words, e.g. "3@ 15#".
     */
    public static DateTimeFormatter getShortDateTimeFormatter() {
        return DateTimeFormat.forPattern("M'@' d'#'");
    }

    /**
     * Weekday, month name and day, e.g. "Sunday, March 15".
     */
    public static DateTimeFormatter getSemiLongDateTimeFormatter() {
        return DateTimeFormat.forPattern("EEEE, MMMM d");
    }

    /**
     * Age in full years reached this calendar year, from a four-digit birth year.
     */
    public static int getAgeFromBirthday(String birthYear) {
        try {
            return new DateTime().getYear() - Integer.parseInt(birthYear);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
