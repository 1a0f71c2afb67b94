/*
 * Groups the step records for one date string; the list is null until it is assigned.
 */
package com.dalritix.dalritix.util.model;

import java.util.List;

public class StepsTimeModel {
    public String date;
    public List<StepsTableModel> steps;
}
