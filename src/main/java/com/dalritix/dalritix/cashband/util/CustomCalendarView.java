/*
 * Builds its whole layout in code on construction and keeps the picked date as three zero-based
 * ints. Every setter, both month buttons and a day tap change those ints and then call refresh,
 * which redraws the title and all 42 day cells from them and clamps the day to the shown month.
 * Each cell's tag carries the day it stands for, so a tap needs no date math.
 */
package com.dalritix.dalritix.cashband.util;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.joda.time.DateTime;

/**
 * A month calendar: a header with the previous/next month buttons and the month title, and a grid
 * of days to pick from. Month and day are zero-based (January = 0, the 1st = 0), like the callers
 * use them. With setVisibleDay(false) only the month header is shown (a month picker).
 */
public class CustomCalendarView extends LinearLayout {

    /**
     * Seven column labels beginning with Sunday; the first is drawn in the Sunday color, matching
     * the Sunday-first grid.
     */
    private static final String[] WEEK_NAMES = {"일", "월", "화", "수", "목", "금", "토"};
    private static final int COLOR_TEXT = Color.parseColor("#383838");
    private static final int COLOR_SUNDAY = Color.parseColor("#ff3b30");
    private static final int COLOR_SELECTED = Color.parseColor("#007aff");

    private int mYear;
    private int mMonth;
    private int mDay;

    private TextView mTitleView;
    private LinearLayout mWeekRow;
    private LinearLayout mDayGrid;
    /**
     * Six rows of seven cells fit any month: a 31-day month whose 1st is a Saturday ends in cell
     * 36.
     */
    private final TextView[] mDayViews = new TextView[42];

    public CustomCalendarView(Context context) {
        super(context);
        init();
    }

    public CustomCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        // Starts on today, shifted to the zero-based month and day that the rest of the class
        // uses.
        DateTime now = new DateTime();
        mYear = now.getYear();
        mMonth = now.getMonthOfYear() - 1;
        mDay = now.getDayOfMonth() - 1;

        LinearLayout header = new LinearLayout(getContext());
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER);
        TextView prev = makeText("<", 18);
        prev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveMonth(-1);
            }
        });
        mTitleView = makeText("", 16);
        TextView next = makeText(">", 18);
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveMonth(1);
            }
        });
        // The arrows are fixed 48dp squares, and the title takes the remaining width through its
        // weight.
        header.addView(prev, new LayoutParams(dp(48), dp(48)));
        header.addView(mTitleView, new LayoutParams(0, dp(48), 1f));
        header.addView(next, new LayoutParams(dp(48), dp(48)));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mWeekRow = new LinearLayout(getContext());
        mWeekRow.setOrientation(HORIZONTAL);
        for (int i = 0; i < WEEK_NAMES.length; i++) {
            TextView week = makeText(WEEK_NAMES[i], 12);
            if (i == 0) {
                week.setTextColor(COLOR_SUNDAY);
            }
            mWeekRow.addView(week, new LayoutParams(0, dp(32), 1f));
        }
        addView(mWeekRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mDayGrid = new LinearLayout(getContext());
        mDayGrid.setOrientation(VERTICAL);
        for (int row = 0; row < 6; row++) {
            LinearLayout rowLayout = new LinearLayout(getContext());
            rowLayout.setOrientation(HORIZONTAL);
            for (int col = 0; col < 7; col++) {
                TextView dayView = makeText("", 14);
                // Padding cells carry a null tag, so a tap on them changes nothing.
                dayView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object day = v.getTag();
                        if (day != null) {
                            mDay = (Integer) day;
                            refresh();
                        }
                    }
                });
                mDayViews[row * 7 + col] = dayView;
                rowLayout.addView(dayView, new LayoutParams(0, dp(40), 1f));
            }
            mDayGrid.addView(rowLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        addView(mDayGrid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        refresh();
    }

    /** The picked date at the start of its day. */
    public DateTime getDate() {
        // Converts back to one-based Joda fields at midnight in the default time zone; for
        // example, month 0 and day 14 give January 15.
        return new DateTime(mYear, mMonth + 1, mDay + 1, 0, 0);
    }

    public int getYear() {
        return mYear;
    }

    /** Zero-based month. */
    public int getMonth() {
        return mMonth;
    }

    public void setYear(int year) {
        mYear = year;
        refresh();
    }

    /** Zero-based month. */
    public void setMonth(int month) {
        // Must be 0 to 11: refresh builds a Joda date from mMonth + 1, and Joda throws for any
        // other month.
        mMonth = month;
        refresh();
    }

    /** Zero-based day of the month. */
    public void setDay(int day) {
        // refresh clamps the day at once against the month shown now, so set the month before the
        // day; setDay(30) while February is shown keeps 27 or 28, and a later setMonth does not
        // bring 30 back.
        mDay = day;
        refresh();
    }

    /** False shows only the month header, without the days to pick. */
    public void setVisibleDay(boolean visible) {
        // Only hides the rows; the picked day is kept, and getDate still returns it.
        mWeekRow.setVisibility(visible ? VISIBLE : GONE);
        mDayGrid.setVisibility(visible ? VISIBLE : GONE);
    }

    private void moveMonth(int amount) {
        // Steps from the 1st of the month through Joda so the year rolls over: month 11 plus one
        // gives month 0 of the next year. The day is left alone and clamped by refresh.
        DateTime month = new DateTime(mYear, mMonth + 1, 1, 0, 0).plusMonths(amount);
        mYear = month.getYear();
        mMonth = month.getMonthOfYear() - 1;
        refresh();
    }

    private void refresh() {
        DateTime first = new DateTime(mYear, mMonth + 1, 1, 0, 0);
        int daysInMonth = first.dayOfMonth().getMaximumValue();
        // A day past the end of a shorter month moves to its last day.
        mDay = Math.max(0, Math.min(mDay, daysInMonth - 1));

        mTitleView.setText(first.toString("yyyy년 M월"));

        // Joda counts Monday as 1 and Sunday as 7; the grid starts on Sunday.
        int offset = first.getDayOfWeek() % 7;
        // Cell i shows the zero-based day i - offset. For a month whose 1st is a Wednesday, the
        // offset is 3, so cells 0 to 2 stay blank and cell 3 shows 1.
        for (int i = 0; i < mDayViews.length; i++) {
            TextView dayView = mDayViews[i];
            int day = i - offset;
            if (day >= 0 && day < daysInMonth) {
                dayView.setText(String.valueOf(day + 1));
                dayView.setTag(day);
                dayView.setClickable(true);
                // The picked day's highlight takes the place of the Sunday color that column 0
                // would otherwise get.
                if (day == mDay) {
                    dayView.setTextColor(Color.WHITE);
                    dayView.setBackgroundColor(COLOR_SELECTED);
                } else {
                    dayView.setTextColor(i % 7 == 0 ? COLOR_SUNDAY : COLOR_TEXT);
                    dayView.setBackgroundColor(Color.TRANSPARENT);
                }
            } else {
                // Cells outside the month are blanked and made unclickable, so they cannot be
                // picked.
                dayView.setText("");
                dayView.setTag(null);
                dayView.setClickable(false);
                dayView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    private TextView makeText(String text, int sizeSp) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(COLOR_TEXT);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    /**
     * Converts dp to pixels for this screen's density, dropping any fraction.
     */
    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
