package com.solnebex.structure;

/**
 * Settings read across the app. The portal and XMPP server run on this machine; the path
 * constants are appended to url.
 */
public class Constants
{
	public static final String url = "http://localhost:8085/";
	public static final String LoginUrl = "login";
	public static final String forgotPassword = "forgot_password";
	public static final String AddGroups = "add_group";
	public static final String deleteGroup = "delete_group";
	public static final String getNewGroup = "get_new_group";

	public static final String Host = "localhost";
	public static final String ServiceName = "localhost";
	public static final String mServiceName = "@localhost";

	/**
	 * Group and support messages go as JSON {"key":supportmessagekey,...,"type":...}. Group ones
	 * go to grouptojid, with grouptype, the messageType their pushes arrive with.
	 */
	public static final String grouptojid = "groupservice@localhost";
	public static final String grouptype = "chatGroupMessage";
	public static final String supporttype = "supportChatMessage";
	public static final String supportCloseTicket = "supportChatRequest";
	public static final String supportmessagekey = "supportkey";

	/**
	 * The key sent to the portal's group calls. Chat bodies starting with it or with
	 * groupmessagemapping are not stored as chat messages; neither may be empty.
	 */
	public static final String groupmessagekey = "groupkey";
	public static final String groupmessagemapping = "ChatGroupMappingWrapper";

	public static final String font = "fonts/regular.ttf";
}
