package com.solnebex.structure;

import java.util.ArrayList;

/**
 * The portal's answer to Constants.getNewGroup, read by Gson.
 */
public class NewGroupUpdate
{
	public String status;
	public Group group;

	public String getStatus() {
		return status;
	}

	public Group getGroup() {
		return group;
	}

	public static class Group
	{
		public String id;
		public String group;
		public ArrayList<Members> memberlist;

		public String getId() {
			return id;
		}

		public String getGroup() {
			return group;
		}

		public ArrayList<Members> getMemberlist() {
			return memberlist;
		}

		public static class Members
		{
			public String name;
			public String jId;

			public String getName() {
				return name;
			}

			public String getjId() {
				return jId;
			}
		}
	}
}
