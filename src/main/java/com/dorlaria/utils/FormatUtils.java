/*
 * Turns dates into display strings, mostly with Chinese labels, and also parses date strings,
 * checks phone and email formats and formats numbers. The string overloads go through parseDate,
 * which turns a missing or unparseable string into null, so getTimeStr and getTimeStr1 then return
 * null too. getTimeStr labels a date by calendar-day distance, while getTimeStr1 labels it by
 * elapsed time.
 */
package com.dorlaria.utils;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The methods here use the default time zone (millionSeconds: UTC) and locale (getTimeStr1:
 * English), and build a new SimpleDateFormat per call.
 */
public class FormatUtils {

    /**
     * 日期转换格式，与当前时间对比
     * @return
     */
    public static String getTimeStr(Date date){
        // The hour selects a period word: 0–5, 6–11, 12, 13–17, 18 and 19–23 each get their own
        // label, which is later put in front of the HH:mm time.
        if(date==null) return null;
        Date now = new Date();
        String in = "";
        int hour = date.getHours();
        if (hour >=0 && hour < 6) {
            in = "凌晨";
        } else if (hour >= 6 && hour < 12) {
            in = "上午";
        } else if (hour >= 12 && hour < 13) {
            in = "中午";
        } else if (hour >= 13 && hour < 18) {
            in = "下午";
        } else if(hour >= 18 && hour < 19){
            in = "傍晚";
        }else {
            in = "晚上";
        }

        // Formatting to yyyy-MM-dd and parsing back drops the time of day, so both values sit at
        // midnight and their difference counts whole calendar days.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        String dta = f.format(date);
        f = new SimpleDateFormat("yyyy-MM-dd");
        String ctime = f.format(now);
        Date tdta = null;
        Date tctime = null;
        try {
            tdta = f.parse(dta);
            tctime = f.parse(ctime);
            // Because of Math.abs, a date that many days after today is treated the same as one
            // that many days before.
            long distime = Math.abs(((tdta.getTime() - tctime.getTime()) / TimeUtils.ONE_DAY_MILLIS));
            String cc= null;
            // Two or more days apart shows month and day without the year, e.g. 5 March at 14:30
            // gives "03月05日 下午14:30".
            if(distime>1){
                f = new SimpleDateFormat("MM月dd日");
                cc = f.format(date);
                cc += " ";
                cc += in;
                f = new SimpleDateFormat("HH:mm");
                String ns = f.format(date);
                cc += ns;
            }else if(distime==1){
                f = new SimpleDateFormat("HH:mm");
                String ns = f.format(date);
                cc = "昨天 "+in + ns;
            }else{
                f = new SimpleDateFormat("HH:mm");
                String ns = f.format(date);
                cc = in + ns;
            }
            return cc;
        } catch (ParseException e) {
            return null;
        }
    }



    /**
     * 日期转换格式，与当前时间对比
     * @return
     */
    public static String getTimeStr1(Date date){
        if(date==null) return null;
        final Date now = new Date();
        long currentTime = now.getTime();
        long postTime = date.getTime();
        long time = currentTime-postTime;
        Date zero = now;
        zero.setHours(23);
        zero.setMinutes(59);
        zero.setSeconds(59);
        long res = time/TimeUtils.ONE_DAY_MILLIS;
        // res is 0 when less than a full day has elapsed, and also for a future date less than a
        // day ahead, since long division truncates toward zero.
        boolean mark = res==0?true:false;
        if (mark) { // 24小时之内
            if (time < TimeUtils.ONE_MINUTE_MILLIS) {
                // Negative differences are clamped: -5000 ms gives -5 seconds, which is not above
                // 0, so the result is "0秒前". The other branches truncate, e.g. 90,000 ms gives
                // "1分前" and 3 h 59 min gives "3小时前".
                time = ((time / TimeUtils.ONE_SECOND_MILLIS) > 0 ? (time / TimeUtils.ONE_SECOND_MILLIS) : 0);
                return time + "秒前";
            } else if (time < TimeUtils.ONE_HOUR_MILLIS) {
                return (time / TimeUtils.ONE_MINUTE_MILLIS) + "分前";
            } else {
                return (time / TimeUtils.ONE_HOUR_MILLIS) + "小时前";
            }
        } else {
            // Older dates show their date and 24-hour time.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
            return formatter.format(date);
        }
    }



    /**
     * 日期转换格式，与当前时间对比
     * @return
     */
    public static String getTimeStr(long time){
        Date date = new Date(time);
       return getTimeStr(date);
    }

    /**
     * 字符串转时间
     * @param time
     * @return
     */
    public static String getTimeStrForString(String time){
        Date date = parseDate(time);
        return getTimeStr(date);
    }

    /**
     * 字符串转时间
     * @param time
     * @return
     */
    public static String getTimeStrForString1(String time){
        Date date = parseDate(time);
        return getTimeStr1(date);
    }



    public static Date parseDate(String dataStr){
        Date date = null;
        if(dataStr != null && !"".equals(dataStr)){
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // parse(String) reads from the start and ignores anything after the seconds, so
                // trailing text still parses. A failure leaves date null, because the catch does
                // nothing.
                date = sdf.parse(dataStr);
            } catch (ParseException e) {

            }
        }
        return date;
    }

    /**
     * 获取显示以及改变时间
     * @param date
     * @return
     */
    public static String getTimeFormat(Date date){
        String todySDF = "MM HH:mm";
        String otherSDF = "MM-dd";
        String time;
        SimpleDateFormat sfd;
        Calendar dateCalendar = Calendar.getInstance();
        // date must not be null, since Calendar.setTime reads it directly.
        dateCalendar.setTime(date);
        Date now = new Date();
        Calendar targetCalendar = Calendar.getInstance();
        targetCalendar.setTime(now);
        // Only hour and minute are reset, so the cutoff for today keeps the current seconds and
        // milliseconds, and a date counts as today only if it falls after that instant.
        targetCalendar.set(Calendar.HOUR_OF_DAY, 0);
        targetCalendar.set(Calendar.MINUTE, 0);
        if(dateCalendar.after(targetCalendar)){
            sfd = new SimpleDateFormat(todySDF);
            time = sfd.format(date);
            time = "今天";
        }else{
            sfd = new SimpleDateFormat(otherSDF);
            // Earlier dates give month and day only, e.g. "03-05".
            time = sfd.format(date);
        }
        return time;

    }


    /**
     * Same rule as getTimeFormat, but earlier dates use # between month and day, e.g. "03#05".
     */
    public static String getTimeFormat1(Date date){
        String todySDF = "MM HH:mm";
        String otherSDF = "MM#dd";
        String time;
        SimpleDateFormat sfd;
        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTime(date);
        Date now = new Date();
        Calendar targetCalendar = Calendar.getInstance();
        targetCalendar.setTime(now);
        targetCalendar.set(Calendar.HOUR_OF_DAY, 0);
        targetCalendar.set(Calendar.MINUTE, 0);
        if(dateCalendar.after(targetCalendar)){
            sfd = new SimpleDateFormat(todySDF);
            time = sfd.format(date);
            time = "今天";
        }else{
            sfd = new SimpleDateFormat(otherSDF);
            time = sfd.format(date);
        }
        return time;

    }


    public static long millionSeconds(String diff){
        SimpleDateFormat m = new SimpleDateFormat("HH:mm:ss");
        m.setTimeZone(TimeZone.getTimeZone("UTC"));
        long mm = 0;
        try {
            // Parsing a bare time gives milliseconds from the epoch, read in UTC so that the
            // result is the duration in any zone: "00:00:10" gives 10000. A parse failure returns 0.
            mm = m.parse(diff).getTime();
        } catch (ParseException e) {
            // Because an error also returns 0, callers cannot tell it apart from a real
            // "00:00:00".
            e.printStackTrace();
        }
        return mm;
    }

    /**
     * 判断手机格式是否正确
     * @param mobiles
     * @return boolean
     */
    public static boolean isMobileNO(String mobiles){
        //移动 联通 电信
        String telRegex = "[1][358]\\d{9}";//"[1]"代表第1位为数字1，"[358]"代表第二位可以为3,5,8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位
        // matches() needs the whole string to fit, so spaces, a country prefix or a twelfth digit
        // all give false.
        if(TextUtils.isEmpty(mobiles)){
            return false;
        }else{
            return mobiles.matches(telRegex);
        }
    }



    /**
     * 判断邮箱格式是否正确
     * @param email
     * @return boolean
     */
    public static boolean isEmail(String email){
        // The domain is either a bracketed run of three dotted 1–3 digit groups or dot-ended
        // labels, and it must end in 2–4 letters or 1–3 digits plus an optional closing bracket.
        // email must not be null, because it goes straight to the matcher.
        String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern p = Pattern.compile(str);
        Matcher m = p.matcher(email);
        return m.matches();
    }

    /**
     * 格式化成货币符号
     * @param val
     * @return
     */
    public static String format2Currency(double val){
        // Symbol, grouping and decimal places come from the device's default locale.
        NumberFormat n=NumberFormat.getCurrencyInstance();
        return n.format(val);
    }

    /**格式化成千分号*/
    public static String format2ThousandPoints(double val){
        // Uses default-locale grouping with at most three fraction digits, e.g. 1234567.891 gives
        // "1,234,567.891" in an English locale.
        NumberFormat format = DecimalFormat.getNumberInstance();
        return format.format(val);
    }


}
