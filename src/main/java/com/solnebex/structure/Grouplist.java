package com.solnebex.structure;

import java.util.ArrayList;

/**
 * A group list push ("ChatGroupMappingWrapper") read by Gson, and, through ChatGroupWrapper, the
 * group_mapping JSON sent to the portal when a group is created. Callers build the inner classes
 * as new Grouplist().new ChatGroupWrapper().new Members(), so they are not static.
 */
public class Grouplist
{
	public ArrayList<ChatGroupWrapper> grouplist;

	public ArrayList<ChatGroupWrapper> getGrouplist() {
		return grouplist;
	}

	public class ChatGroupWrapper
	{
		public String id;
		public String group;
		public String jid;
		public String name;
		public String cmid;
		public String admin;
		public String description;
		public String subject;
		public String taskid;
		public String enquiryid;
		public ArrayList<Members> members;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getGroup() {
			return group;
		}

		public void setGroup(String group) {
			this.group = group;
		}

		public String getJid() {
			return jid;
		}

		public void setJid(String jid) {
			this.jid = jid;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getCmid() {
			return cmid;
		}

		public void setCmid(String cmid) {
			this.cmid = cmid;
		}

		public String getAdmin() {
			return admin;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public void setSubject(String subject) {
			this.subject = subject;
		}

		public String getTaskid() {
			return taskid;
		}

		public void setTaskid(String taskid) {
			this.taskid = taskid;
		}

		public String getEnquiryid() {
			return enquiryid;
		}

		public void setEnquiryid(String enquiryid) {
			this.enquiryid = enquiryid;
		}

		public ArrayList<Members> getMembers() {
			return members;
		}

		public void setMembers(ArrayList<Members> members) {
			this.members = members;
		}

		public class Members
		{
			public String name;
			public String jid;

			public String getName() {
				return name;
			}

			public String getJid() {
				return jid;
			}
		}
	}
}
