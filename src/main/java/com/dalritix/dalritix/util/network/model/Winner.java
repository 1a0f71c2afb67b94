/*
 * Prize winner entry with an image, title, nickname, owner, prize, profile URL and creation
 * string.
 */
package com.dalritix.dalritix.util.network.model;

public class Winner{
    public String imageUrl;
    public String title;
    public String nickname;
    public String owner = null;
    public String prize = null;
    public String profileUrl;
    public String created;

    /**
     * Sets to null fields that Java already defaults to null.
     */
    public Winner(){
        imageUrl = null;
        title = null;
        nickname = null;
        profileUrl = null;
        created = null;
    }

}
