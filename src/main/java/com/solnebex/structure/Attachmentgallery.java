package com.solnebex.structure;

public class Attachmentgallery
{
	public String filepath;
	public boolean selected;

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
