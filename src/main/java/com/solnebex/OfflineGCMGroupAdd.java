/*
 * Retries adding a group that an earlier attempt failed to add. The constructor reads the failed
 * list saved under "groupaddfailedlist" in the "shared" preferences and, when it holds a list,
 * runs GetNewGroup in the background with the first entry's group id. GetNewGroup logs in with
 * stored credentials through makeRequest, which on a successful login fetches the group, saves its
 * name and members to preferences and inserts a history row. A "success" result clears the saved
 * list; any other result replaces it with this single group id for a later retry.
 */
package com.solnebex;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.solnebex.connections.Grouphistoryinsertion;
import com.solnebex.structure.Constants;
import com.solnebex.structure.Grouphistorystructure;
import com.solnebex.structure.Loginstructure;
import com.solnebex.structure.NewGroupUpdate;
import com.solnebex.structure.OfflineGroupAdd;
import com.solnebex.structure.OfflineGroupAddParse;
import com.google.gson.Gson;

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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class OfflineGCMGroupAdd {

    Context mContext;
    public OfflineGCMGroupAdd(Context context){
        mContext=context;
        SharedPreferences sharedpreferences = mContext.getSharedPreferences("shared", mContext.MODE_PRIVATE);

        Gson offlineadd=new Gson();
        OfflineGroupAddParse mObject=offlineadd.fromJson(sharedpreferences.getString("groupaddfailedlist",""), OfflineGroupAddParse.class);

        // Only the first saved entry is retried per construction. When the stored value does not
        // parse into a list, no request is made.
        if(mObject!=null && mObject.getGroupList()!=null){
            // A process-wide cookie manager lets HttpURLConnection keep the cookies from the login
            // response and send them with the group request that follows it.
            CookieManager cookieManager = new CookieManager();
            CookieHandler.setDefault(cookieManager);
            new GetNewGroup().execute(mObject.getGroupList().get(0).getGroupId());


        }



    }

    /**
     * Joins the response body line by line and drops the line breaks, so a multi-line JSON body
     * arrives as one line. Any exception, including the one HttpURLConnection throws for an error
     * status, gives null, which ends as a "failure" result upstream.
     */
    public static String readInputStreamToString(HttpURLConnection connection) {
        String result = null;
        StringBuffer sb = new StringBuffer();
        InputStream is = null;

        try {
            is = new BufferedInputStream(connection.getInputStream());
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String inputLine = "";
            while ((inputLine = br.readLine()) != null) {
                sb.append(inputLine);
            }
            result = sb.toString();
        }
        catch (Exception e) {
            Log.i("test","Error reading InputStream");
            result = null;
        }
        finally {
            if (is != null) {
                try {
                    is.close();
                }
                catch (IOException e) {
                    Log.i("test","Error closing InputStream");
                }
            }
        }

        return result;
    }

    /**
     * Posts the login form to url and, only when the login status is "Success" ignoring case,
     * posts to the group endpoint for group_id and records the group. Returns "success" or
     * "failure"; exceptions from either request go to the caller, which counts them as failure.
     */
    public String makeRequest(String url,String form,String group_id) throws Exception
    {
        URL obj = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) obj.openConnection();

        //add reuqest header
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Language", "en-US");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.setDoInput(true);
        conn.setDoOutput(true);
        // The form is written before connect(). getOutputStream already opens the connection, so
        // the later connect() call has no further effect.
        conn.getOutputStream().write(form.getBytes("UTF-8"));






        // Send post request
        conn.connect();

        String mLoginResponse= readInputStreamToString(conn);
        Log.d("connection","rsponse "+mLoginResponse);
        Gson mLoginGSON = new Gson();
        Loginstructure mLoginObject;

        mLoginObject = mLoginGSON.fromJson(mLoginResponse, Loginstructure.class);


        if (mLoginObject!=null && mLoginObject.getStatus()!=null) {

            if (mLoginObject.getStatus().equalsIgnoreCase("Success")) {
                // Example: with group_id g1 the request goes to Constants.url plus
                // Constants.getNewGroup followed by ?key=<groupmessagekey>&group_id=g1, and no
                // body is written.
                String url_Addgroup = Constants.url + Constants.getNewGroup + "?key=" + Constants.groupmessagekey
                        + "&group_id=" + group_id;
                Log.d("connection","login success calling create group "+group_id);
                URL objURl = new URL(url_Addgroup);
                HttpURLConnection addGroupConnection = (HttpURLConnection) objURl.openConnection();

                //add reuqest header
                addGroupConnection.setRequestMethod("POST");
                addGroupConnection.setRequestProperty("Content-Language", "en-US");
                addGroupConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                addGroupConnection.setDoInput(true);
                addGroupConnection.setDoOutput(true);

                // Send post request
                addGroupConnection.connect();
                String mNewGroupResponse = readInputStreamToString(addGroupConnection);
                Log.d("connection", "mnewgroup response " + mNewGroupResponse);
                NewGroupUpdate mAddGroupObject;
                Gson mLoginAddGSON = new Gson();
                mAddGroupObject = mLoginAddGSON.fromJson(mNewGroupResponse, NewGroupUpdate.class);
                // A group response whose status is not "success", in any case, ends the attempt
                // before anything is saved.
                if (!mAddGroupObject.getStatus().equalsIgnoreCase("success")) {
                    return "failure";

                }

                NewGroupUpdate.Group mAddGroupdatails = mAddGroupObject.getGroup();
                ArrayList<Grouphistorystructure> group_list = new ArrayList<>();
                group_list.clear();

                // With no group object in the response nothing is saved, yet the result is still
                // "success" and the saved retry list is cleared.
                if (mAddGroupdatails != null) {
                    Grouphistorystructure object_grouphistory = new Grouphistorystructure();
                    object_grouphistory.contactimage = "0";
                    object_grouphistory.fromjid = mContext.getSharedPreferences("shared", mContext.MODE_PRIVATE).getString("username", "");
                    object_grouphistory.groupid = mAddGroupdatails.getId();
                    object_grouphistory.groupname = mAddGroupdatails.getGroup();
                    object_grouphistory.lastchat = " New Group Added";
                    // The last-chat date is the current local time in year/month/day form with a
                    // 24-hour clock.
                    DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    java.util.Date date = new java.util.Date();
                    String currrentdate = dateFormat.format(date);
                    object_grouphistory.lastchatdate = currrentdate;
                    object_grouphistory.unread = "0";

                    ArrayList<NewGroupUpdate.Group.Members> memberlist = new ArrayList<>();
                    memberlist.addAll(mAddGroupdatails.getMemberlist());
                    String group_members = null;


                    // Builds name:jid pairs joined by commas, so members n1/j1 and n2/j2 give
                    // "n1:j1,n2:j2". An empty member list leaves the string null.
                    for (int j = 0; j < memberlist.size(); j++) {

                        if (group_members == null) {

                            group_members = memberlist.get(j).getName() + ":" + memberlist.get(j).getjId();


                        } else {
                            group_members = group_members + "," + memberlist.get(j).getName() + ":" + memberlist.get(j).getjId();

                        }

                    }

                    object_grouphistory.setGroupmemebers(group_members);


                    SharedPreferences sharedPreferences = mContext.getSharedPreferences("shared", mContext.MODE_PRIVATE);
                    // The unread count under "<id>count" is written back unchanged, so an existing
                    // count survives and a missing one becomes "0". The group name is stored under
                    // the bare id and the members string under "<id>members".
                    int unread_count = Integer.parseInt(sharedPreferences.getString(mAddGroupdatails.getId() + "count", "0"));
                    SharedPreferences.Editor listedit = sharedPreferences.edit();
                    listedit.putString(mAddGroupdatails.getId() + "count", "" + unread_count);
                    listedit.putString("" + mAddGroupdatails.getId(), "" + mAddGroupdatails.getGroup());
                    listedit.putString(mAddGroupdatails.getId() + "members", group_members);
                    listedit.commit();

                    group_list.add(object_grouphistory);



                    Grouphistoryinsertion groupinsertinto=new Grouphistoryinsertion(mContext,"groupmessage");
                    // The history insert runs on the thread-pool executor and is not awaited, so
                    // this method can return before the row is written.
                    groupinsertinto.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,group_list);
                }
                addGroupConnection.disconnect();
            } else {
                return "failure";
            }

        } else {
            return "failure";
        }
        conn.disconnect();
        return "success";

    }

    public  class GetNewGroup extends AsyncTask<String,Void,Void>{


        @Override
        protected Void doInBackground(String... params) {
            String login_response=null;
            String group_id=params[0];

            SharedPreferences sharedPreferences=mContext.getSharedPreferences("shared",mContext.MODE_PRIVATE);


            try {
                String url_RTP_Login = Constants.url+Constants.LoginUrl;
                // Each credential is read from preferences and URL-encoded as UTF-8. A missing
                // value is sent as an empty field.
                String form = "partner_key=" + URLEncoder.encode(sharedPreferences.getString("partnerkey",""), "UTF-8") +
                        "&username=" + URLEncoder.encode(sharedPreferences.getString("loginname",""), "UTF-8") + "&pass=" +
                        URLEncoder.encode(sharedPreferences.getString("loginpass",""), "UTF-8") + "&reg_id=" +
                        URLEncoder.encode(sharedPreferences.getString("devicetoken",""), "UTF-8");

               Log.d("connection", "calling login url");

                login_response=makeRequest(url_RTP_Login,form,group_id);


            } catch (Exception e) {
                login_response="failure";
                e.printStackTrace();
            }
            // Any result but "success", including a caught exception, rewrites the retry list.
            if(login_response!=null && !login_response.equalsIgnoreCase("success")){

                ArrayList<OfflineGroupAdd> offlineAddGroupList=new ArrayList<>();
                OfflineGroupAdd Object_offlinegroupadd=new OfflineGroupAdd();
                Object_offlinegroupadd.groupId = group_id;
                offlineAddGroupList.add(Object_offlinegroupadd);

                SharedPreferences sharedpreferencesack = mContext.getSharedPreferences("shared", mContext.MODE_PRIVATE);
                SharedPreferences.Editor editack = sharedpreferencesack.edit();
                // The saved list holds only this group id, wrapped in an object under
                // "OfflineGroupAdd", and it replaces whatever was stored before.
                editack.putString("groupaddfailedlist", "{\"OfflineGroupAdd\":" + new Gson().toJson(offlineAddGroupList) + "}");
                editack.commit();


            }else{

                SharedPreferences sharedpreferencesack = mContext.getSharedPreferences("shared", mContext.MODE_PRIVATE);
                SharedPreferences.Editor editack = sharedpreferencesack.edit();
                // On success the saved list is overwritten with an empty value rather than the key
                // being removed.
                editack.putString("groupaddfailedlist", "");
                editack.commit();

            }



            return null;
        }
    }

}
