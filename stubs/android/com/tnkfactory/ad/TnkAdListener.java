/*
 * Stand-in for the Tnk offerwall SDK (com.tnkfactory.ad.TnkAdListener), which no registry serves.
 * Holds only what the app implements.
 */
package com.tnkfactory.ad;

public interface TnkAdListener {
    void onClose(int type);

    void onFailure(int errCode);

    void onLoad();

    void onShow();
}
