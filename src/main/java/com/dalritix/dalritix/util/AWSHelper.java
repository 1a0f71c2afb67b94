/*
 * Maps S3 object keys to image URLs and starts uploads, sharing one S3 client and one set of
 * credentials held in static fields of DalriTixApp. A key that contains "timeline_" and whose
 * first path segment is 24 characters long goes to the timeline bucket or CDN host. Every other
 * key goes to the default ones. The shared client is built lazily by AWS_initS3Client the first
 * time a presigned URL or an upload needs it.
 */
package com.dalritix.dalritix.util;

import android.os.Handler;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.amazonaws.services.s3.model.ResponseHeaderOverrides;
import com.dalritix.dalritix.AppConstants;
import com.dalritix.dalritix.DalriTixApp;

import java.net.URL;
import java.util.Date;

public class AWSHelper {
    /**
     * presigned URL for private S3 files
     */
    @Deprecated
    public static String AWS_getPreSignedURL(String objectKey) {
        String url = null;
        String bucketName = AppConstants.AWS_S3_BUCKET_NAME;
        // Precondition: a key containing "timeline_" must also contain '/'. Otherwise indexOf
        // returns -1 and substring throws, and this happens before the try block.
        if(objectKey.contains("timeline_")){
            String firstLocation = objectKey.substring(0, objectKey.indexOf("/"));
            if(firstLocation.length() == 24){
                bucketName = AppConstants.AWS_S3_TIMELINE_BUCKET_NAME;
            }
        }
        try {
            // The signed URL carries a response override, so S3 serves the object as image/jpeg
            // whatever its stored type.
            ResponseHeaderOverrides override = new ResponseHeaderOverrides();
            override.setContentType("image/jpeg");
            GeneratePresignedUrlRequest generatePresignedUrlRequest =
                    new GeneratePresignedUrlRequest(bucketName, objectKey);

            // expires after 7 days
            Date expDate = new Date(System.currentTimeMillis() + 604800000L);
            generatePresignedUrlRequest.setExpiration(expDate);
            generatePresignedUrlRequest.setResponseHeaders(override);
            // Creates the shared client on first use.
            if(DalriTixApp.awsS3client == null){
                AWS_initS3Client();
            }
            URL u = DalriTixApp.awsS3client.generatePresignedUrl(generatePresignedUrlRequest);
            url = u.toString();
        }catch(Exception e) {
            e.printStackTrace();
            return null;
        }
        return url;
    }

    /**
     * Rebuilds both shared fields on every call. A class-wide lock keeps two threads from
     * interleaving the pair, and the client is pinned to the AP_NORTHEAST_1 region.
     */
    public static void AWS_initS3Client(){
        synchronized (AWSHelper.class) {
            DalriTixApp.awsCredentials = new AWSCredentials() {
                @Override
                public String getAWSAccessKeyId() {
                    return "YOUR_AWS_ACCESS_KEY_ID";
                }
                @Override
                public String getAWSSecretKey() {
                    return "YOUR_AWS_SECRET_KEY";
                }
            };
            DalriTixApp.awsS3client = new AmazonS3Client(DalriTixApp.awsCredentials);
            DalriTixApp.awsS3client.setRegion(Region.getRegion(Regions.AP_NORTHEAST_1));
        }
    }

    /**
     * Amazon CloudFront CDN for Images!
     */
    public static String awsGetCloudFrontUrl(String objectKey) {
        String urlFinal = AppConstants.AWS_CLOUD_FRONT_IMG_URL + objectKey;
        // Example: a key made of a 24-character segment followed by "/timeline_a.jpg" gets the
        // timeline CDN prefix. "abc/timeline_a.jpg" keeps the image CDN prefix because its first
        // segment is only 3 characters. The same '/' precondition applies here.
        if (objectKey.contains("timeline_")) {
            String firstLocation = objectKey.substring(0, objectKey.indexOf("/"));
            if (firstLocation.length() == 24) {     //timeline images
                urlFinal = AppConstants.AWS_CLOUD_FRONT_TIMELINE_URL + objectKey;
            }
        }
        return urlFinal;
    }


    /**
     * A null bucketname is replaced by the default bucket inside the task, and the upload result
     * arrives through handler.
     */
    public static void uploadFile(String path, String bucketname, String filename, Handler handler) {
        if (DalriTixApp.awsCredentials == null) {
            AWS_initS3Client();
        }
        AmazonS3UploadTask task = new AmazonS3UploadTask(path, bucketname, filename, DalriTixApp.awsCredentials, handler);
        // async-task for resolving network on main thread!
        task.execute();
    }

} /* End of Class AWSHelper */
