/*
 * Describes one server request as a numeric task type plus a raw parameter map, which callers pass
 * to DataService. OfflineDownService, for example, builds Title_List with action, typeid, limit,
 * imei, version and client keys, and builds CONTENT with articleId in place of limit. The
 * constants are not in numeric order and skip many values, but each value appears once, so a new
 * type must take an unused number.
 */
package com.sellalio.service;

import java.util.Map;

public class Task {
	// 标题列表
		public static final int Title_List = 0;
		// 内容
		public static final int CONTENT = 1;

		public static final int More_Title_List = 4;

		public static final int SAVA_PIC_DATA = 9;

		public static final int FIRST_CONTENT = 10;

		/**
		 * 微博用户授权
		 */
		public static final int AUTHORIZE = 8;

		public static final int FORUM_LIST = 13;

		public static final int FORUM_CONTENT = 14;

		public static final int FORUM_NEW_SUBJECT = 15;

		public static final int FORUM_RE_SUBJECT = 16;
		
		public static final int FORUM_SECTION_LIST = 20;
		
		/**
		 * 检查版本号
		 */
		public static final int CHECK_SERVER_VERSION = 19;
		
		/**
		 * 重新加载表单
		 */
		public static final int PAGE_TITLE_RELOAD_DATA = 22;
		
		/**
		 * 展示的是微博详细信息
		 */
		public static final int WEIBO_CONTENT = 23;
		
		/**
		 * 天气转发的数据
		 */
		public static final int WEATHER_INFO = 25;
		

		public static final int MENU_SAVA_COMMENT = 26;

		public static final int COLLECTION_SEND_MSG = 27;

		/**
		 * Its value, 7, sits below most of the constants around it, so position gives no hint of
		 * the next free number.
		 */
		public static final int RELOAD_FORUM_CONTENT = 7;

		public static final int WEIBO_ADD_MORE_Title_List = 28;

		public static final int WEIBO_TITLELIST = 29;

		public static final int WEIBO_MESSAGE_LIST = 30;
		
		public static final int WEIBO_MESSAGE_ADD_LIST = 31;

		public static final int WEIBO_COMMENTS = 32;

		public static final int WEIBO_ADD_COMMENTS = 33;

		public static final int WEIBO_MYSELF_LIST = 34;
		
		public static final int WEIBO_MYSELF_ADD_LIST = 35;

		public static final int WEIBO_COMMENTS_REPOSOST_COUNTS = 36;
		
		public static final int SIMPLE_TITLE_LIST = 37;
		
		public static final int SIMPLE_TITLE_MORE_LIST = 38;
		
		public static final int INFO_RECOMMAND = 39;
		
		/**
		 * 特卖列表
		 */
		public static final int DISCOUNT_TITLE_LIST = 40;
		
		public static final int DISCOUNT_TITLE_MORE_LIST = 41;
		
		
		/**
		 * 图说列表
		 */
		public static final int IMAGETITLE_TITLE_LIST = 42;
		
		public static final int IMAGETITLE_TITLE_MORE_LIST = 43;
		
		public static final int PICTITLE_TITLE_LIST = 44;
		
		public static final int PICTITLE_TITLE_MORE_LIST = 45;
		
		/**
		 * 	启动项目
		 */
		public static final int START_PROGRAM = 46;
		
		/**
		 * 广告
		 */
		public static final int INFO_ADBANNER = 47;
		
		/**
		 * 清理缓存
		 */
		public static final int CLEAN_SERVICE = 48;
		
		public static final int CHANNEL_TITLE = 49;
		
		/**
		 * 更多栏目的设置
		 */
		public static final int CHANNEL_MYTITLE = 53;
		
		/**
		 * 微博用户信息
		 */
		public static final int WEIBO_USER_DETIAL = 52;
		
		/**
		 * 天天特价列表
		 */
		public static final int CUSTOMER_DISCOUNT_TITLE_LIST = 59;
		public static final int CUSTOMER_DISCOUNT_TITLE_MORE_LIST = 60;
		
		public static final int CUSTOMER_IMAGETITLE_TITLE_MORE_LIST = 57;
		public static final int CUSTOMER_IMAGETITLE_TITLE_LIST = 58;
		
		public static final int CUSTOMER_PICTITLE_TITLE_MORE_LIST = 62;
		public static final int CUSTOMER_PICTITLE_TITLE_LIST = 63;
		
		/**
		 * 糗事百科列表
		 */
		public static final int QIUSHIBAIKE_TITLE_LIST = 64;
		public static final int QIUSHIBAIKE_TITLE_MORE_LIST = 65;
		
		/**
		 * 图片加载
		 */
		public static final int LOADING_IMG = 66;
		/**
		 * 日刊
		 */
		public static final int INFO_NIKKAN = 67;
		public static final int INFO_NIKKAN_CONTENT = 68;
		public static final int INFO_NIKKAN_HISTORY_LIST = 69;
		public static final int NIKANCONTENT_MENU_SAVA_COMMENT = 72;
		
		public static final int INFO_RECOMMAND_LOADPIC = 61;
		
		/**
		 * 关注栏目
		 */
		public static final int FOCUSSIMPLE_TITLE_MORE_LIST = 70;
		
		public static final int FOCUSSIMPLE_TITLE_LIST = 71;
		
		/**
		 * Its value, 100, lies well above the range of the others.
		 */
		public static final int FOCUSLOCATION_TITLE_LIST = 100;
		
		/**
		 * 论坛列表
		 */
		public static final int BBS_LIST = 73;
		public static final int BBS_MESSAGE_CONTENT = 76;
		public static final int BBS_SEND_MESSAGE_CONTENT = 77;
		public static final int BBS_INDEX_THREAD = 78;
		


		/**
		 * Selects the request kind; any int is accepted, with no check against the constants.
		 */
		private int taskID;
		/**
		 * Raw Map, so keys and values go unchecked; the OfflineDownService callers put only
		 * Strings.
		 */
		private Map taskParam;
		
		/**
		 * Stores the caller's map itself, so later changes to that map show through getTaskParam.
		 */
		public Task(int taskID, Map taskParam) {
			super();
			this.taskID = taskID;
			this.taskParam = taskParam;
		}
		public int getTaskID() {
			return taskID;
		}
		public void setTaskID(int taskID) {
			this.taskID = taskID;
		}
		public Map getTaskParam() {
			return taskParam;
		}
		public void setTaskParam(Map taskParam) {
			this.taskParam = taskParam;
		}
		
		
}
