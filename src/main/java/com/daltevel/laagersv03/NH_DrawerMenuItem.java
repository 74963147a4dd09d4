/*
 * Holds the data of one drawer menu entry: its title, two IDs, link type, subject, receiver, URL
 * and request type. All of these are final and set once by the constructor.
 */
package com.daltevel.laagersv03;

import com.daltevel.laagersv03.settings_utils.NH_InternalLinkEnum;

public class NH_DrawerMenuItem {

	private final String title;
	private final String id;
	private final String item_id;
	private final String subject;
	private final String receiver;
	private final String url;
	
	

	/**
	 * item_id comes before id in the parameters, the reverse of the field order, so callers must
	 * pass them in this order.
	 */
	public NH_DrawerMenuItem(String title, String item_id, String id, NH_InternalLinkEnum type, String subject, String receiver, String url, String requestType) {
		this.title = title;
		this.item_id = item_id;
		this.id = id;
		this.type = type;
		this.subject = subject;
		this.receiver = receiver;
		this.url = url;
		this.requestType = requestType;
	}

	public String getTitle() {
		return title;
	}

	public String getItemID() {
		return item_id;
	}
	
	public String getID() {
		return id;
	}

	public NH_InternalLinkEnum getType() {
		return type;
	}

	public String getSubject() {
		return subject;
	}

	public String getReceiver() {
		return receiver;
	}

	public String getUrl() {
		return url;
	}

	public String getRequestType() {
		return requestType;
	}

	private final NH_InternalLinkEnum type;

	private final String requestType;

}
