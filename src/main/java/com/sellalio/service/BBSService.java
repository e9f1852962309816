/*
 * Wraps a forum HTTP API behind one lazily created shared instance: each query method fills a
 * parameter map with routing keys such as c and m, sends it to the same mapi.php endpoint through
 * HttpQuery or the multipart post helper, and hands the JSON reply to a matching parser that
 * builds DTOs. Parsers read the reply with org.json, and most catch every exception, print it and
 * return null, an empty or partial list, or false, so callers must check results instead of
 * expecting exceptions. Several methods write routing keys straight into the map returned by the
 * task's getTaskParam rather than into a fresh map. Posting methods choose between a plain form
 * post and a multipart upload depending on whether a non-empty files list is present.
 */
package com.sellalio.service;

import com.sellalio.dto.BBSContent;
import com.sellalio.dto.BBSContentDtoWithForumName;
import com.sellalio.dto.BBSIndexThreadDto;
import com.sellalio.dto.BBSIndexThreadItemDto;
import com.sellalio.dto.BBSListDto;
import com.sellalio.dto.BBSPicAttachment;
import com.sellalio.dto.BBSSectionDataDto;
import com.sellalio.dto.BBSSendMessageContent;
import com.sellalio.dto.NewNoticeDto;
import com.sellalio.dto.NoticeDto;
import com.sellalio.dto.PmDto;
import com.sellalio.dto.PromptDto;
import com.sellalio.dto.UserInfoDto;
import com.sellalio.util.HttpQuery;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class BBSService {
	/**
	 * Singleton holder, set on the first getInstance call; the constructor is private, so
	 * getInstance is the only way to reach the non-static methods.
	 */
	private static BBSService service=null;

	/**
	 * Lookup from server result codes (the 401 and 50x keys) to Chinese-language message strings;
	 * it stays empty until getInstance first runs, because it is filled only inside that method's
	 * creation branch.
	 */
	public static Map dataTypeMap = new HashMap();

	/**
	 * Creates the instance and fills dataTypeMap on the first call only; later calls return the
	 * same object without touching the map.
	 */
	public static BBSService getInstance() {
		if (service == null) {
			dataTypeMap.put("401", "抱歉，您没有权限查看这个话题或该话题不存在");
			dataTypeMap.put("501", "抱歉，您尚未输入标题或内容");
			dataTypeMap.put("502", "抱歉，您的标题超过 80 个字符修改标题长度");
			dataTypeMap.put("503", "抱歉，您的帖子超过 10000 个字符的限制");
			dataTypeMap.put("504", "抱歉，您的帖子小于 10 个字符的限制");
			dataTypeMap.put("505", "非法操作   缺少用户");
			dataTypeMap.put("506", "非法操作   缺少分类");

			service = new BBSService();
		}
		return service;
	}

	private BBSService() {

	}

	/**
	 * Loads one page of posts in a thread: sets m=thread on the task parameters, fetches the JSON,
	 * and turns each plist entry into a BBSContent that also carries the page and total pages of
	 * the reply.
	 */
	public List getDataContent(Task task) {

		List dataList = new ArrayList();

		Map dataMap = task.getTaskParam();
		dataMap.put("m", "thread");
		String data = HttpQuery.httpGetQuery("article.forum-service.example/bbs/mapi/1.0/", "mapi.php",
				dataMap);
		try {
			// A null or non-JSON reply, or a missing data, page or pages key, jumps to the outer
			// catch and yields an empty list.
			JSONObject obj = new JSONObject(data);
			String page = obj.getJSONObject("data").getString("page");
			String pages = obj.getJSONObject("data").getString("pages");
			JSONArray array = new JSONArray(obj.getJSONObject("data").getString(
					"plist"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject objdata = (JSONObject) array.get(i);

				BBSContent bbscontent = new BBSContent();

				// These fields are required: if any is missing, the exception leaves the loop and
				// the method returns the posts built so far, so a bad entry at index 3 yields a
				// list of 3.
				String pid = objdata.getString("pid");
				String tid = objdata.getString("tid");
				String dbdateline = objdata.getString("dbdateline");

				String author = objdata.getString("author");
				String authorid = objdata.getString("authorid");

				String subject = "";
				String ratelog_username = "";
				String ratelog_score = "";
				String ratelog_reason = "";

				// Subject is optional; a missing key leaves it as the empty string, which is set
				// again below.
				try {
					subject = objdata.getString("subject");
					bbscontent.setSubject(subject);
				} catch (Exception e) {
				}

				// Rating details are optional and read in order; if username exists but score does
				// not, username is kept while score and reason stay empty.
				try {
					ratelog_username = objdata.getJSONObject("ratelog")
							.getString("username");
					ratelog_score = objdata.getJSONObject("ratelog").getString(
							"score");
					ratelog_reason = objdata.getJSONObject("ratelog")
							.getString("reason");
				} catch (Exception e) {

				}
				String message = objdata.getString("message");
				String number = objdata.getString("number");
				String realavatar = objdata.getString("realavatar");
				String groupid = objdata.getString("groupid");
				String groupicon = objdata.getString("groupicon");
				List attachmentsList = new ArrayList();
				// A missing attachments key leaves the list empty; a malformed entry stops the
				// loop but keeps the attachments already added.
				try {
					JSONArray attachmentsarray = objdata
							.getJSONArray("attachments");
					for (int j = 0; j < attachmentsarray.length(); j++) {
						JSONObject attachmentObj = attachmentsarray
								.getJSONObject(j);
						String smallpic = attachmentObj.getString("small");
						String bigpic = attachmentObj.getString("big");
						BBSPicAttachment attachment = new BBSPicAttachment();
						attachment.setBig(bigpic);
						attachment.setSmall(smallpic);
						attachmentsList.add(attachment);
					}
				} catch (Exception e) {
				}

				bbscontent.setPid(pid);
				bbscontent.setTid(tid);

				bbscontent.setRealavatar(realavatar);
				bbscontent.setGroupid(groupid);
				bbscontent.setAuthorid(authorid);
				bbscontent.setAuthor(author);
				bbscontent.setSubject(subject);
				bbscontent.setMessage(message);
				bbscontent.setNumber(number);
				bbscontent.setDbdateline(dbdateline);
				bbscontent.setGroupicon(groupicon);
				bbscontent.setBbsPicAttachmentList(attachmentsList);
				// Every post carries the same page and pages values, taken from the top of the
				// reply.
				bbscontent.setPage(page);
				bbscontent.setPages(pages);

				bbscontent.setRatelog_reason(ratelog_reason);
				bbscontent.setRatelog_score(ratelog_score);
				bbscontent.setRatelog_username(ratelog_username);

				dataList.add(bbscontent);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataList;
	}

	/**
	 * Parses one thread summary from a tlist entry; highlight equal to 1 becomes true and any
	 * other number false, and both timestamps are multiplied by 1000, so a dbdateline of 60
	 * becomes 60000. Returns null if any required key is missing or not numeric.
	 */
	public BBSSectionDataDto getBBSSectionDataDto(String json) {
		BBSSectionDataDto dto = null;
		try {
			JSONObject jObject = new JSONObject(json);
			int tid = jObject.getInt("tid");
			String author = jObject.getString("author");
			int authorId = jObject.getInt("authorid");
			String subject = jObject.getString("subject");
			int views = jObject.getInt("views");
			int replies = jObject.getInt("replies");
			boolean isHighLight;
			if (jObject.getInt("highlight") == 1) {
				isHighLight = true;
			} else {
				isHighLight = false;
			}
			int displayOrder = jObject.getInt("displayorder");
			long dbDateLine = jObject.getLong("dbdateline") * 1000;
			long dbLastPost = jObject.getLong("dblastpost") * 1000;
			String lastPoster = jObject.getString("lastposter");
			String message = jObject.getString("message");
			// optJSONArray returns null for a missing key instead of throwing, so threads without
			// pictures get an empty attachment list.
			JSONArray jArray = jObject.optJSONArray("attachments");
			List<BBSSectionDataDto.BBSSectionDataAttachment> attachments = new ArrayList<BBSSectionDataDto.BBSSectionDataAttachment>();
			if (jArray != null) {
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jAttachment = jArray.getJSONObject(i);
					String big = jAttachment.getString("big");
					String small = jAttachment.getString("small");
					attachments
							.add(new BBSSectionDataDto.BBSSectionDataAttachment(
									big, small));
				}
			}
			dto = new BBSSectionDataDto(tid, author, authorId, subject, views,
					replies, isHighLight, displayOrder, dbDateLine, dbLastPost,
					lastPoster, attachments, message);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dto;
	}

	/**
	 * Parses a forum page: reads the name and page counters from data, and passes each tlist entry
	 * as text to getBBSSectionDataDto; an entry that fails there is added as null rather than
	 * aborting the page.
	 */
	public BBSListDto getBBSListDto(String json) {
		BBSListDto dto = null;
		try {
			JSONObject jObject = new JSONObject(json).getJSONObject("data");
			String forumName = jObject.getString("forumname");
			int page = jObject.getInt("page");
			int pages = jObject.getInt("pages");
			List<BBSSectionDataDto> tList = new ArrayList<BBSSectionDataDto>();
			JSONArray jArray = jObject.getJSONArray("tlist");
			for (int i = 0; i < jArray.length(); i++) {
				tList.add(getBBSSectionDataDto(jArray.getString(i)));
			}
			dto = new BBSListDto(forumName, page, pages, tList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dto;
	}

	/**
	 * Sets c=forum on the task parameters and fetches; a null reply skips parsing and returns
	 * null, and a reply that fails to parse also gives null.
	 */
	public BBSListDto queryBBSList(Task task) {
		BBSListDto dto = null;
		Map<String, String> dataMap = task.getTaskParam();
		dataMap.put("c", "forum");
		String data = HttpQuery.httpGetQuery("article.forum-service.example/bbs/mapi/1.0/", "mapi.php",
				dataMap);
		if (data != null) {
			dto = this.getBBSListDto(data);
		}
		return dto;
	}

	public UserInfoDto queryUserInfo(Task task) {
		return queryUserInfo(task.getTaskParam());
	}

	/**
	 * Adds c=credit and m=view to the given map itself, so the caller's map is changed, then
	 * parses the reply; a null or malformed reply gives null from getUserInfoDto.
	 */
	public UserInfoDto queryUserInfo(Map<String, String> dataMap) {
		dataMap.put("c", "credit");
		dataMap.put("m", "view");

		String data = HttpQuery.httpGetQuery("article.forum-service.example/bbs/mapi/1.0/", "mapi.php",
				dataMap);

		return this.getUserInfoDto(data);
	}

	/**
	 * Same request as queryUserInfo for one uid, but built on a fresh map and returning the raw
	 * reply text, which getUserInfoDto can parse later.
	 */
	public String refreshUserInfo(int uid) {
		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("uid", String.valueOf(uid));
		dataMap.put("c", "credit");
		dataMap.put("m", "view");

		String data = HttpQuery.httpGetQuery("article.forum-service.example/bbs/mapi/1.0/", "mapi.php",
				dataMap);
		return data;
	}

	/**
	 * Maps the credit fields of the reply onto UserInfoDto: extcredits2 becomes gold, extcredits4
	 * the experience and extcreditlimit its limit; any missing or non-integer field yields null.
	 */
	public UserInfoDto getUserInfoDto(String json) {
		UserInfoDto dto = null;
		try {
			JSONObject jObject = new JSONObject(json).getJSONObject("data");
			int uid = jObject.getInt("uid");
			String userName = jObject.getString("username");
			int gold = jObject.getInt("extcredits2");
			int exp = jObject.getInt("extcredits4");
			int expLimit = jObject.getInt("extcreditlimit");
			String groupName = jObject.getString("groupname");
			int threads = jObject.getInt("threads");
			int replies = jObject.getInt("replies");
			String avatar = jObject.getString("realavatar");
			String groupIcon = jObject.getString("groupicon");
			String sign = jObject.getString("info");
			dto = new UserInfoDto(uid, userName, gold, exp, expLimit,
					groupName, threads, replies, avatar, groupIcon, sign);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dto;
	}

	/**
	 * Posts a reply, using the multipart upload when the task holds a non-empty files list and
	 * otherwise falling back to reSubject; returns true only when the server's code field is 1
	 * after trimming.
	 */
	public boolean sendReSubjectWithPic(Task task) {

		// Concatenating with an empty string turns a missing key into the text "null" rather than
		// a null reference, which the replyuid check below relies on.
		String uid = task.getTaskParam().get("uid") + "";
		String username = task.getTaskParam().get("username") + "";
		String tid = task.getTaskParam().get("tid") + "";
		String message = task.getTaskParam().get("message") + "";
		String replyuid = task.getTaskParam().get("replyuid") + "";
		String reply_floor = task.getTaskParam().get("reply_floor") + "";
		List files = (List) task.getTaskParam().get("files");
		if (files != null && files.size() != 0) {
			Map<String, String> map = new HashMap();
			map.put("uid", uid);
			map.put("username", username);
			map.put("tid", tid);
			// Reply-to fields are sent only for a real target: a missing replyuid arrives as
			// "null" and -1 marks no target, and in both cases reply_floor is left out too.
			if (replyuid != null && !replyuid.equals("-1")
					&& !replyuid.equals("null")) {
				map.put("replyuid", replyuid);
				map.put("reply_floor", reply_floor);
			}

			map.put("message", message);

			map.put("a", "reply");
			map.put("m", "post");

			try {
				// A non-200 response makes post return the empty string, whose parse throws, so
				// the method ends up returning false.
				String data = this.post("article.forum-service.example/bbs/mapi/1.0//mapi.php",
						map, files);
				String code = new JSONObject(data).getString("code");
				if (code != null && code.trim().equals("1")) {
					return true;
				} else {
					return false;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} else {
			// Removing files keeps the list out of the plain form parameters that reSubject sends.
			task.getTaskParam().remove("files");
			return this.reSubject(task);
		}

		return false;
	}

	/**
	 * Sends a reply as an ordinary form post using the task parameters plus a=reply and m=post; a
	 * null or unparsable reply or a missing code leaves the result false.
	 */
	public boolean reSubject(Task task) {
		boolean returnBoolean = false;
		Map dataMap = task.getTaskParam();
		dataMap.put("a", "reply");
		dataMap.put("m", "post");

		String data = HttpQuery.httpPostQuest("article.forum-service.example/bbs/mapi/1.0/", "mapi.php",
				dataMap);
		try {
			String code = new JSONObject(data).getString("code");
			if (code != null && code.trim().equals("1")) {
				returnBoolean = true;
			} else {
				returnBoolean = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnBoolean;
	}

	/**
	 * Same flow as sendReSubjectWithPic but for a new thread: fid and subject replace the reply
	 * fields, a=new is sent, and the fallback is newSubject.
	 */
	public boolean sendNewSubjectWithPic(Task task) {

		String uid = task.getTaskParam().get("uid") + "";
		String username = task.getTaskParam().get("username") + "";
		String fid = task.getTaskParam().get("fid") + "";
		String subject = task.getTaskParam().get("subject") + "";
		String message = task.getTaskParam().get("message") + "";
		List files = (List) task.getTaskParam().get("files");
		if (files != null && files.size() != 0) {
			Map<String, String> map = new HashMap();
			map.put("uid", uid);
			map.put("username", username);
			map.put("fid", fid);
			map.put("subject", subject);
			map.put("message", message);
			map.put("a", "new");
			map.put("m", "post");

			try {
				String data = this.post("article.forum-service.example/bbs/mapi/1.0//mapi.php",
						map, files);
				String code = new JSONObject(data).getString("code");
				if (code != null && code.trim().equals("1")) {
					return true;
				} else {
					return false;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} else {
			task.getTaskParam().remove("files");
			return this.newSubject(task);
		}
		return false;
	}

	/**
	 * Form-post counterpart of sendNewSubjectWithPic; true only when the trimmed code is 1, false
	 * on any parse failure.
	 */
	public boolean newSubject(Task task) {
		boolean returnBoolean = false;
		Map dataMap = task.getTaskParam();
		dataMap.put("a", "new");
		dataMap.put("m", "post");

		String data = HttpQuery.httpPostQuest("article.forum-service.example/bbs/mapi/1.0/", "mapi.php",
				dataMap);
		try {
			String code = new JSONObject(data).getString("code");
			if (code != null && code.trim().equals("1")) {
				returnBoolean = true;
			} else {
				returnBoolean = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnBoolean;
	}

	// 上传图片
	public static String post(String actionUrl, Map<String, String> params,
			List files) {
		// Builds a multipart/form-data body by hand: every text parameter becomes a text/plain
		// part, then each path in files becomes a file part named Filedata[0], Filedata[1] and so
		// on, then the closing delimiter is written and the reply read. A random UUID serves as
		// the boundary so it is unlikely to occur inside uploaded data. Returns the reply body for
		// status 200, and the empty string otherwise or when an exception is caught.
		String BOUNDARY = java.util.UUID.randomUUID().toString();
		String PREFIX = "--";
		String LINEND = "\r\n";
		String MULTIPART_FROM_DATA = "multipart/form-data";
		String CHARSET = "UTF-8";
		URL uri = null;
		String result = "";
		HttpURLConnection conn = null;
		DataOutputStream outStream = null;
		try {
			uri = new URL("http://" + actionUrl);
			conn = (HttpURLConnection) uri.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Charsert", "UTF-8");
			conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA
					+ ";boundary=" + BOUNDARY);

			// 首先组拼文本类型的参数
			StringBuilder sb = new StringBuilder();
			// Each part is the delimiter line --BOUNDARY, its headers, a blank line and the value;
			// these text parts go out before the file parts, which reuse the same boundary.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				sb.append(PREFIX);
				sb.append(BOUNDARY);
				sb.append(LINEND);
				sb.append("Content-Disposition: form-data; name=\""
						+ entry.getKey() + "\"" + LINEND);
				sb.append("Content-Type: text/plain; charset=" + CHARSET
						+ LINEND);
				sb.append("Content-Transfer-Encoding: 8bit" + LINEND);
				sb.append(LINEND);
				sb.append(entry.getValue());
				sb.append(LINEND);
			}
			// Opening the output stream starts the request, so all setRequestProperty calls above
			// must come before it.
			outStream = new DataOutputStream(conn.getOutputStream());
			outStream.write(sb.toString().getBytes());

			if (files != null) {
				
				for (int i = 0; i < files.size(); i++) {
					String file = (String) files.get(i);
					StringBuilder sb1 = new StringBuilder();
					sb1.append(PREFIX);
					sb1.append(BOUNDARY);
					sb1.append(LINEND);
					// The filename is the text after the last slash, e.g. /tmp/pics/a.png gives
					// a.png; a path with no slash has lastIndexOf -1, so the whole string is used.
					sb1.append("Content-Disposition: form-data; name=\"Filedata["
							+ i
							+ "]\"; filename=\""
							+ file.substring(file.lastIndexOf("/") + 1,
									file.length()) + "\"" + LINEND);
					// Every file is declared as image/png whatever its actual content.
					sb1.append("Content-Type: image/png; charset=" + CHARSET
							+ LINEND);
					sb1.append(LINEND);
					outStream.write(sb1.toString().getBytes());

					// The file is streamed in 1024-byte chunks and closed in finally even if a
					// write fails; a missing file throws here and abandons the whole upload.
					InputStream is = new FileInputStream(file);
					try {
						byte[] buffer = new byte[1024];
						int len = 0;

						while ((len = is.read(buffer)) != -1) {
							outStream.write(buffer, 0, len);
						}
					} finally {
						is.close();
					}
					// This CRLF ends the part's data before the next delimiter line.
					outStream.write(LINEND.getBytes());
					System.out.println("filePath"
							+ file.substring(file.lastIndexOf("/") + 1,
									file.length()));
				}

				// The final delimiter carries two extra dashes, --BOUNDARY--, marking that no
				// parts follow.
				byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND)
						.getBytes();
				outStream.write(end_data);
				outStream.flush();
				// getResponseCode completes the request; only a 200 response is read, byte by
				// byte, and decoded as UTF-8.
				int res = conn.getResponseCode();
				System.out.println("res = " + res);
				if (res == 200) {
					InputStream in = conn.getInputStream();
					int ch;
					ByteArrayOutputStream sb2 = new ByteArrayOutputStream();
					while ((ch = in.read()) != -1) {
						sb2.write(ch);
					}
					result = sb2.toString(CHARSET);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The stream is closed and the connection dropped on every path, including failures.
			try {
				if (outStream != null) {
					outStream.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	// 设置用户签名，头像可选
	public static String updateUserInfo(int uid,File avatar,String sign){
		Map<String, String> map = new HashMap<String, String>();
		
		map.put("c", "user");
		map.put("m", "setinfo");
		map.put("uid", String.valueOf(uid));
		map.put("info", sign);
		
		if(avatar != null){
			List<String> files = new LinkedList<String>();
			files.add(avatar.getPath());
			return post("article.forum-service.example/bbs/mapi/1.0//mapi.php",
					map, files);
		}else{
			return HttpQuery.httpPostQuest("article.forum-service.example/bbs/mapi/1.0/",
					"/mapi.php", map);
		}
	}
	
	/**
	 * Fetches a private-message conversation by adding c=pm and m=view to the task parameters and
	 * returns the raw reply, or null if the request throws.
	 */
	public static String getMessageContent(Task task){
		String data=null;
		try{
			Map paramMap=task.getTaskParam();
			paramMap.put("c", "pm");
			paramMap.put("m", "view");
			data = HttpQuery.httpGetQuery("article.forum-service.example/bbs/mapi/1.0/", "mapi.php",
					paramMap);
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return data;
	}
	
	/**
	 * Parses the reply of getMessageContent: each list item becomes a BBSSendMessageContent
	 * carrying the reply's page and pages; on any failure the items parsed so far are returned, so
	 * an empty list can mean no messages or a bad reply.
	 */
	public static List getMessageContentList(String str){
		List list=new LinkedList();
	
		try{
			JSONObject obj=new JSONObject(str);
			String page=obj.getJSONObject("data").getString("page");
			String pages=obj.getJSONObject("data").getString("pages");
			JSONArray array=obj.getJSONObject("data").getJSONArray("list");
			for(int i=0;i<array.length();i++){
				JSONObject itemObj=array.getJSONObject(i);
				String isnew=itemObj.getString("isnew");
				String dateline=itemObj.getString("dateline");
				String message=itemObj.getString("message");
				String msgfromuid=itemObj.getString("msgfromuid");
				String msgfromuname=itemObj.getString("msgfromuname");
				String realavatar=itemObj.getString("realavatar");
				BBSSendMessageContent content=new BBSSendMessageContent();				
				content.setDateline(dateline);
				content.setIsnew(isnew);
				content.setMessage(message);
				content.setMsgfromuid(msgfromuid);
				content.setMsgfromuname(msgfromuname);
				content.setRealavatar(realavatar);
				content.setPage(page);
				content.setPages(pages);
				list.add(content);
			}
			
			return list;
		}catch(Exception e){
			e.printStackTrace();
		}
		return list;
	}
	
	//发送文本消息
	 public static boolean sendReMessageContentText(Task task) {
			
			
		  // The routing keys are put first and the task parameters copied over them, so a c or m
		  // inside the task would replace pm and send. Sent as a GET; succeeds only when code is
		  // exactly 1, without trimming.
		  try { 
			  Map	taskparam= task.getTaskParam();
			  Map<String, String> map = new HashMap<String, String>();
			  map.put("c", "pm");
			  map.put("m", "send");
			  map.putAll(taskparam);
			  String data =
					  HttpQuery.httpGetQuery(
					  "article.forum-service.example/bbs/mapi/1.0/", "mapi.php", map);	
				  if(new JSONObject(data).getString("code").equals("1")) {
					  return true;
				  }			  
		  }catch(Exception e) { e.printStackTrace(); }	 			 
		  return false; 
	 }  
	
	
	
	/**
	 * Loads the forum index using the task parameters as-is: data is an array of forums, each
	 * turned into a BBSIndexThreadDto with its id, icon, name, description and thread items; a
	 * failure part way returns the forums already collected.
	 */
	public static List getBBSIndexThread(Task task){
		List returnList = new ArrayList();
		
		Map map = task.getTaskParam();
		String info = HttpQuery.httpGetQuery("article.forum-service.example/bbs/mapi/1.0/","mapi.php",map);
		
		try{
		JSONObject obj = new JSONObject(info);
		JSONArray datas = obj.getJSONArray("data");		
		
			for(int i = 0; i < datas.length();i++){
				BBSIndexThreadDto thread = new BBSIndexThreadDto();
				
				JSONObject dataitem = (JSONObject)datas.get(i);
				
				JSONArray threadItems;
				
				// A forum without a thread array gets an empty item list instead of failing.
				try{
					threadItems = dataitem.getJSONArray("thread");
				}catch(Exception e){
					threadItems = new JSONArray();
				}
				
				String fid = dataitem.getString("fid");
				String ico = dataitem.getString("ico");
				String name = dataitem.getString("name");
				String des = dataitem.getString("des");
				
				List<BBSIndexThreadItemDto> itemList = new ArrayList<BBSIndexThreadItemDto>();
				
				for(int k = 0; k < threadItems.length(); k++){
					BBSIndexThreadItemDto threadItem = new BBSIndexThreadItemDto();
					
					JSONObject itemObj = threadItems.getJSONObject(k);
					String tid = itemObj.getString("tid");
					String title = itemObj.getString("title");
					String reply = itemObj.getString("reply");
					// Each item also stores its parent forum's name and fid.
					threadItem.setfName(name);
					threadItem.setFid(fid);
					threadItem.setTid(tid);
					threadItem.setTitle(title);
					threadItem.setReply(reply);
					
					itemList.add(threadItem);
				}
				
				thread.setFid(fid);
				thread.setIco(ico);
				thread.setName(name);
				thread.setDesc(des);
				thread.setBbsindexThreadItem(itemList);
				
				returnList.add(thread);
			}
		
		return returnList;
		}catch(Exception e){ e.printStackTrace(); }
		
		return returnList;
	}
	
	/**
	 * Asks for the user's unread counts of private messages, prompts and notices; returns null if
	 * the reply is missing or any counter is absent.
	 */
	public NewNoticeDto hasNewNoticeDto(int uid) {
		NewNoticeDto dto = null;
		Map<String, String> map = new HashMap<String, String>();
		map.put("c", "user");
		map.put("m", "getnotice");
		map.put("uid", String.valueOf(uid));
		String json = HttpQuery.httpGetQuery("article.forum-service.example/bbs/mapi/1.0/", "/mapi.php",
				map);
		try {
			JSONObject jObject = new JSONObject(json).getJSONObject("data");
			int newPm = jObject.getInt("newpm");
			int newPrompt = jObject.getInt("newprompt");
			int newNotice = jObject.getInt("newnotice");
			dto = new NewNoticeDto(newPm, newPrompt, newNotice);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dto;
	}

	/**
	 * Requests one page of prompts; the page key is sent only for pages above 1, so page 0 and
	 * page 1 both ask for the server's default page.
	 */
	public PromptDto queryPrompt(String uid, int page) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("c", "home");
		map.put("m", "notice");
		map.put("uid", uid);
		if (page > 1) {
			map.put("page", String.valueOf(page));
		}
		String json = HttpQuery.httpGetQuery("article.forum-service.example/bbs/mapi/1.0/", "/mapi.php",
				map);
		return getPromptDtoFromJson(json);
	}

	/**
	 * Reads page, pages and list; an item that fails in getPromptFromJson is added as null rather
	 * than dropped.
	 */
	public PromptDto getPromptDtoFromJson(String json) {
		PromptDto dto = null;
		try {
			JSONObject jObject = new JSONObject(json).getJSONObject("data");
			int page = jObject.getInt("page");
			int pages = jObject.getInt("pages");
			JSONArray jPromptList = jObject.getJSONArray("list");
			List<PromptDto.Prompt> list = new ArrayList<PromptDto.Prompt>();
			for (int i = 0; i < jPromptList.length(); i++) {
				list.add(getPromptFromJson(jPromptList.getJSONObject(i)));
			}
			dto = new PromptDto(page, pages, list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dto;
	}

	/**
	 * new equal to 1 becomes true and any other value false; dateline is multiplied by 1000, so 5
	 * becomes 5000. Any missing or mistyped field returns null.
	 */
	public PromptDto.Prompt getPromptFromJson(JSONObject json) {
		PromptDto.Prompt obj = null;
		try {
			boolean z = (json.getInt("new") == 1) ? true : false;
			long dateLine = json.getLong("dateline") * 1000;
			int tid = json.getInt("tid");
			int pid = json.getInt("pid");
			int page = json.getInt("page");
			String eventTitle = json.getString("event_title");
			String eventSubject = json.getString("event_subject");
			String eventUname = json.getString("event_uname");
			int eventUid = json.getInt("event_uid");
			String eventAvatar = json.getString("realavatar");
			obj = new PromptDto.Prompt(z, dateLine, tid, pid, page, eventTitle,
					eventSubject, eventUname, eventUid, eventAvatar);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * Same pattern for a notice: isnew equal to 1 gives true, dateline is scaled by 1000, and a
	 * missing field returns null.
	 */
	public NoticeDto.Notice getNoticeFromJson(JSONObject json) {
		NoticeDto.Notice obj = null;
		try {
			int id = json.getInt("id");
			boolean z = (json.getInt("isnew") == 1) ? true : false;
			long dateLine = json.getLong("dateline") * 1000;
			String message = json.getString("message");
			int authorId = json.getInt("authorid");
			String author = json.getString("author");
			String title = json.getString("title");
			int tid = json.getInt("tid");
			obj = new NoticeDto.Notice(id, z, dateLine, message, authorId, author, title,
					tid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * Reads page counters and list; a notice that fails in getNoticeFromJson is added as null, and
	 * a reply without data gives null.
	 */
	public NoticeDto getNoticeListDtoFromJson(String json) {
		NoticeDto dto = null;
		try {
			JSONObject jObject = new JSONObject(json).getJSONObject("data");
			int page = jObject.getInt("page");
			int pages = jObject.getInt("pages");
			List<NoticeDto.Notice> list = new ArrayList<NoticeDto.Notice>();
			JSONArray jNoticeList = jObject.getJSONArray("list");
			for (int i = 0; i < jNoticeList.length(); i++) {
				list.add(getNoticeFromJson(jNoticeList.getJSONObject(i)));
			}
			dto = new NoticeDto(page, pages, list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dto;
	}

	/**
	 * Unlike queryPrompt, the page key is sent for any page above 0, so page 1 is sent explicitly
	 * while 0 or a negative value leaves it out.
	 */
	public NoticeDto queryNoticeList(String uid, int page) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("c", "pm");
		map.put("m", "announce");
		map.put("uid", uid);
		if (page > 0) {
			map.put("page", String.valueOf(page));
		}
		String json = HttpQuery.httpGetQuery("article.forum-service.example/bbs/mapi/1.0/", "/mapi.php",
				map);
		return getNoticeListDtoFromJson(json);
	}

	/**
	 * Builds one private message; isnew equal to 1 gives true, dateline is multiplied by 1000, and
	 * any missing field returns null.
	 */
	public PmDto.Pm getPmFromJson(JSONObject jObj) {
		PmDto.Pm obj = null;
		try {
			int pmId = jObj.getInt("pmid");
			boolean z = (jObj.getInt("isnew") == 1) ? true : false;
			long dateLine = jObj.getLong("dateline") * 1000;
			String message = jObj.getString("message");
			int msgFromUid = jObj.getInt("msgfromuid");
			String msgFromUname = jObj.getString("msgfromuname");
			int msgToUid = jObj.getInt("msgtouid");
			String msgToUname = jObj.getString("msgtouname");
			String avatar = jObj.getString("realavatar");
			obj = new PmDto.Pm(pmId, z, dateLine, message, msgFromUid, msgFromUname,
					msgToUid, msgToUname, avatar);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * Reads page counters and list; a message that fails in getPmFromJson is added as null, and a
	 * reply without data gives null.
	 */
	public PmDto getPmDtoFrmJson(String json) {
		PmDto dto = null;
		try {
			JSONObject jObject = new JSONObject(json).getJSONObject("data");
			int page = jObject.getInt("page");
			int pages = jObject.getInt("pages");
			JSONArray jPmList = jObject.getJSONArray("list");
			List<PmDto.Pm> list = new ArrayList<PmDto.Pm>();
			for (int i = 0; i < jPmList.length(); i++) {
				list.add(getPmFromJson(jPmList.getJSONObject(i)));
			}
			dto = new PmDto(page, pages, list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dto;
	}

	/**
	 * Requests c=pm, m=private for the uid, adding page only when above 0, and parses the reply
	 * through getPmDtoFrmJson.
	 */
	public PmDto queryPmList(int uid, int page) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("c", "pm");
		map.put("m", "private");
		map.put("uid", String.valueOf(uid));
		if (page > 0) {
			map.put("page", String.valueOf(page));
		}
		String json = HttpQuery.httpGetQuery("article.forum-service.example/bbs/mapi/1.0/", "/mapi.php",
				map);
		return getPmDtoFrmJson(json);
	}
	
	
	/**
	 * Same post parsing as getDataContent but also reads forumname and wraps the posts with it;
	 * unlike getDataContent it returns null rather than partial results, because the DTO is built
	 * only after every entry has parsed.
	 */
	public BBSContentDtoWithForumName getContentWithForumName(Task task){
		BBSContentDtoWithForumName dto=null;
		List<BBSContent> dataList = new ArrayList<BBSContent>();
		Map dataMap = task.getTaskParam();
		dataMap.put("m", "thread");
		String data = HttpQuery.httpGetQuery("article.forum-service.example/bbs/mapi/1.0/", "mapi.php",
				dataMap);
		try {
			JSONObject obj = new JSONObject(data);
			// A missing forumname fails the whole call, even when every post field is present.
			String forumName = obj.getJSONObject("data").getString("forumname");
			String page = obj.getJSONObject("data").getString("page");
			String pages = obj.getJSONObject("data").getString("pages");
			JSONArray array = new JSONArray(obj.getJSONObject("data").getString(
					"plist"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject objdata = (JSONObject) array.get(i);

				BBSContent bbscontent = new BBSContent();

				String pid = objdata.getString("pid");
				String tid = objdata.getString("tid");
				String dbdateline = objdata.getString("dbdateline");

				String author = objdata.getString("author");
				String authorid = objdata.getString("authorid");

				String subject = "";
				String ratelog_username = "";
				String ratelog_score = "";
				String ratelog_reason = "";

				try {
					subject = objdata.getString("subject");
					bbscontent.setSubject(subject);
				} catch (Exception e) {
				}

				try {
					ratelog_username = objdata.getJSONObject("ratelog")
							.getString("username");
					ratelog_score = objdata.getJSONObject("ratelog").getString(
							"score");
					ratelog_reason = objdata.getJSONObject("ratelog")
							.getString("reason");
				} catch (Exception e) {

				}
				String message = objdata.getString("message");
				String number = objdata.getString("number");
				String realavatar = objdata.getString("realavatar");
				String groupid = objdata.getString("groupid");
				String groupicon = objdata.getString("groupicon");
				List attachmentsList = new ArrayList();
				try {
					JSONArray attachmentsarray = objdata
							.getJSONArray("attachments");
					for (int j = 0; j < attachmentsarray.length(); j++) {
						JSONObject attachmentObj = attachmentsarray
								.getJSONObject(j);
						String smallpic = attachmentObj.getString("small");
						String bigpic = attachmentObj.getString("big");
						BBSPicAttachment attachment = new BBSPicAttachment();
						attachment.setBig(bigpic);
						attachment.setSmall(smallpic);
						attachmentsList.add(attachment);
					}
				} catch (Exception e) {
				}

				bbscontent.setPid(pid);
				bbscontent.setTid(tid);

				bbscontent.setRealavatar(realavatar);
				bbscontent.setGroupid(groupid);
				bbscontent.setAuthorid(authorid);
				bbscontent.setAuthor(author);
				bbscontent.setSubject(subject);
				bbscontent.setMessage(message);
				bbscontent.setNumber(number);
				bbscontent.setDbdateline(dbdateline);
				bbscontent.setGroupicon(groupicon);
				bbscontent.setBbsPicAttachmentList(attachmentsList);
				bbscontent.setPage(page);
				bbscontent.setPages(pages);

				bbscontent.setRatelog_reason(ratelog_reason);
				bbscontent.setRatelog_score(ratelog_score);
				bbscontent.setRatelog_username(ratelog_username);

				dataList.add(bbscontent);
			}
			
			dto=new BBSContentDtoWithForumName(forumName,dataList);

		} catch (Exception e) {

		}
		return dto;
	}
}
