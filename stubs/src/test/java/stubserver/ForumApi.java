package stubserver;

public class ForumApi implements StubServer.Api {
	static final String[] HOSTS = {};

	ForumApi(StubServer server) {
	}

	public String answer(StubServer.Request request) {
		return null;
	}
}
