/*
 * Serializable user profile covering identity, linked account ids, body data, points, ranking,
 * referral, codes and timestamps.
 */
package com.dalritix.dalritix.util.network.model;

import java.io.Serializable;

import org.joda.time.DateTime;

public class User implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized users readable after compatible field changes.
     */
    private static final long serialVersionUID = -5776285474110585807L;

    /**
     * Identifiers and other strings start null, so callers must check them before use.
     */
    public String uid = null;
    public String anonymousId = null;
    public String pushID = null;
    public String nickname = null;
    public String profileUrl = null;
    /**
     * Joda DateTime fields start null and are serializable, so they do not block serializing the
     * whole object.
     */
    public DateTime birthday = null;

    public DateTime createdAt = null;
    public DateTime stepUpdated = null;
    /**
     * Numeric counters start at 0, except rank, which starts at -1.
     */
    public int point = 0;
    public int height = 0;
    public int weight = 0;
    public String gender = null;
    public String kakaoUid = null;
    public String fbUid = null;
    public String naverUid = null;
    public String phone = null;
    public String countryCode = null;
    /**
     * New instances count as new until this flag is set otherwise.
     */
    public boolean isNew = true;
    public int rank = -1;

    public String recommender = null;
    public int recommendPoint = 0;
    public int requestCount = 0;
    public int friendCount = 0;

    /**
     * Has no initializer, so Java's default of false applies.
     */
    public boolean smsAuth;
    public String code = null;
    public String friendCode = null;

    public String playerId = null;

    public String coachImageUrl = null;
    public String bgImageUrl = null;

    public String token = null;

    public DateTime watchAuthTime = null;

    public DateTime gameItemUpdated = null;

    public String adId = null;
}
