/*
 * Wraps Weibo REST API calls made through the com.weibo.net client: following and unfollowing
 * users, reading timelines, reading comment and repost counts, reading and posting comments,
 * reposting and posting statuses. Each of these sets an OAuth2 authorization header, builds
 * WeiboParameters with the shared source key, sends the request through the Weibo singleton, and
 * parses the JSON reply into Status, Comments or CommentsRepostsCount objects. Exceptions are
 * caught and logged, so callers get an empty list or map, false, or an error code instead. The two
 * NoLogin methods fetch statuses from a separate portal API without a token and parse them in a
 * second step.
 */
package com.sellalio.service;

import android.content.Context;

import com.weibo.net.Oauth2AccessTokenHeader;
import com.weibo.net.Token;
import com.weibo.net.Utility;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboParameters;
import com.sellalio.dto.CommonParam;
import com.sellalio.dto.weibo.Comments;
import com.sellalio.dto.weibo.CommentsRepostsCount;
import com.sellalio.dto.weibo.Status;
import com.sellalio.util.HttpQuery;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeiBoService {
	/**
	 * Result codes shared by addFriendships and removeFriendships.
	 */
	public static final int FRIENDSHIPSSUCESS=0;
	public static final int FRIEDNSHIPALREADYFOLLOWED=1;
	public static final int FRIEDNSHIPERROR=2;
	private static Map<String ,SimpleDateFormat> formatMap= new HashMap<String ,SimpleDateFormat>();
	
	/**
	 * Any request that does not throw counts as success, and the reply body is ignored. The
	 * "already followed" case is recognised only by an exact match on the exception message.
	 */
	public static int addFriendships(String uid,Context context){
		Map resultmap= new HashMap();
		try {
			Utility.setAuthorization(new Oauth2AccessTokenHeader());
			Weibo weibo = Weibo.getInstance();
			String url = Weibo.SERVER + "friendships/create.json";
			WeiboParameters bundle = new WeiboParameters();
			bundle.add("source", CommonParam.weiboSource);
			bundle.add("uid",uid);
			Token token= new Token();
			token.setToken(CommonParam.weiboToken);
			weibo.request(context, url, bundle, "POST", token);
			return FRIENDSHIPSSUCESS;
		} catch (Exception e) {
			if("already followed".equals(e.getMessage()))
				return FRIEDNSHIPALREADYFOLLOWED;
			else{
				e.printStackTrace();
				return FRIEDNSHIPERROR;
			}
		}
	}
	/**
	 * Same request shape and result codes as addFriendships, sent to the destroy endpoint.
	 */
	public static int removeFriendships(String uid,Context context){
		Map resultmap= new HashMap();
		try {
			Utility.setAuthorization(new Oauth2AccessTokenHeader());
			Weibo weibo = Weibo.getInstance();
			String url = Weibo.SERVER + "friendships/destroy.json";
			WeiboParameters bundle = new WeiboParameters();
			bundle.add("source", CommonParam.weiboSource);
			bundle.add("uid",uid);
			Token token= new Token();
			token.setToken(CommonParam.weiboToken);
			weibo.request(context, url, bundle, "POST", token);
			return FRIENDSHIPSSUCESS;
		} catch (Exception e) {
			if("already followed".equals(e.getMessage()))
				return FRIEDNSHIPALREADYFOLLOWED;
			else{
				e.printStackTrace();
				return FRIEDNSHIPERROR;
			}
		}
	}
	/**
	 * Returns a map from status id to its counts. If an element fails to parse, the entries
	 * already added are kept and parsing stops there.
	 */
	public static Map getWeiBoCommentsRepostsData(String ids,Context context){
		Map map = new HashMap();
		try {
			Utility.setAuthorization(new Oauth2AccessTokenHeader());
			Weibo weibo = Weibo.getInstance();
			String url = Weibo.SERVER + "statuses/count.json";
			WeiboParameters bundle = new WeiboParameters();
			bundle.add("source", CommonParam.weiboSource);
			bundle.add("ids",ids);
			Token token= new Token();
			token.setToken(CommonParam.weiboToken);
			String rlt = weibo.request(context, url, bundle, "GET", token);
			// The reply is a bare JSON array with one object per id, each holding "id", "comments"
			// and "reposts".
			JSONArray array = new JSONArray(rlt);
			for(int i=0;i<array.length();i++){
				JSONObject obj = array.getJSONObject(i);
				CommentsRepostsCount commentsreposts = new CommentsRepostsCount();
				commentsreposts.setComments(obj.getInt("comments"));
				commentsreposts.setId(obj.getString("id"));
				commentsreposts.setReposts(obj.getInt("reposts"));
				map.put(commentsreposts.getId(),commentsreposts);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
		
	}
	/**
	 * Sends maxid as since_id and, unlike getMyWeiBoTimeLine, no page parameter.
	 */
	public static List<Status> getMyWeiBoTimeLine4MaxLine(Context context,long maxid){
		List<Status> list = new ArrayList<Status>();
		try {
			Utility.setAuthorization(new Oauth2AccessTokenHeader());
			Weibo weibo = Weibo.getInstance();
			String url = Weibo.SERVER + "statuses/friends_timeline.json";
			WeiboParameters bundle = new WeiboParameters();
			bundle.add("source", CommonParam.weiboSource);
			bundle.add("since_id", maxid+"");
			Token token= new Token();
			token.setToken(CommonParam.weiboToken);
			String rlt = weibo.request(context, url, bundle, "GET", token);
			JSONObject object = new JSONObject(rlt);
			JSONArray statuses=object.getJSONArray("statuses");
			for(int i=0;i<statuses.length();i++){
				// getString returns the element's JSON text, which is parsed again into a
				// JSONObject for the Status constructor.
				Status status = new Status(new JSONObject(statuses.getString(i)));
				list.add(status);
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
		
	}
	public static List<Status> getMyWeiBoTimeLine(Context context,int page){
		List<Status> list = new ArrayList<Status>();
		try {
			// Pages below 1 are raised to 1, so page 0 or -3 both request page 1.
			int pageNum = page;
			if(page<1)
				pageNum=1;
			Utility.setAuthorization(new Oauth2AccessTokenHeader());
			Weibo weibo = Weibo.getInstance();
			String url = Weibo.SERVER + "statuses/friends_timeline.json";
			WeiboParameters bundle = new WeiboParameters();
			bundle.add("source", CommonParam.weiboSource);
			bundle.add("page", pageNum+"");
			Token token= new Token();
			token.setToken(CommonParam.weiboToken);
			String rlt = weibo.request(context, url, bundle, "GET", token);
			JSONObject object = new JSONObject(rlt);
			JSONArray statuses=object.getJSONArray("statuses");
			for(int i=0;i<statuses.length();i++){
				Status status = new Status(new JSONObject(statuses.getString(i)));
				list.add(status);
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
		
	}
	/**
	 * Returns the raw reply text for getWeiBoTimeLine4NoLogin to parse. A lastnum of -1 leaves out
	 * lastArticleId, and the limit is fixed at 20 items.
	 */
	public static String getWeiBoTimeLine4NoLoginData(String typeid,int lastnum,String client,String version,String imei){
		String rlt="";
		Map map = new HashMap();
		map.put("typeid", typeid);
		map.put("action", "weibo");
		map.put("client", client);
		map.put("version", version);
		map.put("imei", imei);
		if(lastnum!=-1)
			map.put("lastArticleId",String.valueOf(lastnum));
		map.put("limit","20");
		rlt = HttpQuery.httpGetQuery("api.newsportal.example/1.0/", "zstj_archives.php", map);
		return rlt;	
		
	}
	
	/**
	 * Null or exactly "[]" gives an empty list without parsing. This reply is a bare array, unlike
	 * the API timelines that wrap statuses in a "statuses" field.
	 */
	public static List<Status> getWeiBoTimeLine4NoLogin(String rlt){
		List<Status> list = new ArrayList<Status>();
		
		try {
			if(rlt!=null && !rlt.equals("[]")){
				JSONArray statuses=new JSONArray(rlt);
				for(int i=0;i<statuses.length();i++){
					Status status = new Status(new JSONObject(statuses.getString(i)));
					list.add(status);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;	
	}
	
	
	
	/**
	 * Fetches one page of a given user's own timeline, with the same page clamp as
	 * getMyWeiBoTimeLine.
	 */
	public static List<Status> getWeiBoTimeLine(Context context,String uid,int page){
		List<Status> list = new ArrayList<Status>();
		try {
			int pageNum = page;
			if(page<1)
				pageNum=1;
			Utility.setAuthorization(new Oauth2AccessTokenHeader());
			Weibo weibo = Weibo.getInstance();
			String url = Weibo.SERVER + "statuses/user_timeline.json";
			WeiboParameters bundle = new WeiboParameters();
			bundle.add("source", CommonParam.weiboSource);
			bundle.add("uid", uid);
			bundle.add("page",pageNum+"");
			Token token= new Token();
			token.setToken(CommonParam.weiboToken);
			String rlt = weibo.request(context, url, bundle, "GET", token);
			JSONObject object = new JSONObject(rlt);
			JSONArray statuses=object.getJSONArray("statuses");
			for(int i=0;i<statuses.length();i++){
				Status status = new Status(new JSONObject(statuses.getString(i)));
				list.add(status);
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;		
	}
	
	/**
	 * Unlike the timeline calls, this passes null as the token, and the list it returns holds
	 * Comments objects.
	 */
	public static List getComments(Context context,long id,int pagenum){
		List comments = new ArrayList();
		try {
			Utility.setAuthorization(new Oauth2AccessTokenHeader());
			String url = Weibo.SERVER + "comments/show.json";
			WeiboParameters bundle = new WeiboParameters();
			bundle.add("source", CommonParam.weiboSource);
			bundle.add("id",String.valueOf(id));
			bundle.add("page", String.valueOf(pagenum));
			Weibo weibo = Weibo.getInstance();
			// Elements are appended in reply order; a parse failure midway returns the comments
			// gathered so far.
			String rlt = weibo.request(context, url, bundle, "GET", null);
			JSONObject _object  = new  JSONObject(rlt);
			JSONArray counts= _object.getJSONArray("comments");
			for(int i=0;i<counts.length();i++){
				comments.add(new Comments(counts.getJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return comments;
	}
	
	/**
	 * Returns true only when the reply has a non-null "id"; any exception gives false.
	 */
	public static boolean sendComment(Context context,long id,String comment){
		try {
			Utility.setAuthorization(new Oauth2AccessTokenHeader());
			String url = Weibo.SERVER + "comments/create.json";
			WeiboParameters bundle = new WeiboParameters();
			bundle.add("source", CommonParam.weiboSource);
			bundle.add("id",String.valueOf(id));
			bundle.add("comment",comment);
			Weibo weibo = Weibo.getInstance();
			String rlt = weibo.request(context, url, bundle, "POST", null);	
			JSONObject _object= new JSONObject(rlt);
			if(!_object.isNull("id"))
				return true;
			else
				return false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	public static boolean sendRepost(Context context,long id,String status){
		try {
			Utility.setAuthorization(new Oauth2AccessTokenHeader());
			String url = Weibo.SERVER + "statuses/repost.json";
			WeiboParameters bundle = new WeiboParameters();
			bundle.add("source", CommonParam.weiboSource);
			bundle.add("id",String.valueOf(id));
			bundle.add("status",status);
			Weibo weibo = Weibo.getInstance();
			String rlt = weibo.request(context, url, bundle, "POST", null);	
			JSONObject _object= new JSONObject(rlt);
			// Success is judged by a non-null "reposts_count" in the reply rather than by "id".
			if(!_object.isNull("reposts_count"))
				return true;
			else
				return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
	}
	public static boolean sendWeiBo(Context context,String status,String picPath){
		boolean result=false;
		try {
			Utility.setAuthorization(new Oauth2AccessTokenHeader());
			String url = Weibo.SERVER + "statuses/update.json";
			WeiboParameters bundle = new WeiboParameters();
			bundle.add("source", CommonParam.weiboSource);
			// A non-empty picPath switches to the upload endpoint and sends the path as "pic";
			// null or "" posts text only.
			if(picPath!=null && !picPath.equals("")){
				url = Weibo.SERVER + "statuses/upload.json";
				bundle.add("pic",picPath);
			}
			bundle.add("status",status);
			Weibo weibo = Weibo.getInstance();
			String rlt = weibo.request(context, url, bundle, "POST", null);
			JSONObject _object= new JSONObject(rlt);
			// result stays false unless the reply carries a non-null "id".
			if(!_object.isNull("id"))
				result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
