package com.kk.poem.util;

import android.icu.util.ChineseCalendar;

import java.util.Calendar;

/**
 * 今天的农历日期，以及本月的两个节气（节与中气）
 */
public class LunarCalendar {

    /** Lunar month and day of today, e.g. "三月初五". */
    private static final int LUNAR_DATE = 889;
    /** The sectional term (节) of this month, e.g. 清明 in April. */
    private static final int SECTIONAL_TERM = 804;
    /** The principal term (中气) of this month, e.g. 冬至 in December. */
    private static final int PRINCIPAL_TERM = 805;

    // Two terms a month, starting from January's 小寒 at a solar longitude of 285 degrees.
    private static final String[] TERM_NAMES = {"小寒", "大寒", "立春", "雨水", "惊蛰", "春分",
            "清明", "谷雨", "立夏", "小满", "芒种", "夏至", "小暑", "大暑", "立秋", "处暑",
            "白露", "秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至"};
    private static final String[] MONTH_NAMES = {"正", "二", "三", "四", "五", "六", "七", "八",
            "九", "十", "冬", "腊"};
    private static final String[] DIGITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    /**
     * Fixed when the instance is made, so an instance kept past midnight goes on reporting that
     * day.
     */
    private final Calendar today = Calendar.getInstance();

    /**
     * For a term field, the day of this month on which the term falls.
     */
    public int get(int field) {
        // Only the two term fields have a day. Any other field, LUNAR_DATE included, gives 0.
        switch (field) {
            case SECTIONAL_TERM:
                return termDay(0);
            case PRINCIPAL_TERM:
                return termDay(1);
            default:
                return 0;
        }
    }

    public String getLunarName(int field) {
        switch (field) {
            case LUNAR_DATE:
                return lunarDate();
            case SECTIONAL_TERM:
                // Calendar.MONTH is 0-based, so January gives 小寒 and December gives 大雪, with 冬至
                // one further on.
                return TERM_NAMES[today.get(Calendar.MONTH) * 2];
            case PRINCIPAL_TERM:
                return TERM_NAMES[today.get(Calendar.MONTH) * 2 + 1];
            default:
                return "";
        }
    }

    private String lunarDate() {
        ChineseCalendar lunar = new ChineseCalendar();
        lunar.setTimeInMillis(today.getTimeInMillis());
        // ChineseCalendar's MONTH is 0-based as well, with 正月 as 0, so it indexes MONTH_NAMES
        // directly.
        String month = MONTH_NAMES[lunar.get(ChineseCalendar.MONTH)] + "月";
        // A leap month gets the 闰 prefix.
        if (lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1) {
            month = "闰" + month;
        }
        int day = lunar.get(ChineseCalendar.DAY_OF_MONTH);
        String dayName;
        // Day 5 gives 初五, 10 gives 初十, 15 gives 十五, 20 gives 二十, 23 gives 廿三 and 30 gives 三十.
        if (day <= 10) {
            dayName = "初" + DIGITS[day - 1];
        } else if (day < 20) {
            dayName = "十" + DIGITS[day - 11];
        } else if (day == 20) {
            dayName = "二十";
        } else if (day < 30) {
            dayName = "廿" + DIGITS[day - 21];
        } else {
            dayName = "三十";
        }
        return month + dayName;
    }

    /**
     * The day of this month in whose local day the sun reaches the term's longitude.
     */
    private int termDay(int which) {
        // April's sectional term is (285 + 90) % 360 = 15 degrees (清明). December's principal term
        // is (285 + 330 + 15) % 360 = 270 degrees (冬至).
        double target = (285 + 30 * today.get(Calendar.MONTH) + 15 * which) % 360;
        Calendar day = (Calendar) today.clone();
        // Starts at local midnight on the 1st, so each step of the loop covers one local day.
        day.set(Calendar.DAY_OF_MONTH, 1);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        int days = day.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int d = 1; d <= days; d++) {
            double start = sunLongitude(day.getTimeInMillis());
            day.add(Calendar.DAY_OF_MONTH, 1);
            double end = sunLongitude(day.getTimeInMillis());
            // Measures forward from start modulo 360, so a day crossing 0 degrees still matches.
            // With start 359.5, end 0.5 and target 0, the test is 0.5 < 1.0.
            if ((target - start + 360) % 360 < (end - start + 360) % 360) {
                return d;
            }
        }
        // 0 when no day of the month matches.
        return 0;
    }

    /**
     * Apparent longitude of the sun in degrees, by the low-accuracy formula of Meeus,
     * Astronomical Algorithms, chapter 25 (about 0.01 degree).
     */
    private static double sunLongitude(long millis) {
        // Julian centuries since J2000.0: 2440587.5 is the Julian day of the Unix epoch and
        // 2451545.0 that of J2000.0. Millis 0 gives t = -0.3.
        double t = (millis / 86400000.0 + 2440587.5 - 2451545.0) / 36525;
        double l0 = 280.46646 + 36000.76983 * t + 0.0003032 * t * t;
        double m = Math.toRadians(357.52911 + 35999.05029 * t - 0.0001537 * t * t);
        double c = (1.914602 - 0.004817 * t - 0.000014 * t * t) * Math.sin(m)
                + (0.019993 - 0.000101 * t) * Math.sin(2 * m) + 0.000289 * Math.sin(3 * m);
        double omega = Math.toRadians(125.04 - 1934.136 * t);
        // The last two terms turn the true longitude into the apparent one, using omega.
        double lon = l0 + c - 0.00569 - 0.00478 * Math.sin(omega);
        // Java's % keeps the sign, so 360 is added and % applied again to land in [0, 360).
        return ((lon % 360) + 360) % 360;
    }
}
