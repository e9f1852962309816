package com.sellalio.dto;

import java.util.List;

/**
 * Values shared across the app: the partner app keys and what one screen hands to another.
 */
public class CommonParam {
	/** Sina Weibo app key, sent as "source". */
	public static String weiboSource = "2010000001";
	/** Sina Weibo app secret. */
	public static String weiboToken = "sellalio_weibo_secret";
	/** OAuth redirect address of the Weibo app. */
	public static String weiboUrl = "http://www.newsportal.example/weibo/callback";
	public static String weixinAPP_ID = "wx00000000sellalio";
	public static String qqmAppid = "100000001";
	/** True once this process has run the first-start setup. */
	public static boolean isInit = false;
	/** The weather days last loaded by the home screen. */
	public static List<WeatherDto> weatherlist;
}
