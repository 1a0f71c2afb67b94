// Stand-in for esafirm android-image-picker (com.esafirm.imagepicker.features.ImagePicker), not served here.
// Written from the app's calls only. start(requestCode) asks the system picker for images
// (ACTION_GET_CONTENT, image/*) with startActivityForResult, so the result comes back to the activity's
// onActivityResult under that request code. getImages(Intent) turns the returned Uri(s) into Image objects
// with a readable file path: file Uris as they are, content Uris through MediaStore's DATA column or, when
// that gives no readable file, as a copy in the app's cache folder. Folder mode, titles and the camera
// option are kept but the system picker has no use for them.
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.esafirm.imagepicker.model.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImagePicker {

    private static Context sAppContext;

    private final Activity activity;
    private boolean folderMode;
    private String folderTitle;
    private String imageTitle;
    private boolean single;
    private boolean showCamera = true;

    private ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public static ImagePicker create(Activity activity) {
        sAppContext = activity.getApplicationContext();
        return new ImagePicker(activity);
    }

    public ImagePicker folderMode(boolean folderMode) {
        this.folderMode = folderMode;
        return this;
    }

    public ImagePicker folderTitle(String title) {
        this.folderTitle = title;
        return this;
    }

    public ImagePicker imageTitle(String title) {
        this.imageTitle = title;
        return this;
    }

    public ImagePicker single() {
        this.single = true;
        return this;
    }

    public ImagePicker showCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    public void start(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !single);
        activity.startActivityForResult(intent, requestCode);
    }

    /** The images in a picker result, in the order they were picked; empty when there are none. */
    public static List<Image> getImages(Intent data) {
        List<Image> images = new ArrayList<>();
        if (data == null) return images;
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                if (clip.getItemAt(i).getUri() != null) uris.add(clip.getItemAt(i).getUri());
            }
        }
        if (uris.isEmpty() && data.getData() != null) {
            uris.add(data.getData());
        }
        for (Uri uri : uris) {
            String path = toPath(uri);
            if (path != null) {
                images.add(new Image(new File(path).getName(), path));
            }
        }
        return images;
    }

    private static String toPath(Uri uri) {
        if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) || sAppContext == null) {
            return null;
        }
        ContentResolver resolver = sAppContext.getContentResolver();
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (Exception e) {
            // no DATA column for this Uri: fall back to a copy below
        }
        File copy = new File(sAppContext.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            if (in == null) return null;
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return copy.getPath();
        } catch (Exception e) {
            copy.delete();
            return null;
        }
    }
}
