/*
 * Pairs an ancestor-tag string with a list of channels; both constructor arguments and setter
 * arguments are stored as the same references, with no copying.
 */
package cn.net.torsalix.android.domain;

import java.util.List;

public class ChannelTag {
	private String allTag;// 所有上级栏目
	private List<Channel> chList;

	public String getAllTag() {
		return allTag;
	}

	public void setAllTag(String allTag) {
		this.allTag = allTag;
	}

	public List<Channel> getChList() {
		return chList;
	}

	public void setChList(List<Channel> chList) {
		this.chList = chList;
	}

	public ChannelTag() {
		super();
	}

	public ChannelTag(String allTag, List<Channel> chList) {
		super();
		this.allTag = allTag;
		this.chList = chList;
	}

}
