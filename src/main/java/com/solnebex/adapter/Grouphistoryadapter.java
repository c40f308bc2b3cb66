package com.solnebex.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnebex.GroupchatActivity;
import com.solnebex.R;
import com.solnebex.SupportChatActivity;
import com.solnebex.connections.Deletegroup;
import com.solnebex.fragments.SupportChat;
import com.solnebex.interfaces.IUpdatenotify;
import com.solnebex.structure.Constants;
import com.solnebex.structure.Grouphistorystructure;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Lists group or support conversations. When groupDecidingStatus is "groups" (any case), a tap
 * opens GroupchatActivity and long-press delete is off. Any other value opens SupportChatActivity
 * and allows delete.
 */
public class Grouphistoryadapter extends RecyclerView.Adapter<Grouphistoryadapter.viewholder> implements IUpdatenotify{
    ArrayList<Grouphistorystructure> groupHistoryList=new ArrayList<>();
    Context context;
    Typeface typeface;
    ArrayList<String> smileyCharacter=new ArrayList<>();
    //parallel to smileyCharacter: the emoticon for each smiley as an HTML unicode entity
    ArrayList<String> smileySymbols =new ArrayList<>();
    AlertDialog alertMessage=null;
    String groupDecidingStatus;
    IUpdatenotify Iupdate;

    public Grouphistoryadapter(Context context, ArrayList<Grouphistorystructure> groupHistoryList, String groupDecidingStatus) {
        typeface = Typeface.createFromAsset(context.getAssets(),Constants.font);
        this.context=context;
        this.groupHistoryList=groupHistoryList;
        this.groupDecidingStatus=groupDecidingStatus;
        // Keeps the adapter as the callback handed to Deletegroup from inside the dialog listener.
        Iupdate=this;
        addSmileySymbols();
        addSmileyUnicodes();
    }
    /**
     * Order matters. ">:(" and ">:)" come before ":(" and ":)" so the longer form is replaced
     * whole. Otherwise ">:(" would become ">" followed by the ":(" emoticon.
     */
    public void addSmileySymbols() {
        //put all the smiley characters into an array
        smileyCharacter.add(":-(");
        smileyCharacter.add(">:(");
        smileyCharacter.add(">:)");
        smileyCharacter.add("(^.^)b");
        smileyCharacter.add(";)");
        smileyCharacter.add(":D");
        smileyCharacter.add(":P");
        smileyCharacter.add("8)");
        smileyCharacter.add(":S");
        smileyCharacter.add(":\\");
        smileyCharacter.add(":(");
        smileyCharacter.add(":O");
        smileyCharacter.add(":)");
        smileyCharacter.add("<3");
    }

    /**
     * Must stay aligned by index with smileyCharacter, and both lists must have the same length.
     * Adding a smiley means adding to both.
     */
    public void addSmileyUnicodes() {
        smileySymbols.add("&#x1f61e;");
        smileySymbols.add("&#x1f616;");
        smileySymbols.add("&#x1f608;");
        smileySymbols.add("&#x1F44D");
        smileySymbols.add("&#x1f609;");
        smileySymbols.add("&#x1F601;");
        smileySymbols.add("&#x1F60B;");
        smileySymbols.add("&#x1f620;");
        smileySymbols.add("&#x1f614;");
        smileySymbols.add("&#x1f615;");
        smileySymbols.add("&#x1f611;");
        smileySymbols.add("&#x1F632");
        smileySymbols.add("&#x1F603;");
        smileySymbols.add("&#x2764");

    }

    @Override
    public int getItemCount() {
        return groupHistoryList.size();
    }

    @Override
    public void onBindViewHolder(final viewholder holder, final int position) {
        // Holders are reused, so the image is hidden again on every bind.
        holder.chatImage.setVisibility(View.GONE);
        SharedPreferences sharedpreferences;
        sharedpreferences = context.getSharedPreferences("shared", Context.MODE_PRIVATE);
        // The unread count is stored under the group id plus "count"; group id "42" gives key
        // "42count". An empty value or "0" hides the badge.
        String countid=groupHistoryList.get(position).getGroupid()+"count";
        String readcount=sharedpreferences.getString(countid,"");
        String chatcountid=groupHistoryList.get(position).getGroupid()+"";
        sharedpreferences.getString(chatcountid,"");
        holder.chatName.setText(groupHistoryList.get(position).getGroupname());
        holder.chatName.setTypeface(typeface);
        String text=groupHistoryList.get(position).getLastchat();
        String change_text=text;
        // replace swaps every occurrence for the emoticon character. The text is escaped before
        // it is parsed as HTML, so a message's markup shows as typed.
        for (int i = 0; i < smileyCharacter.size(); i++) {
            if (change_text.contains(smileyCharacter.get(i))) {
                change_text = change_text.replace(smileyCharacter.get(i), Html.fromHtml(smileySymbols.get(i)).toString());
            }
        }
        if(!Html.fromHtml(Html.escapeHtml(change_text)).equals(null))
            holder.lastChat.setText(Html.fromHtml(Html.escapeHtml(change_text)));
        else
            holder.lastChat.setText(" ");
        Date date_send = new Date(groupHistoryList.get(position).getLastchatdate());
        long millisecond = date_send.getTime();

        holder.timeStamp.setText(""+getFormattedDate(context,millisecond));
        if(readcount.equalsIgnoreCase("")||readcount.equalsIgnoreCase("0")) {
            holder.readCount.setVisibility(View.GONE);
        }
        else {
            holder.readCount.setVisibility(View.VISIBLE);
            holder.readCount.setText(readcount);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("connection","clicked once ");
                SharedPreferences sharedpreferences = context.getSharedPreferences("shared", Context.MODE_PRIVATE);
                String sendname=groupHistoryList.get(position).getGroupname();
                SharedPreferences.Editor editor = sharedpreferences.edit();
                // Resets the unread count before the chat opens, so the badge is hidden the next
                // time this row binds. commit writes synchronously.
                editor.putString(groupHistoryList.get(position).getGroupid()+"count","0");
                editor.commit();

                Bundle bundle = new Bundle();
                bundle.putString("sendname",""+sendname);
                // The group id is passed under the "userjid" key.
                bundle.putString("userjid",groupHistoryList.get(position).getGroupid());
                bundle.putString("groupmembers",groupHistoryList.get(position).getGroupmemebers());

                Intent intent;
                if(groupDecidingStatus.equalsIgnoreCase("groups")){
                    intent = new Intent(context, GroupchatActivity.class);
                }
                else{
                    intent = new Intent(context, SupportChatActivity.class);
                }
                intent.putExtras(bundle);
                context.startActivity(intent);


            }

        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view){

                // Returning false leaves the long press unhandled for group rows.
                if(groupDecidingStatus.equalsIgnoreCase("groups")) {
                    return false;
                }
                else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("");
                    builder.setMessage("You want to delete ?");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ArrayList<String> deleteList = new ArrayList<String>();
                            deleteList.clear();
                            // Deletes this one conversation as a "support" item. Deletegroup
                            // reports back through update().
                            deleteList.add(groupHistoryList.get(position).getGroupid());
                            new Deletegroup(context, deleteList, Iupdate, "support")
                                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deleteList);
                        }
                    });
                    builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            alertMessage.dismiss();
                        }
                    });

                    // Only the latest dialog is kept here, and the cancel button dismisses it
                    // through this field.
                    alertMessage = builder.create();
                    alertMessage.show();
                    return true;
                }
            }
        });
    }

    @Override
    public viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        viewholder holder;
        View itemview = LayoutInflater.from(context).inflate(R.layout.chatlistitem, null);
        holder = new viewholder(itemview);
        return holder;
    }

    public class viewholder extends RecyclerView.ViewHolder{
        TextView chatName,lastChat,timeStamp,readCount;
        ImageView chatImage;
        LinearLayout contentLayout;
        public viewholder(View item) {
            super(item);
            chatName=(TextView)item.findViewById(R.id.name);
            lastChat=(TextView)item.findViewById(R.id.lastchat);
            timeStamp=(TextView)item.findViewById(R.id.timestamp);
            chatImage=(ImageView)item.findViewById(R.id.chatimage);
            readCount=(TextView)item.findViewById(R.id.nounread);
            contentLayout=(LinearLayout)item.findViewById(R.id.contentlayout);

        }
    }



    //formats a message timestamp relative to the current date
    public String getFormattedDate(Context context, long smsTimeInMilis) {
        Calendar smsTime = Calendar.getInstance();
        smsTime.setTimeInMillis(smsTimeInMilis);

        Calendar now = Calendar.getInstance();
        if (now.get(Calendar.DAY_OF_MONTH) == smsTime.get(Calendar.DAY_OF_MONTH)&& now.get(Calendar.MONTH) == smsTime.get(Calendar.MONTH) && now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)) {
            return android.text.format.DateFormat.format("h:mm aa", smsTime)+"";
        } else if ((now.get(Calendar.DAY_OF_YEAR) - smsTime.get(Calendar.DAY_OF_YEAR))==1&& now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)) {
            return "Yesterday";
        } else if(now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR))
        {
            return DateFormat.format("MMMM d", smsTime).toString();
        }else{
            return DateFormat.format("MMMM dd yyyy, h:mm aa", smsTime).toString();
        }
    }


    //convert circular shape
    public Bitmap getRoundedShape(Bitmap scaleBitmapImage) {
        int targetWidth = 50;
        int targetHeight = 50;
        Bitmap targetBitmap = Bitmap.createBitmap(targetWidth,
                targetHeight,Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(targetBitmap);
        Path path = new Path();
        path.addCircle(((float) targetWidth - 1) / 2,
                ((float) targetHeight - 1) / 2,
                (Math.min(((float) targetWidth),
                        ((float) targetHeight)) / 2),
                Path.Direction.CCW);

        canvas.clipPath(path);
        Bitmap sourceBitmap = scaleBitmapImage;
        canvas.drawBitmap(sourceBitmap,
                new Rect(0, 0, sourceBitmap.getWidth(),
                        sourceBitmap.getHeight()),
                new Rect(0, 0, targetWidth, targetHeight), null);
        return targetBitmap;
    }

    //update notifer for delete function
    @Override
    public void update(Boolean update) {
        // Posts a new SupportChat instance on the default EventBus after a delete, whatever the
        // flag says.
        EventBus.getDefault().post(new SupportChat());
    }
}
