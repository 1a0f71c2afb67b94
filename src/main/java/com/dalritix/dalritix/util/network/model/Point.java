/*
 * Serializable point balance holding a total, a current amount, an amount expiring next month, and
 * the amounts used in raffles and the shop, all starting at 0.
 */
package com.dalritix.dalritix.util.network.model;

import java.io.Serializable;

public class Point implements Serializable {
    private static final long serialVersionUID = 2529531710128759318L;

    public int totalPoint = 0;
    public int currentPoint = 0;
    public int expiredAtNextMonth = 0;
    public int raffleUsed = 0;
    public int shopUsed = 0;
}
