/*
 * Mutable holder for content that a member adds to a target; it has no behaviour, and each field
 * is set through its setter.
 */
package cn.net.torsalix.android.domain;

/**
 * 用户补充的内容（专栏）
 */
public class AddContent {

	private String content;
	private String commentType;// 内容类型
	private Long targetId;// 对象ID
	/**
	 * Holds the whole Member object, not only its id.
	 */
	private Member member;// 提交的会员

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCommentType() {
		return commentType;
	}

	public void setCommentType(String commentType) {
		this.commentType = commentType;
	}

	public Long getTargetId() {
		return targetId;
	}

	public void setTargetId(Long targetId) {
		this.targetId = targetId;
	}

	public Member getMember() {
		return member;
	}

	public void setMember(Member member) {
		this.member = member;
	}
}
