/*
 * Sends user login and registration requests as HTTP GET queries to a remote forum API and turns
 * the JSON reply into DTOs. getInstance builds one shared instance on first use, and that instance
 * holds dataTypeMap, which maps the reply's "code" string to a Chinese message that both methods
 * copy into the DTO's description. Callers pass a map of request parameters. Each method adds the
 * "c" and "m" routing keys to that same map before sending, so the caller's map is changed. A null
 * return means the reply could not be parsed or an expected field was missing.
 */
package com.sellalio.service;

import com.sellalio.dto.UserLoginDto;
import com.sellalio.dto.UserResgiterDto;
import com.sellalio.util.HttpQuery;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserService {
	/**
	 * Set on the first getInstance call and returned unchanged by every later call.
	 */
	private static UserService service =null;
	/**
	 * Keys are the server's code strings; a code absent from the map yields a null lookup, which
	 * the methods replace with a generic message on failure replies.
	 */
	public Map dataTypeMap = new HashMap();
	
	private UserService(){
		dataTypeMap.put("1","登陆成功");
		dataTypeMap.put("101","用户名包含敏感字符");
		dataTypeMap.put("102","用户名包含被系统屏蔽的字符");
		dataTypeMap.put("103","用户名已存在");
		dataTypeMap.put("104","Email 地址无效");
		dataTypeMap.put("105","抱歉，Email 包含不可使用的邮箱域名");
		dataTypeMap.put("106","该 Email 地址已被注册");
		dataTypeMap.put("107","抱歉，您输入的用户名小于 3 个字符，请输入一个较长的用户名");
		dataTypeMap.put("108","抱歉，您的用户名超过 15 个字符，请输入一个较短的用户名");
		dataTypeMap.put("109"," 抱歉，密码空或包含非法字符");
		dataTypeMap.put("201","用户名或密码错误");
		dataTypeMap.put("900","未定义操作");
	}
    public static UserService getInstance(){
    	if(service==null)
    		service = new UserService();
    	return service;
    }
    /**
     * Example: a reply {"code":"201"} gives a DTO with code "201" and that code's mapped message,
     * with no user fields set.
     */
    public UserLoginDto userLogin(Map dataMap){
    	dataMap.put("c","user");
    	dataMap.put("m", "login");
    	String data = HttpQuery.httpGetQuery("article.newsportal.example/bbs/mapi/1.0/", "mapi.php", dataMap);
    	try {
			// The constructor throws on null or malformed text, and the catch below turns that
			// into a null return.
			JSONObject jsonobj = new JSONObject(data);
			if(data!=null){
				String code=jsonobj.getString("code");
				UserLoginDto dto = new UserLoginDto();
				dto.setCode(code);
				dto.setDescription((String)dataTypeMap.get(code));
				if(code!=null && code.equals("1")){
					JSONObject obj = jsonobj.getJSONObject("data");
					// getString throws when a key is absent, so a success reply missing email,
					// username or uid returns null rather than a partial DTO.
					String email=obj.getString("email");
					String username=obj.getString("username");
					String uid=obj.getString("uid");
					dto.setEmail(email);
					dto.setUsername(username);
					dto.setUid(uid);
					// creditview is optional, but once present all seven keys must exist; "info"
					// fills the signature and "realavatar" the avatar.
					if(obj.has("creditview")){
						JSONObject creditview = obj.getJSONObject("creditview");
						dto.setExtcreditlimit(creditview.getString("extcreditlimit"));
						dto.setExtcredits2(creditview.getString("extcredits2"));
						dto.setExtcredits4(creditview.getString("extcredits4"));
						dto.setGroupname(creditview.getString("groupname"));
						dto.setGroupicon(creditview.getString("groupicon"));
						dto.setSign(creditview.getString("info"));
						dto.setAvatar(creditview.getString("realavatar"));
					}				
					return dto;
				}
				else{
					// Codes not in dataTypeMap get a generic "system busy" message instead of a
					// null description.
					if(dataTypeMap.get(code)!=null)
						dto.setDescription((String)dataTypeMap.get(code));
					else
						dto.setDescription("系统忙请稍后再试");
					dto.setCode(code);
					return dto;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
    }
    /**
     * Same request and parse pattern as userLogin with m=register; on code "1" only email, uid and
     * username are read from the "data" object.
     */
    public UserResgiterDto userRegister(Map dataMap){
    	dataMap.put("c","user");
    	dataMap.put("m", "register");
    	String data = HttpQuery.httpGetQuery("article.newsportal.example/bbs/mapi/1.0/", "mapi.php", dataMap);
    	try{
    		JSONObject jsonobj = new JSONObject(data);
			if(data!=null){
				String code=jsonobj.getString("code");
				UserResgiterDto dto = new UserResgiterDto();
				dto.setCode(code);
				dto.setDescription((String)dataTypeMap.get(code));
				if(code !=null && code.equals("1")){
					String email=jsonobj.getJSONObject("data").getString("email");
					String username=jsonobj.getJSONObject("data").getString("username");
					String uid=jsonobj.getJSONObject("data").getString("uid");
					dto.setEmail(email);
					dto.setUid(uid);
					dto.setUsername(username);
					return dto;
				}else{
					// Unknown failure codes fall back to the same generic busy message as in
					// userLogin.
					if(dataTypeMap.get(code)!=null){
						dto.setDescription((String)dataTypeMap.get(code));
						return dto;
					}
					else{
						dto.setDescription("系统忙请稍后再试");
						return dto;
					}
					
				}
			}
	
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return null;
    }
}
