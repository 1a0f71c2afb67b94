package com.dalritix.dalritix.util.ad.dalritix;

import com.dalritix.dalritix.util.ad.dalritix.model.AdBanner;

/**
 * DalriTixAdManager calls exactly one of these per reply, and failure carries no cause.
 */
public interface DalriTixAdListener {
    public void onAdLoaded(AdBanner banner) ;
    public void onAdFailedToLoad() ;
}
