/*
 * Formats and parses dates for display, storage and simple deadline checks. Most methods use
 * shared static SimpleDateFormat instances, while a few build a new formatter per call. Parsing
 * methods differ in how they fail: they return 0, null or the current time instead of throwing.
 * The deadline checks add an offset to a date and compare it with the current calendar time, and
 * formatRelativeDate picks one of several formatters by how close a date is to today.
 */
package app.util2;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import hk.taldazo.common.log.Logger;

public class DateTimeUtil {
    private static final String CLASS_NAME = DateTimeUtil.class.getName();
    /**
     * Shared by the minute-precision format, parse and current-time methods.
     */
    private static final SimpleDateFormat MINUTE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private static final SimpleDateFormat defaultDateFormat = new SimpleDateFormat("");
    private static final SimpleDateFormat fallbackFormat = new SimpleDateFormat("");
    private static final SimpleDateFormat chineseDateTimeFormat = new SimpleDateFormat("yyyy年M月d日  HH:mm");
    private static final SimpleDateFormat slashDateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    private static final SimpleDateFormat slashDateFormat = new SimpleDateFormat("yyyy/MM/dd");
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("");
    private static final SimpleDateFormat DATETIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat shortFormat = new SimpleDateFormat("");
    private static final SimpleDateFormat nullableFormat = new SimpleDateFormat("");
    public static String DATE_PATTERN = "yyyy-MM-dd";
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN);
    public static String DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final SimpleDateFormat compactFormat = new SimpleDateFormat("");
    private static final SimpleDateFormat monthFormat = new SimpleDateFormat("");
    private static final SimpleDateFormat monthDayFormat = new SimpleDateFormat("");
    private static final SimpleDateFormat yesterdayFormat = new SimpleDateFormat("");
    private static final SimpleDateFormat thisYearFormat = new SimpleDateFormat("");
    private static final SimpleDateFormat clockFormat = new SimpleDateFormat("");
    /**
     * Shared by parseDateTime, which must reset its index before every parse.
     */
    private static final ParsePosition parsePosition = new ParsePosition(0);

    /**
     * A null date formats the current time instead of failing.
     */
    public static String formatChineseDateTime(Date date) {
        if (date == null) {
            date = new Date();
        }
        String result = chineseDateTimeFormat.format(date);
        return result;
    }

    public static String formatSlashDateTime(Date date) {
        if (date == null) {
            date = new Date();
        }
        String result = slashDateTimeFormat.format(date);
        return result;
    }

    /**
     * Underscores and hyphens keep the result free of spaces and colons, so it can be used inside
     * a file name.
     */
    public static String currentFileTimestamp() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        return dateFormat.format(new Date());
    }

    /**
     * True only when the first time is strictly later. Equal times give false. If parsing fails,
     * an unset calendar keeps its getInstance time.
     */
    public static boolean isAfter(String DtTime1, String DtTime2) {
        SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        try {

            cal1.setTime(sim.parse(DtTime1));
            cal2.setTime(sim.parse(DtTime2));
        } catch (ParseException e) {

            Logger.log(CLASS_NAME, "");

        }

        int result = cal1.compareTo(cal2);

        if (result == 0) {

            Logger.log(CLASS_NAME, "");


            return false;
        } else if (result < 0) {

            Logger.log(CLASS_NAME, "");

            return false;
        } else {

            Logger.log(CLASS_NAME, "");

            return true;
        }

    }

    /**
     * Only the second hour and minute are used: hour2 = 2, minute2 = 30 gives 150.
     */
    public static int toMinutes(int hour1, int minute1, int hour2, int minute2) {
        int d1 = hour2 * 60 + minute2;
        return d1;
    }

    /**
     * Returns 0 when the text does not match yyyy-MM-dd HH:mm:ss.
     */
    public static long parseDateTimeMillis(String datetime) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATETIME_PATTERN);
        long realdate = 0;
        try {
            realdate = sdf.parse(datetime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return realdate;
    }

    /**
     * Returns 0 when the text does not match yyyy-MM-dd.
     */
    public static long parseDateMillis(String datetime) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
        long realdate = 0;
        try {
            realdate = sdf.parse(datetime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return realdate;
    }

    /**
     * Returns null when no leading part of the text parses. Text after a valid date-time is
     * ignored.
     */
    public static Date parseDateTime(String text) {
        // 共享的解析位置在每次解析前归零
        parsePosition.setIndex(0);
        return DATETIME_FORMAT.parse(text, parsePosition);
    }

    /**
     * 判断date加上minutes后是否小于now
     */
    public static boolean isDueAfterMinutes(Date date, int minutes) {
        // True when date plus minutes is at or before now, and also for a null date. For a date of
        // 10:00 with minutes = 30, the result is false at 10:29 and true at 10:30 or later.
        boolean result = true;
        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            Calendar now = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.MINUTE, minutes);
            if (calendar.compareTo(now) > 0) {
                result = false;
            }
        }
        return result;
    }

    /**
     * 判断date加上days天后是否小于now
     */
    public static boolean isDueAfterDays(Date date, int days) {
        // Same rule as isDueAfterMinutes with whole days added. Calendar handles month and year
        // rollover.
        boolean result = true;
        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            Calendar now = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.DAY_OF_YEAR, days);
            if (calendar.compareTo(now) > 0) {
                result = false;
            }
        }
        return result;
    }

    /**
     * 判断date加上seconds后是否小于now
     */
    public static boolean isDueAfterSeconds(Date date, int seconds) {
        // Same rule as isDueAfterMinutes with seconds added.
        boolean result = true;
        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            Calendar now = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.SECOND, seconds);
            if (calendar.compareTo(now) > 0) {
                result = false;
            }
        }
        return result;
    }

    /**
     * 判断当前时间距离date过了几秒
     */
    public static long secondsSince(Date date) {
        // Integer division truncates, so 2,500 ms gives 2. A future date gives a negative count,
        // and a null date gives 0.
        long seconds = 0;
        if (date != null) {
            seconds = (new Date().getTime() - date.getTime()) / 1000;
        }
        return seconds;
    }

    public static String formatSlashDate(Date date) {
        return date == null ? null : slashDateFormat.format(date);
    }

    public static String formatMinuteDateTime(Date date) {
        return date == null ? null : MINUTE_FORMAT.format(date);
    }

    public static String formatDateTime(Date date) {
        return date == null ? null : DATETIME_FORMAT.format(date);
    }

    /**
     * Formatting to second precision and parsing back drops the milliseconds, so 10:00:00.750
     * becomes 10:00:00.000.
     */
    public static Date normalizeDate(Date date) {
        if (date == null) {
            return null;
        }
        return parseDateTimeOrNull(DATETIME_FORMAT.format(date));
    }

    /**
     * Null input or text that fails to parse gives null.
     */
    public static Date parseMinuteDateTime(String datetime) {
        Date date = null;
        if (datetime != null) {
            try {
                date = MINUTE_FORMAT.parse(datetime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return date;
    }

    public static Date parseDateTimeOrNull(String datetime) {
        Date date = null;
        if (datetime != null) {
            try {
                date = DATETIME_FORMAT.parse(datetime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return date;
    }

    public static String formatDatePattern(Date date) {
        return date == null ? null : dateFormat.format(date);
    }

    /**
     * Empty text or any parse failure falls back to the current time, so the result is never null.
     */
    public static Date parseDateOrNow(String datetime) {
        Date date = null;
        try {
            if (!TextUtils.isEmpty(datetime)) {
                date = dateFormat.parse(datetime);
            }
        } catch (Exception e) {

        }
        return date != null ? date : Calendar.getInstance().getTime();
    }

    public static String formatDefault(Date date) {
        return date == null ? null : shortFormat.format(date);
    }

    public static String currentDateTime() {
        return formatMinuteDateTime(new Date());
    }

    public static String currentDate() {
        return defaultDateFormat.format(new Date());
    }

    /**
     * 获取当前日期往后天数的时间
     *
     * @param days 需要加的天数（负数表示往前）
     * @return
     */
    public static String getDateDaysFromNow(int days) {
        // Zero days takes the same path as currentDate. Otherwise Calendar adds the days, with
        // negative values going back.
        if (days == 0)
            return currentDate();
        Calendar mCal = Calendar.getInstance();
        mCal.add(Calendar.DAY_OF_YEAR, days);
        return defaultDateFormat.format(mCal.getTime());
    }

    public static String currentTimeText() {
        return currentTime();
    }

    public static String currentTime() {
        return timeFormat.format(new Date());
    }

    public static String formatCompact(Date date) {
        return compactFormat.format(date);
    }

    public static String formatClock(Date date) {
        return clockFormat.format(date);
    }

    public static String currentMonthDay() {
        return formatMonthDay(new Date());
    }

    public static String formatMonthDay(Date date) {
        return monthDayFormat.format(date);
    }

    public static String formatMonth(Date date) {
        return monthFormat.format(date);
    }

    public static String formatNullableDate(Date date) {
        return date == null ? null : nullableFormat.format(date);
    }

    public static String formatMillis(long millis, String pattern) {
        Date date = new Date(millis);
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(date);
    }

    /**
     * Date.getYear counts from 1900 and Date.getMonth is zero-based like Calendar.MONTH, hence the
     * +1900. Yesterday is found by Calendar arithmetic, so on January 1 a December 31 date from
     * the previous year takes the yesterday branch before the same-year check. A null date throws.
     */
    public static String formatRelativeDate(Date date) {
        Calendar today = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);

        if (today.get(Calendar.YEAR) == date.getYear() + 1900 && today.get(Calendar.MONTH) == date.getMonth()
                && today.get(Calendar.DAY_OF_MONTH) == date.getDate()) {
            return monthDayFormat.format(date);
        } else if (yesterday.get(Calendar.YEAR) == date.getYear() + 1900
                && yesterday.get(Calendar.MONTH) == date.getMonth()
                && yesterday.get(Calendar.DAY_OF_MONTH) == date.getDate()) {
            return yesterdayFormat.format(date);
        } else if (today.get(Calendar.YEAR) == date.getYear() + 1900) {
            return thisYearFormat.format(date);
        } else {
            return formatMinuteDateTime(date);
        }
    }
}
