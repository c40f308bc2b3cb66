package com.solnebex.structure;

/**
 * The "notification" extra of a group list push of any other notificationType; type is NEW,
 * UPDATE or DELETE.
 */
public class SystemNotification
{
	public Notification system;

	public static class Notification
	{
		public String type;
		public String message;
	}
}
