/*
 * Converts numbers and strings to text with String.valueOf; a null String argument yields the text
 * "null".
 */
package com.quaviro.starpic.utils;

public class StringUtils {
	public static String getTruString(int m){return String.valueOf(m);}
	public static String getTruString(long m){return String.valueOf(m);}
	public static String getTruString(float m){return String.valueOf(m);}
	public static String getTruString(double m){return String.valueOf(m);}
	public static String getTruString(String m){return String.valueOf(m);}
}
