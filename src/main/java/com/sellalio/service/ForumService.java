/*
 * Wraps a forum's mobile API: each method fills a parameter map with the action keys the script
 * expects, sends it through HttpQuery or, for picture posts, a hand-built multipart POST, and
 * parses the JSON reply into a Map, DTO, list, flag or code. Callers get the instance from
 * getInstance(), which also fills the static code-to-message table on its first call. Failures
 * inside each method's try block are caught, so they show up as empty maps, default DTO fields, a
 * list holding "error", false or -1. The picture methods fall back to the plain post methods when
 * no file path is given.
 */
package com.sellalio.service;

import android.util.Log;

import com.sellalio.dto.CreditsDto;
import com.sellalio.dto.UserCommentDto;
import com.sellalio.dto.UserThreadDto;
import com.sellalio.util.HttpQuery;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForumService {
	/**
	 * Lazily created single instance; null until the first getInstance() call.
	 */
	private static ForumService service = null;
	/**
	 * Public, static table from server code strings such as "501" to user-facing message text; it
	 * stays empty until getInstance() has run once.
	 */
	public static Map dataTypeMap = new HashMap();
	/**
	 * The puts and the constructor run only while service is still null, so the table is filled
	 * once; code that reads dataTypeMap before the first call sees an empty map.
	 */
	public static ForumService getInstance() {
		if(service == null) {
			dataTypeMap.put("401", "抱歉，您没有权限查看这个话题或该话题不存在");
			dataTypeMap.put("501", "抱歉，您尚未输入标题或内容");
			dataTypeMap.put("502", "抱歉，您的标题超过 80 个字符修改标题长度");
			dataTypeMap.put("503", "抱歉，您的帖子超过 10000 个字符的限制");
			dataTypeMap.put("504", "抱歉，您的帖子小于 10 个字符的限制");
			dataTypeMap.put("505", "非法操作   缺少用户");
			dataTypeMap.put("506", "非法操作   缺少分类");
			service = new ForumService();
		}
		return service;
	}
	
	/**
	 * Sends the token with c=open and m=sinaweibologin and copies fields of the reply's data
	 * object into a new map. Credit keys are put before sinanick and isregister are read, so if
	 * either of those is missing the map holds the credit keys but not email, username, uid or
	 * sinanick.
	 */
	public Map sinaUserLogin(String sinatoken) {
		Map returnMap = new HashMap();
		Map dataMap = new HashMap();
		dataMap.put("c", "open");
		dataMap.put("m", "sinaweibologin");
		dataMap.put("sinatoken", sinatoken);

		String data = HttpQuery.httpGetQuery("forum.example/bbs/mapi/1.0/" , "mapi.php" , dataMap);
		try {
			JSONObject obj = new JSONObject(data);
			// The code value is not kept, but getString throws when the key is absent, which jumps
			// to the catch and returns an empty map.
			obj.getString("code");
			JSONObject returnData = obj.getJSONObject("data");
			String email = returnData.getString("email");
			String username = returnData.getString("username");
			String uid = returnData.getString("uid");
			// creditview is optional here; it holds a JSON string that is parsed again as its own
			// object, and two keys are renamed on the way out: realavatar becomes avatar and info
			// becomes sign.
			if(returnData.has("creditview")){
				String creditview = returnData.getString("creditview");
				JSONObject creditviewobj = new JSONObject(creditview);
				String extcredits2 = creditviewobj.getString("extcredits2");
				String extcredits4 = creditviewobj.getString("extcredits4");
				String extcreditlimit = creditviewobj.getString("extcreditlimit");
				String groupname = creditviewobj.getString("groupname");
				String groupicon = creditviewobj.getString("groupicon");
				String avatar = creditviewobj.getString("realavatar");
				String sign = creditviewobj.getString("info");

				returnMap.put("extcredits2", extcredits2);
				returnMap.put("extcredits4", extcredits4);
				returnMap.put("extcreditlimit", extcreditlimit);
				returnMap.put("groupname", groupname);
				returnMap.put("groupicon", groupicon);
				returnMap.put("avatar", avatar);
				returnMap.put("sign", sign);
			}
			// isregister is never stored, yet a missing isregister still throws and skips the puts
			// below.
			String sinanick = returnData.getString("sinanick");
			String isregister = returnData.getString("isregister");
			//登录之后返回的其它数据先不处理。

			returnMap.put("email", email);
			returnMap.put("username", username);
			returnMap.put("uid", uid);
			returnMap.put("sinanick", sinanick);

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return returnMap;
	}
	/**
	 * Same exchange as sinaUserLogin with c=open, m=qqlogin and a qqtoken parameter, but
	 * creditview is required here, and every field, qqnick and isregister included, is read before
	 * any put, so one missing key leaves the returned map empty.
	 */
	public Map qqUserLogin(String qqtocken) {
		Map returnMap = new HashMap();
		Map dataMap = new HashMap();
		dataMap.put("c", "open");
		dataMap.put("m", "qqlogin");
		dataMap.put("qqtoken", qqtocken);

		String data = HttpQuery.httpGetQuery("forum.example/bbs/mapi/1.0/" , "mapi.php" , dataMap);
		try {
			JSONObject obj = new JSONObject(data);
			String code = obj.getString("code");
			JSONObject returnData = obj.getJSONObject("data");
			String email = returnData.getString("email");
			String username = returnData.getString("username");
			String uid = returnData.getString("uid");
			String creditview = returnData.getString("creditview");
			JSONObject creditviewobj = new JSONObject(creditview);
			String qqnick = returnData.getString("qqnick");
			String isregister = returnData.getString("isregister");
			String extcredits2 = creditviewobj.getString("extcredits2");
			String extcredits4 = creditviewobj.getString("extcredits4");
			String extcreditlimit = creditviewobj.getString("extcreditlimit");
			String groupname = creditviewobj.getString("groupname");
			String groupicon = creditviewobj.getString("groupicon");
			String avatar = creditviewobj.getString("realavatar");
			String sign = creditviewobj.getString("info");
			//登录之后返回的其它数据先不处理。

			returnMap.put("email", email);
			returnMap.put("username", username);
			returnMap.put("uid", uid);
			returnMap.put("qqnick", qqnick);
			
			returnMap.put("extcredits2", extcredits2);
			returnMap.put("extcredits4", extcredits4);
			returnMap.put("extcreditlimit", extcreditlimit);
			returnMap.put("groupname", groupname);
			returnMap.put("groupicon", groupicon);
			returnMap.put("avatar", avatar);
			returnMap.put("sign", sign);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return returnMap;
	}
	/**
	 * Posts the task's parameters with a=new and m=post and returns true only when the reply's
	 * code, trimmed, equals "1": {"code":" 1 "} counts as success, while {"code":"501"} or
	 * unparsable text gives false.
	 */
	public boolean newSubject(Task task) {
		boolean bool = false;
		// The action keys go into the map returned by getTaskParam(), overwriting any a or m
		// already there.
		Map dataMap = task.getTaskParam();
		dataMap.put("a", "new");
		dataMap.put("m", "post");
		String data = HttpQuery.httpPostQuest("forum.example/bbs/mapi/1.0/" , "mapi.php" , dataMap);
		try {
			JSONObject obj = new JSONObject(data);
			String code = obj.getString("code");
			if(code != null && (code.trim().equals("1"))) {
				bool = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bool;
	}
	/**
	 * Reply counterpart of newSubject with a=reply; the code is checked the same way, and any
	 * exception gives false without a stack trace.
	 */
	public boolean reSubject(Task task) {
		boolean bool = false;
		Map dataMap = task.getTaskParam();
		dataMap.put("a", "reply");
		dataMap.put("m", "post");
		String data = HttpQuery.httpPostQuest("forum.example/bbs/mapi/1.0/" , "mapi.php" , dataMap);
		try {
			JSONObject obj = new JSONObject(data);
			String code = obj.getString("code");
			if(code != null && (code.trim().equals("1"))) {
				bool = true;
			}
		} catch (Exception e) {
		}
		return bool;
	}
	
	/**
	 * Requests m=viewthread with the task's parameters and turns each element of data.list into a
	 * UserThreadDto, in reply order. An empty list means the reply had no entries; a missing field
	 * or bad reply instead returns a list holding the single String "error", so callers must check
	 * the first element's type before casting it.
	 */
	public List getUserThread(Task task) {
		List list = new LinkedList();
		Map dataMap = task.getTaskParam();
		dataMap.put("m", "viewthread");
		String data = HttpQuery.httpGetQuery("forum.example/bbs/mapi/1.0/" , "mapi.php" , dataMap);
		
		try {
			JSONObject obj = new JSONObject(data).getJSONObject("data");
			JSONArray array = obj.getJSONArray("list");
			
			for(int i = 0 ; i < array.length() ; i ++) {
				JSONObject object = array.getJSONObject(i);
				
				UserThreadDto dto = new UserThreadDto();
				dto.setTid(object.getString("tid"));
				dto.setAuthor(object.getString("author"));
				dto.setAuthorid(object.getString("authorid"));
				dto.setDateline(object.getString("dateline"));
				dto.setLastpostTime(object.getString("lastpost"));
				dto.setLastposter(object.getString("lastposter"));
				dto.setViews(object.getString("views"));
				dto.setSubject(object.getString("subject"));
				dto.setReplies(object.getString("replies"));
				dto.setFid(object.getString("fid"));
				dto.setForumname(object.getString("forumname"));
				
				list.add(dto);
			}
			
		} catch(Exception e) {
			e.printStackTrace();
			// A fresh list is built so DTOs parsed before the failure are not returned alongside
			// the marker.
			list = new LinkedList();
			list.add("error");
			return list;
		}
		
		return list;
	}
	
	/**
	 * Same shape as getUserThread, but it adds type=reply and builds UserCommentDto objects,
	 * reading message where that method reads author.
	 */
	public List getUserCommentList(Task task) {
		List list = new LinkedList();
		Map dataMap = task.getTaskParam();
		dataMap.put("m", "viewthread");
		dataMap.put("type", "reply");
		String data = HttpQuery.httpGetQuery("forum.example/bbs/mapi/1.0/" , "mapi.php" , dataMap);
		
		try {
			JSONObject obj = new JSONObject(data).getJSONObject("data");
			JSONArray array = obj.getJSONArray("list");
			
			for(int i = 0 ; i < array.length() ; i ++) {
				JSONObject object = array.getJSONObject(i);
				
				UserCommentDto dto = new UserCommentDto();
				dto.setTid(object.getString("tid"));
				dto.setMessage(object.getString("message"));
				dto.setAuthorid(object.getString("authorid"));
				dto.setDateline(object.getString("dateline"));
				dto.setLastpostTime(object.getString("lastpost"));
				dto.setLastposter(object.getString("lastposter"));
				dto.setViews(object.getString("views"));
				dto.setSubject(object.getString("subject"));
				dto.setReplies(object.getString("replies"));
				dto.setFid(object.getString("fid"));
				dto.setForumname(object.getString("forumname"));
				
				list.add(dto);
			}
			
		} catch(Exception e) {
			e.printStackTrace();
			list = new LinkedList();
			list.add("error");
			return list;
		}
		
		return list;
	}
	/**
	 * Sends c=user and m=signin with no user parameters and returns the reply's integer code; -1
	 * stays when the reply cannot be parsed or has no integer code.
	 */
	public int sendSignin() {
		int errorCode = -1;
		
		Map dataMap = new HashMap();
		dataMap.put("c", "user");
		dataMap.put("m", "signin");
		
		String data = HttpQuery.httpGetQuery("forum.example/bbs/mapi/1.0/" , "mapi.php" , dataMap);
		
		try {

			JSONObject obj = new JSONObject(data);
			errorCode = obj.getInt("code");


		} catch (Exception e) {

		}
		
		return errorCode;
	}
	/**
	 * Adds c=credit and m=view to the caller's map and fills a CreditsDto from the reply. The
	 * error id is set before data is read, so a reply that has a code but no data object still
	 * returns that code, with the other fields left at the DTO's defaults.
	 */
	public CreditsDto getCreditsInfo(Map dataMap) {
		CreditsDto dto = new CreditsDto();
		dataMap.put("c", "credit");
		dataMap.put("m", "view");
		
		String data = HttpQuery.httpGetQuery("forum.example/bbs/mapi/1.0/" , "mapi.php" , dataMap);
		
		try {

			JSONObject obj = new JSONObject(data);
			int errorCode = obj.getInt("code");
			dto.setErrorid(errorCode);

			JSONObject objdata = obj.getJSONObject("data");

			// The reply's username field is stored as the DTO's rulename.
			String rulename = objdata.getString("username");
			String extcredits2 = objdata.getString("extcredits2");
			String extcredits4 = objdata.getString("extcredits4");
			String extcreditlimit = objdata.getString("extcreditlimit");
			String groupname = objdata.getString("groupname");
			String threads = objdata.getString("threads");
			String replies = objdata.getString("replies");
			String groupicon = objdata.getString("groupicon");

			dto.setRulename(rulename);
			dto.setExtcredits2(extcredits2);
			dto.setExtcredits4(extcredits4);
			dto.setGroupname(groupname);
			dto.setThreads(threads);
			dto.setExtcreditlimit(extcreditlimit);
			dto.setReplies(replies);
			dto.setGroupicon(groupicon);

		} catch (Exception e) {

		}
		
		return dto;
	}
	
	/**
	 * Adds c=credit and m=upd; as in getCreditsInfo the code is stored first, but none of
	 * updatecredit, rulename or the two credit values is set unless all four reads succeed.
	 */
	public CreditsDto sendCredits(Map dataMap) {
		CreditsDto dto = new CreditsDto();
		dataMap.put("c", "credit");
		dataMap.put("m", "upd");
		
		String data = HttpQuery.httpGetQuery("forum.example/bbs/mapi/1.0/" , "mapi.php" , dataMap);
		
		try {

			JSONObject obj = new JSONObject(data);
			int errorCode = obj.getInt("code");
			dto.setErrorid(errorCode);

			JSONObject objdata = obj.getJSONObject("data");

			boolean updatecredit = objdata.getBoolean("updatecredit");
			String rulename = objdata.getString("rulename");
			String extcredits2 = objdata.getString("extcredits2");
			String extcredits4 = objdata.getString("extcredits4");

			dto.setRulename(rulename);
			dto.setExtcredits2(extcredits2);
			dto.setExtcredits4(extcredits4);
			dto.setUpdatecredit(updatecredit);
		} catch (Exception e) {

		}
		
		return dto;
	}
	/**
	 * Posts a new thread with an attached picture. Every parameter except srcPath is read by
	 * string concatenation, so a missing key becomes the text "null". Without srcPath the key is
	 * removed and the task goes to newSubject; otherwise the fields travel in the query string and
	 * the file as one multipart part named Filedata.
	 */
	public boolean sendNewSubjectWithPic(Task task) {
		String uid = ""+task.getTaskParam().get("uid");
		String username = ""+task.getTaskParam().get("username");
		String fid = ""+task.getTaskParam().get("fid");
		String subject = ""+task.getTaskParam().get("subject");
		String message = ""+task.getTaskParam().get("message");
		String srcPath = (String)task.getTaskParam().get("srcPath");
		if(srcPath == null) {
			task.getTaskParam().remove("srcPath");
			return newSubject(task);
		}
		// uid and fid are substituted raw, while subject, message and username are URL-encoded
		// with the single-argument URLEncoder.encode, which uses the platform default charset.
		String url = "http://forum.example/bbs/mapi/1.0//mapi.php?m=post&a=new&uid={uid}&username={username}&fid={fid}&subject={subject}&message={message}";
		url = url.replace("{uid}", uid).replace("{fid}", fid).replace("{subject}", URLEncoder.encode(subject)).replace("{message}", URLEncoder.encode(message)).replace("{username}", URLEncoder.encode(username));
		
		// Each part opens with "--" plus the boundary and a CRLF, and the body closes with "--",
		// the boundary and another "--"; the boundary must match the one sent in Content-Type.
		String end = "\r\n";
		String twoHyphens = "--";
		String boundary = "******";
		HttpURLConnection httpURLConnection = null;
		DataOutputStream dos = null;
		FileInputStream fis = null;
		try
		{
		URL urlpost = new URL(url);
		httpURLConnection = (HttpURLConnection) urlpost.openConnection();
		// 设置每次传输的流大小，可以有效防止手机因为内存不足崩溃

		// 此方法用于在预先不知道内容长度时启用没有缓冲的http请求
		httpURLConnection.setChunkedStreamingMode(128 * 1024);// 128K
		// 允许输入输出流
		httpURLConnection.setDoInput(true);
		httpURLConnection.setDoOutput(true);
		httpURLConnection.setUseCaches(false);
		// 使用POST方法
		httpURLConnection.setRequestMethod("POST");
		httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
		httpURLConnection.setRequestProperty("Charset", "UTF-8");
		httpURLConnection.setRequestProperty("Content-Type","multipart/form-data;boundary=" + boundary);

		httpURLConnection.setConnectTimeout(5000);
		httpURLConnection.setRequestProperty("URIEncoding", "GBK");

		dos = new DataOutputStream(httpURLConnection.getOutputStream());

		dos.writeBytes(twoHyphens + boundary + end);

		//传文件，服务器端文件名取自本地路径
		dos.writeBytes("Content-Disposition: form-data; name=\"Filedata\"; filename=\""+ srcPath.substring(srcPath.lastIndexOf("/") + 1) +"\"" + end);
		// The empty line ends the part headers; the file bytes follow directly.
		dos.writeBytes(end);

		fis = new FileInputStream(srcPath);
		byte[] buffer = new byte[8192]; // 8k

		int count = 0;
		//读取图片文件上传
		while ((count = fis.read(buffer)) != -1)
		{
			// Writes only count bytes, since the last read usually fills the 8K buffer only in
			// part.
			dos.write(buffer, 0, count);
		}

		fis.close();
		dos.writeBytes(end);
		dos.writeBytes(twoHyphens + boundary + twoHyphens + end);
		dos.flush();
		dos.close();

		// Only the first response line is parsed, so the JSON reply must fit on one line; an empty
		// body makes s null and ends in the catch, returning false.
		InputStream is = httpURLConnection.getInputStream();
		InputStreamReader isr = new InputStreamReader(is, "utf-8");
		BufferedReader br = new BufferedReader(isr);
		String s = br.readLine();
		Log.i("s", s);
		is.close();
		return "1".equals(new JSONObject(s).getString("code").trim());
		}
		catch (Exception e)
		{
		e.printStackTrace();
		return false;
		}
		finally
		{
		// Closing again here covers exceptions thrown before the explicit close calls, and
		// disconnect runs whether or not the upload succeeded.
		try {
			if (fis != null) fis.close();
			if (dos != null) dos.close();
		} catch (Exception ex) {}
		if (httpURLConnection != null) httpURLConnection.disconnect();
		}
	}
	
	/**
	 * Reply counterpart of sendNewSubjectWithPic: tid replaces fid and subject, and a null srcPath
	 * hands the task to reSubject. Upload errors in the inner try are swallowed without a trace,
	 * leaving result empty, so the final parse throws and false is returned.
	 */
	public boolean reSubjectWithPic(Task task) {
		String uid = ""+task.getTaskParam().get("uid");
		String username = ""+task.getTaskParam().get("username");
		String tid = ""+task.getTaskParam().get("tid");
		String message = ""+task.getTaskParam().get("message");
		String srcPath = (String)task.getTaskParam().get("srcPath");
		if(srcPath == null) {
			task.getTaskParam().remove("srcPath");
			return reSubject(task);
		}
		String url = "http://forum.example/bbs/mapi/1.0//mapi.php?m=post&a=reply&uid={uid}&username={username}&tid={tid}&message={message}";
		// tid and uid go in unencoded; message and username are URL-encoded.
		url = url.replace("{uid}", uid).replace("{tid}", tid).replace("{message}", URLEncoder.encode(message)).replace("{username}", URLEncoder.encode(username));
		
		try
		{
		String end = "\r\n";
		String twoHyphens = "--";
		String boundary = "******";
		URL urlpost = new URL(url);
		HttpURLConnection httpURLConnection = (HttpURLConnection) urlpost.openConnection();

		// 设置每次传输的流大小，可以有效防止手机因为内存不足崩溃
		// 此方法用于在预先不知道内容长度时启用没有缓冲的http请求
		httpURLConnection.setChunkedStreamingMode(128 * 1024);// 128K
		// 允许输入输出流
		httpURLConnection.setDoInput(true);
		httpURLConnection.setDoOutput(true);
		httpURLConnection.setUseCaches(false);
		// 使用POST方法
		httpURLConnection.setRequestMethod("POST");
		httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
		httpURLConnection.setRequestProperty("Charset", "UTF-8");
		httpURLConnection.setRequestProperty("Content-Type","multipart/form-data;boundary=" + boundary);

		httpURLConnection.setConnectTimeout(5000);
		httpURLConnection.setRequestProperty("URIEncoding", "GBK");

		// Starts empty, so a failure before readLine leaves text that the final parse rejects.
		String result = "";
		
		DataOutputStream dos = null;
		FileInputStream fis = null;
		InputStream is = null;
		try {
			dos = new DataOutputStream(httpURLConnection.getOutputStream());
			dos.writeBytes(twoHyphens + boundary + end);

			//传文件，服务器端文件名取自本地路径
			dos.writeBytes("Content-Disposition: form-data; name=\"Filedata\"; filename=\""+ srcPath.substring(srcPath.lastIndexOf("/") + 1) +"\"" + end);
			dos.writeBytes(end);

			fis = new FileInputStream(srcPath);
			byte[] buffer = new byte[8192]; // 8k

			int count = 0;
			//读取图片文件上传
			while ((count = fis.read(buffer)) != -1)
			{
				dos.write(buffer, 0, count);
			}

			dos.writeBytes(end);
			dos.writeBytes(twoHyphens + boundary + twoHyphens + end);
			dos.flush();

			is = httpURLConnection.getInputStream();
			InputStreamReader isr = new InputStreamReader(is, "utf-8");
			BufferedReader br = new BufferedReader(isr);
			// If the body is empty, readLine gives null and the parse below throws into the outer
			// catch.
			result = br.readLine();
		} catch (Exception e) {
			
		} finally {
			try {
				if (fis != null) fis.close();
				if (dos != null)dos.close();
				if (is != null) is.close();
			} catch (Exception ex) {}
		}
		
		// Parsed outside the inner try, so a parse failure reaches the outer catch, which prints
		// it and returns false.
		return "1".equals(new JSONObject(result).getString("code").trim());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
}
