/*
 * Result of a credit update: an error id, whether credit changed, a type code, the rule name, two
 * credit amounts and a limit, the user's group name and icon, and thread and reply counts. Values
 * other than errorid, type and updatecredit come as strings and are returned as given.
 */
package com.sellalio.dto;

import java.io.Serializable;

public class CreditsDto implements Serializable {
	/**
	 * An int that stays 0 until setErrorid is called.
	 */
	private int errorid;
	private String extcreditlimit;
	/**
	 * The two credit amounts are separate strings and are not parsed here.
	 */
	private String extcredits2;
	private String extcredits4;
	private String groupicon;
	private String groupname;
	private String replies;
	private String rulename;
	private String threads;
	private int type;
	/**
	 * False unless setUpdatecredit(true) is called, so an unfilled object reads as no credit
	 * change.
	 */
	private boolean updatecredit;

	public int getErrorid() {
		return errorid;
	}

	public String getExtcreditlimit() {
		return extcreditlimit;
	}

	public String getExtcredits2() {
		return extcredits2;
	}

	public String getExtcredits4() {
		return extcredits4;
	}

	public String getGroupicon() {
		return groupicon;
	}

	public String getGroupname() {
		return groupname;
	}

	public String getReplies() {
		return replies;
	}

	public String getRulename() {
		return rulename;
	}

	public String getThreads() {
		return threads;
	}

	public int getType() {
		return type;
	}

	public boolean isUpdatecredit() {
		return updatecredit;
	}

	public void setErrorid(int errorid) {
		this.errorid = errorid;
	}

	public void setExtcreditlimit(String extcreditlimit) {
		this.extcreditlimit = extcreditlimit;
	}

	public void setExtcredits2(String extcredits2) {
		this.extcredits2 = extcredits2;
	}

	public void setExtcredits4(String extcredits4) {
		this.extcredits4 = extcredits4;
	}

	public void setGroupicon(String groupicon) {
		this.groupicon = groupicon;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public void setReplies(String replies) {
		this.replies = replies;
	}

	public void setRulename(String rulename) {
		this.rulename = rulename;
	}

	public void setThreads(String threads) {
		this.threads = threads;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUpdatecredit(boolean updatecredit) {
		this.updatecredit = updatecredit;
	}
}
