package com.sellalio.plugin.recommended_app;

import com.sellalio.util.HttpQuery;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the recommended-app list from the plugin server.
 */
public class DataService {

	/**
	 * GETs url and parses the reply, a JSON array of objects keyed by the AppInfoDto field names
	 * (id, appName, slogan, appIntroduction, version, iconUrl, downloadStringUrl, packageName).
	 * Returns an ArrayList (empty when the request fails), holding what was parsed before any error.
	 */
	public static List<AppInfoDto> getAppListFromNet(String url) {
		List<AppInfoDto> list = new ArrayList<AppInfoDto>();
		try {
			URL u = new URL(url);
			String content = HttpQuery.httpGetQuery(u.getAuthority(), u.getFile(), null);
			if (content == null) {
				return list;
			}
			JSONArray array = new JSONArray(content);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				AppInfoDto app = new AppInfoDto();
				// Missing keys become "": the list screen compares and opens these fields unchecked.
				app.setId(obj.optString("id"));
				app.setAppName(obj.optString("appName"));
				app.setSlogan(obj.optString("slogan"));
				app.setAppIntroduction(obj.optString("appIntroduction"));
				app.setVersion(obj.optString("version"));
				app.setIconUrl(obj.optString("iconUrl"));
				app.setDownloadStringUrl(obj.optString("downloadStringUrl"));
				app.setPackageName(obj.optString("packageName"));
				list.add(app);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
