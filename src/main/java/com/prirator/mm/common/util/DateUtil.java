/*
 * Formats and compares dates given as yyyy-MM-dd strings or Date values, producing display text
 * that combines month-day, weekday and a morning/afternoon label. Some helpers delegate to
 * com.ab.c.b. The rest use SimpleDateFormat and GregorianCalendar in the default time zone. A
 * parse failure is printed and turned into empty text or a fallback value instead of being thrown.
 * formatDateWithPeriod and formatWeekdayPeriod map period codes to labels with the same table.
 */
package com.prirator.mm.common.util;

import android.annotation.SuppressLint;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日期工具类
 * @ClassName: DateUtil 
 */
@SuppressLint("SimpleDateFormat")
public class DateUtil 
{
    public static String formatToday() {
        return com.ab.c.b.a("yyyy-MM-dd");
    }


	public static String getCurrentDateTime()
    {
        // The pattern ends in a space and has no time fields, so the result is only today's date
        // followed by one space.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd ");
        return  sdf.format(new Date(System.currentTimeMillis()));
	}

    public static String getDoctorSchedule(String date, String time)
    {
       String   doctorDate ="";
        // An empty or null date yields an empty string, and nothing is logged.
        if(!StringUtils.isEmpty(date))
        {
            String    week= com.ab.c.b.b(date, "yyyy-MM-dd");
            String    monthDate = com.ab.c.b.a(com.ab.c.b.a(date, "yyyy-MM-dd"),"MM.dd");
            // Joins the three parts with single spaces, giving the shape "MM.dd week time".
            doctorDate=monthDate+" "+week+" "+time;
            Log.d("aaa", "getDoctorSchedule:" + doctorDate+"date:"+date);

        }

       return doctorDate;

    }


    /**
     * 将“yyyy-MM-dd”转化为“yyyy年MM月dd日 星期”的格式
     * @param date
     * @return
     */
    public static String formatScheduleDate(String date) {

        String week = com.ab.c.b.b(date, "yyyy-MM-dd");
        String monthDate = com.ab.c.b.a(com.ab.c.b.a(date, "yyyy-MM-dd"), "yyyy年MM月dd日");
        // The result is the long-form date and the weekday text separated by one space.
        String doctorDate = monthDate + " " + week;
        Log.d("aaa", "getDoctorSchedule:" + doctorDate + "date:" + date);

        return doctorDate;

    }

    /**
     * 格式化日期时间段
     *
     * @param riqi      日期
     * @param shijianpd 时间判断
     * @return
     */
    public static String formatDateWithPeriod(String riqi, String shijianpd) {
        String result = "";
        // Both arguments must be non-empty; otherwise the result is "".
        if (!StringUtils.isEmpty(riqi) && !StringUtils.isEmpty(shijianpd)) {

            String dates = riqi;
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                // EEE gives the weekday abbreviation of the device's default locale.
                SimpleDateFormat sdf2 = new SimpleDateFormat("MM.dd EEE");

                Date d = sdf.parse(dates);
                // If parsing fails, result stays "" and the period label is still appended below.
                result = sdf2.format(d);
            } catch (ParseException e) {
                //打印异常信息
                e.printStackTrace();
            }


            if (StringUtils.isNumeric(shijianpd)) {
                Integer shi = Integer.valueOf(shijianpd);
                // 1 maps to 上午, both 2 and 3 map to 下午, and any other number maps to "". For
                // example, "3" gives 下午.
                switch (shi) {
                    case 1:
                        shijianpd = "上午";
                        break;
                    case 2:
                        shijianpd = "下午";
                        break;
                    case 3:
                        shijianpd = "下午";
                        break;
                    default:
                        shijianpd = "";
                        break;
                }

            } else {
                if (shijianpd == null) {
                    shijianpd = "";
                }
            }
            // The label is appended with no separator, giving the shape "MM.dd EEE上午".
            result += shijianpd;
        }
        return result;

    }

    public static int getDayOfMonth(Date date) {
        Calendar calendar = new GregorianCalendar();

        calendar.setTime(date);

        // Returns 1 to 31, using the default time zone.
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public static String getChineseWeekday(Date date) {
        String result = "日";

        Calendar calendar = new GregorianCalendar();

        calendar.setTime(date);

        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives 0 to 6 and
        // every value hits a case. For example, Wednesday is 4, becomes 3 and yields 三.
        int i = calendar.get(Calendar.DAY_OF_WEEK) - 1;

        switch(i)
        {
            case 0:
                result = "日";
                break;
            case 1:
                result = "一";
                break;
            case 2:
                result = "二";
                break;
            case 3:
                result = "三";
                break;
            case 4:
                result = "四";
                break;
            case 5:
                result = "五";
                break;
            case 6:
                result = "六";
                break;
        }

        return result;
    }


    public static String formatWeekdayPeriod(String date, String period)
    {
        // Locale.CHINA is used for parsing and for the Calendar, while the weekday names come from
        // the fixed switch below.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String week = "";
        try {
            Date time = sdf.parse(date);
            Calendar cal=Calendar.getInstance(Locale.CHINA);
            cal.setTime(time);

            int weekIndex = cal.get(Calendar.DAY_OF_WEEK);
            // Maps DAY_OF_WEEK 1 (Sunday) through 7 (Saturday) to the full Chinese weekday names.
            switch (weekIndex) {
                case 1:
                    week = "星期天";
                    break;
                case 2:
                    week = "星期一";
                    break;
                case 3:
                    week = "星期二";
                    break;
                case 4:
                    week = "星期三";
                    break;
                case 5:
                    week = "星期四";
                    break;
                case 6:
                    week = "星期五";
                    break;
                case 7:
                    week = "星期六";
                    break;
            }
        } catch (ParseException e) {
            // On a parse failure, week stays "" and the method still returns the joined text.
            e.printStackTrace();
        }

        // Same code table as formatDateWithPeriod: 1 becomes 上午, 2 or 3 becomes 下午, other numbers
        // become "". Non-numeric text passes through unchanged, and null becomes "".
        if(StringUtils.isNumeric(period))
        {
            Integer shi =  Integer.valueOf(period);
            switch(shi)
            {
                case 1:
                    period = "上午";
                    break;
                case 2:
                    period = "下午";
                    break;
                case 3:
                    period = "下午";
                    break;
                default:
                    period = "";
                    break;
            }

        }else
        {
            if(period == null)
            {
                period = "";
            }
        }

        // The parts are always joined with single spaces. An unparsable date with a period that
        // maps to "" therefore yields the input followed by two spaces.
        return date + " "+ week + " "+ period;
    }

    /**
     * 两个时间相差距离多少天, 保留整数天数
     * @param smdate  较小日期(xxxx-xx-xx类型的字符串)
     * @param bdate   较大日期（与smidate格式一致）
     * @return 相差多少天
     */

    public static String daysBetween(String smdate,String bdate){
        String days ="";

        // Either argument empty gives a single space, which is distinct from the "0" returned when
        // parsing fails.
        if(StringUtils.isEmpty(smdate)|| StringUtils.isEmpty(bdate))
        {
            return  " ";
        }


        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        long between_days=0;
        Date sm = null;
        Date b  = null;
        try
        {
            sm = sdf.parse(smdate);
            b =sdf.parse(bdate);

        } catch (ParseException e)
        {
            e.printStackTrace();
        }

        if(sm == null || b == null)
        {
            return "0";
        }

        // One day is 1000*3600*24 = 86,400,000 ms, which fits in an int. Division truncates toward
        // zero, and an earlier bdate gives a negative count. For example, two days apart gives
        // 172,800,000 / 86,400,000 = 2.
        between_days=(b.getTime()-sm.getTime())/(1000*3600*24);

        days =""+between_days;

        return  days;

    }

    /**
     * 获取今日日期范围(返回今日 00:00:00 与 23:59:59 的毫秒值)
     * @return
     */
    public static long[] getTodayRange() {
        long now = System.currentTimeMillis();
        // Shifts UTC millis by the zone's raw offset and takes the remainder of a day to get the
        // millis since local midnight. For example, in UTC+8 (28,800,000) at 16:00 UTC, the
        // shifted value is a whole number of days, so the offset is 0 and now already sits at
        // local midnight.
        long offset = (now + TimeZone.getDefault().getRawOffset()) % (1000 * 60 * 60 * 24);
        now -= offset;
        // The end is the start plus 86,399,999, which is the last millisecond of the same local
        // day.
        long endTime = now + 1000 * 60 * 60 * 24 - 1;
        return new long[]{now, endTime};
    }


}
