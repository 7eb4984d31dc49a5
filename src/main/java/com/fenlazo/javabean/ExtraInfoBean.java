/*
 * Plain data holder for a count and three strings, read and written through getters and setters;
 * strings stay null and count stays zero until set.
 */
package com.fenlazo.javabean;

public class ExtraInfoBean {
	private int count;
	private String extra;
	private String label;
	private String text;

	public String getExtra() {
		return this.extra;
	}

	public String getLabel() {
		return this.label;
	}

	public String getText() {
		return this.text;
	}

	public int getCount() {
		return count;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void onHandledA(String value) {

	}

	public void onHandledB(String value) {

	}
}
