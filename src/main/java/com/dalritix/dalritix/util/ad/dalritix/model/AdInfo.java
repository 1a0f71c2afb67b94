package com.dalritix.dalritix.util.ad.dalritix.model;

// 광고 노출 보고에 쓰이는 정보
public class AdInfo {
    public String ad = null;
    public String partner = null;
    public String client = null;
    public String gender = null;
    /**
     * When built by DalriTixAdManager, 0 means no birthday was stored.
     */
    public int age = 0;
}
