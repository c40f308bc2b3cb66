package com.solnebex.structure;

import java.util.ArrayList;

/**
 * The portal's login answer, read by Gson; each field takes the JSON key of its own name.
 */
public class Loginstructure
{
	public String status;
	public String openfireid;
	public String openfirepassword;
	public String cmid;
	public String empid;
	public String empname;
	public ArrayList<Groups> groups;

	public String getStatus() {
		return status;
	}

	public String getOpenfireid() {
		return openfireid;
	}

	public String getOpenfirepassword() {
		return openfirepassword;
	}

	public String getCmid() {
		return cmid;
	}

	public String getEmpid() {
		return empid;
	}

	public String getEmpname() {
		return empname;
	}

	public ArrayList<Groups> getGroups() {
		return groups;
	}

	public static class Groups
	{
		public String groupjid;
		public String groupname;
		public String admin;
		public String taskId;
		public String enquiryId;
		public ArrayList<Members> members;

		public String getGroupjid() {
			return groupjid;
		}

		public String getGroupname() {
			return groupname;
		}

		public String getAdmin() {
			return admin;
		}

		public String getTaskId() {
			return taskId;
		}

		public String getEnquiryId() {
			return enquiryId;
		}

		public ArrayList<Members> getMembers() {
			return members;
		}

		public static class Members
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
