/*
 * Note subclass that adds a private memberId field without accessors.
 */
package cn.net.torsalix.android.domain;

public class MemberNote extends Note {
	private Long memberId;
}
