/*
 * Uploads one local file to S3 as a publicly readable object on an AsyncTask worker thread and
 * reports the outcome through a Handler. On completion it sends a message whose data bundle holds
 * "filename". An exception sends an empty message whose what is FAILED_EVENT_CODE, while an
 * upload-failed progress event only logs. doInBackground returns true on every path, so callers
 * must rely on the handler message.
 */
package com.dalritix.dalritix.util;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.ProgressEvent;
import com.amazonaws.services.s3.model.ProgressListener;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.dalritix.dalritix.AppConstants;

import java.io.File;

public class AmazonS3UploadTask extends AsyncTask<Object, Void, Boolean> {

    /**
     * Local path of the file to send.
     */
    private String path;
    /**
     * Object key the file is stored under.
     */
    private String filename;
    private String bucketname;
    private AWSCredentials credentials;
    /**
     * Receives the success or failure message. It is sent from a worker thread, and the Handler
     * delivers it on its own looper thread.
     */
    private Handler handler;


    public AmazonS3UploadTask(String path, String bucketname, String filename, AWSCredentials credentials, Handler h) {
        this.path = path;
        this.filename = filename;
        this.credentials = credentials;
        this.handler = h;
        // A null bucket name falls back to the default bucket.
        if (bucketname == null){
            this.bucketname = AppConstants.AWS_S3_BUCKET_NAME;
        }else{
            this.bucketname = bucketname;       // custom bucket-name
        }
    }

    @Override
    protected Boolean doInBackground(Object... objects) {

        try {
            File file = new File(path);
            // A new client is built for each upload from the passed credentials.
            AmazonS3Client s3Client = new AmazonS3Client(credentials);
            PutObjectRequest por = new PutObjectRequest(bucketname, credentials.getAWSAccessKeyId(), path);

            por.setFile(file);
            //objectkey is the path and name of uploaded file
            por.setKey(filename);
            // Public read lets the stored object be fetched without a signed URL.
            por.withCannedAcl(CannedAccessControlList.PublicRead);

            por.setProgressListener(new ProgressListener() {
                @Override
                public void progressChanged(ProgressEvent progressEvent) {
                    switch (progressEvent.getEventCode()) {
                        case ProgressEvent.COMPLETED_EVENT_CODE:
                            Utils.LOG("AWS S3 FILE UPLOAD COMPLETED!");
                            // msg.what is left at its default of 0, and the filename in the data
                            // bundle marks the success.
                            Message msg = new Message();
                            Bundle b = new Bundle();
                            b.putString("filename", filename);
                            msg.setData(b);
                            handler.sendMessage(msg);
                            break;
                        case ProgressEvent.FAILED_EVENT_CODE:
                            Utils.LOG("AWS S3 FILE UPLOAD ERROR: 8");
                            break;
                    }
                }
            });
            // This call blocks, and the progress callbacks fire while it runs.
            s3Client.putObject(por);

        }catch(Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(ProgressEvent.FAILED_EVENT_CODE);
        }

        return true; //ok
    }

} /* End Of Class AmazonS3UploadTask */
