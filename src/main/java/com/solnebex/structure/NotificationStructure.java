/*
 * Pairs a target jid with a message string for a notification, filled from JSON through the Gson
 * key set on each field.
 */
package com.solnebex.structure;

import com.google.gson.annotations.SerializedName;

public class NotificationStructure {

	@SerializedName("message")
	public String tojid;
	
	@SerializedName("tojid")
	public String message;

	public String getTojid() {
		return tojid;
	}

	public void setTojid(String tojid) {
		this.tojid = tojid;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}	
}
