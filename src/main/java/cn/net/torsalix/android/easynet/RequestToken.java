/*
 * Holds an OAuth request token and, when built from a server response, the HTTP client used to
 * turn it into an authorization URL and then an access token. Only the Response constructor sets
 * that client, so getAuthenticationURL and getAccessToken rely on tokens built that way.
 */
package cn.net.torsalix.android.easynet;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RequestToken extends OAuthToken {

	private static final long serialVersionUID = -8214365845469757952L;
	private HttpClient httpClient;

	RequestToken(Response res, HttpClient httpClient) throws TBlogException {
		super(res);
		this.httpClient = httpClient;
	}

	RequestToken(String token, String tokenSecret) {
		super(token, tokenSecret);
	}

	/**
	 * Builds base?oauth_token=TOKEN&client_type=mobile and adds &oauth_callback= with the
	 * UTF-8-encoded callback only when the callback is non-empty. If encoding fails, the empty
	 * string is returned.
	 */
	public String getAuthenticationURL(String callBack) {
		String authentication_url = "";

		try {
			StringBuffer sb = new StringBuffer();
			sb.append(httpClient.getAuthenticationRL()).append("?oauth_token=")
					.append(this.getToken()).append("&client_type=mobile");
			if (callBack != null && callBack.length() > 0) {
				sb.append("&oauth_callback=").append(URLEncoder.encode(callBack, "UTF-8"));
			}
			authentication_url = sb.toString();

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return authentication_url;
	}

	public AccessToken getAccessToken(String pin) throws TBlogException {
		return httpClient.getOAuthAccessToken(this, pin);
	}

	/**
	 * Equal when the class matches, the base token fields match, and both clients are null or
	 * equal; hashCode mixes in the same client to stay consistent.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		if (!super.equals(o)) {
			return false;
		}

		RequestToken that = (RequestToken) o;

		return !(httpClient != null ? !httpClient.equals(that.httpClient)
				: that.httpClient != null);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (httpClient != null ? httpClient.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return this.getToken() + "\n" + this.getTokenSecret();
	}
}
