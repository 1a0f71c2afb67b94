package com.dalritix.dalritix;

/**
 * Fixed storage buckets, image hosts and help pages. Every URL ends with "/" where a key or path
 * is appended to it.
 */
public class AppConstants {

    // S3 버킷 이름
    public static final String AWS_S3_BUCKET_NAME = "walkreward-images";
    public static final String AWS_S3_TIMELINE_BUCKET_NAME = "walkreward-timeline";

    // CloudFront 이미지 주소
    public static final String AWS_CLOUD_FRONT_IMG_URL = "http://images.walkreward.example/";
    public static final String AWS_CLOUD_FRONT_TIMELINE_URL = "http://timeline-images.walkreward.example/";

    // 업로드용 보안 버킷 주소 (서명된 업로드 주소의 앞부분)
    public static final String AWS_S3_SECURITY_USER_BUCKET = "http://user-bucket.walkreward.example/";
    public static final String AWS_S3_SECURITY_TIMELINE_BUCKET = "http://timeline-bucket.walkreward.example/";

    // 자주 묻는 질문
    public static final String DALRITIX_FAQ_URL = "http://www.walkreward.example/faq";
    public static final String DALRITIX_SHOP_FAQ_URL = "http://www.walkreward.example/faq/shop";
}
