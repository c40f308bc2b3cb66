/*
 * Turns incoming GCM pushes into local chat state and status-bar notifications. onMessage branches
 * on the messageType extra and parses the JSON payload with Gson. Group-list pushes store group
 * names, member strings and unread counts in the "shared" preferences and queue inserts or
 * deletes. Group, system and support messages each build a messagelist row for insertGroupMessage
 * and a Grouphistorystructure summary row for Grouphistoryinsertion, then call createNotification
 * or createsupportNotification, which both add to one stored "listnotification" list. A NEW group
 * that arrives without members goes to GetNewGroup, which logs in again through makeRequest and
 * fetches the group; update posts EventBus refresh events.
 */
package com.solnebex;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.util.Log;

import com.solnebex.connections.Deletegroup;
import com.solnebex.connections.Grouphistoryinsertion;
import com.solnebex.connections.Groupmessageinsertionhelper;
import com.solnebex.connections.Notificationparse;
import com.solnebex.fragments.Groupchats;
import com.solnebex.interfaces.IUpdatenotify;
import com.solnebex.structure.Constants;
import com.solnebex.structure.GCMNotificationMessage;
import com.solnebex.structure.GcmRegister;
import com.solnebex.structure.GroupNewMessagelistener;
import com.solnebex.structure.Grouphistorystructure;
import com.solnebex.structure.Grouplist;
import com.solnebex.structure.Grouplist.ChatGroupWrapper;
import com.solnebex.structure.Groupmessge;
import com.solnebex.structure.Loginerror;
import com.solnebex.structure.Loginstructure;
import com.solnebex.structure.Mute;
import com.solnebex.structure.Muteparse;
import com.solnebex.structure.NewGroupUpdate;
import com.solnebex.structure.NewGroupUpdate.Group.Members;
import com.solnebex.structure.NotificationStructure;
import com.solnebex.structure.OfflineGroupAdd;
import com.solnebex.structure.Supportchat;
import com.solnebex.structure.SystemNotification;
import com.solnebex.structure.SystemNotificationMessage;
import com.solnebex.structure.messagelist;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/*GCM intent service*/

public class GCMIntentService extends GCMBaseIntentService implements IUpdatenotify {
	/*
	 * Gcm intent service is called when push notification arrives
	 */

	static String senderId = "YOUR_GCM_SENDER_ID";
	String dispMessage ;
	/**
	 * Flag that picks insert or delete for the whole group-list batch. It is set to false as soon
	 * as any group in the push carries a DELETE notification type, and onMessage resets it on
	 * every call.
	 */
	Boolean isinsertMessage = true ;
	/**
	 * Raw JSON payload of the push being handled, taken from the "message" extra. Each onMessage
	 * call overwrites it, and every branch except the system branch parses it.
	 */
	String gcmMessage;
	/**
	 * Context from the most recent onMessage call. insertGroupMessage uses it to start the
	 * insertion task, so it stays null until the first push has been handled.
	 */
	Context context;

	final public String AUTH =  "authentication";      // auth
	/**
	 * GCMBaseIntentService needs the sender id at construction time, so the no-argument
	 * constructor that Android calls passes the static value up.
	 */
	public GCMIntentService(){
		super(senderId);
	}

	// called when app registered with gcm
	@Override
	public void onRegistered(Context context, String regId) {
		// when app registration completed save gcm device token and post event with message type is gcmregister
		SharedPreferences sharedpreferences = getSharedPreferences("shared" , MODE_PRIVATE);
		// The token is kept under "devicetoken" so that GetNewGroup can later send it as reg_id in
		// its login form. commit writes synchronously, so the token is stored before the
		// registration event below is posted.
		Editor edit = sharedpreferences.edit();
		edit.putString("devicetoken", regId);
		edit.commit();
		Log.d("gcm", "regId : " + regId);
		// This only posts a GcmRegister event and never sends regId itself. Any subscriber that
		// needs the token has to read it back from preferences.
		sendRegistrationIdToServer(regId);
	}

	/**
	 * Unregistration is ignored, so the stored "devicetoken" stays in place.
	 */
	@Override
	public void onUnregistered(Context context, String regId) {
	}

	@Override
	// call when push notification arrives
	public void onMessage(Context context, Intent intent) {
		final String action ; // message type
		this.context=context;
		isinsertMessage = true ; // a DELETE push must not turn later pushes to this instance into deletes
		action = intent.getAction();
		// Only GCM receive intents are processed. Any other action returns without touching
		// storage or showing a notification.
		if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {  // if push notification
			// Every push must carry a messageType extra, because each branch below calls
			// equalsIgnoreCase on it directly.
			String messageType = intent.getExtras().getString("messageType");
			gcmMessage = intent.getStringExtra("message");  // gcm data message
			String notificationMessageType=  intent.getStringExtra("notificationType"); // notification type for group message or system notification
			String notificationMessage = intent.getStringExtra("notification"); // notification message
			Log.d("gcm","get type "+ intent.getExtras().getString("messageType")); // GCM data message type
			Log.d("gcm"," message received from gcm " + intent.getExtras().getString("message")); // gcm data message
			Log.d("gcm" , "notification message is  " + notificationMessage); // notification message
			Log.d("gcm" , "notification type is  " + notificationMessageType); // notification message type

			// when push notification message type is grouplist
			// It will return list of joined group 
			if(messageType.equalsIgnoreCase("ChatGroupMappingWrapper")){
				Gson gson = new Gson();
				Grouplist group_list = gson.fromJson(gcmMessage,Grouplist.class );
				if(group_list != null){
					// The parsed groups are copied into a local list before the loop; each kept
					// group turns into one history row in groupHistorylist.
					ArrayList<ChatGroupWrapper> grouplist = new ArrayList<ChatGroupWrapper>();
					grouplist.addAll(group_list.getGrouplist()); // added group list
					ArrayList<Grouphistorystructure> groupHistorylist = new ArrayList<Grouphistorystructure>();
					groupHistorylist.clear();
					SharedPreferences sharedpreferences = getSharedPreferences("shared" , MODE_PRIVATE);

					// keep only groups whose cmid matches the stored one (or all when none is stored)
					for(int i = 0 ; i <grouplist.size() ; i ++){
						sharedpreferences.getString(grouplist.get(i).getId()+"" ,"");
						String cmid = sharedpreferences.getString("cmid" , "" );
						Log.d("cmid","cmid " + cmid);
						// A stored cmid of "7", for example, keeps only groups whose cmid is "7".
						// A missing or empty cmid keeps every group.
						if(cmid.equalsIgnoreCase(grouplist.get(i).getCmid()) ||  cmid.equalsIgnoreCase("")){
							Grouphistorystructure history_obj = new Grouphistorystructure();
							history_obj.contactimage = "0" ;
							history_obj.fromjid= grouplist.get(i).getJid();
							history_obj.groupid = grouplist.get(i).getId();
							// Only the "ChatGroupNotificationMessage" type is read as
							// GCMNotificationMessage. Any other type, including a missing one,
							// goes to the SystemNotification parse in the else branch.
							if(notificationMessageType != null && notificationMessageType.equalsIgnoreCase("ChatGroupNotificationMessage") && notificationMessage != null){
								Gson gson1 = new Gson();
								GCMNotificationMessage notify_message =  gson1.fromJson(notificationMessage, GCMNotificationMessage.class);
								Log.d("connection" , "notify group " + notify_message.notification.type);
								Log.d("connection" , "notify group " + notify_message.notification.message);
								if(notify_message != null && notify_message.notification.type != null){
									// UPDATE and NEW both copy the server text into lastchat.
									// DELETE leaves lastchat unset and clears isinsertMessage, so
									// after the loop every matched group is deleted instead of
									// inserted. Any other type stores empty text.
									if(notify_message.notification.type.trim().equalsIgnoreCase("UPDATE")){
										history_obj.lastchat = notify_message.notification.message;
									}else if(notify_message.notification.type.trim().equalsIgnoreCase("NEW")){
										history_obj.lastchat = notify_message.notification.message;
									}else if(notify_message.notification.type.trim().equalsIgnoreCase("DELETE")){
										isinsertMessage = false ;
									}else{
										history_obj.lastchat = "";
									}
								}else{
									// The payload parsed but carried no type, so the row gets the
									// fixed text "Group Added".
									history_obj.lastchat = "Group Added";
								}
							}else{
								// System-style payloads follow the same type rules as group
								// notifications, but they read the "system" object instead of
								// "notification".
								SystemNotification notify_systemMessage =  gson.fromJson(notificationMessage, SystemNotification.class);
								if(notify_systemMessage != null && notify_systemMessage.system.type != null){
									if(notify_systemMessage.system.type.trim().equalsIgnoreCase("UPDATE")){
										history_obj.lastchat = notify_systemMessage.system.message;
									}else if(notify_systemMessage.system.type.trim().equalsIgnoreCase("NEW")){
										history_obj.lastchat = notify_systemMessage.system.message;
									}else if(notify_systemMessage.system.type.trim().equalsIgnoreCase("DELETE")){
										isinsertMessage = false ;
									}else{
										history_obj.lastchat = "";
									}
								}else{
									history_obj.lastchat = "Group Added";
								}
							}
							// The time stamp is the local time the push was received. It uses the
							// same "yyyy/MM/dd HH:mm:ss" pattern as every other date this class
							// stores.
							DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
							Date date = new Date();
							String date_string = dateFormat.format(date);
							history_obj.lastchatdate= date_string;
							// The stored unread count is read and written back unchanged, so a
							// group-list push neither resets nor raises it. A missing key counts
							// as "0", and a non-numeric stored value makes parseInt throw.
							int count = Integer.parseInt(sharedpreferences.getString(grouplist.get(i).getId()+"count" ,"0"));
							Log.d("update","groupcount "+count);
							Editor edit = sharedpreferences.edit();
							edit.putString(grouplist.get(i).getId()+"count" , ""+count);
							// The string concatenation stores a null task or enquiry id as the
							// text "null" instead of leaving the key out.
							edit.putString(grouplist.get(i).getId()+"taskid" , ""+grouplist.get(i).getTaskid());
							edit.putString(grouplist.get(i).getId()+"enquiryid" , ""+grouplist.get(i).getEnquiryid());
							
							
							// A group id that starts with "system_" plus the logged-in username is
							// the user's system group. Its id goes into "systemID", which the
							// SystemGroupNotificationMessage branch uses as sender, recipient and
							// history key. Every other group gets its admin stored under
							// "<id>admin".
							if(grouplist.get(i).getId().startsWith("system_"+sharedpreferences.getString("username", ""))){
								edit.putString("systemID", ""+grouplist.get(i).getId());
							}else{
								edit.putString(grouplist.get(i).getId()+"admin", grouplist.get(i).getAdmin());
							}
							edit.commit();
							history_obj.unread = ""+count;
							history_obj.groupname =grouplist.get(i).getGroup();
							String members = null;
							Log.d("test1","group members  " +grouplist.get(i).getMembers());


							// Members are flattened to "name:jid" pairs joined by commas. For
							// example, members n1/j1 and n2/j2 give "n1:j1,n2:j2". A null member
							// list gives "", which later sends a NEW group to the server fetch.
							if(grouplist.get(i).getMembers() != null){
								for(int j = 0 ; j<grouplist.get(i).getMembers().size();j++){
									if(members == null){
										members =  grouplist.get(i).getMembers().get(j).getName()+":"+grouplist.get(i).getMembers().get(j).getJid();
									}else{
										members = members +","+  grouplist.get(i).getMembers().get(j).getName()+":"+grouplist.get(i).getMembers().get(j).getJid();
									}
								}
							}else{
								members = "";
							}



							Log.d("attachment","members list inserting  "+members);
							history_obj.setGroupmemebers(members);
							groupHistorylist.add(history_obj); // added group details seperately
							// The group name is stored under the bare group id and the member
							// string under "<id>members". The message branches and both
							// notification methods read these keys to fill titles and history
							// rows.
							Editor group_edit = sharedpreferences.edit();
							group_edit.putString(""+history_obj.getGroupid() , ""+history_obj.getGroupname()); // save in shared pref
							group_edit.putString(history_obj.getGroupid()+"members" , members);
							group_edit.commit();
						}
					}	
					Log.d("attachment","groupchat histor list  "+gson.toJson(groupHistorylist));
					// One decision applies to every collected group: either all rows are inserted
					// or all ids are deleted.
					if(isinsertMessage){
						if(groupHistorylist.size() != 0){
							// Only the first row's member string is checked. If it is non-empty,
							// the whole list is inserted. If it is empty, only a NEW group
							// notification triggers a server fetch, and that fetch covers the
							// first group only.
							if(groupHistorylist.get(0).getGroupmemebers() != null && !groupHistorylist.get(0).getGroupmemebers().equalsIgnoreCase("")  ){

								new Grouphistoryinsertion(getApplicationContext(),"groupmessage").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,groupHistorylist); // insert new entry
							}else{
								if(notificationMessageType != null && notificationMessageType.equalsIgnoreCase("ChatGroupNotificationMessage") && notificationMessage != null){
									Gson gson1 = new Gson();
									GCMNotificationMessage notify_message =  gson1.fromJson(notificationMessage, GCMNotificationMessage.class);
									if(notify_message.notification.type.equalsIgnoreCase("NEW")){
										Log.d("connection", "new group calling url with id "+groupHistorylist.get(0).getGroupid());
										// Installing a process-wide CookieManager lets the session
										// cookie set by the login request in makeRequest travel
										// with the group-fetch request that follows it.
										CookieHandler.setDefault(new CookieManager());
										new GetNewGroup().execute(groupHistorylist.get(0).getGroupid()); // fetch group details from server and add them to DB
									}
								}
							}
						}	
					}else{ // delete condition
						// Only the group ids are needed for removal, so they are collected from
						// the rows built during the loop.
						ArrayList<String> deletelist = new ArrayList<String>();
						for(int i = 0 ; i < groupHistorylist.size() ;i++){
							deletelist.add((groupHistorylist.get(i).getGroupid()));
						}
						if(deletelist.size()>0){
							// The delete is skipped when "<firstId>deleting" equals "yes". Only
							// the first id is checked, even when several groups were collected.
							// This service is passed into Deletegroup alongside the id list.
							if(!getSharedPreferences("shared" , MODE_PRIVATE).getString(deletelist.get(0)+"deleting", "").equalsIgnoreCase("yes")){	
								// delete group from local storage
								new Deletegroup(getApplicationContext(),deletelist, this ,"groups").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,deletelist);
							}
						}

					}
				}else{
					Log.d("gcm","grouplist object is null");
				}
				
				
				
				
			}else if(messageType.equalsIgnoreCase("chatGroupMessage")){ // group chat message received when mesage type is like this 
				Gson gsongroupchat = new Gson();
				// The payload's groupmessage object carries one chat message. Its url field
				// decides between the text branch and the attachment branch.
				Groupmessge group_message = gsongroupchat.fromJson(gcmMessage,Groupmessge.class);
				if(group_message != null){
					if(group_message.getGroupmessage().getUrl() == null){
						Groupmessge.ChatGroupMessage groupmessage = group_message.getGroupmessage();
						messagelist message_obj = new messagelist();
						// Text messages get a one-byte blob and "0" in the download and mime
						// fields. The history list and notification are built right after the row
						// is queued.
						byte[] blob = {0}; 
						message_obj.blob = blob ;
						message_obj.body = groupmessage.getMessage();
						message_obj.download = "0";
						message_obj.downloadpath ="0";
						message_obj.fromjid = groupmessage.getFromjid();
						message_obj.messagestatus = "1";
						message_obj.mime = "0";
						message_obj.mimeurl = "0";
						message_obj.sendername = groupmessage.getSendernaem();
						
						SimpleDateFormat format =new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
						Date d1= new Date();
						// The payload's senddate is epoch milliseconds held as a string. For
						// example, "1000" formats to one second after the epoch in the device time
						// zone. A missing or non-numeric value makes parseLong throw.
						d1.setTime(Long.parseLong(groupmessage.getSenddate()));
						message_obj.senddate = format.format(d1) ;
						message_obj.tojid = groupmessage.getGroupid();
						SharedPreferences sharedpreferences = getSharedPreferences("shared" , MODE_PRIVATE);
						// set message type according to message receive 
						if(groupmessage.getFromjid().equalsIgnoreCase(sharedpreferences.getString("username", ""))){
							message_obj.type = "2";
						}else{
							message_obj.type = "1";
						}
						message_obj.sendername = groupmessage.getSendernaem();
						message_obj.receiverName = "empty";
						// The row insert runs on the thread-pool executor, so the notification
						// below can appear before the row is stored.
						insertGroupMessage(message_obj);
						if(groupmessage.getLabel() == null){
							// The title comes from the group name stored under the group id, with
							// "Unknown" as the default. createNotification shows nothing for
							// "Unknown", so messages for groups not yet stored raise no
							// notification.
							createNotification(context, groupmessage.getMessage() ,getSharedPreferences("shared",MODE_PRIVATE ).getString(groupmessage.getGroupid(),"Unknown") , groupmessage.getSendernaem() , groupmessage.getGroupid());
						}else{
							createNotification(context, groupmessage.getLabel() ,getSharedPreferences("shared",MODE_PRIVATE ).getString(groupmessage.getGroupid(),"Unknown") , groupmessage.getSendernaem() , groupmessage.getGroupid());
						}
						
						ArrayList<Grouphistorystructure> groupHistorylist = new ArrayList<Grouphistorystructure>();
						groupHistorylist.clear(); // group history
						ArrayList<Grouphistorystructure> object_prepareGrouphistory = new ArrayList<Grouphistorystructure>();
						Grouphistorystructure lastchat_obj = new Grouphistorystructure();
						lastchat_obj.setGroupid(""+groupmessage.groupid);
						// Each message raises the stored unread count by one. A stored "3", for
						// example, becomes "4" both in preferences and in the history row's unread
						// field.
						int count = Integer.parseInt(sharedpreferences.getString(groupmessage.groupid+"count" , "0"));
						Log.d("update","groupcount "+count);
						Editor edit = sharedpreferences.edit();
						edit.putString(groupmessage.groupid+"count", ""+(count+1));
						edit.commit();
						lastchat_obj.setUnread(""+(count+1));
						lastchat_obj.setLastchat(""+groupmessage.message);
						lastchat_obj.setContactimage("asdf");
						lastchat_obj.setFromjid(groupmessage.getFromjid());
						lastchat_obj.setGroupmemebers(sharedpreferences.getString(groupmessage.groupid+"members", ""));
						lastchat_obj.setGroupname(sharedpreferences.getString(groupmessage.groupid, ""));
						Date d = new Date();
						d.setTime(Long.parseLong(groupmessage.getSenddate()));
						SimpleDateFormat format1 =new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
						lastchat_obj.setLastchatdate(format1.format(d));
						object_prepareGrouphistory.add(lastchat_obj);
						// The single summary row goes to Grouphistoryinsertion in "groupmessage"
						// mode so the chat list shows the latest text and count.
						new Grouphistoryinsertion(context , "groupmessage").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,object_prepareGrouphistory);
					}else{
						Groupmessge.ChatGroupMessage groupmessage = group_message.getGroupmessage();
						messagelist message_obj = new messagelist();
						byte[] blob = {0}; 
						message_obj.blob = blob ;
						if(groupmessage.getLabel() ==null){	
						// An attachment without a label is stored with the body "attachment". The
						// mime type and url come straight from the payload.
						message_obj.body = "attachment";
						}else{
						message_obj.body = groupmessage.getLabel();
						}
						message_obj.download = "0";
						message_obj.downloadpath ="0";
						message_obj.fromjid = groupmessage.getFromjid();
						message_obj.messagestatus = "1";
						message_obj.mime = groupmessage.getMime();
						message_obj.mimeurl = groupmessage.getUrl();
						message_obj.sendername = groupmessage.getSendernaem();
						Date d = new Date();
						d.setTime(Long.parseLong(groupmessage.getSenddate()));
						Calendar cal = Calendar.getInstance();
						cal.setTime(d);
						// Both setTime calls use the same payload milliseconds, so senddate ends
						// up as the message's send time.
						d.setTime(new Timestamp(Long.parseLong(groupmessage.getSenddate())).getTime());
						
						SimpleDateFormat format =new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
						message_obj.senddate = format.format(d) ;
						message_obj.tojid = groupmessage.getGroupid();
						SharedPreferences sharedpreferences = getSharedPreferences("shared" , MODE_PRIVATE);
						
						if(groupmessage.getFromjid().equalsIgnoreCase(sharedpreferences.getString("username", ""))){
							message_obj.type = "2";
						}else{
							message_obj.type = "1";
						}
						message_obj.sendername = groupmessage.getSendernaem();
						message_obj.receiverName = "empty";
						insertGroupMessage(message_obj);
						// Attachment notifications always use getMessage, not the label. A null
						// message turns into empty text inside createNotification.
						createNotification(context, groupmessage.getMessage() ,getSharedPreferences("shared",MODE_PRIVATE ).getString(groupmessage.getGroupid(),"Unknown") , groupmessage.getSendernaem() ,groupmessage.getGroupid());
						ArrayList<Grouphistorystructure> groupHistorylist = new ArrayList<Grouphistorystructure>();
						groupHistorylist.clear();
						ArrayList<Grouphistorystructure> object_prepareGrouphistory = new ArrayList<Grouphistorystructure>();
						Grouphistorystructure lastchat_obj = new Grouphistorystructure();
						lastchat_obj.setGroupid(""+groupmessage.groupid);
						int count = Integer.parseInt(sharedpreferences.getString(groupmessage.groupid+"count" , "0"));
						Log.d("update","groupcount "+count);
						Editor edit = sharedpreferences.edit();
						edit.putString(groupmessage.groupid+"count", ""+(count+1));
						edit.commit();
						lastchat_obj.setUnread(""+(count+1));
						lastchat_obj.setLastchat(""+groupmessage.message);
						lastchat_obj.setContactimage("asdf");
						lastchat_obj.setFromjid(groupmessage.getFromjid());
						lastchat_obj.setGroupmemebers(sharedpreferences.getString(groupmessage.groupid+"members", ""));
						lastchat_obj.setGroupname(sharedpreferences.getString(groupmessage.groupid, ""));
						
						Date d1 = new Date();
						d1.setTime(Long.parseLong(groupmessage.getSenddate()));
						SimpleDateFormat format1 =new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
						lastchat_obj.setLastchatdate(format1.format(d1));
						object_prepareGrouphistory.add(lastchat_obj);
						new Grouphistoryinsertion(context , "groupmessage").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,object_prepareGrouphistory);
						
					}
				}else{
					Log.d("gcm","groupmessage parsing is null");
				}

			}else if(messageType.equalsIgnoreCase("SystemGroupNotificationMessage")){
				Gson gson_system = new Gson();
				// System pushes are read from the "notification" extra rather than the "message"
				// payload the other branches use.
				SystemNotificationMessage systemMessage=	gson_system.fromJson(notificationMessage, SystemNotificationMessage.class);
				if(systemMessage != null){
					Log.d("test","system notification message");
					messagelist message_obj = new messagelist();
					byte[] blob = {0}; 
					message_obj.blob = blob ;
					// Non-empty text is stored as a normal received message, type "1". Otherwise
					// the raw notification JSON becomes the body with type "3", and the
					// notification and last-chat text read "results".
					if(systemMessage.getSystemMessage().getMessage()!=null && !systemMessage.getSystemMessage().getMessage().equalsIgnoreCase("")){
					message_obj.body = systemMessage.getSystemMessage().getMessage();
					message_obj.type = "1";
					}else {
					message_obj.body = notificationMessage;
					message_obj.type = "3";}
					
					message_obj.download = "0";
					message_obj.downloadpath ="0";
					// Sender and recipient are both the "systemID" saved during group-list
					// handling. If no system group has arrived yet, both are empty strings.
					message_obj.fromjid = getSharedPreferences("shared",MODE_PRIVATE).getString("systemID", "");
					message_obj.messagestatus = "1";
					message_obj.mime = "0";
					message_obj.mimeurl = "0";
					message_obj.sendername = "System";
					Date receivedDate = new Date();
					SimpleDateFormat format =new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
					message_obj.senddate = format.format(receivedDate) ;
					message_obj.tojid =getSharedPreferences("shared",MODE_PRIVATE).getString("systemID", "");
					SharedPreferences sharedpreferences = getSharedPreferences("shared" , MODE_PRIVATE);

					message_obj.receiverName = "empty";
					insertGroupMessage(message_obj);
					String notifcationText;
					if(systemMessage.getSystemMessage().getMessage()!=null && !systemMessage.getSystemMessage().getMessage().equalsIgnoreCase(""))
					{
						notifcationText = systemMessage.getSystemMessage().getMessage();
					}else{
						notifcationText = "results";
					}
						createNotification(context, notifcationText ,"System" , "system" , getSharedPreferences("shared",MODE_PRIVATE).getString("systemID", ""));
					ArrayList<Grouphistorystructure> groupHistorylist = new ArrayList<Grouphistorystructure>();
					groupHistorylist.clear();
					ArrayList<Grouphistorystructure> object_prepareGrouphistory = new ArrayList<Grouphistorystructure>();
					Grouphistorystructure lastchat_obj = new Grouphistorystructure();
					lastchat_obj.setGroupid(""+getSharedPreferences("shared" , MODE_PRIVATE).getString("systemID", ""));
					// The unread count for the system group lives under "<systemID>count". It is
					// raised by one here, just as in the group-message branch.
					int count = Integer.parseInt(sharedpreferences.getString(getSharedPreferences("shared" , MODE_PRIVATE).getString("systemID", "")+"count" , "0"));
					Log.d("update","groupcount "+count);
					Editor edit = sharedpreferences.edit();
					edit.putString(getSharedPreferences("shared" , MODE_PRIVATE).getString("systemID", "")+"count" , ""+(count+1));
					edit.commit();
					lastchat_obj.setUnread(""+(count+1));
					if(systemMessage.getSystemMessage().getMessage()!=null && !systemMessage.getSystemMessage().getMessage().equalsIgnoreCase(""))
					{
						lastchat_obj.setLastchat(""+systemMessage.getSystemMessage().getMessage());
					}else{
						lastchat_obj.setLastchat("results");
					}
					lastchat_obj.setContactimage("asdf");
					lastchat_obj.setFromjid(getSharedPreferences("shared" , MODE_PRIVATE).getString("systemID", ""));
					lastchat_obj.setGroupmemebers(sharedpreferences.getString(getSharedPreferences("shared" , MODE_PRIVATE).getString("systemID", "")+"members", ""));
					lastchat_obj.setGroupname(sharedpreferences.getString(getSharedPreferences("shared" , MODE_PRIVATE).getString("systemID", ""), ""));

					// The system last-chat time is the moment of receipt, because this payload
					// carries no send time.
					Date d1 = new Date();
					SimpleDateFormat format1 =new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
					lastchat_obj.setLastchatdate(format1.format(d1));
					object_prepareGrouphistory.add(lastchat_obj);
					new Grouphistoryinsertion(context , "groupmessage").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,object_prepareGrouphistory);

				}else{
					Log.e("test","systemnotification parse error");
				}




			}else{
				//support chat message type  inserting into local
				Log.d("gcm","support chat inserting");
				// Every messageType not matched above is treated as a support chat message and
				// parsed from the "message" payload.
				SharedPreferences sharedpreferences = getSharedPreferences("shared" , MODE_PRIVATE);
				Gson gson1 = new Gson();
				Log.d("gcm","support message in local "+sharedpreferences.getString("supportchat", ""));
				Supportchat supportchat = gson1.fromJson(gcmMessage,Supportchat.class);

				// A push with no chat object is dropped without storage or notification.
				if(supportchat != null && supportchat.chat != null ){
					Supportchat.Support supportmessage = supportchat.getChat();
					messagelist object_supportMessage = new messagelist();
					byte[] blob = {0}; 
					object_supportMessage.blob = blob ;
					object_supportMessage.body = supportmessage.getMessage();
					object_supportMessage.download = "0";
					object_supportMessage.downloadpath ="0";
					object_supportMessage.messagestatus = "1";
					object_supportMessage.mime = "0";
					object_supportMessage.mimeurl = "0";
					Date sentDate = new Date();
					sentDate.setTime(Long.parseLong(supportmessage.getSentDate()));
					SimpleDateFormat format =new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
					object_supportMessage.senddate = format.format(sentDate);

					// The conversation key is "supportId,peerJid"; for example, supportId "5" and
					// peer "p@x" give "5,p@x". Messages the user sent store the recipient as peer
					// and raise no notification. Received messages store the sender as peer and
					// raise one.
					if(supportmessage.getFromJid().equalsIgnoreCase(sharedpreferences.getString("username", ""))){
						object_supportMessage.type = "2";
						object_supportMessage.sendername = supportmessage.getReceiverName();
						object_supportMessage.fromjid = supportmessage.getFromJid();
						object_supportMessage.tojid = supportmessage.getSupportId()+","+supportmessage.getToJid();
					}else{
						object_supportMessage.type = "1";
						object_supportMessage.sendername = supportmessage.getSenderName();
						object_supportMessage.fromjid = supportmessage.getToJid();
						object_supportMessage.tojid = supportmessage.getSupportId()+","+supportmessage.getFromJid();
						createsupportNotification(context , supportmessage.getMessage() , "Support Chat" , supportmessage.getSenderName(), supportmessage.getSupportId(), supportmessage.fromJid);
					}
					// sendername is overwritten with the sender name in both cases, replacing the
					// receiver name set above for the user's own messages.
					object_supportMessage.sendername =supportmessage.getSenderName();
					object_supportMessage.receiverName = supportmessage.getReceiverName();
					insertGroupMessage(object_supportMessage);
					ArrayList<Grouphistorystructure> groupHistorylist = new ArrayList<Grouphistorystructure>();
					groupHistorylist.clear();
					ArrayList<Grouphistorystructure> object_prepareGrouphistory = new ArrayList<Grouphistorystructure>();
					Grouphistorystructure lastchat_obj = new Grouphistorystructure();
					// The history row uses the same "supportId,peerJid" key as the message's
					// tojid, so the chat list entry matches the stored messages.
					if(supportmessage.getFromJid().equalsIgnoreCase(sharedpreferences.getString("username", ""))){
						lastchat_obj.setGroupid(supportmessage.supportId+","+supportmessage.getToJid());
						lastchat_obj.setFromjid(supportmessage.getFromJid());
						lastchat_obj.setGroupname(supportmessage.getReceiverName());
					}else{
						lastchat_obj.setGroupid(supportmessage.supportId+","+supportmessage.getFromJid());
						lastchat_obj.setFromjid(supportmessage.getToJid());
						lastchat_obj.setGroupname(supportmessage.getSenderName());
					}

					// The unread counter key is always "<supportId>,<fromJid>count", built from
					// the payload's fromJid whichever side sent the message.
					int count = Integer.parseInt(sharedpreferences.getString(supportmessage.supportId+","+supportmessage.fromJid+"count" , "0"));
					Log.d("update","groupcount "+count);
					Editor edit = sharedpreferences.edit();
					edit.putString(supportmessage.supportId+","+supportmessage.fromJid+"count", ""+(count+1));
					edit.commit();
					lastchat_obj.setUnread(""+(count+1));
					lastchat_obj.setLastchat(""+supportmessage.message);
					lastchat_obj.setContactimage("asdf");

					lastchat_obj.setGroupmemebers("");

					Date d = new Date();
					d.setTime(Long.parseLong(supportmessage.getSentDate()));
					SimpleDateFormat format1 =new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
					lastchat_obj.setLastchatdate(format1.format(d));
					object_prepareGrouphistory.add(lastchat_obj);
					Log.d("test","support inserting "+gson1.toJson(object_prepareGrouphistory));
					// Support summaries go to Grouphistoryinsertion in "support" mode rather than
					// "groupmessage" mode.
					new Grouphistoryinsertion(context , "support").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,object_prepareGrouphistory);
				}
			}
		}		


	}
	
	// perform message insertion asynctask to local storage
	public void insertGroupMessage(messagelist message_obj) {  
		// The single message is wrapped in a list because the task takes a list. This service, an
		// IUpdatenotify, is handed to the task along with the context saved in onMessage.
		ArrayList<messagelist> list = new ArrayList<messagelist>();
		list.clear();
		list.add(message_obj);
		new Groupmessageinsertionhelper(context,this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, list);
	}

	@Override
	public void onError(Context context, String errorId) {
		// Any GCM error is reported to subscribers as a Loginerror event. Exceptions from posting
		// are only printed.
		try {
			// post login error event
			EventBus.getDefault().post(new Loginerror());
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	// on error it will call loginerror
	@Override
	public boolean onRecoverableError(Context context, String errorId) {
		try {
			EventBus.getDefault().post(new Loginerror());
		} catch (Exception e) {

			e.printStackTrace();
		}


		// Returning false tells the GCM base service not to retry after this recoverable error.
		// The Loginerror event has already been posted.
		return false;
	}

	// send registered gcm token to our server

	public void sendRegistrationIdToServer(String registrationId) {
		try {
			Log.d("gcm", "sending registered id to our server");
			// The registration id is not included in the event. Subscribers read it from
			// "devicetoken", which onRegistered commits before calling this method.
			EventBus.getDefault().post(new GcmRegister());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// if message type is support notification will show here it will create notification
	public void createsupportNotification(Context context, String groupmessage,
			String groupname, String sendername, String groupid, String tojid) {
		// No notification is shown when "groupid,tojid" matches the conversation key stored under
		// "convertojid".
		if(!(groupid+","+tojid).equalsIgnoreCase(getSharedPreferences("shared",MODE_PRIVATE ).getString("convertojid", ""))){
			
			SharedPreferences sharedpreferences = getSharedPreferences("shared" , MODE_PRIVATE);

	
		// The builder is auto-cancelling, top priority and uses a short vibration pattern. Its
		// content text is "sender :message", and sound and inbox style are added further down.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext())
		.setSmallIcon(R.drawable.chatlogo)
		.setContentTitle(groupname)
		.setContentText(""+sendername+" :"+groupmessage).setAutoCancel(true)
		.setColor(getResources().getColor(R.color.endcolor))
		.setPriority(NotificationCompat.PRIORITY_MAX);
		// for vibrate
		mBuilder.setVibrate(new long[] { 100, 100, 100, 100, 100 });
		// "listnotification" holds a JSON object {"NotificationStructure":[...]} with one entry
		// for every notification shown so far. An empty string starts a new one-entry list.
		String msg = sharedpreferences.getString("listnotification", "");

		// condition for local storage if it is null create else write new
			if(msg.equalsIgnoreCase("")){
				ArrayList<NotificationStructure> mNotificationList = new ArrayList<NotificationStructure>();
				NotificationStructure object_firstNotification = new NotificationStructure();
				object_firstNotification.message = (groupname+ " : "+ 	groupmessage);
				object_firstNotification.tojid = ""+groupid+","+tojid;
				mNotificationList.add(object_firstNotification);
				Editor edit_notification = sharedpreferences.edit();
				edit_notification.putString("listnotification", "{\"NotificationStructure\":" + new Gson().toJson(mNotificationList) + "}");
				edit_notification.commit();
			}else{
				ArrayList<NotificationStructure> notification = new ArrayList<NotificationStructure>();
				// An existing list is parsed, extended by one entry and written back whole under
				// the same wrapper key.
				Notificationparse parse = new Gson().fromJson(sharedpreferences.getString("listnotification", ""), Notificationparse.class);
				notification.addAll(parse.getList());
				NotificationStructure notification_obj = new NotificationStructure();
				notification_obj.message = (groupname+ " : "+ 	groupmessage);
				notification_obj.tojid = ""+groupid+","+tojid;
				notification.add(notification_obj);

				Editor edit_notification = sharedpreferences.edit();
				edit_notification.putString("listnotification", "{\"NotificationStructure\":" + new Gson().toJson(notification) + "}");
				edit_notification.commit();
			}

		ArrayList<NotificationStructure> listmsg = new ArrayList<NotificationStructure>();
		listmsg.clear();
		Log.d("update","beforeparse "+sharedpreferences.getString("listnotification", ""));
		// The list is read back from preferences so the inbox lines match exactly what was stored.
		Notificationparse parse = new Gson().fromJson(sharedpreferences.getString("listnotification", ""), Notificationparse.class);
		listmsg.addAll(parse.getList());
		Log.d("update","lsgmsgsize "+listmsg.size());
		NotificationCompat.InboxStyle inbox = new NotificationCompat.InboxStyle();
		inbox.setBigContentTitle("Kapchat");
		if(listmsg != null){
			if(listmsg.size() == 1){
				for(int i = listmsg.size()-1 ;i  >= 0  ; i--){
					inbox.addLine(""+listmsg.get(i).getMessage());
				}
				inbox.setSummaryText(listmsg.size()+" unread messages");
				mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

			}else{
				for(int i = listmsg.size()-1 ;i  >= 0  ; i--){
					Log.d("update",""+listmsg.get(i).getMessage());
					inbox.addLine(""+listmsg.get(i).getMessage());
				}
				inbox.setSummaryText(listmsg.size()+" unread messages");

				mBuilder.setStyle(inbox);
			}
		}
		// These extras open SupportChatActivity on the conversation key "groupid,tojid", with the
		// member string read from "<groupid>members".
		Bundle bundle = new Bundle();
		bundle.putString("page", "1");
		bundle.putString("sendname", sendername);
		bundle.putString("userjid",groupid+","+tojid);
		bundle.putString("groupmembers",sharedpreferences.getString(groupid+"members", ""));

		Intent intent = new Intent(context, SupportChatActivity.class);
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and swaps in the newest
		// extras, so a tap opens the latest conversation.
		PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0,
				intent,
		PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(pi);

		// Notification id 1 is shared with createNotification, so group and support alerts replace
		// each other in a single status-bar entry.
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// mId allows you to update the notification later on.
		mNotificationManager.notify(1, mBuilder.build());

		}

	}

	/**
	 * Shows a group or system notification unless the group is muted, matches "convertojid", or
	 * has the title "Unknown". Each shown message is also appended to "listnotification".
	 */
	public void createNotification(Context context, String groupmessage,
			String groupname, String sendername, String groupid) {
		// A null message becomes "" so that escapeHtml and the string joins below always get text.
		if(groupmessage == null){
			groupmessage = "";
		}
		Boolean mutecheck = true;
		ArrayList<Mute> mutelist = new ArrayList<Mute>();
		mutelist.clear();
		SharedPreferences preferences = getSharedPreferences("shared" , MODE_PRIVATE);
		// "mutenotification" holds {"Mute":[...]}, where each entry has a muteid and a mutetime in
		// the "yyyy:MM:dd:HH:mm" pattern.
		String mutestatus = preferences.getString("mutenotification", "");
		Gson gson = new Gson();
		Muteparse muteparse =  gson.fromJson(mutestatus, Muteparse.class);
		// With no stored mute list, Gson returns null for the empty string and the group counts as
		// not muted.
		if(muteparse == null){
			mutecheck = true;
		}else{

			mutelist.addAll(muteparse.getMutelist());

			if(mutelist.size() != 0){
				for(int i = 0 ; i < mutelist.size() ; i++){
					// The first entry whose muteid matches the group decides the result. A mute
					// time later than now mutes the group. An expired entry is removed, the list
					// is rewritten, and the notification goes ahead.
					if(mutelist.get(i).getMuteid().equalsIgnoreCase(groupid)){
						try{
							// Formatting and re-parsing the current time cuts it to whole minutes.
							// A mute time equal to the current minute is therefore not "after" it
							// and counts as expired.
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd:HH:mm");
							String currentDateandTime = sdf.format(new Date());
							Date currentdate = sdf.parse(currentDateandTime);
							Calendar c = Calendar.getInstance();
							c.setTime(currentdate);
							if(sdf.parse(mutelist.get(i).mutetime).after(currentdate)){
								mutecheck = false;
								break;
							}else{
								// mute expired, drop it from the stored list
								mutelist.remove(i);
								Editor notiedit = getSharedPreferences("shared" , MODE_PRIVATE).edit();
								notiedit.putString("mutenotification", "{\"Mute\":" + new Gson().toJson(mutelist) + "}");
								notiedit.commit();	
							}
							mutecheck = true;
							break;
						}catch(Exception e){
							e.printStackTrace();
							break;
						}
					}else{
						mutecheck= true;
					}
				}
			}else{
				mutecheck= true;
			}
		}

		// The notification also needs the group id to differ from "convertojid". The check reads
		// preferences again instead of reusing the preferences object above.
		if(!groupid.equalsIgnoreCase( getSharedPreferences("shared" , MODE_PRIVATE).getString("convertojid", "")) && mutecheck){
			// "Unknown" is the default title that callers get when no group name is stored, so
			// unnamed groups never notify.
			if(!groupname.equalsIgnoreCase("Unknown")){
			SharedPreferences sharedpreferences = getSharedPreferences("shared" , MODE_PRIVATE);

		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext())
		.setSmallIcon(R.drawable.chatlogo)
		.setContentTitle(groupname)
		.setContentText(""+sendername+" :"+(Html.fromHtml(Html.escapeHtml(groupmessage)))).setAutoCancel(true)
		.setColor(getResources().getColor(R.color.endcolor))
		.setPriority(NotificationCompat.PRIORITY_MAX);

		// for vibrate
		mBuilder.setVibrate(new long[] { 100, 100, 100, 100, 100 });

		String msg = sharedpreferences.getString("listnotification", "");
		// condition for local storage if it is null create else write new
		if(msg.equalsIgnoreCase("")){
			// The list handling matches createsupportNotification, except that the stored tojid is
			// just the group id.
			ArrayList<NotificationStructure> notification = new ArrayList<NotificationStructure>();
			NotificationStructure notification_obj = new NotificationStructure();
			notification_obj.message = (groupname+ " : "+ 	(Html.fromHtml(Html.escapeHtml(groupmessage))));
			notification_obj.tojid = ""+groupid;
			notification.add(notification_obj);
			Editor notiedit = sharedpreferences.edit();
			notiedit.putString("listnotification", "{\"NotificationStructure\":" + new Gson().toJson(notification) + "}");
			notiedit.commit();
		}else{
			ArrayList<NotificationStructure> notification = new ArrayList<NotificationStructure>();
			Notificationparse parse = new Gson().fromJson(sharedpreferences.getString("listnotification", ""), Notificationparse.class);
			notification.addAll(parse.getList());
			NotificationStructure notification_obj = new NotificationStructure();
			notification_obj.message = (groupname+ " : "+ 	(Html.fromHtml(Html.escapeHtml(groupmessage))));
			notification_obj.tojid = ""+groupid;
			notification.add(notification_obj);
			Editor notiedit = sharedpreferences.edit();
			notiedit.putString("listnotification", "{\"NotificationStructure\":" + new Gson().toJson(notification) + "}");
			notiedit.commit();
		}

		ArrayList<NotificationStructure> listmsg = new ArrayList<NotificationStructure>();
		listmsg.clear();
		Log.d("update","beforeparse "+sharedpreferences.getString("listnotification", ""));
		Notificationparse parse = new Gson().fromJson(sharedpreferences.getString("listnotification", ""), Notificationparse.class);
		listmsg.addAll(parse.getList());
		Log.d("update","lsgmsgsize "+listmsg.size());
		NotificationCompat.InboxStyle inbox = new NotificationCompat.InboxStyle();
		inbox.setBigContentTitle("Kapchat");
		if(listmsg != null){
			if(listmsg.size() == 1){
				for(int i = listmsg.size()-1 ;i  >= 0  ; i--){
					inbox.addLine(""+listmsg.get(i).getMessage());
				}
				inbox.setSummaryText(listmsg.size()+" unread messages");
				mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

			}else{
				for(int i = listmsg.size()-1 ;i  >= 0  ; i--){
					Log.d("update",""+listmsg.get(i).getMessage());
					inbox.addLine(""+listmsg.get(i).getMessage());
				}
				inbox.setSummaryText(listmsg.size()+" unread messages");

				mBuilder.setStyle(inbox);
			}
		}
		// These extras open GroupchatActivity for the group, titled with the group name and
		// carrying its stored member string.
		Bundle bundle = new Bundle();
		bundle.putString("page", "1");
		bundle.putString("sendname", groupname);
		bundle.putString("userjid", groupid);
		bundle.putString("groupmembers",sharedpreferences.getString(groupid+"members", ""));
		Intent intent = new Intent(context, GroupchatActivity.class);
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0,
				intent,
		PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(pi);

		// This uses the same notification id 1 as the support notifications, so the newest alert
		// replaces the previous one.
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// mId allows you to update the notification later on.
		mNotificationManager.notify(1, mBuilder.build());
		}
		}
	}

	@Override
	public void update(Boolean update) {
		// Posts a "MessageInsert" GroupNewMessagelistener and then a new Groupchats instance as
		// EventBus events, so subscribers can refresh.
		GroupNewMessagelistener messageObject = new GroupNewMessagelistener();
		messageObject.message = "MessageInsert";
		EventBus.getDefault().post(messageObject);
		EventBus.getDefault().post(new Groupchats());
	}


	/**
	 * Background task that logs in again and fetches one new group's details. On any failure it
	 * records the group id in "groupaddfailedlist".
	 */
	public class GetNewGroup extends AsyncTask<String, Void, Void>{

		@Override
		protected Void doInBackground(String... params) {
			// The group id is the only parameter; execute is called with exactly one value.
			String mGroupId = params[0];
			String mResponse;
			SharedPreferences sharedpreferences = getSharedPreferences("shared",MODE_PRIVATE);

			try
			{  
				String url = Constants.url+Constants.LoginUrl;
				// The login form carries the stored partner key, login name, password and device
				// token, each URL-encoded as UTF-8. Missing values are sent as empty strings.
				String form = "partner_key="+URLEncoder.encode(sharedpreferences.getString("partnerkey", ""), "UTF-8")+"&"
						+"username="+URLEncoder.encode(sharedpreferences.getString("loginname", ""), "UTF-8")+"&"
						+"pass="+URLEncoder.encode(sharedpreferences.getString("loginpass", ""), "UTF-8")+"&"
						+"reg_id="+URLEncoder.encode(sharedpreferences.getString("devicetoken", ""), "UTF-8");
				Log.d("connection" , "calling login url");
				mResponse = makeRequest(url,form,mGroupId);
			}
			catch (Exception e)
			{
				// Any exception during the login or group fetch counts as a failure, so the group
				// id is still recorded below.
				mResponse  = "failure";
				e.printStackTrace();
			}
			// A failed fetch stores a one-entry list holding only this group id under
			// "groupaddfailedlist", replacing whatever list was stored there.
			if(mResponse != null && !mResponse.equalsIgnoreCase("success")){
				ArrayList<OfflineGroupAdd> mofflineAddGroupList = new  ArrayList<OfflineGroupAdd> () ;
				OfflineGroupAdd Object_offlinegroupadd = new OfflineGroupAdd();
				Object_offlinegroupadd.groupId = mGroupId;
				mofflineAddGroupList.add(Object_offlinegroupadd);
				Editor editack = getSharedPreferences("shared" , MODE_PRIVATE).edit();
				editack.putString("groupaddfailedlist", "{\"OfflineGroupAdd\":" + new Gson().toJson(mofflineAddGroupList) + "}");
				editack.commit();
			}
			return null; 

		}		
	}
	
	



	@SuppressWarnings("finally")
	public static String readInputStreamToString(HttpURLConnection connection) {
		// Returns the whole response body as a single string, or null if reading fails.
		String result = null;
		StringBuffer sb = new StringBuffer();
		InputStream is = null;

		try {
			is = new BufferedInputStream(connection.getInputStream());
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String inputLine = "";
			// readLine drops line breaks, so a body of "a\nb" comes back as "ab".
			while ((inputLine = br.readLine()) != null) {
				sb.append(inputLine);
			}
			result = sb.toString();
		}
		catch (Exception e) {
			Log.i("test", "Error reading InputStream");
			result = null;
		}
		finally {
			if (is != null) {
				try {
					is.close();
				} 
				catch (IOException e) {
					Log.i("test", "Error closing InputStream");
				}
			}
		}

		return result;
	}

	/**
	 * Posts the login form and, on a "Success" status, requests the group by id. The group is then
	 * stored in preferences and queued for history insertion. Returns "success" only when both
	 * requests report success and the body handling finishes.
	 */
	public String makeRequest(String uri , String form , String groupId) throws Exception {
		URL url = new URL(uri);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("POST");          
		conn.setRequestProperty("Content-Language", "en-US");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		conn.setDoInput(true);
		conn.setDoOutput(true);
		// Writing the form body through getOutputStream opens the connection, so the connect call
		// that follows has nothing left to do.
		conn.getOutputStream().write(form.getBytes("UTF-8"));
		conn.connect();
		String mLoginResponse = readInputStreamToString(conn);
		Log.d("connection" , "rsponse " + mLoginResponse);
		// A null or unparseable response gives no status, and the method returns "failure".
		Loginstructure mLoginObject = new Gson().fromJson(mLoginResponse ,Loginstructure.class );
		if(mLoginObject != null && mLoginObject.getStatus() != null){
			if(mLoginObject.getStatus().equalsIgnoreCase("Success")){
				// login succeeded, fetch the new group details and store them
				String url_Addgroup = Constants.url+Constants.getNewGroup+"?key="
						+Constants.groupmessagekey+"&group_id="+groupId;
				Log.d("connection" , "login success calling create group "+groupId);
				// The group request sends no body. The key and group id travel in the query
				// string, and the session cookie from the login comes from the CookieManager
				// installed in onMessage.
				HttpURLConnection addGroupConnection = (HttpURLConnection) new URL(url_Addgroup).openConnection();
				addGroupConnection.setRequestMethod("POST");
				addGroupConnection.setRequestProperty("Content-Language", "en-US");
				addGroupConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				addGroupConnection.setDoInput(true);
				addGroupConnection.setDoOutput(true);
				addGroupConnection.connect(); 
				String mNewGroupResponse = readInputStreamToString(addGroupConnection);
				Log.d("connection" , "mnewgroup response "+mNewGroupResponse);
				NewGroupUpdate mAddGroupObject = new Gson().fromJson(mNewGroupResponse , NewGroupUpdate.class);
				// The group response must parse and carry a status, which is compared
				// case-insensitively with "success".
				if(mAddGroupObject.getStatus().equalsIgnoreCase("success")){
					NewGroupUpdate.Group newGroup = mAddGroupObject.getGroup();
					ArrayList<Grouphistorystructure> groupHistoryList = new ArrayList<Grouphistorystructure>();
					groupHistoryList.clear();
					if(newGroup != null){
						Grouphistorystructure object_grouphistory = new Grouphistorystructure();
						object_grouphistory.contactimage = "0" ;
						object_grouphistory.fromjid= getSharedPreferences("shared",MODE_PRIVATE).getString("username", "");
						object_grouphistory.groupid = newGroup.getId();
						object_grouphistory.groupname = newGroup.getGroup();
						object_grouphistory.lastchat = " New Group Added";
						DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
						Date date = new Date();
						String date_string = dateFormat.format(date);
						object_grouphistory.lastchatdate= date_string;
						object_grouphistory.unread = "0";
						ArrayList<Members>  memberList = new ArrayList<Members>();
						// The member list is flattened into the same "name:jid,name:jid" string
						// used for group-list pushes, so the message branches read both the same
						// way.
						memberList.addAll(newGroup.getMemberlist());
						String members = null;
						for(int j = 0 ; j<memberList.size();j++){
							if(members == null){
								members =  memberList.get(j).getName()+":"+memberList.get(j).getjId();
							}else{
								members = members +","+  memberList.get(j).getName()+":"+memberList.get(j).getjId();
							}
						}
						object_grouphistory.setGroupmemebers(members);
						SharedPreferences sharedpreferences = getSharedPreferences("shared" , MODE_PRIVATE);
						int count = Integer.parseInt(sharedpreferences.getString(newGroup.getId()+"count" , "0"));
						Editor edit = sharedpreferences.edit();
						// Any existing unread count is kept. The group name and member string are
						// stored under the same keys the group-list branch uses.
						edit.putString(newGroup.getId()+"count" , ""+count);
						edit.putString(""+newGroup.getId() , ""+newGroup.getGroup());
						edit.putString(newGroup.getId()+"members" , members);
						edit.commit();
						groupHistoryList.add(object_grouphistory);
						// The new group is added to history with unread "0" and the fixed
						// last-chat text " New Group Added".
						new Grouphistoryinsertion(getApplicationContext() , "groupmessage").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,groupHistoryList);
					}
					addGroupConnection.disconnect();

				}else{
					// A non-success group status returns "failure", which makes GetNewGroup record
					// the group id for a later retry.
					return "failure";
				}
			}else{
				return "failure";
			}
		}else{
			return "failure";
		}
		conn.disconnect();

		// The login connection is disconnected only on this path, after both requests have been
		// handled.
		return "success";
	}


}
