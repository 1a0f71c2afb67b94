/*
 * Mutable record of one step count, with its creation and update times kept as strings.
 */
package com.dalritix.dalritix.util.model;

public class StepsTableModel {
    public int _id;
    public int steps;
    public String createAt;
    public String updateAt;
}
