/*
 * Rewrites Weibo image URLs to another size segment and marks up post text with clickable, colored
 * spans. Both URL helpers return null when the input or rebuilt URL is malformed, printing the
 * error. fomatString finds mentions, topics and short links in one regex pass and gives each match
 * a link span plus a blue color span.
 */
package com.sellalio.util;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeiBoUtil {

    /**
     * @return 取得微博大图的地址
     */
    public static URL getString(String url) {
        URL oURL = null;
        try {

            URL o = new URL(url);
            String[] arr = o.toString().split("/");
            StringBuilder p = new StringBuilder();
            for (int i = 0; i < arr.length; i++) {

                if (i == 4) {
                    arr[i] = "180";
                }
                p.append(arr[i] + "/");
            }

            p.deleteCharAt(p.length() - 1);
            try {
                oURL = new URL(p.toString());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return oURL;
    }

    /**
     * Works like getString but puts "50" in the second path segment.
     */
    public static URL getSmallUserFaceString(String url) {
        URL oURL = null;
        try {

            URL o = new URL(url);
            String[] arr = o.toString().split("/");
            StringBuilder p = new StringBuilder();
            for (int i = 0; i < arr.length; i++) {

                if (i == 4) {
                    arr[i] = "50";
                }
                p.append(arr[i] + "/");
            }

            p.deleteCharAt(p.length() - 1);
            try {
                oURL = new URL(p.toString());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return oURL;
    }

    /**
     * 格式化微博内容
     */
    public static SpannableString fomatString(CharSequence str) {

        SpannableString spString = new SpannableString(str);
        // Matches an @ name of CJK, word or hyphen characters, a #topic# holding no '#', '|' or
        // '.', or a t.cn short link; the branches below tell them apart by the first character.
        Pattern pattern = Pattern.compile("@[\\u4e00-\\u9fa5\\w\\-]+|#([^\\#|.]+)#|http://t\\.cn/\\w+");
        Matcher matcher = pattern.matcher(spString);
        while (matcher.find()) {

            // Exceptions are caught per match, so one failing span does not stop the remaining
            // matches.
            try {
                String temp = matcher.group();
                if (temp.startsWith("@") || temp.startsWith("//@")) {
                    CharSequence userName = spString.subSequence(matcher.start(), matcher.end());
                    // Every '@' is removed from the matched name to form the user link;
                    // EXCLUSIVE_EXCLUSIVE keeps text inserted at the edges outside the span.
                    spString.setSpan(new URLSpan("http://www.weibo.com/n/" + userName.toString().replaceAll("@", "")), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spString.setSpan(new ForegroundColorSpan(Color.parseColor("#0068b7")), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (temp.startsWith("#") || temp.startsWith("//#")) {
                    CharSequence huati = spString.subSequence(matcher.start(), matcher.end());
                    spString.setSpan(new URLSpan("http://huati.weibo.com/k/" + huati.toString().replaceAll("#", "") + "?from=501"), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spString.setSpan(new ForegroundColorSpan(Color.parseColor("#0068b7")), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (temp.startsWith("http://")) {
                    CharSequence http = spString.subSequence(matcher.start(), matcher.end());
                    spString.setSpan(new URLSpan(http.toString()), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spString.setSpan(new ForegroundColorSpan(Color.parseColor("#0068b7")), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return spString;
    }
}
