/*
 * Converts dates between pattern-formatted strings, Date objects and millisecond timestamps,
 * building a new SimpleDateFormat on each call. The four public converters are built from
 * formatDate and parseDate, and each catches failures in its own way.
 */
package cn.soltetro.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtils {

    /**
     * 把一个String日期转成另一个String日期
     * @param date
     * @return 转换失败时返回空字符串
     */
    public static String convertDateString(String date,String oldFormat,String newFormat){
        // Any failure, whether a parse error or a bad pattern, is caught below, so callers only
        // ever see this empty string and never an exception.
        String result = "";
        try {
            result = formatDate(DateUtils.parseDate(date, oldFormat),newFormat);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 日期转格式化字符串
     * @param date
     * @param dateFormat
     * @return
     */
    public static String formatDate(Date date,String dateFormat){
        // A fresh formatter is made on each call because SimpleDateFormat keeps internal state and
        // cannot be shared across threads.
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        return sdf.format(date);
    }

    /**
     * 按格式化字符串转日期（与formatDate相反）
     * @param date 格式化的时间字符串
     * @param dateFormat 格式化日期
     * @return
     */
    public static Date parseDate(String date,String dateFormat) throws Exception {
        // Unlike the other methods, this one lets ParseException and pattern errors reach the
        // caller.
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        return sdf.parse(date);
    }

    /**
     * 时间戳转格式化字符串
     * @param timestamp 时间是毫秒
     * @param dateFormat SimpleDateFormat的格式,如:"yyyy-MM-dd HH:mm:ss"
     * @return 返回格式化后的字符串
     */
    public static String formatTimestamp(long timestamp,String dateFormat){
        Date date = new Date(timestamp);
        SimpleDateFormat sdf = null;
        String ret = "";
        try {
            // An invalid pattern makes the constructor throw IllegalArgumentException, which is
            // caught, so the result stays "".
            sdf = new SimpleDateFormat(dateFormat);
            ret = sdf.format(date);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 格式化字符串转时间戳
     * @param dateString 如：2015-08-04 15:06:19
     * @return timestamp 返回时间戳，解析失败返回-1
     */
    public static long parseTimestamp(String dateString,String dateFomat){
        long timestamp = -1;
        // Only ParseException is caught here, so an invalid pattern still throws out of this
        // method.
        SimpleDateFormat sdf = new SimpleDateFormat(dateFomat);
        try {
            timestamp = sdf.parse(dateString).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timestamp;
    }
}
