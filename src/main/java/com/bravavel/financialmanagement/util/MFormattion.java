/*
 * Static helpers that turn user input, prices, times, encoded ints and amounts into display text,
 * or edit an Editable in place. The Editable helpers report whether they changed the text. No
 * state is shared, so calls can come in any order. The bit-field decoders unpack packed ints. The
 * market-value formatters scale their input by 10000 and pick a unit from the digit count.
 */
package com.bravavel.financialmanagement.util;

import android.graphics.Color;
import android.text.Editable;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MFormattion {

    /**
     * 删除多余的开头的0
     * @param s
     * @return true if delete str.
     */
    public static boolean deleteStartZero(Editable s){
		boolean modify=false;
		// Drops one leading zero only when another char follows and it is not '.', so "05" becomes
		// "5" and "0.5" stays; "007" needs two calls to reach "7".
		if (s.toString().startsWith("0") && s.length()>1 && s.charAt(1)!='.') {
			s.delete(0, 1);
			modify=true;
		}
		return modify;
	}

    /**
     *如果是.开头  自动前面添加0
     */
	public static boolean addZero(Editable s){
		boolean modify=false;
		// Turns ".5" into "0.5"; returns false when nothing was inserted.
		if (s.toString().startsWith(".")) {
			s.insert(0, "0");
			modify=true;
		}
		return modify;
	}
    /**
     * 保留小数点两位, .xx格式
     * @param s
     * @return true if delete str.
     */
    public static boolean get2Digitals(Editable s) {
        if (s.toString().contains(".")) {
            int index = s.toString().indexOf(".");
            int length = s.length();
            // 小数点后超过两位
            if (length > index + 3) {
                s.delete(index + 3, length);
                return true;
            }
        }

        return false;
    }

    /**
     * 保留两位小数点
     */
    public static String format2Digitals(String value) {
        String formatData = "";
        // Blank, whitespace-only and the literal text "null" all yield "" rather than a number.
        if(isNull(value)){
            return formatData;
        }
        double dv = 0;
        // An unparseable string leaves dv at 0, so "abc" formats as "0.00"; "3.456" gives "3.46",
        // and 0.5 gives "0.50" because the pattern keeps one integer digit.
        try {
            dv = Double.valueOf(value);
        } catch (NumberFormatException e) {
        }
        DecimalFormat df = new DecimalFormat("#0.00");
        formatData = df.format(dv);
        return formatData;
    }

    public static String format2Digitals(double value){
        DecimalFormat df = new DecimalFormat("#0.00");
        return df.format(value);
    }

    /**
     * 用font标签给文本加颜色
     */
    public static String fontColor(String value,String color) {
        // Wraps the value in a font tag, e.g. value 12 with color red gives <font
        // color='red'>12</font>.
        return "<font color='"+color+"'>" + value + "</font>";
    }

    public static boolean isNull(String str){
        return str == null || str.equals("null") || str.trim().equals("");
    }

    /**
     * 更新界面显示，保留几位小数
     */
    public static String upValueFormatText(double value) {
        DecimalFormat df0 ;
        // Fewer decimals as the value grows: 1234.5 gives "1234.50", 12345678.9 gives
        // "12345678.9", and 123456789 gives "123456789".
        if( value < 10000000){
            df0 = new DecimalFormat("#0.00");
        }else if(10000000 <= value && value < 100000000){
            df0 = new DecimalFormat("#0.0");
        }else{
            df0 = new DecimalFormat("#0");
        }

        return df0.format(value);
    }

    //检查手机号合法性
    public static boolean checkPhoneNum(String num) {
        // Spaces are stripped first, so an 11-digit number typed with spaces still passes.
        num = num.replaceAll(" ", "");
        if (num == null || "".equals(num))
            return false;
        return checkPhoneNumF(num);
    }

    private static boolean checkPhoneNumF(String num) {
        // Valid means exactly 11 chars starting with 12 through 18; the remaining chars are not
        // checked to be digits.
        return (num.length() == 11 && (num.startsWith("12") || num.startsWith("13") || num.startsWith("14") || num.startsWith("15") || num.startsWith("16") || num.startsWith("17") || num.startsWith("18")));
    }

    /**
     * 账户隐藏显示：保留开头和结尾的若干字符，中间用****代替
     * @param accountName
     */
    public static String getHiddenAccount(String accountName) {
        String content = accountName;
        if (accountName != null) {
            int length = accountName.length();

            // Under 3 chars the string comes back unchanged; 3–5 keep first and last char ("abcd"
            // gives "a****d"), 6–10 keep first 1 and last 4 ("abcdef" gives "a****cdef"), 11 or
            // more keep first 3 and last 4 ("abcdefghijk" gives "abc****hijk").
            if (length >= 3) {
                if (length <= 5) {
                    content = accountName.substring(0, 1) + "****" + accountName.substring(content.length() - 1);
                } else if (length > 5 && length < 11) {
                    content = accountName.substring(0, 1) + "****" + accountName.substring(content.length() - 4);
                } else {
                    content = accountName.substring(0, 3) + "****" + accountName.substring(content.length() - 4);
                }
            }
        }
        return content;
    }

    public static String ToDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {

            // Char 12288 becomes a plain space; chars 65281 to 65374 are shifted down by 65248, so
            // 65281 becomes 33 ('!') and 65345 becomes 97 ('a'); all others are kept.
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }

            if (c[i] > 65280 && c[i] < 65375) {
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }

    //过滤强制要求的字符串
    public static String stringFilter(String str)   {
        // The four bracket and punctuation forms map to their ASCII counterparts, then 『 and 』 are
        // removed and the result trimmed.
        String s = str.replaceAll("【","[").replaceAll("】","]").
                replaceAll("！","!").replaceAll("：",":");
        //要过滤掉的字符
        String regEx="[『』]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(s);
        return m.replaceAll("").trim();
    }

    static public String FormatDecData(String mOrgData, int mDec) {
        StringBuffer sb = new StringBuffer();
        // The "0." plus mDec zeros text doubles as the fallback: a null or empty input returns
        // e.g. "0.00" for mDec 2 without formatting anything.
        sb.append("0.");
        for (int i = 0; i < mDec; ++i)
            sb.append("0");

        String s = sb.toString();
        if ((mOrgData != null) && (!(mOrgData.equals("")))) {
            sb.insert(0, "#");
            String FormatString = sb.toString();

            DecimalFormat df = new DecimalFormat(FormatString);

            float data = 0.0F;
            // Reset so an unparseable input returns ""; "3.14159" with mDec 2 goes through pattern
            // "#0.00" to "3.14", parsed as a float so long inputs lose precision.
            s = "";
            try {
                data = Float.parseFloat(mOrgData);
                s = df.format(data);
            }
            catch (Exception e) {
            }
        }
        return s;
    }

    public static String FormatPrice(int iPrice, int iDec) {
        String s = String.valueOf(Math.abs(iPrice));

        // Left-pads with zeros until a digit sits before the point: 5 with iDec 2 becomes "005"
        // and then "0.05"; -1234 becomes "-12.34"; iDec 0 gives a trailing point, "1234.".
        while (s.length() <= iDec) {
            s = "0" + s;
        }
        if (iPrice < 0) {
            s = "-" + s;
        }

        return (s.substring(0, s.length() - iDec) + "." + s.substring(s.length() - iDec));
    }

    public static String FormatDate(String iDate) {
        // Expects three dash-separated date parts, a space, then a time; the date is rewritten
        // with 年, 月, 日 and the text after the first space appended. Input lacking either part
        // throws ArrayIndexOutOfBoundsException.
        String[] temp = iDate.split(" ")[0].split("-");
        return temp[0] + "年" + temp[1] + "月" + temp[2] + "日 " + iDate.split(" ")[1];
    }

    public static final String FormatTime(int iTime) {
        String tStr = String.valueOf(iTime);
        // Normalizes to six digits HHmmss: 93005 pads to "093005" and prints "09:30:05"; longer
        // values keep only their first six digits.
        if (tStr.length() < 6) {
            while (tStr.length() < 6) {
                tStr = "0" + tStr;
            }
        } else if (tStr.length() > 6) {
            tStr = tStr.substring(0, 6);
        }
        return (tStr.substring(0, 2) + ":" + tStr.substring(2, 4) + ":" + tStr.substring(4));
    }

    public static int FormatColor(int iPrice) {
        // Zero is white, positive red, negative the green rgb(0, 204, 0).
        if (iPrice == 0) {
            return Color.WHITE;
        } else if (iPrice > 0) {
            return Color.RED;
        }

        return Color.rgb(0, 204, 0);
    }

    public static int FormatColor(int iPrice, int iClosePrice) {
        int price = 0;
        // If either price is 0 the difference stays 0, so missing data shows white rather than a
        // sign color.
        if ((iPrice != 0) && (iClosePrice != 0)) {
            price = iPrice - iClosePrice;
        }
        return FormatColor(price);
    }

    public static String FormatTotalShiZhi(long iTotalShiZhi) {
        // The digit count of the scaled value picks the unit: 5000000000 scales to 14 digits and
        // gives "50.00万亿"; 1000000 scales to 11 digits and gives "100亿" by integer division;
        // 123456 scales to 10 digits and gives "12.3亿"; 5000 scales to 8 digits and gives
        // "0.500亿". Zero or negative input gives a dash.
        long TotalShiZhi = iTotalShiZhi * 10000L;
        String money = String.valueOf(TotalShiZhi);
        String s = "";
        int Length = money.length();
        if (iTotalShiZhi <= 0L) {
            s = "—";
        } else if (Length >= 13) {
            DecimalFormat df = new DecimalFormat("#0.00");
            s = df.format(TotalShiZhi / 1000000000000.0D) + "万亿";
        } else if ((Length >= 11) && (Length < 13)) {
            s = TotalShiZhi / 100000000L + "亿";
        } else if ((Length >= 10) && (Length < 11)) {
            DecimalFormat df = new DecimalFormat("#0.0");
            s = df.format(TotalShiZhi / 100000000.0D) + "亿";
        } else if ((Length >= 9) && (Length < 10)) {
            DecimalFormat df = new DecimalFormat("#0.0");
            s = df.format(TotalShiZhi / 100000000.0D) + "亿";
        } else {
            DecimalFormat df = new DecimalFormat("#0.000");
            s = df.format(TotalShiZhi / 100000000.0D) + "亿";
        }
        return s;
    }

    public static String FormatLiuTongShiZhi(long iLiuTongShiZhi) {
        long LiuTongShiZhi = iLiuTongShiZhi * 10000L;
        String money = String.valueOf(LiuTongShiZhi);
        String s = "";
        int Length = money.length();

        // Same scaling and dash rule as FormatTotalShiZhi, but below 10 digits two decimals are
        // used, so 5000 gives "0.50亿".
        if (iLiuTongShiZhi <= 0L) {
            s = "—";
        } else if (Length >= 13) {
            DecimalFormat df = new DecimalFormat("#0.00");
            s = df.format(LiuTongShiZhi / 1000000000000.0D) + "万亿";
        } else if ((Length >= 11) && (Length < 13)) {
            s = LiuTongShiZhi / 100000000L + "亿";
        } else if ((Length >= 10) && (Length < 11)) {
            DecimalFormat df = new DecimalFormat("#0.0");
            s = df.format(LiuTongShiZhi / 100000000.0D) + "亿";
        } else {
            DecimalFormat df = new DecimalFormat("#0.00");
            s = df.format(LiuTongShiZhi / 100000000.0D) + "亿";
        }
        return s;
    }

    /**
     * 将int数据转换为long
     * 
     * @param intV    int数值
     * @return long 返回long类型数值
     */
    public static long parseLargeInt(int intV) {
        // 首先是以unsigned方式读入，确保在java的无符号int中保存
        long v = parseUInt(intV);
        // head is the top two bits of the 32-bit value; when nonzero, the low 30 bits are shifted
        // left 4 bits per head step: 0x40000005 has head 1 and yields 5 << 4 = 80, while head 3
        // shifts by 12.
        byte head = (byte) ((v >>> 30) & 0x03);
        // 头两位不为0时，取低30位并左移 head*4 位
        if (head != 0) {
            v = (v & 0x3fffffff) << ((head) * 4);
        }
        return v;
    }

    /**
     * 将int数据转换为unsigned int数据
     * 
     * @param v    int数值
     * @return long 返回无符号int类型数值
     */
    public static long parseUInt(int v) {
        // 必须先和0xff做AND运算，再进行移位，否则负数的右移会导致高位补1
        long byte0 = v & 0xff;
        long byte1 = (v >>> 8) & 0xff;
        long byte2 = (v >>> 16) & 0xff;
        long byte3 = (v >>> 24) & 0xff;
        // Same as v & 0xFFFFFFFFL: -1 gives 4294967295, and non-negative values are unchanged.
        return (byte3 << 24) | (byte2 << 16) | (byte1 << 8) | byte0;
    }

    /**
     *  高Word: 年(12位) 月(4位)
     *  低Word: 日(5位) 小时(5位) 分钟(6位)
     *  换算成 yyyyMMddHHmm 形式的字符串
     */
    public static String parseIntToTimeWithYear(int v){
        StringBuffer sbTmp = new StringBuffer();
        int temp1 = v>>16;//取高Word
        int temp2 = v & '\uffff';//取低Word
        // Field bits are year 31–20, month 19–16, day 15–11, hour 10–6 and minute 5–0. The 0xfff
        // mask drops sign bits from the arithmetic shift. Month, day, hour and minute are
        // zero-padded to two digits, but the year is not. So month 3, day 7, hour 9, minute 5
        // append "03070905" after the year.
        int year = temp1 >> 4 & '\u0fff';
        int month = temp1 & 15;
        int day = temp2 >> 11 & 31;
        int hour = temp2 >> 6 & 31;
        int minute = temp2 & 63;
        sbTmp.append(year + "");
        if(String.valueOf(month).length()<2){
            sbTmp.append("0" + month);
        }else{
            sbTmp.append(month + "");
        }
        if(String.valueOf(day).length()<2){
            sbTmp.append("0" + day);
        }else{
            sbTmp.append(day + "");
        }
        if(String.valueOf(hour).length()<2){
            sbTmp.append("0" + hour);
        }else {
            sbTmp.append(hour + "");
        }
        if(String.valueOf(minute).length()<2){
            sbTmp.append("0" + minute);
        }else {
            sbTmp.append(minute + "");
        }

        return sbTmp.toString();
    }

    /**
     * Default split widths: 8 here, 6 for getTitleContent6.
     */
    public static String[] getTitleContent(String titleName, String titleCode) {
        return getTitleContent(titleName, titleCode, 8);
    }
    public static String[] getTitleContent6(String titleName, String titleCode) {
        return getTitleContent6(titleName, titleCode, 6);
    }
    public static String[] getTitleContent(String titleName, String titleCode,int size) {
        String re[] = new String[2];
        StringBuilder sb = new StringBuilder();
        // Splits name plus code into two display lines, the first holding min(name length, size)
        // chars of the combined text. Names over 10 chars become their first 9 plus "...", and
        // names longer than size get a space before the code. With size 8, "ABCDEFGHIJKL" and
        // "123" give "ABCDEFGH" and "I... 123"; "AB" and "123" give "AB" and "123".
        int offset = (titleName.length()>=size) ? size : titleName.length();
        sb.append(titleName.length() > 10 ? titleName.substring(0, 9)+"..." : titleName)
                .append(titleName.length() > size ? " " : "")
                .append(titleCode);
        re[0] = sb.substring(0, offset);
        re[1] = sb.substring(offset, sb.length());
        return re;
    }
    public static String[] getTitleContent6(String titleName, String titleCode,int size) {
        String re[] = new String[2];
        StringBuilder sb = new StringBuilder();
        // Same split, but long names keep only 7 chars before "...": with size 6, "ABCDEFGHIJKL"
        // and "123" give "ABCDEF" and "G... 123".
        int offset = (titleName.length()>=size) ? size : titleName.length();
        sb.append(titleName.length() > 10 ? titleName.substring(0, 7)+"..." : titleName)
                .append(titleName.length() > size ? " " : "")
                .append(titleCode);
        re[0] = sb.substring(0, offset);
        re[1] = sb.substring(offset, sb.length());
        return re;
    }
}
