/*
 * Plain data holder for one feedback entry: its text content, an email, a type string and the
 * Member it concerns, each read and written through a getter and setter with no checks or
 * defaults.
 */
package cn.net.torsalix.android.domain;

/**
 * 意见反馈
 */
public class Feedback {

	private String content;
	private String email;
	private String type;
	private Member member;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Member getMember() {
		return member;
	}

	public void setMember(Member member) {
		this.member = member;
	}
}
