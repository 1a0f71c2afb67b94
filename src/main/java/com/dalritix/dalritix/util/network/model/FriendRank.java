/*
 * Ranking entry for a friend whose identity in hash-based collections rests on sort_value alone.
 */
package com.dalritix.dalritix.util.network.model;

public class FriendRank {
    public int rank = -1;
    public int step = -1;
    public int totalStep = -1;
    public int status = -1;
    public String nickname = null;
    public String profileUrl = null;
    public String owner = null;
    public String sort_value = null;
    public String date = null;
    public String friend = null;
    public String phone = null;
    public int recommendCount = 0;
    public String team = "";
    public String teamName = "";
    /**
     * Two entries are equal when their sort_value strings match, whatever their rank or steps.
     * other is cast to FriendRank, so any other type throws ClassCastException, and sort_value
     * must be non-null.
     */
    @Override
    public boolean equals(Object other){
        boolean result = false;
        if (other == null) {
            return result;
        }
        if (((FriendRank) other).sort_value.equals(sort_value)) {
            result = true;
        }
        return result;
    }

    /**
     * Hashes sort_value so that it agrees with equals.
     */
    @Override
    public int hashCode(){
        return sort_value.hashCode();
    }
}
