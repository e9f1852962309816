/*
 * Stand-in for Umeng's update and feedback service: umeng.example, the made-up host whose
 * addresses the Umeng SDK stand-ins ask (com.umeng.update, com.umeng.fb). It answers from, and
 * stores into, the "umeng" section of stubs/seed.json: "update" is the version on offer, newer
 * than the asking app when its versionCode is higher; "feedback" keeps what is sent.
 */
package stubserver;

import org.json.JSONObject;

class UmengApi implements StubServer.Api {
	static final String HOST = "umeng.example";
	private final StubServer server;

	UmengApi(StubServer server) {
		this.server = server;
	}

	public String answer(StubServer.Request r) throws Exception {
		JSONObject umeng = server.data.getJSONObject("umeng");
		if (r.path.equals("/update")) {
			JSONObject offer = umeng.getJSONObject("update");
			boolean newer = offer.getInt("versionCode") > Integer.parseInt(r.get("version_code"));
			return new JSONObject(offer.toString()).put("update", newer).toString();
		} else if (r.path.equals("/feedback") && !NewsApi.blank(r.get("content"))) {
			umeng.getJSONArray("feedback").put(new JSONObject().put("package", NewsApi.text(r.get("package")))
					.put("content", r.get("content")));
			return "{\"status\":\"ok\"}";
		}
		return null;
	}
}
