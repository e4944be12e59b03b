/*
 * Stand-in for the NetEase Weibo library's Response: the text that the service answered.
 */
package cn.net.torsalix.android.easynet;

public class Response {

	private String responseAsString;

	public Response(String responseAsString) {
		this.responseAsString = responseAsString;
	}

	public String asString() {
		return responseAsString;
	}
}
