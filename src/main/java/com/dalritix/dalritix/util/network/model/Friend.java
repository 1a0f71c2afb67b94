/*
 * Plain friend record. Its strings start null and its two status fields start at -1, not 0.
 */
package com.dalritix.dalritix.util.network.model;

public class Friend {
    public String id = null;
    public String fb_id = null;
    public String owner = null;
    public String friend = null;
    public String profileUrl = null;
    public String nickname = null;
    public String phone = null;
    public String teamName = null;
    public String team = null;
    public int status = -1;
    public String realName = null;
    public boolean isFriend = false; // 친구인지 아닌지
    public int friend_status = -1;
    /**
     * Defaults to true, unlike isFriend, which starts false.
     */
    public boolean isConnectIcon = true;
}
