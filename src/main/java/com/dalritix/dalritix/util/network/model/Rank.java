/*
 * Ranking row with a position, steps and total steps, plus the user's display and team fields.
 */
package com.dalritix.dalritix.util.network.model;

public class Rank {
    public String id;
    public int rank;
    public int steps;
    public int totalSteps;
    public String nickname;
    public String profileUrl;
    public String team;
    public String teamName;
}
