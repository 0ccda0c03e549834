/*
 * Turns millisecond timestamps into short Chinese display strings for lists and pull-to-refresh
 * headers, plus a full current-time string. Both formatters compare the given time with the
 * device's current local time, field by field. They go from year to month to day, and the first
 * field that differs picks the format. Only when the time is on today's date do they fall through
 * to hour buckets or elapsed-time wording.
 */
package com.velneto.app.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeUtil {

    /**
     * Current time as yyyy-MM-dd HH:mm:ss, the timestamp the oauth sign is built from.
     */
    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * Builds a list label: full date for another year, month-day for another month, then
     * yesterday/day-before wording, and finally a time-of-day prefix for today.
     */
    public static String FormatDateForList(long time) {
        Date odate = new Date(time);
        // getYear() is offset from 1900 and getMonth() is zero-based, but both sides use the same
        // accessors, so the equality checks still hold.
        int syear = odate.getYear();
        int smoth = odate.getMonth() + 1;
        int sday = odate.getDate();
        int shour = odate.getHours();
        String showDateString = "";


        Date dd = new Date();
        int nyear = dd.getYear();
        int nmoth = dd.getMonth() + 1;
        int nday = dd.getDate();
        if (syear != nyear) {
            showDateString = new SimpleDateFormat("yyyy-MM-dd").format(odate);
        } else {
            if (smoth != nmoth) {
                showDateString = new SimpleDateFormat("MM-dd").format(odate);
            } else {
                if (sday != nday) {
                    // The day difference only counts within the same month, so the 1st against the
                    // 31st of the previous month never reaches this branch; the month check above
                    // catches it.
                    if (nday - sday == 1) {
                        // "hh" is the 12-hour field, so 14:05 yesterday shows as 02:05 after the
                        // prefix.
                        showDateString = "昨天" + new SimpleDateFormat("hh:mm").format(odate);
                    } else if ((nday - sday) == 2) {
                        showDateString = "前天" + new SimpleDateFormat("hh:mm").format(odate);
                    } else {
                        showDateString = new SimpleDateFormat("MM-dd").format(odate);
                    }
                } else {
                    // Hour buckets for today: [0,9), [9,12), [12,13), [13,18), [18,24). Together
                    // they cover every value getHours() can return, so the result is never left
                    // empty here.
                    if (shour >= 0 && shour < 9) {
                        showDateString = "早上" + new SimpleDateFormat("hh:mm").format(odate);
                    } else if (shour >= 9 && shour < 12) {
                        showDateString = "上午" + new SimpleDateFormat("hh:mm").format(odate);
                    } else if (shour >= 12 && shour < 13) {
                        showDateString = "中午" + new SimpleDateFormat("hh:mm").format(odate);
                    } else if (shour >= 13 && shour < 18) {
                        // Afternoon and evening hours are shifted by hand instead of formatted;
                        // for example 15:07 gives temphour 3 and the label 下午3:07, with no leading
                        // zero on the hour.
                        int temphour = shour - 12;
                        // Pads minutes below 10 with a zero, so 7 minutes becomes "07".
                        String temmm = odate.getMinutes() >= 10 ? odate.getMinutes() + "" : "0" + odate.getMinutes();
                        showDateString = "下午" + temphour + ":" + temmm;
                    } else if (shour >= 18 && shour < 24) {
                        int temphour = shour - 12;
                        String temmm = odate.getMinutes() >= 10 ? odate.getMinutes() + "" : "0" + odate.getMinutes();
                        showDateString = "晚上" + temphour + ":" + temmm;
                    }
                }
            }
        }
        return showDateString;
    }

    /**
     * Same year/month/day cascade as the list formatter but uses 24-hour "HH:mm". For today it
     * switches to elapsed time: under 60 seconds, then under 60 minutes, then "今天 HH:mm".
     */
    public static String FormatDateForRefresh(long time) {
        Date odate = new Date(time);
        int syear = odate.getYear();
        int smoth = odate.getMonth() + 1;
        int sday = odate.getDate();
        int shour = odate.getHours();
        String showDateString = "";

        Date dd = new Date();
        int nyear = dd.getYear();
        int nmoth = dd.getMonth() + 1;
        int nday = dd.getDate();
        if (syear != nyear) {
            showDateString = new SimpleDateFormat("yyyy-MM-dd").format(odate);
        } else {
            if (smoth != nmoth) {
                showDateString = new SimpleDateFormat("MM-dd").format(odate);
            } else {
                if (sday != nday) {
                    if (nday - sday == 1) {
                        showDateString = "昨天 " + new SimpleDateFormat("HH:mm").format(odate);
                    } else if ((nday - sday) == 2) {
                        showDateString = "前天 " + new SimpleDateFormat("HH:mm").format(odate);
                    } else {
                        showDateString = new SimpleDateFormat("MM-dd").format(odate);
                    }
                } else {
                    // A time later than now on the same date gives a negative interval, which is
                    // below 60, so it is shown as 刚刚.
                    long inter = (dd.getTime() - odate.getTime()) / 1000;
                    if (inter < 60) {
                        showDateString = "刚刚";
                    } else {
                        // Whole minutes by integer division; 59 min 59 s gives 59 and stays in the
                        // "分钟前" branch, while 60 min moves to the today-with-time label.
                        long interm = (dd.getTime() - odate.getTime()) / 60000;
                        if (interm < 60) {
                            showDateString = interm + "分钟前";
                        } else {
                            showDateString = "今天 " + new SimpleDateFormat("HH:mm").format(odate);
                        }
                    }
                }
            }
        }
        return showDateString;
    }

}
