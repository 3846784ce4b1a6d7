/*
 * Plain serializable record of release information, with public fields, no behaviour and a fixed
 * serialVersionUID.
 */
package com.bravavel.financialmanagement.entity;

import java.io.Serializable;

public class MVersion implements Serializable {
	private static final long serialVersionUID = 1686224218924278480L;
	public boolean isNew;		//是否是最新版本
	public String link;			//下载地址
	public long packageSize;	//包大小
	public String versionName;	//1.1.0
	public String versionDesc;	//版本描述
}
