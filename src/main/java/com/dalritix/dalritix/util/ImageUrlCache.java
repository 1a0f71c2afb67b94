/*
 * Resolves an image reference to a displayable URL. Full http or file URLs are only decoded. Bare
 * S3 keys are turned into CloudFront URLs and remembered in one map shared across the process,
 * whose single instance is created on the first getInstance call.
 */
package com.dalritix.dalritix.util;

import java.net.URLDecoder;
import java.util.concurrent.ConcurrentHashMap;

public class ImageUrlCache {
    private static ImageUrlCache instance = null;
    /**
     * Maps a key with '&' removed to its resolved URL. Entries stay until clear() is called.
     */
    private ConcurrentHashMap<String, String> hash;

    private ImageUrlCache() {
        hash = new ConcurrentHashMap<String, String>();
    }

    /**
     * URLDecoder turns '+' into a space, so spaces are turned back into '+'. For example "a%2Fb+c"
     * decodes to "a/b c" and ends as "a/b+c"; an encoded "%20" also ends up as '+'.
     */
    public static String decodeUrl(String url) {
        String urlDecoded = url;
        try {
            urlDecoded = URLDecoder.decode(url, "UTF-8");
            if (urlDecoded.contains(" ")) {
                urlDecoded = urlDecoded.replaceAll(" ", "+");
            }
        } catch (Exception e) {
            // fall back to the undecoded url
        }
        return urlDecoded;
    }

    public static ImageUrlCache getInstance() {
        if (instance == null) {
            instance = new ImageUrlCache();
        }
        return instance;
    }

    public void clear() {
        hash.clear();
    }

    /**
     * Null or empty keys and values are ignored.
     */
    public void setImageUrl(String key, String value) {
        synchronized (this) {
            if(key == null || key.isEmpty() || value == null || value.isEmpty()) {
                return;
            }
            hash.put(key, value);
        }
    }

    public String getImageUrl(String url) {
        synchronized (this) {
            if(url == null || url.isEmpty()) {
                return null;
            }

            String imageUrl = null;

            // Absolute URLs skip the cache entirely and are decoded again on each call.
            if (url.startsWith("http") || url.startsWith("file:") || url.startsWith("&http")) {
                if(url.startsWith("&")) {
                    // replaceAll removes every '&' in the string, not only the leading one.
                    url = url.replaceAll("&", "");
                }
                imageUrl = decodeUrl(url);
                return imageUrl;
            }

            if(url.startsWith("&")) {
                url = url.replaceAll("&", "");
            }

            // The cache key is the undecoded string with '&' removed, while the CloudFront URL is
            // built from its decoded form.
            imageUrl = hash.get(url);
            if (imageUrl == null) {
                imageUrl = AWSHelper.awsGetCloudFrontUrl(decodeUrl(url));
                if (imageUrl != null) {
                    hash.put(url, imageUrl);
                }
            }
            return imageUrl;
        }
    }

}
