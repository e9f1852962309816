/*
 * Formats dates with fixed or caller-given patterns, turns the gap between a minute-precision time
 * string and a date into a relative-age label, reads an asset file as GB2312 text, and builds a
 * URI from optional parts. Only getFromAssets needs the lazily created singleton; the other
 * methods are static. The pattern helpers all route through one shared SimpleDateFormat, so they
 * depend on getDate2Str being synchronized.
 */
package com.sellalio.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

public class DataFormatUtil {
    private static Map dataMap = new HashMap();
    private static DataFormatUtil dataFormat = null;
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat();

    private DataFormatUtil() {
    }

    /**
     * Creates the instance on the first call and returns that same one afterwards; the private
     * constructor makes this the only way to reach getFromAssets.
     */
    public static DataFormatUtil getInstance() {
        if (dataFormat == null) {
            dataFormat = new DataFormatUtil();
        }
        return dataFormat;
    }

    public String getFromAssets(Context context, String fileName) {

        // Copies the asset through a 1024-byte buffer; if opening or reading throws, the error is
        // printed and whatever bytes were read so far are still decoded and returned.
        ByteArrayOutputStream outStr = new ByteArrayOutputStream();
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            byte[] buf = new byte[1024];
            int len = 0;
            while ((len = in.read(buf)) != -1) {
                outStr.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                outStr.close();
                // in stays null when open itself failed, so it is checked before closing.
                if (in != null)
                    in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return EncodingUtils.getString(outStr.toByteArray(), "gb2312");
    }

    /**
     * 获得日期字符串,其中str for example yyyyMMdd hh:mm:ss
     *
     * @return String 按str格式化后的日期字符串
     */
    public static synchronized String getDate2Str(String str, Date date) {
        // applyPattern changes the shared formatter, so synchronization keeps another thread from
        // switching the pattern between these two calls.
        simpleDateFormat.applyPattern(str);
        return simpleDateFormat.format(date);
    }


    /**
     * 获得完整的日期字符串
     *
     * @return String 传入日期的字符串
     */
    public static String getDate2All(Date date) {
        return getDate2Str("yyyyMMddHHmmss", date);
    }

    /**
     * 获得yyyyMMdd 日期
     *
     * @return String 传入日期的字符串
     */
    public static String getDate(Date date) {
        return getDate2Str("yyyyMMdd", date);
    }

    public static String getDate2MStr(Date date) {
        return getDate2Str("yyyy-MM-dd HH:mm", date);
    }

    /**
     * 取出传入的两个时间之差
     *
     * @param str 开始时间, 格式 yyyy-MM-dd HH:mm
     * @return String 时间差的描述, 解析失败时为null
     */
    public static String getTimeGap(String str, Date date) {

        String date_ = null;
        // Seconds ':00' are appended to str, and date is formatted and reparsed so both ends share
        // this pattern. Months count as 30 days and years as 360; for example a 7,500-second gap
        // lies between 3,600 and 86,400, giving 7500 / 3600 = 2 hours. Any gap under 60 seconds,
        // negative ones included, gets the one-minute label; an unparsable str yields null.
        SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        str = str + ":00";
        String endData = dfs.format(date);
        try {
            Date begin = dfs.parse(str);
            Date end = dfs.parse(endData);
            long between = (end.getTime() - begin.getTime()) / 1000;//除以1000是为了转换成秒
            long second = between;
            if (second < 60) {
                date_ = "1分钟前";
            } else if (second < 3600) {
                long minute = between / 60;
                date_ = minute + "分钟前";
            } else if (second < 86400) {
                long hour = between / 3600;
                date_ = hour + "小时前";
            } else if (second < 2592000) {
                long day = between / 86400;
                date_ = day + "天前";
            } else if (second < 31104000) {
                long month = between / 2592000;
                date_ = month + "月前";
            } else {
                long year = between / 31104000;
                date_ = year + "年前";
            }
        } catch (ParseException e) {
            e.printStackTrace();
            date_ = null;
        }
        return date_;
    }


    /**
     * Only non-null parts are appended: scheme and port appear only with a host, port only when
     * positive. For example host "h", port 80 and path "/p" give "h:80/p".
     */
    public static URI CustomCreateURI(String scheme, String host, int port, String path, String query, String fragment) throws URISyntaxException {

        StringBuilder buffer = new StringBuilder();
        if (host != null) {
            if (scheme != null) {
                buffer.append(scheme).append("://");
            }
            buffer.append(host);
            if (port > 0) {
                buffer.append(':').append(port);
            }
        }

        if (path != null) {
            buffer.append(path);
        }

        if (query != null) {
            buffer.append('&').append(query);
        }

        if (fragment != null) {
            buffer.append('#').append(fragment);
        }

        return new URI(buffer.toString());
    }
}
