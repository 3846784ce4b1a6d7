/*
 * Common base for the app's activities. On creation each one registers itself with the MGoBack
 * singleton, records the screen size into static fields of MFinancialApp the first time, loads the
 * default preferences and then calls the subclass's getIntentData. Subclasses call super.onCreate
 * before setContentView and call initView themselves. It also stores any Serializable object as
 * Base64 text in a private preferences file named "base64", and wraps two kinds of confirmation
 * dialog.
 */
package com.bravavel.financialmanagement.module;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;

import com.bravavel.financialmanagement.MFinancialApp;
import com.bravavel.financialmanagement.ui.MCustomDialog;
import com.bravavel.financialmanagement.ui.MyCustomDialog;
import com.bravavel.financialmanagement.util.MDialogUtil;
import com.bravavel.financialmanagement.util.MGoBack;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.commons.codec.binary.Base64;

public abstract class MBaseActivity extends FragmentActivity{
	
	/**
	 * Set by createDialog and null until then, so dismissDialog must only follow it.
	 */
	protected MyCustomDialog dialog;
	protected MDialogUtil dialogUtil;
	protected MCustomDialog customDialog;
	protected SharedPreferences pf;
	protected SharedPreferences mempf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Marks this activity as the most recent one and appends it to the shared activity list
		// kept by MGoBack.
		MGoBack.getInstance().lastActivity = this;
		MGoBack.getInstance().activityList.add(this);
		dialogUtil = new MDialogUtil(this);
		//获取屏幕宽度与高度
		if(MFinancialApp.WIDTH == 0){
			// A WIDTH of zero means the screen has not been measured yet, so only the first
			// activity created fills in the pixel sizes.
			getWidthAndHeight();
		}
		getPreference();
		// Runs before the subclass's own onCreate body, so views from its setContentView are not
		// available here yet.
		getIntentData();
	}
	
	/**
	 *	获取传入数据
	 */
	protected abstract void getIntentData();
	/**
	 *	控件初始化
	 */
	protected abstract void initView();
	/**
	 *	设置传出数据
	 */
	protected abstract void setIntentData();

	
	/**
	 * Lazily fetches the default shared preferences once; synchronized so concurrent callers get
	 * the same instance.
	 */
	public synchronized SharedPreferences getPreference() {
        if (pf == null) {
            pf = PreferenceManager.getDefaultSharedPreferences(this);
        }
        return pf;
    }
	
	/**
	 * 解码 
	 * @param key 存储键
	 * @return Object java obj
	 * @throws Exception
	 */
	public Object readMemoryObj(String key) throws Exception{
		mempf = getSharedPreferences("base64", Context.MODE_PRIVATE);
		// A missing key yields an empty string, which decodes to zero bytes; the ObjectInputStream
		// constructor then throws because it cannot read a stream header.
		String productBase64 = mempf.getString(key, "");
		
		byte[] base64 = Base64.decodeBase64(productBase64.getBytes());
        
        ByteArrayInputStream bais = new ByteArrayInputStream(base64);
        ObjectInputStream bis = new ObjectInputStream(bais);
        return bis.readObject();
	}
	/**
	 * 编码
	 * @param key 存储键
	 * @param obj java obj
	 */
	public void saveMemoryObj(String key,Object obj){
		
		mempf = getSharedPreferences("base64", Context.MODE_PRIVATE);
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// obj must be Serializable; otherwise writeObject throws an IOException that is only
			// printed, and nothing is stored for the key.
			ObjectOutputStream oos = new ObjectOutputStream(baos);
	        oos.writeObject(obj);
	        
	        String productBase64 = new String(org.apache.commons.codec.binary.Base64.encodeBase64(baos.toByteArray()));
	   
	        // commit writes synchronously on the calling thread.
	        mempf.edit().putString(key, productBase64).commit();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public void getWidthAndHeight(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		MFinancialApp.WIDTH = dm.widthPixels;
		MFinancialApp.HEIGHT = dm.heightPixels;
	}
	/**
	 * 产生Dialog
	 * @param title 标题
	 * @param content 提示消息
	 * @param btnNames 确定 取消
	 * @param listener 回调方法
	 */
	@Deprecated
	public void createDialog(String title,String content,String[] btnNames,View.OnClickListener... listener){
		dialog = new MyCustomDialog(this,title,content,btnNames,listener);
		dialog.setCancelable(false);
		dialog.show();
	}
	//销毁Dialog
	@Deprecated
	public void dismissDialog(){
		if(dialog.isShowing()){
			dialog.dismiss();
		}
	}
	/**
	 * 产生Dialog
	 * @param title 标题
	 * @param content 提示消息
	 * @param btnNames 确定 取消
	 * @param listener 回调方法
	 */
	public void createCustomDialog(String title,String content,String[] btnNames,View.OnClickListener... listener){
		customDialog = dialogUtil.createDialog(title, content, btnNames, listener);
	}
	//销毁Dialog
	public void dismissCustomDialog(){
		if(customDialog.isShowing()){
			customDialog.dismiss();
		}
	}
	//返回util
	public MDialogUtil getDialogUtil(){
		return dialogUtil;
	}
	//返回Dialog
	public MCustomDialog getCustomDialog(){
		return customDialog;
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Returns the installed package's versionName, or the literal "versionError" if the lookup
	 * fails.
	 */
	public String getVersion(){
		try {
			 PackageManager manager = this.getPackageManager(); 
			 PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0); 
			 return info.versionName; 
		} catch (Exception e) {
			e.printStackTrace();
			return "versionError";
		}
	}
}
