/*
 * Stand-in for the NetEase Weibo library's HttpClient. The sign-in service is not rebuilt: a
 * request token is handed out at once, and it is exchanged for an access token once the
 * authorisation page has handed back a verifier. That page lies on the host that Configuration
 * names, which the stand-in web server answers.
 */
package cn.net.torsalix.android.easynet;

import java.util.UUID;

public class HttpClient {

	public RequestToken getOAuthRequestToken() throws TBlogException {
		return new RequestToken(new Response("oauth_token=" + newToken()
				+ "&oauth_token_secret=" + newToken()), this);
	}

	public String getAuthenticationRL() {
		return Configuration.getClientURL() + "/oauth/authenticate";
	}

	public AccessToken getOAuthAccessToken(RequestToken requestToken, String verifier)
			throws TBlogException {
		if (verifier == null || verifier.length() == 0) {
			throw new TBlogException("oauth_verifier missing");
		}
		return new AccessToken(newToken(), newToken());
	}

	private static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
