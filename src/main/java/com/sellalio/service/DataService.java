/*
 * Fetches JSON from remote HTTP endpoints through HttpQuery.httpGetQuery and turns it into DTOs,
 * lists and maps for articles, navigation, weather, comments, forum sections, offers, classified
 * items and prize draws. Most methods take a Task and pass its getTaskParam() map as the query, so
 * the caller's parameters pick the server action; others take a raw map, or take response text
 * that a companion method fetched earlier. getNavTitleListJSONString, getInfoAdBanner,
 * getRecommend and getLoadingImg fetch text that getNavTitleByJson, getInfoBannerByJson,
 * getRecommendJSON and getLoadingImgMap parse later. Every method is static and no state is shared
 * between calls. Failure handling differs from method to method: some return null, some an empty
 * result and some a partly filled one, so check each method before relying on its result.
 */
package com.sellalio.service;

import com.sellalio.dto.BBSListDto;
import com.sellalio.dto.CollectionNewDto;
import com.sellalio.dto.CommentDataDto;
import com.sellalio.dto.ContentDto;
import com.sellalio.dto.DataTypeDto;
import com.sellalio.dto.FenleiContentDto;
import com.sellalio.dto.FenleiTitleDto;
import com.sellalio.dto.FocusData;
import com.sellalio.dto.FocusImg;
import com.sellalio.dto.ForumSectionsDataDto;
import com.sellalio.dto.InfoAdBanner;
import com.sellalio.dto.LotteryContentDto;
import com.sellalio.dto.LotteryResultDto;
import com.sellalio.dto.MessageInfoDto;
import com.sellalio.dto.NavPicDto;
import com.sellalio.dto.NavTitleDto;
import com.sellalio.dto.NavTitleItem;
import com.sellalio.dto.PrizeDataDto;
import com.sellalio.dto.PrizeWinnerDto;
import com.sellalio.dto.TehuiItemDto;
import com.sellalio.dto.TitleListDto;
import com.sellalio.dto.WeatherDto;
import com.sellalio.dto.nikkan.NikkanChannelDto;
import com.sellalio.dto.nikkan.NikkanDto;
import com.sellalio.dto.nikkan.NikkanHistoryDto;
import com.sellalio.dto.nikkan.NikkanTodayDto;
import com.sellalio.util.HttpQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds static fetch-and-parse helpers only and has no fields, so callers never need an instance.
 */
public class DataService
{
	
	
	
	/**
	 * 发送授权请求
	 */
	public static void sendAuthorize(final Task task) {
		// Sends the task's parameters to the article endpoint and throws the response away. Any
		// exception from HttpQuery reaches the caller, unlike startProgram, which sends the same
		// request but swallows failures.
		HttpQuery.httpGetQuery("api.newsportal.example/1.0/",
				"article.php", task.getTaskParam());
		
	}
	
	/**
	 * 
	 * 描述：解析JSON获取推送消息内容
	 * 
	 * @param content
	 *            推送消息的JSON字符串
	 * @return 消息内容，code不为1或解析失败时返回null
	 * 
	 */
	public static  MessageInfoDto getMessageInfo(String content) {
		// The DTO is filled only on success. Both the code check and the catch replace it with
		// null, so a null result means either a code other than "1" or a required field that is
		// missing or of the wrong type.
		MessageInfoDto messageInfo = new MessageInfoDto();
		try {
			JSONObject root = new JSONObject(content);
			// getString throws when code is absent, and the catch below turns that into a null
			// result.
			String code = root.getString("code");
			if (!"1".equals(code)) {
				messageInfo = null;
			}else {
				JSONObject data = root.getJSONObject("data");
				messageInfo.setArticleId(data.getString("articleid"));
				messageInfo.setMessageId(data.getString("messageid"));
				// messagetype is read with getInt, so a value that cannot be read as an int makes
				// the whole message null.
				messageInfo.setMessageType(data.getInt("messagetype"));
				messageInfo.setSectionType(data.getString("sectiontype"));
				messageInfo.setSectionName(data.getString("sectionname"));
				messageInfo.setMessageTitle(data.getString("messagetitle"));
				messageInfo.setMessageInfo(data.getString("messageinfo"));
				messageInfo.setDateTime(data.getString("datetime"));
				messageInfo.setStatus(data.getString("status"));
				messageInfo.setRequestInterval(data.getString("requestinterval"));
				// url is the only optional key. Every other field read above must be present, or
				// the whole result becomes null.
				if (data.has("url")) {
					messageInfo.setUrl(data.getString("url"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			messageInfo = null;
		}
		return messageInfo;
	}
	
	/**
	 * 请求消息推送
	 * @param task
	 */
	public static void startProgram(final Task task) {
		try {
			// Same request as sendAuthorize, but every exception is swallowed, so the caller gets
			// no sign that the request failed.
			HttpQuery
					.httpGetQuery("api.newsportal.example/1.0/",
							"article.php", task.getTaskParam());
		} catch (Exception e) {

		}
	}
	
	/**
	 * 取得天气信息
	 */
	public static List<WeatherDto> getWeather(final Task task) { 
		// The weather endpoint is queried with an empty parameter map, so the task argument is
		// never consulted.
		String url = "weather.newsportal.example:8080/linyi_weather_collector";
		String method = "/IWeatherAll";
		List<WeatherDto> list=new ArrayList<WeatherDto>();
		Map<String, String> paramsMap = new HashMap<String, String>();
		
		String strChildren = HttpQuery.httpGetQuery(url, method, paramsMap);
		try {
			// The response must be a top-level JSON array holding one object per day, and each
			// object needs all eight keys read below.
			JSONArray children=new JSONArray(strChildren);
			
			JSONObject child=null;

			int length=children.length();
			for(int i=0;i<length;i++){
				child=children.getJSONObject(i);
				
				String condition=child.getString("condition");
				String dayOfWeek=child.getString("dayOfWeek");
				String highT=child.getString("highT");
				String lowT=child.getString("lowT");
				String icon=child.getString("icon");
				String wind=child.getString("wind");
				String time=child.getString("time");
				String dateTime=child.getString("dateTime");
				
				// The constructor receives time before wind, which is the reverse of the read
				// order above. Match any change to WeatherDto's parameter order, not to these
				// reads.
				WeatherDto weatherDto=new WeatherDto(condition,dayOfWeek,highT,lowT,icon,time,wind,dateTime);
				
				list.add(weatherDto);
			}
			return list;
		} catch (Exception e) {
			// Any parse failure, even one missing key on one day, throws away the days already
			// read and returns null instead of a partial list.
			list=null;
		}
		return list;
	}
	
	 
	/**
	 * 首页导航栏和轮播图的json字符串
	 * @return
	 */
	public static String getNavTitleListJSONString() {
		// Sends only action=index and returns the raw text unparsed, for getNavTitleByJson to
		// parse later.
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("action", "index");
		String strNavGroups = HttpQuery.httpGetQuery(
				"api.newsportal.example/1.0/",
				"article.php", paramsMap);
		return strNavGroups;
	}
	
	
	/**
	 * 快讯页上下轮播图片
	 * @return
	 */
	public static String getInfoAdBanner(Task task) {
		Map<String,String> map = task.getTaskParam();
		// Returns the raw response text, which getInfoBannerByJson then parses.
		String stronLineShopping = HttpQuery.httpGetQuery("api.newsportal.example/1.0/", "article.php", map);
		return stronLineShopping;
	}
	
	/**
	 * 快讯页上下轮播图片
	 * @return
	 */
	public static List getInfoBannerByJson(String stronLineShopping) {
		// Banners are appended as they parse. The catch returns the list as it stands, so a bad
		// item at index 3 yields items 0 to 2 and the items after it are dropped.
		List<InfoAdBanner> adBanner = new ArrayList<InfoAdBanner>();
		try {
			JSONObject root = new JSONObject(stronLineShopping);
			JSONArray jsonarray = root.getJSONArray("data");
			for (int i = 0; i < jsonarray.length(); i++) {
				InfoAdBanner infoAdBanner = new InfoAdBanner();
				JSONObject jsonobj = jsonarray.getJSONObject(i);
				// channelid, articleid, type, pic and interval are required on each item. url,
				// classId and channelName are optional.
				infoAdBanner.setChannelId(jsonobj.getString("channelid"));//栏目ID
				infoAdBanner.setArticleId(jsonobj.getString("articleid"));//文章id
				if(jsonobj.has("channelName")){
					infoAdBanner.setChannelName(jsonobj.getString("channelName"));
				}else{
					// A missing channelName falls back to a fixed default channel name instead of
					// being left unset.
					infoAdBanner.setChannelName("掌上临沂");
				}
				 
				infoAdBanner.setType(jsonobj.getString("type"));
				infoAdBanner.setPic(jsonobj.getString("pic"));
				infoAdBanner.setInterval(jsonobj.getString("interval"));
				
				if(jsonobj.has("url")){
				    infoAdBanner.setUrl(jsonobj.getString("url"));        	
				}
				
				if(jsonobj.has("classId")){
					infoAdBanner.setChannelTypeId(jsonobj.getString("classId"));
				}
				
				adBanner.add(infoAdBanner);
			}
			return adBanner;
		} catch (Exception e) {
			return adBanner;
		}
	}
	
	
	
	
	/**
	 * Parses index response text, as returned by getNavTitleListJSONString, into navigation titles
	 * and focus images.
	 */
	public static NavTitleItem getNavTitleByJson(String strNavGroups) {
		List<NavTitleDto> navtitleList = new ArrayList<NavTitleDto>();
		List<NavPicDto> navPicList = new ArrayList<NavPicDto>();
		try {
			JSONObject root = new JSONObject(strNavGroups);			
			// getJSONArray throws rather than returning null when a key is missing. A missing nav
			// array therefore also skips focusImg, and the catch keeps whatever was parsed before
			// the error.
			JSONArray navTitleArray = root.getJSONArray("nav");
			if (navTitleArray != null) {
				for (int i = 0; i < navTitleArray.length(); i++) {
					JSONObject jsonobj = navTitleArray.getJSONObject(i);

					String id = jsonobj.getString("id");
					String name = jsonobj.getString("name");
					String focus = jsonobj.getString("focus");
					String channelType = jsonobj.getString("channelType");

					NavTitleDto navtitle = new NavTitleDto(id, name, focus,
							channelType);
					navtitleList.add(navtitle);
				}
			}
			JSONArray focusImgArray = root.getJSONArray("focusImg");
			if (focusImgArray != null) {
				for (int i = 0; i < focusImgArray.length(); i++) {
					JSONObject jsonobj = focusImgArray.getJSONObject(i);

					String id = jsonobj.getString("id");
					String sectionid = jsonobj.getString("sectionid");
					String title = jsonobj.getString("title");
					String img = jsonobj.getString("img");

					NavPicDto navtitle = new NavPicDto(id, sectionid, title,
							img);
					navPicList.add(navtitle);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The result is built even after a parse error, so callers never receive null here, though
		// either list may be empty or partial.
		NavTitleItem item = new NavTitleItem();
		item.setNavPicList(navPicList);
		item.setNavTitleList(navtitleList);
		return item;
	}
	
	/**
	 * 获取首页导航栏和轮播图列表
	 * @return
	 */
		
	public static NavTitleItem getNavTitleList() {
		// Makes the same request as getNavTitleListJSONString and applies the same parsing as
		// getNavTitleByJson in one call. A change to the nav or focusImg format has to be made in
		// both methods.
		List<NavTitleDto> navtitleList = new ArrayList<NavTitleDto>();
		List<NavPicDto> navPicList = new ArrayList<NavPicDto>();

		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("action", "index");
		String info = HttpQuery.httpGetQuery(
				"api.newsportal.example/1.0/",
				"article.php", paramsMap);

		try {
			JSONObject root = new JSONObject(info);
			
			JSONArray navTitleArray = root.getJSONArray("nav");
			if (navTitleArray != null) {
				for (int i = 0; i < navTitleArray.length(); i++) {
					JSONObject jsonobj = navTitleArray.getJSONObject(i);

					String id = jsonobj.getString("id");
					String name = jsonobj.getString("name");
					String focus = jsonobj.getString("focus");
					String channelType = jsonobj.getString("channelType");

					NavTitleDto navtitle = new NavTitleDto(id, name, focus,
							channelType);
					navtitleList.add(navtitle);
				}
			}
			JSONArray focusImgArray = root.getJSONArray("focusImg");
			if (focusImgArray != null) {
				for (int i = 0; i < focusImgArray.length(); i++) {
					JSONObject jsonobj = focusImgArray.getJSONObject(i);

					String id = jsonobj.getString("id");
					String sectionid = jsonobj.getString("sectionid");
					String title = jsonobj.getString("title");
					String img = jsonobj.getString("img");

					NavPicDto navtitle = new NavPicDto(id, sectionid, title,
							img);
					navPicList.add(navtitle);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		NavTitleItem item = new NavTitleItem();
		item.setNavPicList(navPicList);
		item.setNavTitleList(navtitleList);
		return item;
	}

	/**
	 * 历史页数据
	 */
	public static List getDataNikkanHistoryList(final Task task) {
		// Returns the history items parsed before any error, or an empty list. Exceptions are
		// swallowed without logging.
		List<NikkanHistoryDto> list=new ArrayList<NikkanHistoryDto>();
		String strNavGroups = HttpQuery.httpGetQuery(
				"api.newsportal.example/1.0/",
				"article.php", task.getTaskParam());
       
        try{
        	
        	JSONObject jsonobject = new JSONObject(strNavGroups);
            JSONArray jsonarray = jsonobject.getJSONArray("data");

        	 for(int i=0;i<jsonarray.length();i++)
 	        {
        		NikkanHistoryDto historydto=new NikkanHistoryDto();
 	        	// The element is cast to JSONObject, so a non-object element throws
 	        	// ClassCastException, and the broad catch also absorbs that.
 	        	JSONObject jsonobj=(JSONObject)jsonarray.get(i);
 	        	
 	        	final String id=jsonobj.getString("id");
 	        	final String title=jsonobj.getString("title");
 	        	final String description=jsonobj.getString("description");
 	        	
 	        	historydto.setId(id);
 	        	historydto.setTitle(title);
 	        	historydto.setDescription(description);
 	        	
 	        	list.add(historydto);
 	        }
        	 
        }catch(Exception e){
        	
        }
        
        return list;
	}
	
/**
 * Fetches one article together with its previous/next links and channel details. The result is
 * null when any required key is missing.
 */
public static ContentDto getContentDataNikkan(final Task task) {
		
		 ContentDto dto=new  ContentDto();			
			
          String info = HttpQuery.httpGetQuery(
		    		"api.newsportal.example/1.0/",
					"article.php", task.getTaskParam());

	    	
            try{
              JSONObject jsonroot = new JSONObject(info);
              JSONObject jsonobj=jsonroot.getJSONObject("data");
              
              final String id=jsonobj.getString("id");
              final String sectionid=jsonobj.getString("sectionid");
              final String title=jsonobj.getString("title");
              // This response spells the key dateTime, while getContentData reads datetime for the
              // same value.
              final String dateTime=jsonobj.getString("dateTime");
              String prevArticle_articleId;
              String prevArticle_channelId;
              String nextArticle_articleId ; 
              String nextArticle_channelId ;                      
              // source and linkcontent start empty, but both are read unconditionally below, so in
              // practice they must be present.
              String source = "";
              String linkcontent = "";
             
             
                // prevArticle and nextArticle are required objects with articleId and channelId.
                // An article lacking either one makes the whole result null.
                JSONObject prevArticleObj=jsonobj.getJSONObject("prevArticle");
                prevArticle_articleId=prevArticleObj.getString("articleId");
                prevArticle_channelId=prevArticleObj.getString("channelId");
             
               
                 JSONObject nextArticleObj=jsonobj.getJSONObject("nextArticle");
                nextArticle_articleId = nextArticleObj.getString("articleId");                    
                nextArticle_channelId =nextArticleObj.getString("channelId");           
               
                final String  content=jsonobj.getString("content");
                linkcontent=jsonobj.getString("linkcontent");
                source = jsonobj.getString("source");
                
                // img is optional, and only its url is kept, as the share image URL.
                if(jsonobj.has("img")){
								final	JSONObject imgObj  = jsonobj.getJSONObject("img");
									
									final	String shareImageUrl = imgObj.getString("url");
									dto.setShareImageUrl(shareImageUrl);

				}
              
                // All four channel fields are required. A missing channelDesc, for example, gives
                // a null result even though the article itself parsed.
                final String channelName=jsonobj.getString("channelName");
                final String channelDesc=jsonobj.getString("channelDesc");
                final String channelImg=jsonobj.getString("channelImg");
                final String channelType=jsonobj.getString("channelType");

                dto.setSource(source);
                dto.setLinkcontent(linkcontent);
                dto.setId(id);
				dto.setTitle(title);
				dto.setContent(content);
				dto.setTypeid(sectionid);
				dto.setPrevArticle_articleId(prevArticle_articleId);
				dto.setPrevArticle_channelId(prevArticle_channelId);
				dto.setNextArticle_articleId(nextArticle_articleId);
				dto.setNextArticle_channelId(nextArticle_channelId);
	
				dto.setChannelName(channelName);				
				dto.setChannelDesc(channelDesc);
				dto.setChannelImg(channelImg);				
				dto.setChanneltype(channelType);				
				dto.setTime(dateTime);                
            }
            	
            catch(Exception e){
                e.printStackTrace();            	
            	dto=null;
            }
            
			return dto;
	
	}
	/**
	 * 文章内容页
	 */
	public static ContentDto getContentData(final Task task) {
			// Fetches an article page. The request's typeid parameter supplies the channel type,
			// and the previous/next ids come from prevarticleid and nextarticleid.
			ContentDto dto=new  ContentDto();			
		
		
              String info = HttpQuery.httpGetQuery(
		    		"api.newsportal.example/1.0/",
					"article.php", task.getTaskParam());

	    	
            try{
              JSONObject jsonroot = new JSONObject(info);
              JSONObject jsonobj=jsonroot.getJSONObject("data");
              
              final String id=jsonobj.getString("id");
              final String sectionid=jsonobj.getString("sectionid");
              final String title=jsonobj.getString("title");
              // Keys here are lowercase (datetime, prevarticleid, nextarticleid), unlike the camel
              // case used by getContentDataNikkan.
              final String dateTime=jsonobj.getString("datetime");
              final String preSectionid=jsonobj.getString("prevarticleid");
              final String nextSectionid=jsonobj.getString("nextarticleid");
              final String  content=jsonobj.getString("content");
              // linkcontent stays null when absent, whereas getContentDataNikkan requires it.
              String linkcontent = null;
              final String oldtypeid;
              final String source = jsonobj.getString("source");

              if(jsonobj.has("linkcontent")){
            	  linkcontent=jsonobj.getString("linkcontent");
              }
              
              // oldtypeid is optional and is stored as null when the key is missing.
              if(jsonobj.has("oldtypeid")){
            	  oldtypeid=jsonobj.getString("oldtypeid");
              }
              else{
            	  oldtypeid = null;
              }
              
              // expandRead is kept as its JSON text rather than parsed, so whatever reads
              // getExpandReadString must parse it again.
              if(jsonobj.has("expandRead")){
            	             
                  JSONArray expandJsonarray = jsonobj.getJSONArray("expandRead");
                  if(expandJsonarray != null){
                	  dto.setExpandReadString(expandJsonarray.toString());
                  }

              }
    
              if(jsonobj.has("img")){
						final	JSONObject imgObj  = jsonobj.getJSONObject("img");
						final	String shareImageUrl = imgObj.getString("url");
						// The originalurl value is discarded, but the read still throws when the
						// key is missing, which makes the whole result null.
						imgObj.getString("originalurl");
							                                   
						dto.setShareImageUrl(shareImageUrl);
			  }

                dto.setSource(source);
                dto.setLinkcontent(linkcontent);
                // The channel type is copied from the request parameters, not taken from the
                // response.
                dto.setChanneltype((String) task.getTaskParam().get("typeid"));
                dto.setId(id);
				    dto.setTitle(title);
				    dto.setContent(content);
				    dto.setTypeid(sectionid);
				    dto.setNextId(nextSectionid);
				    dto.setPreId(preSectionid);
				    dto.setTime(dateTime);               
                dto.setOldTypeid(oldtypeid);
            }
            	
            catch(Exception e){
                e.printStackTrace();            	
            	dto=null;
            }
            
			return dto;
		
	}
	/**
     * 发送评论
     * @param task
     * @return
     */
	public static boolean sendCommentMsg(final Task task) {
				
		try {
			// Network and parse failures both end in the catch and return false.
			String strNavGroups = HttpQuery.httpGetQuery(
					"api.newsportal.example/1.0/",
					"article.php", task.getTaskParam());
	
				
				JSONObject jsonobject=new JSONObject(strNavGroups);
				String sendResult=jsonobject.getString("code");
				
				// Only a code of "1" counts as success. Any other value, including "0", returns
				// false.
				if(sendResult.equals("1")){
					return true;
				}
				else{
					return false;
				}
			} catch (Exception e) {
				return false;
			}
	}
	
	
	 /**
     * 获取评论消息列表
     * @param params
     * @return
     */
	public static List getCommentMsgList(Map params) {
				
		// params is a raw map passed straight through as the query.
		String strCommentMsgGroups = HttpQuery.httpGetQuery(
				"api.newsportal.example/1.0/",
				"article.php", params);

			// A raw List of CommentDataDto. On error it holds the comments parsed before the
			// failure.
			List commentMsgList = new ArrayList();
		try {

			JSONObject jsonobject = new JSONObject(strCommentMsgGroups);
			JSONArray jsonarray = jsonobject.getJSONArray("data");
			if (jsonarray != null) {

				for (int i = 0; i < jsonarray.length(); i++) {

					JSONObject jsonobj = jsonarray.getJSONObject(i);

					// All nine keys, including the three reply keys, are required. A comment
					// lacking any of them stops parsing at that comment.
					final String sectionId = jsonobj.getString("sectionid");
					final String commentId = jsonobj.getString("commentid");
					final String userId = jsonobj.getString("userid");
					final String userName = jsonobj.getString("username");
					final String dateTime = jsonobj.getString("datetime");
					final String content = jsonobj.getString("message");
					
					final String replyuid = jsonobj.getString("replyuid");
					final String replyuname = jsonobj.getString("replyuname");
					final String replymsg = jsonobj.getString("replymsg");

					final CommentDataDto dto = new CommentDataDto();
					dto.setContent(content);
					dto.setDateTime(dateTime);
					dto.setSectionId(sectionId);
					dto.setUserName(userName);
					dto.setUserId(userId);
					dto.setCommentId(commentId);

					if (replyuid != null) {

						dto.setReplymsg(replymsg);
						dto.setReplyuid(replyuid);
						dto.setReplyuname(replyuname);
					}
					commentMsgList.add(dto);

				}
				return commentMsgList;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return commentMsgList;
	}
	public static String getRecommend(final Task task) {
	        // Starts as an empty string, so a request that throws returns "" rather than null.
	        String info = "";
	    	try{
	          info = HttpQuery.httpGetQuery(
		    		"api.newsportal.example/1.0/",
					"article.php", task.getTaskParam());

	    	}catch(Exception e){
	    		e.printStackTrace();
	    	}
	    	return info;	
	}
	
	public static Map getRecommendJSON(final String info) {
	   
       
        // Keys are the group indexes as strings, "0" to "2", each mapped to a List of DataTypeDto.
        Map returnMap=new HashMap();
	    	try{
		        JSONArray root = new JSONArray(info);
		        // Only a top-level array of exactly three groups is accepted. A length of 2 or 4,
		        // for example, returns an empty map.
		        if(root!=null&&root.length()==3){
		        	
		        	for(int i=0;i<root.length();i++){
		        		List list=new ArrayList();
		        		JSONArray item=root.getJSONArray(i);
		        		for(int j=0;j<item.length();j++){
		        			
							JSONObject jsonobj = item.getJSONObject(j);
							// channelId, channelName, type, img and locImg are required on every
							// item.
							final String sectionid = jsonobj.getString("channelId");
						    final String name = jsonobj.getString("channelName");
							final String type = jsonobj.getString("type");
							final String imgurl = jsonobj.getString("img");
                            String url = "";	
                            
                            final String locImg = jsonobj.getString("locImg");							
							// child stays null both when the key is missing and when the array is
							// empty, so callers must check for null before iterating.
							ArrayList<DataTypeDto.ChildChannelDto> child = null;

							if(jsonobj.has("child")){
								final JSONArray childArr = jsonobj.getJSONArray("child");
								final int len = childArr.length();
							    if(len>0){
							    	child = new ArrayList<DataTypeDto.ChildChannelDto>();     	
							    }
							    for(int index = 0; index < len; index++){
							    	final JSONObject childItem = childArr.getJSONObject(index);
							    	final DataTypeDto.ChildChannelDto childChannelDto = new DataTypeDto.ChildChannelDto();

							    	childChannelDto.setChannelName(childItem.getString("channelName"));
							    	childChannelDto.setChannelId(childItem.getString("channelId"));
							    	
							    	child.add(childChannelDto);
							    }							    							    
							}
							
							
				            if(jsonobj.has("url")){
						 	  url=jsonobj.getString("url");        	
						    }
				            
				            // url and parameter are optional and default to empty strings.
				            String params=""; 
				            
				            if(jsonobj.has("parameter")){
				              params=jsonobj.getString("parameter");        	
				            }
				            
				            DataTypeDto dataDto=new DataTypeDto();
		        			dataDto.setSectionid(sectionid);
		        			dataDto.setName(name);
		        			dataDto.setType(type);
		        			dataDto.setPic(imgurl);
		        			dataDto.setUrl(url);
		        			// The channel id is stored twice, as sectionid and as id.
		        			dataDto.setId(sectionid);
		        			dataDto.setParams(params);
		        			dataDto.setLocImg(locImg);
		        			dataDto.setChild(child);
		        			
		        			list.add(dataDto);
		        		}
		        		
		        		// A group is put into the map only after all its items parse. On failure
		        		// the map holds only the earlier complete groups.
		        		returnMap.put(i+"", list);
		        	}

		        }
			       return returnMap;	        
	    	}catch(Exception e){
	    		e.printStackTrace();
		        return returnMap;	
	    	}
	  
	}
	public static String getLoadingImg(Task task) {
		 // Returns the raw response text for getLoadingImgMap.
		 String info =  HttpQuery.httpGetQuery(
				    		"api.newsportal.example/1.0/",
							"article.php", task.getTaskParam());
		 
		 return info;
    }
	public static Map getLoadingImgMap(String info) {
      
        // Holds the keys one and two, each mapped to a List of image URL strings taken from
        // imgUrl.
        Map dataMap = new HashMap();
    	try{
    	
          JSONObject jsonRoot = new JSONObject(info);
          JSONObject imgData = jsonRoot.getJSONObject("data");
          if(imgData != null){
        	  // Both arrays are required, and every entry must carry imgUrl.
        	  JSONArray one = imgData.getJSONArray("one");
        	  List oneList = new ArrayList();
        	  for(int i = 0; i < one.length(); i++){
        		 JSONObject item = one.getJSONObject(i);
        		 String imgurl = item.getString("imgUrl");
        		 oneList.add(imgurl);
        	  }
        	  JSONArray two = imgData.getJSONArray("two");
        	  List twoList = new ArrayList();
        	  for(int i = 0; i < two.length(); i++){
           		 JSONObject item = two.getJSONObject(i);
           		 String imgurl = item.getString("imgUrl");
           		 twoList.add(imgurl);
           	  }     
        	  // Both lists are put only after both arrays parse, so any failure leaves the map
        	  // empty rather than half filled.
        	  dataMap.put("one", oneList);
        	  dataMap.put("two", twoList);
          }
                    				              			    
	    return dataMap;	        
    	}catch(Exception e){
	        return dataMap;	
    	}
	  
    }
	
	
	
	public static ContentDto getNIKKANContentData(final Task task) {
		// Returns null on every call and makes no request.
		return null;
	}
	public static NikkanDto getNIKKANData(final Task task) {
				
		String info = HttpQuery.httpGetQuery(
	    		"api.newsportal.example/1.0/",
				"article.php", task.getTaskParam());
       // The DTO is returned even when parsing fails. It then holds whatever was filled before the
       // error, for example the channel and today items but no history.
       NikkanDto dto=new  NikkanDto();			
	    	
        try{
          JSONObject jsonroot = new JSONObject(info);
          JSONObject jsonobj=jsonroot.getJSONObject("data");
            
              //取得频道信息 
            
              NikkanChannelDto channeldto=new NikkanChannelDto();
              // The channel object is handed whole to NikkanChannelDto.setData instead of being
              // read field by field here.
              channeldto.setData(jsonobj.getJSONObject("channel"));
              dto.setChannel(channeldto);
                 //取得当天发表     

          	 JSONArray today=jsonobj.getJSONArray("today");
          	 
          	 for(int i=0;i<today.length();i++)
  	        {
          		NikkanTodayDto todaydto=new NikkanTodayDto();
  	        	JSONObject obj=today.getJSONObject(i);
  	        	todaydto.setData(obj);
  	        	// Appends to the list the DTO returns from getToday, so the items accumulate on
  	        	// this DTO instance.
  	        	dto.getToday().add(todaydto);
  	        }
          	    
          	 
                 //取得历史记录列表  
          	 
          	  JSONArray history=jsonobj.getJSONArray("history");


          	 for(int i=0;i<history.length();i++)
  	        {
          		NikkanHistoryDto historydto=new NikkanHistoryDto();
  	        	JSONObject historyobj=history.getJSONObject(i);
  	        	
  	        	// History items need id, title and description, as in getDataNikkanHistoryList.
  	        	final String id=historyobj.getString("id");
  	        	final String title=historyobj.getString("title");
  	        	final String description=historyobj.getString("description");
  	        	
  	        	historydto.setId(id);
  	        	historydto.setTitle(title);
  	        	historydto.setDescription(description);
  	        	
  	        	dto.getHistory().add(historydto);
  	        }
       
            
        }
        catch(Exception e){
        	e.printStackTrace();
        }
       return dto;
    }
	public static FocusData getFocusTitleList(final Task task) {	

		String info = "";
		info=HttpQuery.httpGetQuery(
	    		"api.newsportal.example/1.0/",
				"article.php", task.getTaskParam());        
		// A null response or the literal text "[]" returns an empty FocusData with neither list
		// set.
		List<TitleListDto> titleList = new ArrayList<TitleListDto>();
		List<FocusImg> foucusImg = new ArrayList<FocusImg>();
		FocusData returnFocusData = new FocusData();
		
		try{           
	        if(info != null){
	        	if(info == null||info.equals("[]")){
	        		return returnFocusData;
	        	}
	        }
	        else{
	        	return returnFocusData;
	        }
	        JSONObject root = new JSONObject(info);
	        // When data is not an object, for example an array, only an empty title list is set
	        // and returned.
	        if(!(root.get("data") instanceof JSONObject)){
		          		returnFocusData.setTitleList(titleList);
		          		return returnFocusData;	        	

	        }
	     
	        JSONObject jsonobj = root.getJSONObject("data");
	       
			if (jsonobj == null) {
				returnFocusData = null;
				return returnFocusData;
			} else {
				int i;
			    //获取焦点图
				if (jsonobj.has("focusImg")) {
					// focusImg is optional. When it is present, each entry needs id, sectionid,
					// title and img.
					JSONArray focusImg = jsonobj
					.getJSONArray("focusImg");
					for(i = 0; i < focusImg.length(); i++){
						FocusImg img = new FocusImg();
						 JSONObject imgobj = focusImg.getJSONObject(i);
						 
						final  String id = imgobj.getString("id");
					    final  String sectionid = imgobj.getString("sectionid");
					    final  String title = imgobj.getString("title");
					    final  String imgStr = imgobj.getString("img");
					    
					    img.setId(id);
					    img.setSectionid(sectionid);
					    img.setTitle(title);
					    img.setImg(imgStr);
					    
					    foucusImg.add(img);
				   }
					
					returnFocusData.setFocusImglist(foucusImg);
			    }
				
				 //获取文章
	 			JSONArray datas = jsonobj
	 				.getJSONArray("article");

	 			for (i = 0; i < datas.length(); i++) {
					String dateTime = datas.getJSONObject(i)
							.getString("datetime");
					String id = datas.getJSONObject(i).getString("id");
					String originalurl = datas.getJSONObject(i)
							.getJSONObject("img").getString("originalurl");
                    String url = datas.getJSONObject(i)
					         .getJSONObject("img").getString("url");
					String sectionid = datas.getJSONObject(i).getString(
							"sectionid");

					String title = datas.getJSONObject(i).getString(
							"title");
					String description = datas.getJSONObject(i).getString(
							"description");
					String content = "";
					if(datas.getJSONObject(i).has("content")){
						content = datas.getJSONObject(i).getString(
								"content");	
					}
					
 				 TitleListDto dto = new TitleListDto();
					 dto.setTypeid(sectionid);
					 dto.setDateTime(dateTime);				 
					 // Ids must parse as int. An id such as "12a" throws NumberFormatException,
					 // which the outer catch absorbs.
					 dto.setId(Integer.parseInt(id));
					 dto.setOriginalurl(originalurl);
					 dto.setPic(url);
					 dto.setTitle(title);
					 dto.setDescription(description);
					 dto.setContent(content);
					 // An adtype of "-1" marks a regular article, while the inserted ad entry
					 // carries the type from the response.
					 dto.setAdtype("-1");
					 titleList.add(dto);
 				
				}

	 			// The ad sits inside data and uses lowercase keys (channelid, articleid,
	 			// channelname, classid), as in getFocusTitleListByJson.
	 			if(jsonobj.has("ad")){
	 				JSONObject ad = jsonobj.getJSONObject("ad");
	 				if(ad != null){
	 					final String channelId = ad.getString("channelid");
	 					final String articleId = ad.getString("articleid");
	 						                   
	 					final String type     = ad.getString("type");
                        final String pic      = ad.getString("pic");
						final String name     = ad.getString("channelname");
 
	 					String url     = "";
						String classId = "";
 						
 						if (ad.has("url")){ 				
					 	  url=ad.getString("url");        			
						}
 						
 						if(ad.has("classid")){
 							 classId = ad.getString("classid");
 						}
 				
	 					TitleListDto dto = new TitleListDto();
	 					
	 					
	 					dto.setAdchannelid(channelId);					 						 					
	 					dto.setAdcontentid(articleId);
	 					dto.setAdtype(type);				
						// The ad takes the first article's type id. With an empty article list,
						// get(0) throws and the result is returned without a title list.
						dto.setTypeid(titleList.get(0).getTypeid());
						dto.setPic(pic);
						dto.setTitle(name);				
						dto.setDescription("");				
						dto.setDateTime("");
				        dto.setUrl(url);
				        dto.setChannelTypeId(classId);					
			            // Inserting at index 0 puts the ad ahead of every article.
			            titleList.add(0, dto);
	 				}
	 			}
	 			returnFocusData.setTitleList(titleList);		
	 		return returnFocusData;	
			}	
	    
	        }catch(Exception e){
		    e.printStackTrace();
		}
		// Reached only after an exception. The result may hold focus images that were already set,
		// but no title list.
		return returnFocusData;
	}
	/**
	 * 列表页数据
	 */
	public static List getTitleList(final Task task) {
		
			 String info = HttpQuery.httpGetQuery(
		    		"api.newsportal.example/1.0/",
					"article.php", task.getTaskParam());
			// Stays null for a null or "[]" response, so callers get null rather than an empty
			// list in those cases.
			List titleList = null;
			if (info != null) {
					try {
						if(info != null){
					        	if(info == null||info.equals("[]")){
					        		return titleList;
					        	}
					    }
					    JSONObject jsonobj = new JSONObject(info);
						if (jsonobj == null) {
							return null;
						} else {
							
							
							titleList = new ArrayList();
							// Articles sit under data.article, but the ad below is read from the
							// top-level object, not from data.
							JSONArray datas = jsonobj.getJSONObject("data").getJSONArray("article");
							for (int i = 0; i < datas.length(); i++) {
								String dateTime = datas.getJSONObject(i).getString("datetime");
								String id = datas.getJSONObject(i).getString("id");
								String originalurl = datas.getJSONObject(i)
										.getJSONObject("img").getString("originalurl");
			                    String url = datas.getJSONObject(i)
								         .getJSONObject("img").getString("url");
								String sectionid = datas.getJSONObject(i).getString(
										"sectionid");
						
								String title = datas.getJSONObject(i).getString(
										"title");
								String description = datas.getJSONObject(i).getString(
										"description");
								String content = "";
								if(datas.getJSONObject(i).has("content")){
									content = datas.getJSONObject(i).getString("content");	
								}

								TitleListDto dto = new TitleListDto();
								dto.setTypeid(sectionid);
								dto.setDateTime(dateTime);				 
								dto.setId(Integer.parseInt(id));
								dto.setOriginalurl(originalurl);
								dto.setPic(url);
								dto.setTitle(title);
								dto.setDescription(description);
								dto.setContent(content);
								dto.setAdtype("-1");
								titleList.add(dto);
							}
							
							// The ad keys are lowercase except classId, which is camel case here
							// and lowercase classid in getFocusTitleList.
							if(jsonobj.has("ad")){
					 				JSONObject ad = jsonobj.getJSONObject("ad");
					 				if(ad != null){
					 					final String channelId = ad.getString("channelid");
					 					final String articleId = ad.getString("articleid");
					 					final String type     = ad.getString("type");
				                        final String pic      = ad.getString("pic");
										final String name     = ad.getString("channelname");                                         
					 					String url = "";
					 					String classId = "";
					 					
					 					if(ad.has("url")){
					 					   url=ad.getString("url");        					
					 					}
					 					if(ad.has("classId")){
					 						classId=ad.getString("classId");
					 					}
					 					TitleListDto dto = new TitleListDto();
					 					
					 					dto.setAdchannelid(channelId);					 						 					
					 					dto.setAdcontentid(articleId);
					 					dto.setAdtype(type);				

										// The cast is needed because titleList is a raw List. With
										// no articles, get(0) throws and the empty list is
										// returned without an ad.
										dto.setTypeid(((TitleListDto) titleList.get(0)).getTypeid());
										dto.setPic(pic);
										dto.setTitle(name);				
										dto.setDescription("");				
										dto.setDateTime("");
										dto.setUrl(url);
						                dto.setChannelTypeId(classId);
										titleList.add(0, dto);
					 				}
							}
						}
					} catch (Exception e) {

						e.printStackTrace();
					}

			}
			
			// After an exception the list holds the articles parsed so far, or stays null if the
			// failure came before the list was created.
			return titleList;
	}
	
	
	
	public static List<ForumSectionsDataDto> getForumSectionsList(final Task task) {				

		// Queries the forum endpoint rather than the article endpoint, still with the task's
		// parameters.
		String info = HttpQuery.httpGetQuery(
				"bbs.newsportal.example/bbs/mapi/1.0/",
				"mapi.php",task.getTaskParam());  
		
    List<ForumSectionsDataDto> forumSectionsList = new ArrayList<ForumSectionsDataDto>();
		
		try {
			JSONObject jsonroot = new JSONObject(info);
			JSONArray jsonobj = jsonroot.getJSONArray("data");
			if(jsonobj != null){			
				for (int i = 0; i < jsonobj.length(); i++) {
					JSONObject midObject = jsonobj.getJSONObject(i);
					
					// fid, fup, name, threads, posts and todayposts are all required. A missing
					// key ends parsing at that section.
					final String fid=midObject.getString("fid");
					final String fup=midObject.getString("fup");
					final String name = midObject.getString("name");
	                final String threads=midObject.getString("threads");		                	
	                final String posts=midObject.getString("posts");
	                final String todayposts=midObject.getString("todayposts");
	                		                
	                ForumSectionsDataDto forumSectionsDataDto = new ForumSectionsDataDto();
		
					forumSectionsDataDto.setFid(fid);
					forumSectionsDataDto.setFup(fup);
					forumSectionsDataDto.setName(name);
					forumSectionsDataDto.setPosts(posts);
					forumSectionsDataDto.setThreads(threads);
					forumSectionsDataDto.setTodayposts(todayposts);
					
					forumSectionsList.add(forumSectionsDataDto);
				}
			}
			return forumSectionsList;
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		// Reached after an exception, returning the sections added before it.
		return forumSectionsList;
	}
	public static Map getChannelTitle(final Task task) {
		// Maps each channelId to its description. A repeated id keeps the later description.
		Map dataMap = new HashMap();
		String info = HttpQuery.httpGetQuery(
				"api.newsportal.example/1.0/", "article.php", task.getTaskParam());
		try {
			JSONObject jsonobject = new JSONObject(info);
			JSONArray jsonarray = jsonobject.getJSONArray("data");
			if (jsonarray != null) {				
				for (int i = 0; i < jsonarray.length(); i++) {			
					JSONObject jsonobj = jsonarray.getJSONObject(i);				
					final String id = jsonobj.getString("channelId");
					final String description = jsonobj.getString("description");	
					dataMap.put(id,description );
				}
				return dataMap;
			}
		} catch (Exception e) {
		}
		
		// Failures are swallowed silently, and the map holds the entries added before the error.
		return dataMap;
	}

	
	/**
	 * 获取收藏的新闻
	 * @param paramMap
	 * @return
	 */
	public static CollectionNewDto getCollectionNews(Map paramMap){
		final String info = HttpQuery.httpGetQuery(
	    		"api.newsportal.example/1.0/",
				"article.php",paramMap);
		
		JSONObject obj;
		// Stays null unless code is "1" and every required field, including the img sub-fields, is
		// present.
		CollectionNewDto collectionNewDto = null;
		try {
			obj = new JSONObject(info);
			
			final String code = obj.getString("code");
			
			if("1".equals(code)){
				JSONObject data = obj.getJSONObject("data");
				if(data != null){
					String id = data.getString("id");
					String sectionId = data.getString("sectionid");
					String title = data.getString("title");
					String description = data.getString("description");
					String dateTime = data.getString("datetime");
					String oldTypeid = null;
					// oldTypeid is optional and camel case here, unlike the oldtypeid key read by
					// getContentData.
					if(data.has("oldTypeid")){
						oldTypeid = data.getString("oldTypeid");
					}
					
					// img is read as text and parsed again as an object. url, originalurl, width,
					// height and size must all be present.
					String img = data.getString("img");
					JSONObject jsonObject_img = new JSONObject(img);
					String url = jsonObject_img.getString("url");
					String originalurl = jsonObject_img.getString("originalurl");
					String width = jsonObject_img.getString("width");
					String height = jsonObject_img.getString("height");
					String size = jsonObject_img.getString("size");
					
					collectionNewDto = new CollectionNewDto();
					collectionNewDto.setId(id);
					collectionNewDto.setSectionid(sectionId);
					collectionNewDto.setTitle(title);
					collectionNewDto.setDescription(description);
					collectionNewDto.setDateTime(dateTime);
					collectionNewDto.setOldTypeid(oldTypeid);
					collectionNewDto.setUrl(url);
					collectionNewDto.setOriginalurl(originalurl);
					collectionNewDto.setOriginalurl(originalurl);
					collectionNewDto.setWidth(width);
					collectionNewDto.setHeight(height);
					collectionNewDto.setSize(size);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return collectionNewDto;
	}
	/**
	 * 论坛列表页数据
	 * @return
	 */
	public static BBSListDto getBBSList(final Task task){
		// Delegates fetching and parsing to the BBSService singleton.
		BBSService service = BBSService.getInstance();		
		return service.queryBBSList(task);
	}
	
	public static List getTehuiList(final Task task) {
		String info = HttpQuery.httpGetQuery(
	    		"api.newsportal.example/1.0/",
				"article.php", task.getTaskParam());
		
		// Offers from every group are flattened into one list, and each item records its group's
		// nodename as its kind.
		List tehuiList = new ArrayList();
		
		if (info != null) {
			JSONObject jsonobj = null;
			try {
				jsonobj = new JSONObject(info);
			} catch (JSONException e) {
				// A response that does not parse as an object returns the empty list.
				return tehuiList;
			}
			
			try {
				// isNull is true for both a missing key and an explicit JSON null, so absent
				// optional fields are skipped instead of throwing.
				if (!jsonobj.isNull("data")) {
					JSONArray datas = jsonobj.getJSONArray("data");

					if (datas != null) {
						int groupCnt = datas.length();
						if (groupCnt > 0) {
							for (int i = 0; i < groupCnt; i++) {
								JSONObject group = datas.getJSONObject(i);
								
								String nodename = null;
								if (!group.isNull("nodename")) {
									nodename = group.getString("nodename");
								}
								
								JSONArray list = null;
								if (!group.isNull("article")) {
									list = group.getJSONArray("article");
								}
								
								if (list != null) {
									int chlidCnt = list.length();
									if (chlidCnt > 0) {
										for (int j = 0; j < chlidCnt; j++) {
											JSONObject child = list.getJSONObject(j);
											
											TehuiItemDto dto = new TehuiItemDto();
											// kind stays null when the group has no nodename, yet
											// the item is still added.
											dto.setKind(nodename);
											if (!child.isNull("id")) {
												dto.setId(child.getString("id"));
											}
											
											if (!child.isNull("title")) {
												dto.setName(child.getString("title"));
											}
											
											if (!child.isNull("sectionid")) {
												dto.setSectionid(child.getString("sectionid"));
											}
											
											if (!child.isNull("img")) {
												JSONObject img = child.getJSONObject("img");
												if (!img.isNull("url")) {
													dto.setImgurl(img.getString("url"));
												}
												if (!img.isNull("originalurl")) {
													dto.setBigimgurl(img.getString("originalurl"));
												}
											}
											
											if (!child.isNull("description")) {
												String description = child.getString("description").trim();
												// The description is split on the full-width comma.
												// Three parts fill jinbi_info, youhui_hong and
												// time_limit. Four parts put the second part in
												// youhui_chang and shift hong and time_limit one
												// place, so "a，b，c，d" gives jinbi a, chang b, hong c
												// and time d. Any other count leaves all four fields
												// unset.
												String[] earr = description.split("，");
												int len = earr.length;
												
												if (len == 3) {
													dto.setJinbi_info(earr[0]);
													dto.setYouhui_hong(earr[1]);
													dto.setTime_limit(earr[2]);
												} else if (len == 4) {
													dto.setJinbi_info(earr[0]);
													dto.setYouhui_chang(earr[1]);
													dto.setYouhui_hong(earr[2]);
													dto.setTime_limit(earr[3]);
												}												
											}
											
											tehuiList.add(dto);
										}
									}
								}
							}
						}
					}				
				}
			} catch (JSONException e) {
			}
		}
		
		// After a JSONException the list holds only the items added before it, because that catch
		// ignores the error.
		return tehuiList;
	}
	/**
	 * 特惠文章列表
	 * @param task
	 * @return
	 */
	
	public static List<TitleListDto> getTehuiTitleList(final Task task) {				
		 String info = HttpQuery.httpGetQuery(
		    		"api.newsportal.example/1.0/",
					"article.php", task.getTaskParam());
			// Returned empty for a null or "[]" response.
			List<TitleListDto> titleList = new ArrayList<TitleListDto>();
		try {
			if(info != null){
		        	if(info == null||info.equals("[]")){
		        		return titleList;
		        	}
		    }
			JSONObject jsonobj = new JSONObject(info);
			if (jsonobj == null) {
				return null;
			} else {				
				// Here data itself is the article array, and the date key is dateTime, not
				// datetime.
				JSONArray datas = jsonobj.getJSONArray("data");
				for (int i = 0; i < datas.length(); i++) {
					String dateTime = datas.getJSONObject(i).getString(
							"dateTime");
					String id = datas.getJSONObject(i).getString("id");
					String originalurl = datas.getJSONObject(i)
							.getJSONObject("img").getString("originalurl");
                    String url = datas.getJSONObject(i)
					         .getJSONObject("img").getString("url");
					String sectionid = datas.getJSONObject(i).getString(
							"sectionid");
			
					String title = datas.getJSONObject(i).getString(
							"title");
					String description = datas.getJSONObject(i).getString(
							"description");
					String content = "";
					if(datas.getJSONObject(i).has("content")){
						
						content = datas.getJSONObject(i).getString(
								"content");	
					}

					
				
					TitleListDto dto = new TitleListDto();
					dto.setTypeid(sectionid);
					dto.setDateTime(dateTime);				 
					dto.setId(Integer.parseInt(id));
					dto.setOriginalurl(originalurl);
					dto.setPic(url);
					dto.setTitle(title);
					dto.setDescription(description);
					dto.setContent(content);
					dto.setAdtype("-1");
					titleList.add(dto);
				}
				if(jsonobj.has("ad")){
	 				JSONObject ad = jsonobj.getJSONObject("ad");
	 				if(ad != null){
	 					// The ad keys are camel case here (channelId, articleId, channelName,
	 					// classId), unlike the lowercase keys in getFocusTitleList.
	 					final String channelId = ad.getString("channelId");
	 					final String articleId = ad.getString("articleId");
	 					final String type     = ad.getString("type");
                        final String pic      = ad.getString("pic");
						final String name     = ad.getString("channelName");                                         
	 					String url = "";
	 					String classId = "";
	 					
	 					if(ad.has("url")){
	 					   url=ad.getString("url");        					
	 					}
	 					if(ad.has("classId")){
	 						classId=ad.getString("classId");
	 					}
	 					TitleListDto dto = new TitleListDto();
	 					
	 					dto.setAdchannelid(channelId);					 						 					
	 					dto.setAdcontentid(articleId);
	 					dto.setAdtype(type);				
                        // With no articles, get(0) throws and the empty list is returned without
                        // the ad.
                        dto.setTypeid(titleList.get(0).getTypeid());
						dto.setPic(pic);
						dto.setTitle(name);				
						dto.setDescription("");				
						dto.setDateTime("");
		                dto.setUrl(url);
		                dto.setChannelTypeId(classId);
						titleList.add(0, dto);
	 				}
				}
				return titleList;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return titleList;
		
	}
	
	public static ArrayList<FenleiTitleDto> getFenleiList(HashMap<String, String> params) {
		String url_ = "api.newsportal.example/1.0/";
		String method = "/article.php";
		
		String content = HttpQuery.httpGetQuery(url_, method, params);
		try {
			JSONObject obj = new JSONObject(content);
			// Returns the class list only for code "1". Any other code or any parse failure
			// returns null, never a partial list.
			if ("1".equals(obj.getString("code"))) {
				ArrayList<FenleiTitleDto> list = new ArrayList<FenleiTitleDto>();
				
				JSONArray arr = obj.getJSONArray("data");
				int len = arr.length();
				for (int i = 0; i < len; i++) {
					JSONObject one = arr.getJSONObject(i);
					
					FenleiTitleDto dto = new FenleiTitleDto();
					// classid, classname and pic are all required on each entry.
					dto.setClassid(one.getString("classid"));
					dto.setClassname(one.getString("classname"));
					dto.setPic(one.getString("pic"));
					list.add(dto);
				}				
				
				return list;
			}			
		} catch (Exception e) {
		}
		
		return null;
	}

	public static void getFenleiTitleList(HashMap<String, String> params) {
	}

	public static FenleiContentDto getFenleiContent(HashMap<String, String> params) {
		String url = "api.newsportal.example/1.0/",
				method = "/article.php";

		String content = HttpQuery.httpGetQuery(url, method, params);
		try {
			JSONObject obj = new JSONObject(content);
			// All nine text fields and both img URLs are required. A missing one returns null
			// rather than a partly filled DTO.
			if ("1".equals(obj.getString("code"))) {
				JSONObject data = obj.getJSONObject("data");
				FenleiContentDto dto = new FenleiContentDto();
				dto.setAddress(data.getString("address"));
				dto.setDatetime(data.getString("datetime"));
				dto.setId(data.getString("id"));
				dto.setNextarticleid(data.getString("nextarticleid"));
				dto.setOperate(data.getString("operate"));
				dto.setPhone(data.getString("phone"));
				dto.setPrevarticleid(data.getString("prevarticleid"));
				dto.setSectionid(data.getString("sectionid"));
				dto.setTitle(data.getString("title"));
				
				JSONObject img = data.getJSONObject("img");
				dto.setPic(img.getString("url"));
				dto.setBigPic(img.getString("originalurl"));			
				return dto;
			}
		} catch (Exception e) {
		}
		
		return null;
	}
	
	/**
	 * 解析焦点图和文章列表
	 * @param info
	 * @return
	 */
	
	public static FocusData getFocusTitleListByJson(final String info) {		

		List<TitleListDto> titleList = new ArrayList<TitleListDto>();
		List<FocusImg> foucusImg = new ArrayList<FocusImg>();
		// Null input returns null. Any other input yields a FocusData instance, even "[]", which
		// leaves both lists unset.
		FocusData returnFocusData = null;
        if(info != null){
				try {
					returnFocusData = new FocusData();
					
					if(!info.equals("[]")){
						
						JSONObject root = new JSONObject(info);
				        // When data is not an object, only an empty title list is set.
				        if(!(root.get("data") instanceof JSONObject)){
					          		returnFocusData.setTitleList(titleList);	        	

				        }
				        else{
				        	JSONObject jsonobj = root.getJSONObject("data");
					         if (jsonobj == null) {
					        	returnFocusData = null;
						        return returnFocusData;
					         } else {
						    	
		                        int i;		                        
		                        //获取焦点图
			                   if(jsonobj.has("focusImg")){
					                   JSONArray focusImg = jsonobj.getJSONArray("focusImg");
			                   
					                   for(i = 0; i < focusImg.length(); i++){
						                  FocusImg img = new FocusImg();
					                	  JSONObject imgobj = focusImg.getJSONObject(i);		                	  
										 
					                	  final  String id = imgobj.getString("id");
										  final  String sectionid = imgobj.getString("sectionid");
										  final  String title = imgobj.getString("title");
										  final  String imgStr = imgobj.getString("img");
										  
										  img.setId(id);
										  img.setSectionid(sectionid);
										  img.setTitle(title);
										  img.setImg(imgStr);
										  
					                      foucusImg.add(img);
			                   }
									
									returnFocusData.setFocusImglist(foucusImg);
			                   }
				                 
				                //获取文章
					 			JSONArray datas = jsonobj.getJSONArray("article");
				                

					 			for (i = 0; i < datas.length(); i++) {
									String dateTime = datas.getJSONObject(i)
											.getString("datetime");
									String id = datas.getJSONObject(i).getString("id");
									String originalurl = datas.getJSONObject(i)
											.getJSONObject("img").getString("originalurl");
				                    String url = datas.getJSONObject(i)
									         .getJSONObject("img").getString("url");
									String sectionid = datas.getJSONObject(i).getString(
											"sectionid");
				                                        
									String title = datas.getJSONObject(i).getString(
							                             "title");
					                String description = datas.getJSONObject(i).getString(
							                             "description");
									String content = "";
									
									if(datas.getJSONObject(i).has("content")){
							
										content = datas.getJSONObject(i).getString(
								                 "content");
									}

									TitleListDto dto = new TitleListDto();
									dto.setTypeid(sectionid);
									dto.setDateTime(dateTime);				 
									dto.setId(Integer.parseInt(id));
									dto.setOriginalurl(originalurl);
									dto.setPic(url);
									dto.setTitle(title);
									dto.setDescription(description);
									dto.setContent(content);
									dto.setAdtype("-1");
									titleList.add(dto);
								}

					 			 if(jsonobj.has("ad")){
						 				JSONObject ad = jsonobj.getJSONObject("ad");
						 				if(ad != null){
						 					final String channelId = ad.getString("channelid");
						 					final String articleId = ad.getString("articleid");
						 					final String type     = ad.getString("type");
					                        final String pic      = ad.getString("pic");
											final String name     = ad.getString("channelname");                                         
						 					String url = "";
						 					String classId = "";
						 					
						 					if(ad.has("url")){
						 					   url=ad.getString("url");        					
						 					}
						 					if(ad.has("classid")){
						 						classId=ad.getString("classid");
						 					}
						 					TitleListDto dto = new TitleListDto();
						 					
						 					dto.setAdchannelid(channelId);					 						 					
						 					dto.setAdcontentid(articleId);
						 					dto.setAdtype(type);				
											// With an empty article list, get(0) throws, and the
											// result keeps any focus images but no title list.
											dto.setTypeid(titleList.get(0).getTypeid());
											dto.setPic(pic);
											dto.setTitle(name);				
											dto.setDescription("");				
											dto.setDateTime("");
							                dto.setUrl(url);
							                dto.setChannelTypeId(classId);
											titleList.add(0, dto);
						 				}
							    }
					 			returnFocusData.setTitleList(titleList);
				        }
				       }				
					}					 		
				} catch (Exception e) {
					e.printStackTrace();
						
				}
		  }
			// After an exception the partly filled FocusData is returned rather than null.
			return returnFocusData;
		
	}
	
	
	public static LotteryResultDto getLottery(HashMap<String, String> params) {
		String url = "api.newsportal.example/1.0/",
				method = "/prize.php";

		String content = HttpQuery.httpGetQuery(url, method, params);
		try {
			JSONObject obj = new JSONObject(content);
			// The DTO always carries the response code. Result, puid, a fixed prize name and the
			// grid are filled only when the code is "1".
			LotteryResultDto dto = new LotteryResultDto();
			
			String code = obj.getString("code");
			dto.setCode(code);
			if ("1".equals(code)) {
				dto.setResult(obj.getString("result"));
				dto.setPuid(obj.getString("puid"));
				dto.setPname("奖项名 ");
				JSONArray arr = obj.getJSONArray("data");
				// Exactly nine entries, a 3 by 3 grid, are copied from data. An array of 8 throws
				// at index 8 and the method returns null, while entries past index 8 are ignored.
				int len = 3 * 3;
				String[] da = new String[9];
				arr.length();
				
				for (int i = 0; i < len; i++) {
					da[i] = arr.getString(i);
				}
				
				dto.setData(da);
				return dto;
			}			
			return dto;
		} catch (Exception e) {
			// Any parse error, including a short data array, returns null rather than the partly
			// filled DTO.
			return null;
		}
	}

	public static boolean getExchangeResult(
			HashMap<String, String> params) {
		String url = "api.newsportal.example/1.0/",
				method = "/prize.php";

		String content = HttpQuery.httpGetQuery(url, method, params);
		try {
			JSONObject obj = new JSONObject(content);
			
			String code = obj.getString("code");
			// Returns true only for code "1". Other codes and any exception give false.
			if ("1".equals(code)) {
				return true;
			}							
		} catch (Exception e) {
		}
		
		return false;
	}
	
	public static ArrayList<PrizeDataDto> getPrizeList(Map params) {
		String url = "api.newsportal.example/1.0/",
				method = "/prize.php";

		String content = HttpQuery.httpGetQuery(url, method, params);
		try {
			JSONObject obj = new JSONObject(content);
			String code = obj.getString("code");
			// A code other than "1" returns null.
			if (!"1".equals(code)) {
				return null;
			}	
			
			JSONArray datas = obj.getJSONArray("data");
			int count = datas.length();
			// An empty data array returns null, not an empty list.
			if (count <= 0) {
				return null;
			}
			
			ArrayList<PrizeDataDto> list = new ArrayList<PrizeDataDto>();
			for (int i = 0; i < count; i++) {
				// 单项解析失败时返回已解析的部分
				try {
					JSONObject data = datas.getJSONObject(i);
					PrizeDataDto dto = new PrizeDataDto();
					// pid, pname, pnow, purl and supplier are required on each item. If items 0
					// and 1 are valid and item 2 lacks purl, the result has two entries and later
					// items are never examined.
					dto.setPid(data.getString("pid"));
					dto.setPname(data.getString("pname"));
					dto.setPnow(data.getString("pnow"));
					dto.setPurl(data.getString("purl"));
					dto.setSupplier(data.getString("supplier"));
					
					list.add(dto);
				} catch (Exception e) {
					return list;
				}
			}
			
			return list;
			
		} catch (Exception e) {
			// A failure before the loop, such as unparseable text or a missing data array, returns
			// null.
			return null;
		}
	}

	public static ArrayList<PrizeWinnerDto> getPrizeWinnerList(Map params) {
		String url = "api.newsportal.example/1.0/",
				method = "/prize.php";

		String content = HttpQuery.httpGetQuery(url, method, params);
		try {
			JSONObject obj = new JSONObject(content);
			String code = obj.getString("code");
			// A code other than "1", or an empty data array below, returns null.
			if (!"1".equals(code)) {
				return null;
			}	
			
			JSONArray datas = obj.getJSONArray("data");
			int count = datas.length();
			if (count <= 0) {
				return null;
			}
			
			ArrayList<PrizeWinnerDto> list = new ArrayList<PrizeWinnerDto>();
			for (int i = 0; i < count; i++) {
				// 单项解析失败时返回已解析的部分
				try {
					JSONObject data = datas.getJSONObject(i);
					PrizeWinnerDto dto = new PrizeWinnerDto();
					// puid, pname, ptime and username are required on each item. An item missing
					// username ends the loop with the winners before it.
					dto.setPuid(data.getString("puid"));
					dto.setPname(data.getString("pname"));
					dto.setPtime(data.getString("ptime"));
					dto.setUsername(data.getString("username"));
					
					list.add(dto);
				} catch (Exception e) {
					return list;
				}
			}
			
			return list;
			
		} catch (Exception e) {
			return null;
		}
	}
	
	public static LotteryContentDto getLotteryContent(Map params) {
		String url = "api.newsportal.example/1.0/",
				method = "/prize.php";

		String content = HttpQuery.httpGetQuery(url, method, params);
		try {
			JSONObject obj = new JSONObject(content);
			// Returns null for a code other than "1", or when any of the six data fields is
			// missing.
			String code = obj.getString("code");
			if (!"1".equals(code)) {
				return null;
			}	
			
			JSONObject data = obj.getJSONObject("data");
			LotteryContentDto dto = new LotteryContentDto();
			dto.setPid(data.getString("pid"));
			dto.setPname(data.getString("pname"));
			dto.setPnow(data.getString("pnow"));
			dto.setSupplier(data.getString("supplier"));
			dto.setBody(data.getString("body"));
			dto.setTime(data.getString("time"));
						
			return dto;
			
		} catch (Exception e) {
			return null;
		}
	}
}
