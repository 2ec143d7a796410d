/*
 * Represents a duration as an integer count plus a unit. parseTimeLenUnit reads the last character
 * as the unit, ignoring case, and the rest as the count; toString writes it back with the
 * upper-case unit name, so "30m" round-trips as "30M". Each Unit carries its Chinese label, the
 * Calendar field used for date arithmetic and its length in milliseconds.
 */
package com.dormelio.pub.util;

import java.io.Serializable;
import java.util.Calendar;

/**
 * 时长：数量加单位，文本形式如 "30M"（30分钟）。
 * 单位：S 秒，M 分，H 时，D 天，W 周。
 */
public class TimeLenUnit implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum Unit {
        S("秒", Calendar.SECOND, 1000L),
        M("分", Calendar.MINUTE, 60 * 1000L),
        H("时", Calendar.HOUR_OF_DAY, 3600 * 1000L),
        /**
         * Day arithmetic uses DAY_OF_MONTH, which Calendar.add carries into the next month.
         */
        D("天", Calendar.DAY_OF_MONTH, 24 * 3600 * 1000L),
        W("周", Calendar.WEEK_OF_YEAR, 7 * 24 * 3600 * 1000L);

        private final String text;
        private final int calendarField;
        private final long millis;

        Unit(String text, int calendarField, long millis) {
            this.text = text;
            this.calendarField = calendarField;
            this.millis = millis;
        }

        public String getText() {
            return text;
        }

        /** 对应的 Calendar 字段，供时间加减。 */
        public int getCalendarField() {
            return calendarField;
        }

        public long getMillis() {
            return millis;
        }
    }

    private final int len;
    private final Unit unit;

    public TimeLenUnit(int len, Unit unit) {
        this.len = len;
        this.unit = unit;
    }

    /**
     * 解析 "30M" 之类的文本；格式错误时返回 null，原因写入 errInfo。
     */
    public static TimeLenUnit parseTimeLenUnit(String s, StringBuffer errInfo) {
        String t = s == null ? "" : s.trim();
        // Requires at least one character before the unit letter.
        if (t.length() < 2) {
            appendErr(errInfo, "时长<%s>格式错误：应为数量加单位(S/M/H/D/W)，如 30M。", s);
            return null;
        }
        Unit u;
        try {
            // The unit is the last character upper-cased, so "30m" gives M; any other letter makes
            // valueOf throw.
            u = Unit.valueOf(t.substring(t.length() - 1).toUpperCase());
        } catch (IllegalArgumentException ex) {
            appendErr(errInfo, "时长<%s>的单位错误：应为 S/M/H/D/W 之一。", s);
            return null;
        }
        try {
            // The count is trimmed and may be negative: "30 M" gives 30 minutes, "-5H" gives minus
            // 5 hours.
            return new TimeLenUnit(Integer.parseInt(t.substring(0, t.length() - 1).trim()), u);
        } catch (NumberFormatException ex) {
            appendErr(errInfo, "时长<%s>的数量不是整数。", s);
            return null;
        }
    }

    private static void appendErr(StringBuffer errInfo, String fmt, String s) {
        if (errInfo != null) {
            // Each message is formatted with the raw input and ends in a newline, so several
            // failures stack one per line.
            errInfo.append(String.format(fmt, s)).append('\n');
        }
    }

    public int getLen() {
        return len;
    }

    public Unit getUnit() {
        return unit;
    }

    /** 总毫秒数。 */
    public long getMillis() {
        // len is widened to long before multiplying, e.g. 30M gives 30 * 60000 = 1800000.
        return len * unit.getMillis();
    }

    @Override
    public String toString() {
        return Integer.toString(len) + unit.name();
    }
}
