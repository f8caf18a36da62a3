/*
 * Holds a url, a type and a time string, set only through the constructor.
 */
package com.quaralia.epointhandwrite.bean;

public class SignResultBean {

    private String url;
	private String type;
	private String time;

    public SignResultBean(String url,String type,String time) {
		this.url = url;
		this.type = type;
		this.time = time;
    }
}
