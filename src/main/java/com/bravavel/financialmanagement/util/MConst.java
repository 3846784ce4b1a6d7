/*
 * Holds app-wide constants: SharedPreferences and intent keys, the external-storage directory used
 * for cached files, product type codes and the server endpoint URLs.
 */
package com.bravavel.financialmanagement.util;

import android.os.Environment;

import java.io.File;

public final class MConst {
    /**
     * Reading ROOT_FILE initializes PATH, so the directory is taken from the external storage
     * location once, when MConst is first used.
     */
    public static final File ROOT_FILE = new File(PATH.APP_DIR);
    public static final String ISLOGIN = "isLogin";
    public static final String USER = "userInfo";
    public static String FIRST_USE = "firstuse";
    public static final String SHARED_PREFERENCES_NAME = "m_shared";
    public static String VERSION_NO = "version_no ";
    public static final String UPDATA_VERSION = "updata_version";

    /** 服务地址：系统属性 financialmanagement.url 可改指其他服务器 */
    public static final String URL = System.getProperty("financialmanagement.url", "http://203.0.113.1:8088/");

    public static final class PATH {
        public static final String APP_DIR = Environment.getExternalStorageDirectory()
                + "/muzhi/";
        public static final String IMAGE_DIR = "image";
    }

    public static final class INTENT {
        public static final String INTENT_TITLE = "title";
        public static final String INTENT_TYPE = "ptype";
        public static final String INTENT_PHONE_NUM = "phoneNum";
        public static final String INTENT_PID = "pid";
    }

    /**
     * Type codes are the strings "0" to "4", not ints.
     */
    public static final class FinancialType {
        public static final String TYPE_INTERNET = "0";         //互联网
        public static final String TYPE_PSP = "1";              //第三方支付机构
        public static final String TYPE_FUND = "2";             //基金系、券商
        public static final String TYPE_BANK = "3";             //银行
        public static final String TYPE_TRUST = "4";
    }

    /**
     * Each endpoint is URL plus a path with no separator added, so a server URL set through the
     * system property must end with a slash. The strings are built once at class initialization,
     * so changing the property after MConst loads has no effect.
     */
    public static final class HTTPINTERFACE {
        public static final String URL_GET_ALL_PRODUCT_RATE_LIST = URL + "Service/GetAllProductRateList";
        public static final String URL_GET_PRODUCT_DETAIL = URL + "Service/ProductDetail";
        public static final String URL_GET_PRODUCT_PROFIT_LIST = URL + "Service/ProfitList";
        public static final String URL_SEND_CAPCHA = URL + "Service/SendCaptcha";
        public static final String URL_LOGIN = URL + "Service/Login";
        public static final String URL_SEND_REGISTER = URL + "Service/Register";
        public static final String URL_RESETPWD = URL + "Service/ResetPwd";
        public static final String URL_GET_LASTED_VERSION = URL + "Service/GetLastedVersion";
        public static final String URL_FEEDBACK = URL + "Service/FeedBack";
    }
}
