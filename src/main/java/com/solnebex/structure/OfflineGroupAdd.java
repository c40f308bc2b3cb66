/*
 * Holds the id of one group as a single string field.
 */
package com.solnebex.structure;

public class OfflineGroupAdd
{
	public String groupId;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}	
}
