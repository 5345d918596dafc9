/*
 * Appends text to an internal StringBuilder and writes a replacement string, empty by default,
 * wherever a null is appended; toString returns the joined text.
 */
package com.belnotra.sysdk.utils;

public class UIStringBuilder {
	private StringBuilder builder = new StringBuilder();
	private String nullReplaced = "";

	public static final String EMPTY_REPLACEMENT = "";

	public UIStringBuilder() {
	}

	public UIStringBuilder append(CharSequence str) {
		if (str == null) {
			builder.append(nullReplaced);
		} else {
			builder.append(str);
		}
		return this;
	}

	/**
	 * A null argument becomes EMPTY_REPLACEMENT, and the change only affects later appends.
	 */
	public void setNullReplaceStr(String replaceStr) {
		nullReplaced = replaceStr == null ? EMPTY_REPLACEMENT : replaceStr;
	}

	@Override
	public String toString() {
		return builder.toString();
	}

}
