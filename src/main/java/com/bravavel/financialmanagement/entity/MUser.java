/*
 * Holds a user's id and phone number as unchecked strings, Serializable with a fixed version so
 * the object can sit in a session map and be read back.
 */
package com.bravavel.financialmanagement.entity;

import java.io.Serializable;

/**
 * The logged-in user kept in the session under "userInfo".
 */
public class MUser implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;			//用户id
	private String phoneNum;	//手机号

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
}
