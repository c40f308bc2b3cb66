package com.solnebex;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solnebex.adapter.GroupMembersAdapater;
import com.solnebex.animation.TransparentProgressDialog;
import com.solnebex.connections.Chathistoryread;
import com.solnebex.connections.Grouphistoryinsertion;
import com.solnebex.interfaces.IReadhistory;
import com.solnebex.interfaces.IUpdatenotify;
import com.solnebex.structure.AddGroupResponse;
import com.solnebex.structure.Constants;
import com.solnebex.structure.GroupMembers;
import com.solnebex.structure.GroupSendList;
import com.solnebex.structure.Grouphistorystructure;
import com.solnebex.structure.Grouplist;
import com.solnebex.structure.Loginstructure;
import com.solnebex.structure.MessageSortlist;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class AddGroupActivity extends AppCompatActivity implements IReadhistory,IUpdatenotify {

    RecyclerView mContactListView;
    LinearLayoutManager mLayoutManager;
    Toolbar toolbar;
    ActionBar actionbar;
    ArrayList<GroupMembers> mGroupMembersList=new ArrayList<>();
    public String mGroupName="";
    ArrayList<Grouplist.ChatGroupWrapper.Members> mSendMemberList=new ArrayList<>();
    AlertDialog alertMessage;
    TransparentProgressDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_group);
        CookieManager cookieManager = new CookieManager();
        CookieHandler.setDefault(cookieManager);
        dialog=new TransparentProgressDialog(this);
        actionbarSetup();
        mGroupName="";
        mContactListView= (RecyclerView) findViewById(R.id.memmberList);
        mLayoutManager = new LinearLayoutManager(this);
        mContactListView.setLayoutManager(mLayoutManager);
        readdata();
    }
    public void actionbarSetup() {
        Toolbar toolbar = (Toolbar)this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setElevation(0);
        actionbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00AFBC")));
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setTitle("New Group");
    }
    @Override
    public void readdata() {
        new Chathistoryread(AddGroupActivity.this,AddGroupActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    @Override
    public void getdata(ArrayList<MessageSortlist> dataMessagesList) {
        GroupMembers dummy_members=new GroupMembers();
        dummy_members.memberName="";
        dummy_members.isSelected=false;
        mGroupMembersList.add(dummy_members);
        for(int i=0;i<dataMessagesList.size();i++)
        {
            if(!dataMessagesList.get(i).getTojid().startsWith("support_")) {
                GroupMembers members = new GroupMembers();
                members.memberName = dataMessagesList.get(i).getName();
                members.jID = dataMessagesList.get(i).getTojid().split("@")[0];
                members.isSelected = false;
                mGroupMembersList.add(members);
            }
        }
        Collections.sort(mGroupMembersList, new Namesort());
        Log.d("connection","member list "+new Gson().toJson(mGroupMembersList));
        GroupSendList sendlist=new GroupSendList();
        sendlist.memberList=mGroupMembersList;
        GroupMembersAdapater mAdapter=new GroupMembersAdapater(AddGroupActivity.this, sendlist);
        mContactListView.setAdapter(mAdapter);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_group, menu);
        RelativeLayout layout = (RelativeLayout) menu.findItem(R.id.action_create).getActionView().findViewById(R.id.doneLayout);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validate()) {
                    if(isOnline(getApplicationContext()))
                    {
                        dialog.show();
                        new CallLogin().execute();
                    }
                    else {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(AddGroupActivity.this);
                        dialog.setTitle("Kapchat");
                        dialog.setMessage("Please Check Your Internet Connection ");
                        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                alertMessage.dismiss();
                            }
                        });
                        alertMessage = dialog.create();
                        alertMessage.show();
                    }
                }
            }
        });
        return true;
    }
    public class CallLogin extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            SharedPreferences sharedpreferences =getSharedPreferences("shared", MODE_PRIVATE);
            try {
                String url_login=Constants.url+Constants.LoginUrl;
                String form="partner_key="+URLEncoder.encode(sharedpreferences.getString("partnerkey",""))+"&username="+URLEncoder.encode(sharedpreferences.getString("loginname",""))+"&pass="+URLEncoder.encode(sharedpreferences.getString("loginpass",""))+"&reg_id="+URLEncoder.encode(sharedpreferences.getString("devicetoken",""));
                Log.d("test","calling login url");
                makeRequest(url_login,form);
            } catch (Exception e) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                e.printStackTrace();
            }
            return null;
        }
    }
    public String makeRequest(String uri,String form)throws Exception {
        URL url = new URL(uri);

        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Language", "en-US");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.getOutputStream().write(form.getBytes("UTF-8"));
        conn.connect();
        String response=readInputStreamToString(conn);
        Log.d("test","rsponse "+response);
        Loginstructure mLoginObject=new Gson().fromJson(response,Loginstructure.class);
        if (null!=mLoginObject&&mLoginObject.getStatus()!=null&&mLoginObject.getStatus().equalsIgnoreCase("Success"))
        {
            Grouplist.ChatGroupWrapper sendJson=new Grouplist().new ChatGroupWrapper();
            sendJson.setMembers(mSendMemberList);
            sendJson.setCmid(getSharedPreferences("shared", MODE_PRIVATE).getString("cmid",""));
            sendJson.setDescription("0");
            sendJson.setEnquiryid("0");
            sendJson.setGroup(mGroupName);
            sendJson.setId("0");
            sendJson.setJid(getSharedPreferences("shared", MODE_PRIVATE).getString("username",""));
            sendJson.setName(getSharedPreferences("shared", MODE_PRIVATE).getString("empname",""));
            sendJson.setSubject("0");
            sendJson.setTaskid("0");
            String jsonArray=new Gson().toJson(sendJson);
            Log.d("test","jsonarray "+jsonArray);
            String url_Addgroup=Constants.url+Constants.AddGroups+"?key="+Constants.groupmessagekey+"&group_mapping="+ URLEncoder.encode(jsonArray);
            Log.d("test","login success calling create group");
            URL groupurl = new URL(url_Addgroup);
            HttpURLConnection groupconn = (HttpURLConnection) groupurl.openConnection();
            groupconn.setRequestMethod("POST");
            groupconn.setRequestProperty("Content-Language", "en-US");
            groupconn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            groupconn.setDoInput(true);
            groupconn.setDoOutput(true);
            groupconn.connect();
            String groupresponse=readInputStreamToString(groupconn);
            AddGroupResponse mAddGroupObject=new Gson().fromJson(groupresponse,AddGroupResponse.class);
            if (null!=mAddGroupObject&&mAddGroupObject.status!=null&&mAddGroupObject!=null&& mAddGroupObject.status.equalsIgnoreCase("Success"))
            {
                ArrayList<Grouphistorystructure> mGrouphistorylist=new ArrayList<>();
                mGrouphistorylist.clear();
                Grouphistorystructure mGroupHistoryObject=new Grouphistorystructure();
                mGroupHistoryObject.contactimage = "0";
                mGroupHistoryObject.fromjid = getSharedPreferences("shared", MODE_PRIVATE).getString("username","");
                mGroupHistoryObject.groupid = mAddGroupObject.groupId;
                String members = null;
                Log.d("test1", "group members  " + mSendMemberList);
                if (mSendMemberList != null) {
                    for (int j = 0; j < mSendMemberList.size(); j++) {
                        if (members == null) {
                            members = mSendMemberList.get(j).getName() + ":" + mSendMemberList.get(j).getJid();
                        } else {
                            members = members + "," + mSendMemberList.get(j).getName() + ":" + mSendMemberList.get(j).getJid();
                        }
                    }
                } else
                    members = "";
                mGroupHistoryObject.groupmemebers = members + "";
                mGroupHistoryObject.groupname = mGroupName + "";
                mGroupHistoryObject.lastchat = "New group is added";
                DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                String date = dateFormat.format(new Date());
                mGroupHistoryObject.lastchatdate = date + "";
                mGroupHistoryObject.unread = "0";
                SharedPreferences.Editor editor1 = getSharedPreferences("shared", MODE_PRIVATE).edit();
                editor1.putString(mAddGroupObject.groupId + "count", "0");
                editor1.putString(mGroupHistoryObject.getGroupid() + "", mGroupHistoryObject.getGroupname() + "");
                editor1.putString(mGroupHistoryObject.getGroupid() + "members", members);
                editor1.commit();
                mGrouphistorylist.add(mGroupHistoryObject);
                new Grouphistoryinsertion(AddGroupActivity.this.getApplicationContext(),"groupmessage",AddGroupActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mGrouphistorylist);
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        return null;
    }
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
        } catch (Exception e) {
            Log.i("test", "Error reading InputStream");
            result = null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.i("test", "Error closing InputStream");
                }
            }
        }
        return result;
    }
    public boolean validate()
    {
        mSendMemberList.clear();
        for(int i=0;i<mGroupMembersList.size();i++)
        {
            if(mGroupMembersList.get(i).isSelected)
            {
                Grouplist.ChatGroupWrapper.Members members=new Grouplist().new ChatGroupWrapper().new Members();
                members.jid=mGroupMembersList.get(i).getjID();
                members.name=mGroupMembersList.get(i).getMemberName();
                mSendMemberList.add(members);
            }
        }
        //adding own name to list
        Grouplist.ChatGroupWrapper.Members members=new Grouplist().new ChatGroupWrapper().new Members();
        members.jid=getSharedPreferences("shared", MODE_PRIVATE).getString("username","");
        members.name=getSharedPreferences("shared", MODE_PRIVATE).getString("empname","");
        mSendMemberList.add(members);
        if(mGroupName.equalsIgnoreCase(""))
        {
            mLayoutManager.scrollToPositionWithOffset(0,0);
            Toast.makeText(AddGroupActivity.this,"Please Enter Group Name",Toast.LENGTH_SHORT).show();
            return false;
        }
        else if(mSendMemberList.size()==1){
            mLayoutManager.scrollToPositionWithOffset(0,0);
            Toast.makeText(AddGroupActivity.this,"Please Select Contacts",Toast.LENGTH_SHORT).show();
            return false;
        }
        else {
            return true;
        }
    }
    public boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting() ) {
            return true;
        }
        return false;
    }
    public class Namesort implements Comparator<GroupMembers> {
        // Sorts members by name in ascending order
        public int compare(GroupMembers s1, GroupMembers s2) {
            return s1.memberName.compareTo(s2.memberName);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home)
        {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void update(Boolean result) {
        Log.d("test","Iupdate is reached");
        this.onBackPressed();
    }
}
