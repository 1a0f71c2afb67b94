/*
 * Step bet statistics with totals and three per-index arrays, each allocated with seven entries.
 */
package com.dalritix.dalritix.util.network.model;

public class StepBetStat {
    public int avgSteps;
    public int stepsTotal;
    public int participants;
    public int[] pass = new int[7];
    public int[] steps = new int[7];
    public int[] dropouts = new int[7];
    public boolean dropout = false;
    public int dropoutsTotal;
}
