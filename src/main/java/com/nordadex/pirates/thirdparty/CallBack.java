package com.nordadex.pirates.thirdparty;

/**
 * Result callback of a long task; the tag carries an object for the task, such as the view that
 * shows its progress.
 */
public abstract class CallBack {

	/**
	 * Null until setTag is called; any object may be stored.
	 */
	private Object tag;

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public abstract void success();

	public abstract void failed();
}
