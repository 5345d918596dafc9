package com.belnotra.sysdk.utils;

public class UIStringBuilder {
	private StringBuilder builder = new StringBuilder();
	private String nullReplaced = "";

	public static final String EMPITY_REPLACE_TYPE = "";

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

	public void setNullReplaceStr(String replaceStr) {
		nullReplaced = replaceStr == null ? EMPITY_REPLACE_TYPE : replaceStr;
	}

	@Override
	public String toString() {
		return builder.toString();
	}

}
