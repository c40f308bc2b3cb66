package com.solnebex.structure;

public class GroupMembers
{
	public String memberName;
	public String jID;
	public boolean isSelected;

	public String getMemberName() {
		return memberName;
	}

	public String getjID() {
		return jID;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
