package com.velmelor.radio;

public class Stream {

	/**This state is for url plays properly**/
	public static boolean WORKING_URL_TRUE = true;
	/**This state is for url is not working properly**/
	public static boolean WORKING_URL_FALSE = false;
	
	/**
	 * AudioService skips an empty URL, so this default is never played.
	 */
	String url = "";
	/**
	 * New streams count as working until set otherwise.
	 */
	boolean isWorkingUrl = WORKING_URL_TRUE;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isWorkingUrl() {
		return isWorkingUrl;
	}

	public void setWorkingUrl(boolean isWorkingUrl) {
		this.isWorkingUrl = isWorkingUrl;
	}
}
