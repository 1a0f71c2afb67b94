/*
 * Serializable invite code with its count and point totals.
 */
package com.dalritix.dalritix.util.network.model;

import java.io.Serializable;

public class Invite implements Serializable {
    private static final long serialVersionUID = 2228955996406797440L;

    public String code;
    public int count = 0;
    public int point = 0;

    /**
     * Sets count and code to the same values their declarations already give; point stays 0.
     */
    public Invite(){
        count = 0;
        code = null;
    }
}
