/*
 * Uploads up to ten images in two steps. It first asks the server for signed upload URLs, then
 * hands those URLs and the local files to UploadTask. setOnUploadListener must be called before
 * request(), which throws otherwise. The listener hears onUploadStart at registration, and each
 * request ends in onFinish. The timeline type asks for one URL per image, while every other type
 * asks for a single user-storage URL. On success onFinish receives one storage key per image, in
 * the order the URLs came back.
 */
package com.dalritix.dalritix.util;

import android.os.Bundle;
import android.text.TextUtils;

import com.dalritix.dalritix.AppConstants;
import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.util.retrofit.DalriTixAPI;
import com.dalritix.dalritix.util.retrofit.model.TimelineImageStorage;
import com.dalritix.dalritix.util.retrofit.model.UserImageStorage;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ImageUploader {

    /**
     * Type strings sent to the user storage endpoint. Only TIMELINE switches to the timeline
     * endpoint.
     */
    public static final String UPLOAD_TYPE_PROFILE = "profile";
    public static final String UPLOAD_TYPE_TIMELINE = "timeline";
    public static final String UPLOAD_TYPE_BACKGROUND = "background";
    public static final String UPLOAD_TYPE_COACH = "coach";

    /**
     * Status values passed to onFinish.
     */
    public static final int STATUS_SUCCESS = 200;
    public static final int STATUS_FAILED = 400;

    /**
     * Always replaced in the constructor by the number of paths.
     */
    private int mImageCount = 1;                    // default 1
    private String mUploadType;
    private String[] mFilePath;

    private OnUploadListener mOnUploadListener;
    /**
     * Signed URLs from the server, filled anew on each request.
     */
    private ArrayList<String> mUploadUrls;
    /**
     * Storage keys derived from mUploadUrls and handed to the listener on success. request()
     * creates a new list, so a later request does not alter a list already delivered.
     */
    private ArrayList<String> mResultList;

    public interface OnUploadListener {
        // 업로드 시작
        void onUploadStart();
        // 업로드 완료
        void onFinish(int status, ArrayList<String> object_key_list);
    }

    public ImageUploader(String upload_type, String... file_path) {
        mUploadType = upload_type;
        mFilePath = file_path;
        // Example: two paths give a count of 2.
        mImageCount = mFilePath.length;
    }


    // getUploadUrl then upload image
    public void request() {
        // Fresh lists on each call keep URLs and keys from an earlier request out of this one.
        mUploadUrls = new ArrayList<>();
        mResultList = new ArrayList<>();

        // This check comes before the listener check, so an 11-image call throws
        // IndexOutOfBoundsException even when no listener is set.
        if (mImageCount > 10) {
            throw new IndexOutOfBoundsException("image count limit is 10");
        }

        if (mOnUploadListener == null) {
            throw new NullPointerException("OnUploadListener is null, must call setOnUploadListener()");
        }

        if (mUploadType.equals(UPLOAD_TYPE_TIMELINE)) {
            requestTimelineStorageUrl();
        } else {
            requestUserStorageUrl();
        }
    }

    private void requestTimelineStorageUrl() {
        // Asks for mImageCount timeline URLs. An empty list, an unsuccessful response or a network
        // failure ends with STATUS_FAILED and null.
        DalriTixAPI.mRetrofit.create(DalriTixAPI.class).getTimelineImageUploaderAPI(DalriTixApp.token, mImageCount).enqueue(new Callback<TimelineImageStorage>() {
            @Override
            public void onResponse(Call<TimelineImageStorage> call, Response<TimelineImageStorage> response) {
                if (response.isSuccessful()) {
                    ArrayList<String> response_list = response.body().getResult();
                    mUploadUrls.addAll(response_list);
                    if (mUploadUrls.size() != 0) {
                        uploadImage();
                    }else{
                        mOnUploadListener.onFinish(STATUS_FAILED, null);
                    }
                } else {
                    mOnUploadListener.onFinish(STATUS_FAILED, null);
                }
            }

            @Override
            public void onFailure(Call<TimelineImageStorage> call, Throwable t) {
                mOnUploadListener.onFinish(STATUS_FAILED, null);
            }
        });
    }

    private void requestUserStorageUrl() {
        // The user endpoint returns one URL string. An empty string leaves mUploadUrls empty and
        // fails the request.
        DalriTixAPI.mRetrofit.create(DalriTixAPI.class).getUserImageUploaderAPI(mUploadType, DalriTixApp.token).enqueue(new Callback<UserImageStorage>() {
            @Override
            public void onResponse(Call<UserImageStorage> call, Response<UserImageStorage> response) {
                if (response.isSuccessful()) {
                    String response_string = response.body().getResult();
                    if(!TextUtils.isEmpty(response_string)) {
                        mUploadUrls.add(response_string);
                    }
                    if (mUploadUrls.size() != 0) {
                        uploadImage();
                    }else{
                        mOnUploadListener.onFinish(STATUS_FAILED, null);
                    }
                } else {
                    mOnUploadListener.onFinish(STATUS_FAILED, null);
                }
            }

            @Override
            public void onFailure(Call<UserImageStorage> call, Throwable t) {
                mOnUploadListener.onFinish(STATUS_FAILED, null);
            }
        });
    }

    // strips the query and bucket prefix from each signed url
    private void makeStorageLocation() {
        String response_url;
        String file_path;
        // Reads mImageCount entries, so the server must return at least that many URLs; for a user
        // type that means a single path. Each URL must contain '?', or indexOf returns -1 and
        // substring throws.
        for (int i = 0; i < mImageCount; i++) {
            response_url = mUploadUrls.get(i);
            // Example: with a bucket prefix P, "P/abc/1.jpg?sig=x" becomes "P/abc/1.jpg" and then
            // "/abc/1.jpg".
            file_path = response_url.substring(0, response_url.indexOf("?"));
            if (mUploadType.equals(UPLOAD_TYPE_TIMELINE)) {
                mResultList.add(file_path.replace(AppConstants.AWS_S3_SECURITY_TIMELINE_BUCKET, ""));
            } else {
                mResultList.add(file_path.replace(AppConstants.AWS_S3_SECURITY_USER_BUCKET, ""));
            }
        }
    }


    private void uploadImage() {
        // Keys are built before the upload starts, so they are ready when onSuccess delivers
        // mResultList.
        makeStorageLocation();

        UploadTask uploadTask = new UploadTask();
        uploadTask.setOnTaskFinishListener(new UploadTask.OnTaskFinishListener() {
            @Override
            public void onFailed() {
                mOnUploadListener.onFinish(STATUS_FAILED, null);
            }

            @Override
            public void onSuccess() {
                mOnUploadListener.onFinish(STATUS_SUCCESS, mResultList);
            }
        });

        // The URLs, paths and count go to UploadTask together in one bundle under the keys url,
        // file and count.
        Bundle param = new Bundle();
        param.putStringArrayList("url", mUploadUrls);
        param.putStringArray("file", mFilePath);
        param.putInt("count", mImageCount);
        uploadTask.execute(param);
    }


    /**
     * Calls onUploadStart immediately, before any request is made, and returns this so calls can
     * be chained.
     */
    public ImageUploader setOnUploadListener(OnUploadListener listener) {
        mOnUploadListener = listener;
        mOnUploadListener.onUploadStart();
        return this;
    }
}
