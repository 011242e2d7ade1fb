package com.pelroria.capi.utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class StringUtil {

	/**
	 * Splitting on "|" before "^|^" would cut each column mark into "^" pieces, so the longer
	 * marks have to be split first.
	 */
	public static String SPLIT_COLUMN_ARRAY = "^|^";
	public static String SPLIT_ROW_ARRAY = "^_^";
	public static String SPLIT_DATA_ARRAY = "|";

	 
	    /**
	     * @param hashMap the hashMap to be convert
	     * @return convert HashMap to Json String
	     */
	    public static String hashMapToJson(HashMap hashMap) {
	      // Every key and value is written as a quoted, escaped string, so numbers come out as "1"
	      // and a null key or value as "null", e.g. {"a":"null"}.
	      String string = "{";
	      for (Iterator it = hashMap.entrySet().iterator(); it.hasNext();) {
	         Map.Entry e = (Map.Entry) it.next();
	         string += JSONObject.quote("" + e.getKey()) + ":";
	         string += JSONObject.quote("" + e.getValue()) + ",";
	       }
	       // an empty map has no trailing comma to strip
	       if (string.lastIndexOf(",") >= 0)
	         string = string.substring(0, string.lastIndexOf(","));
	      string += "}";
	      return string;
	    }
	    
	    /**
	     * replace the production of spacing
	     * @param str
	     * @return
	     */
		public static String replaceBlank(String str) {
	        String dest = "";
	        if (str!=null) {
	            // The \s* branch also matches the empty string, which replaceAll replaces with
	            // nothing. The net effect is that every whitespace character is removed, e.g. " a
	            // b\n" gives "ab". A null input gives "".
	            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
	            Matcher m = p.matcher(str);
	            dest = m.replaceAll("");
	        }
	        return dest;
	    }	    


	/**
	 * True for null, for "" and for text made only of characters that Character.isWhitespace
	 * accepts, such as " \t\n".
	 */
	public static boolean isBlank(String str) {

		boolean bl = true;

		if (str == null)
			return bl;

		int strLen;
		if ((strLen = str.length()) == 0)
			return bl;

		for (int i = 0; i < strLen; i++)
			if (!Character.isWhitespace(str.charAt(i)))
				return false;

		return bl;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	/**
	 * Stitching an array of string type between a comma
	 * 
	 * @param arr
	 * @return
	 */
	public static String joinArr(String[] arr) {

		// Every element, the last included, is followed by a comma: {"a","b"} gives "a,b," and an
		// empty array gives "". A null array throws NullPointerException.
		StringBuffer result = new StringBuffer();

		for (int i = 0; i < arr.length; i++) {
			result.append(arr[i]);
			result.append(",");
		}

		return result.toString();
	}

	/**
	 * Truncates and never rounds: 2.999 with 2 decimals gives "2.99", and 3.7 with 0 gives "3".
	 * When decimals is above 0 the text is parsed again, so at least one digit follows the point:
	 * 2.0 with 3 gives "2.0". Values that print with an exponent (from 1e7 up, below 1e-3) are
	 * written out in full first and after: 1.0E7 with 0 gives "10000000".
	 */
	public static String formatDouble(double value, int decimals) {

		String duformat = withoutExponent(value + "");

		String outs = "";

		int index = -1;

		if (duformat.indexOf(".") != -1) // "." is separator
			index = duformat.indexOf(".");
		else
			// "," is separator
			index = duformat.indexOf(",");

		if (index != -1) {
			if (decimals == 0)
				duformat = duformat.substring(0, index);
			else {
				int len = index + decimals + 1;
				if (len >= duformat.length())
					len = duformat.length();
				outs = duformat.substring(0, len);
				double d = Double.parseDouble(outs);
				duformat = withoutExponent(String.valueOf(d));
			}
		}

		return duformat;
	}

	/** A number printed with an exponent ("1.0E7") written out in full ("10000000"); others as they are. */
	private static String withoutExponent(String number) {
		return number.indexOf("E") != -1 ? new BigDecimal(number).stripTrailingZeros().toPlainString() : number;
	}

	/**
	 * Null or "" gives one empty string. One leading and one trailing c are dropped first, and
	 * empty pieces in between are kept: ",a,,b," with ',' gives ["a", "", "b"].
	 */
	public static String[] splitString(String s, char c) {

		Vector v = new Vector();
		String[] endStr;

		if (s == null || s.length() == 0) {
			endStr = new String[1];
			// return as a empty array
			endStr[0] = "";
			return endStr;
		}

		s = (s.charAt(0) == c) ? s.substring(1, s.length()) : s;
		s = ((s.length() > 0) && (s.charAt(s.length() - 1) == c)) ? s.substring(0, s.length() - 1)
				: s;

		int oldpos = 0;

		int newpos = s.indexOf(c);
		while (newpos >= 0) {
			String subStr = s.substring(oldpos, newpos);

			v.addElement(subStr);

			oldpos = newpos + 1;
			newpos = s.indexOf(c, oldpos);
		}

		String subStr = s.substring(oldpos, s.length());
		v.addElement(subStr);

		endStr = new String[v.size()];
		for (int i = 0; i < v.size(); i++) {
			endStr[i] = (String) v.elementAt(i);
		}

		return endStr;

	}

	/**
	 * Same trimming as splitString(String, char), but empty pieces are dropped except the last,
	 * which is always kept: "a,,b" gives ["a", "b"], and "a,," gives ["a", ""].
	 */
	public static String[] splitStringWithoutBlank(String s, char c) {

		Vector v = new Vector();
		String[] endStr;

		if (s == null || s.length() == 0) {
			endStr = new String[1];
			// return as a empty array
			endStr[0] = "";
			return endStr;
		}

		s = (s.charAt(0) == c) ? s.substring(1, s.length()) : s;
		s = ((s.length() > 0) && (s.charAt(s.length() - 1) == c)) ? s.substring(0, s.length() - 1)
				: s;

		int oldpos = 0;

		int newpos = s.indexOf(c);
		while (newpos >= 0) {
			String subStr = s.substring(oldpos, newpos);

			// remove all characters with blank
			if (subStr != null && subStr.length() > 0)
				v.addElement(subStr);

			oldpos = newpos + 1;
			newpos = s.indexOf(c, oldpos);
		}

		String subStr = s.substring(oldpos, s.length());
		v.addElement(subStr);

		endStr = new String[v.size()];
		for (int i = 0; i < v.size(); i++) {
			endStr[i] = (String) v.elementAt(i);
		}

		return endStr;

	}

	/**
	 * No leading or trailing separator is trimmed here, and empty pieces are dropped except the
	 * last: "|a||b|" with "|" gives ["a", "b", ""]. Any exception, e.g. from a null toFind, is
	 * printed and null is returned instead of an array.
	 */
	public static String[] splitStringWithoutBlank(String s, String toFind) {

		Vector v = new Vector();
		String[] endStr = null;

		try {

			if (s == null) {
				endStr = new String[1];
				// return as a empty array
				endStr[0] = "";
			} else {
				int oldpos = 0;

				int newpos = s.indexOf(toFind);
				while (newpos >= 0) {
					String subStr = s.substring(oldpos, newpos);

					// remove all characters with blank
					if (subStr != null && subStr.length() > 0)
						v.addElement(subStr);

					oldpos = newpos + toFind.length();
					newpos = s.indexOf(toFind, oldpos);
				}

				String subStr = s.substring(oldpos, s.length());
				v.addElement(subStr);

				endStr = new String[v.size()];
				for (int i = 0; i < v.size(); i++) {
					endStr[i] = (String) v.elementAt(i);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable ex) {
			ex.printStackTrace();
		}

		return endStr;

	}	
	
	/**
	 * Keeps every piece, including empty ones at both ends: "^_^a^_^^_^b" gives ["", "a", "",
	 * "b"]. A null or "" s gives [""].
	 */
	public static String[] splitString(String s, String useChar) {

		Vector v = new Vector();
		String[] endStr;

		if (s == null) {
			endStr = new String[1];
			// return as a empty array
			endStr[0] = "";
			return endStr;
		}

		int oldpos = 0;

		int newpos = s.indexOf(useChar);
		while (newpos >= 0) {
			String subStr = s.substring(oldpos, newpos);

			v.addElement(subStr);

			oldpos = newpos + useChar.length();
			newpos = s.indexOf(useChar, oldpos);
		}

		String subStr = s.substring(oldpos, s.length());
		v.addElement(subStr);

		endStr = new String[v.size()];
		for (int i = 0; i < v.size(); i++) {
			endStr[i] = (String) v.elementAt(i);
		}

		return endStr;

	}

	/**
	 * A null s and the text "null" give ""; other text is kept as it is.
	 */
	public static String null2Empty(String s) {
		return s == null || s.equals("null") ? "" : s;
	}

	/**
	 * splitString
	 * 
	 * @param s
	 * @param useChar
	 * @return Vector the split parts. if s is null, it holds one empty string
	 */
	public static Vector splitStringVec(String s, String useChar) {

		// Holds the same pieces as splitString(String, String), returned in a Vector.
		Vector v = new Vector();

		if (s == null) {
			s = "";
		}

		int oldpos = 0;

		int newpos = s.indexOf(useChar);
		while (newpos >= 0) {
			String subStr = s.substring(oldpos, newpos);
			v.addElement(subStr);

			oldpos = newpos + useChar.length();
			newpos = s.indexOf(useChar, oldpos);
		}

		String subStr = s.substring(oldpos, s.length());
		v.addElement(subStr);

		return v;
	}

	/**
	 * convert a string to int
	 * 
	 * @param s
	 *            String
	 * @return int int
	 */
	public static int String2Int(String s) {
		// Integer.MIN_VALUE stands for null, blank or unparseable input. Only the blank check
		// trims, so " 5" still fails to parse and yields the fallback.
		int v = Integer.MIN_VALUE;
		if (s != null && !s.trim().equals("")) {
			try {
				v = Integer.parseInt(s);
			} catch (NumberFormatException ne) {
			}
		}
		return v;
	}

	/**
	 * convert a string to int
	 * 
	 * @param s
	 *            String
	 * @return int int
	 */
	public static int String2Int(String s, int defaultValue) {
		int v = defaultValue;
		if (s != null && !s.trim().equals("")) {
			try {
				v = Integer.parseInt(s);
			} catch (NumberFormatException ne) {
			}
		}
		return v;
	}

	/**
	 * convert a string to double
	 * 
	 * @param stgVal
	 *            String
	 * @return double double
	 */
	public static double String2Double(String stgVal, double defaultValue) {
		double dbVal = defaultValue;
		if (stgVal != null && !stgVal.trim().equals("")) {
			try {
				// parseDouble ignores surrounding whitespace itself, so " 1.5" parses, unlike with
				// the int and long versions.
				dbVal = Double.parseDouble(stgVal);
			} catch (NumberFormatException ne) {
			}
		}
		return dbVal;
	}

	public static float String2Float(String stgVal, float defaultValue) {
		float fltVal = defaultValue;
		if (stgVal != null && !stgVal.trim().equals("")) {
			try {
				fltVal = Float.parseFloat(stgVal);
			} catch (NumberFormatException ne) {
			}
		}
		return fltVal;
	}

	/**
	 * convert a string to boolean
	 * 
	 * @param s
	 *            String
	 * @return boolean boolean
	 */
	public static boolean String2Boolean(String s) {
		// Null, and anything other than true, false, 1 or 0 (trimmed, any case), gives true; "yes"
		// and "" both give true.
		boolean b = true;
		if (s != null) {
			s = s.trim().toLowerCase();
			if (s.equals("true") || s.equals("1"))
				b = true;
			else if (s.equals("false") || s.equals("0"))
				b = false;
		}
		return b;
	}

	/**
	 * convert a string to boolean
	 * 
	 * @param s
	 *            String
	 * @return boolean boolean
	 */
	public static boolean String2Boolean(String s, boolean defaultValue) {
		boolean b = defaultValue;
		if (s != null) {
			s = s.trim().toLowerCase();
			if (s.equals("true") || s.equals("1"))
				b = true;
			else if (s.equals("false") || s.equals("0"))
				b = false;
		}
		return b;
	}

	public static long String2Long(String s, long defaultValue) {
		long v = defaultValue;
		if (s != null && !s.trim().equals("")) {
			try {
				v = Long.parseLong(s);
			} catch (NumberFormatException ne) {
			}
		}
		return v;
	}

	/**
	 * replace all string in main string base on string parameter
	 * 
	 * @param str
	 *            String
	 * @param src
	 *            String
	 * @param dest
	 *            String
	 * @return String
	 */
	public static String replaceAll(String str, String src, String dest) {
		// The pieces are joined with dest and the trailing dest is cut off: replaceAll("a-b", "-",
		// "+") builds "a+b+" and returns "a+b". A null str gives "".
		String[] temp = splitString(str, src);
		String s = "";
		for (int i=0;i<temp.length;i++) {
			s = s + temp[i] + dest;
		}
		return s.length()>0?s.substring(0, s.length()-dest.length()):s;
	}
	
	/**
	 * http return data Split data into list array
	 * 
	 * @param httpData http return data
	 * @return the data list array
	 */
	public static ArrayList<String[]> splitHttpData(String httpData){
		
		// Rows are split on "^_^", then columns on "^|^": "a^|^b^_^c" gives [["a","b"],["c"]], and
		// a trailing "^_^" adds a last row [""]. An empty httpData gives an empty list; a null one
		// throws NullPointerException.
		ArrayList<String[]> result = new ArrayList<String[]>();
		
		//收到的数据不为空
		if(httpData.length()>0){
			//截取返回数据中的行数据
			String[] arrRow = StringUtil.splitString(httpData, StringUtil.SPLIT_ROW_ARRAY);
			int l = arrRow.length;
			for(int i =0;i<l;i++){
				//拆分每行的列数据
				String[] arrCol = StringUtil.splitString(arrRow[i], StringUtil.SPLIT_COLUMN_ARRAY);
				
				//添加到list中
				result.add(arrCol);
			}
		}
		
		return result;
	}
	
	// Test code
	public static void printSplitCharResult(String test, char splitChar) {
		String[] s = splitString(test,splitChar);
		for(int i =0;i<s.length;i++){
			System.out.print(s[i]);
			if(i!=s.length-1){
				System.out.print(", ");
			}
				
		}
		System.out.println("], size = "+s.length);
		
	}
	
	public static void main(String[] args) {
		// Prints ABCABCDCDA.
		System.out.println(StringUtil.replaceAll("nullABCnullABCDnullCDAnull", "null", ""));
	}	
}
