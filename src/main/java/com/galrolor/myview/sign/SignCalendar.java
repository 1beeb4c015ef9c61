/*
 * Month grid of TextViews: seven weekday labels are added first, then 42 day cells, laid out in
 * child order seven per row. The labels fill row 0 and the cells fill rows 1 to 6. fill rewrites
 * every cell's text, tag, clickability and background for the month held in month. bgColors
 * carries marked dates across month changes. Dates appear only after showCalendar, lastMonth or
 * nextMonth calls fill.
 */
package com.galrolor.myview.sign;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 月历：一行星期（周日开始）加 6 行 x 7 列的日期格。
 * 每个日期格的 tag 是它的日期 "yyyy-MM-dd"；点击日期格回调行、列（0 起，不含星期行）和日期。
 */
public class SignCalendar extends ViewGroup {

    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    /**
     * Six rows are enough: the first day can have offset 6, and 6 + 31 = 37 cells fit in 42.
     */
    private final TextView[] cells = new TextView[42];
    /** 当前显示月份的 1 号 */
    private final Calendar month = Calendar.getInstance();
    /** 已设置背景色的日期，翻月后仍保留 */
    private final Map<String, Integer> bgColors = new HashMap<String, Integer>();
    private OnCalendarClickListener listener;

    public SignCalendar(Context context) {
        super(context);
        for (int i = 0; i < 7; i++) {
            TextView week = newCell(context);
            week.setText(WEEK[i]);
            week.setTextColor(Color.GRAY);
            addView(week);
        }
        for (int i = 0; i < cells.length; i++) {
            // row is counted among the day cells only, so the first row of dates is 0 even though
            // it is drawn below the labels.
            final int row = i / 7;
            final int col = i % 7;
            TextView cell = newCell(context);
            cell.setTextColor(Color.BLACK);
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && v.getTag() != null) {
                        listener.onCalendarClick(row, col, (String) v.getTag());
                    }
                }
            });
            cells[i] = cell;
            addView(cell);
        }
        // Kept on day 1 so that adding months never rolls over, for example from the 31st into a
        // 30-day month. It also lets DAY_OF_WEEK give the weekday of the first.
        month.set(Calendar.DAY_OF_MONTH, 1);
    }

    private TextView newCell(Context context) {
        TextView t = new TextView(context);
        t.setGravity(Gravity.CENTER);
        return t;
    }

    /** 显示当前月份 */
    public void showCalendar() {
        month.setTimeInMillis(System.currentTimeMillis());
        month.set(Calendar.DAY_OF_MONTH, 1);
        fill();
    }

    public void lastMonth() {
        month.add(Calendar.MONTH, -1);
        fill();
    }

    public void nextMonth() {
        month.add(Calendar.MONTH, 1);
        fill();
    }

    public void setOnCalendarClickListener(OnCalendarClickListener listener) {
        this.listener = listener;
    }

    public void removeAllBgColor() {
        bgColors.clear();
        for (TextView cell : cells) {
            cell.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /** @param date "yyyy-MM-dd" */
    public void setCalendarDayBgColor(String date, int color) {
        bgColors.put(date, color);
        // findViewWithTag compares with equals, so only a date shown in the current month is
        // colored now. Otherwise the color waits in bgColors until fill applies it.
        View cell = findViewWithTag(date);
        if (cell != null) {
            cell.setBackgroundColor(color);
        }
    }

    private void fill() {
        // Offset of the first day, 0 for Sunday. Example: a month starting on Wednesday gives 3,
        // so cells 0-2 are blank, cell 3 shows 1 and a 31-day month ends at cell 33.
        int first = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        int year = month.get(Calendar.YEAR);
        int m = month.get(Calendar.MONTH) + 1;
        for (int i = 0; i < cells.length; i++) {
            TextView cell = cells[i];
            int day = i - first + 1;
            if (day >= 1 && day <= days) {
                String date = String.format(Locale.US, "%04d-%02d-%02d", year, m, day);
                Integer color = bgColors.get(date);
                cell.setText(String.valueOf(day));
                cell.setTag(date);
                cell.setClickable(true);
                cell.setBackgroundColor(color != null ? color : Color.TRANSPARENT);
            } else {
                cell.setText("");
                cell.setTag(null);
                cell.setClickable(false);
                cell.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (7 * 48 * density) : MeasureSpec.getSize(widthMeasureSpec);
        int cellW = width / 7;
        int cellH = cellW;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode != MeasureSpec.UNSPECIFIED) {
            // Cells stay square unless the height limit is tighter. Example: a width of 700 gives
            // cellW 100, and an AT_MOST height of 560 cuts cellH to 80.
            cellH = Math.min(cellH, MeasureSpec.getSize(heightMeasureSpec) / 7);
        }
        int height = heightMode == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : cellH * 7;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cellW, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellH, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            // All children share one measured size, so a child's position is its column and row
            // times that size.
            int x = (i % 7) * cw;
            int y = (i / 7) * ch;
            child.layout(x, y, x + cw, y + ch);
        }
    }

    public interface OnCalendarClickListener {
        /** row、col 从 0 开始，dateFormat 为 "yyyy-MM-dd" */
        void onCalendarClick(int row, int col, String dateFormat);
    }
}
