/*
 * Application subclass that carries static fields and a string-keyed session map, built in the
 * constructor so it exists before onCreate runs.
 */
package com.bravavel.financialmanagement;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class MFinancialApp extends Application {
	public static boolean isFirstRun=true;
	public static  int WIDTH=0;
	public static  int HEIGHT=0;
	private Map<String,Object> session;
	
	public MFinancialApp() {
		session=new HashMap<String,Object>();
	}
	
	@Override
	public void onCreate() {
		initBaiduMod();
		super.onCreate();
	}
	
	private void initBaiduMod() {
	}
	
	/**
	 * Hands out the map itself, not a copy.
	 */
	public Map<String, Object> getSession() {
		return session;
	}

}
