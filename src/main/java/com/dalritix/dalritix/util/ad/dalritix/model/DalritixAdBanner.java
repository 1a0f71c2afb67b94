/*
 * Gson model holding the banner fields under "result", matching the banner reply type declared in
 * AdNetworkService. data starts as an empty result, so getData returns a non-null object until
 * setData or deserialization replaces it; a reply containing "result": null sets it to null.
 */
package com.dalritix.dalritix.util.ad.dalritix.model;

import com.google.gson.annotations.SerializedName;

@Deprecated
public class DalritixAdBanner {

    @SerializedName("result")
    private result data = new result();

    public result getData() {
        return data;
    }

    public void setData(result data) {
        this.data = data;
    }

    /**
     * Non-static inner class; each getter returns null for a key the reply did not contain.
     */
    public class result {
        @SerializedName("id")
        private String id = null;

        @SerializedName("imageUrl")
        private String imageUrl = null;

        @SerializedName("detailUrl")
        private String detailUrl = null;

        @SerializedName("partner")
        private String partner = null;

        public String getDetailUrl() {
            return detailUrl;
        }

        public String getId() {
            return id;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getPartner() {
            return partner;
        }

        public void setDetailUrl(String detailUrl) {
            this.detailUrl = detailUrl;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setPartner(String partner) {
            this.partner = partner;
        }
    }
}
