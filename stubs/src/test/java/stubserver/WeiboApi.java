package stubserver;

public class WeiboApi implements StubServer.Api {
	static final String[] HOSTS = {};

	WeiboApi(StubServer server) {
	}

	public String answer(StubServer.Request request) {
		return null;
	}
}
