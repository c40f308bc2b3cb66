/*
 * Binds the conversation list. Each row shows the peer's name and unread count, both read from the
 * "shared" preferences under the row's jid, plus an online marker, the last message with text
 * smileys turned into emoji, a formatted send time and a round avatar. Tapping a row resets that
 * unread count to "0" and opens ChatActivity with the name and jid. getFormattedDate and
 * getRoundedShape are the helpers that bind uses for the time label and the avatar.
 */
package com.solnebex.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnebex.ChatActivity;
import com.solnebex.R;
import com.solnebex.structure.Constants;
import com.solnebex.structure.MessageSortlist;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Chatadapter extends RecyclerView.Adapter<Chatadapter.viewholder>{

    Context context;
    ArrayList<MessageSortlist> chatHistoryList;
    /**
     * Text smileys: the entry at index i is replaced by the character reference at index i of
     * smileySymbols, so both lists must keep the same length and order.
     */
    ArrayList<String> smileyCharacter = new ArrayList<>();
    ArrayList<String> smileySymbols = new ArrayList<>();
    Typeface typeface;
    /**
     * Loads the typeface from the asset path in Constants.font once, and fills both smiley lists
     * before any bind.
     */
    public Chatadapter(Context mcontext,ArrayList<MessageSortlist> historyList) {


        this.typeface= Typeface.createFromAsset(mcontext.getAssets(), Constants.font);
        this.context=mcontext;
        this.chatHistoryList=historyList;
        addSmileySymbols();
        addSmileyUnicodes();


    }

    /**
     * Longer patterns come before the shorter ones they contain, such as ">:(" before ":(",
     * because replacement runs in list order; with ":(" first, ">:(" would become ">" followed by
     * an emoji.
     */
    public void addSmileySymbols() {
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
     * These are HTML character references, turned into text by Html.fromHtml at bind time; the
     * entry at i pairs with the smileyCharacter entry at i.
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
        return chatHistoryList.size();
    }

    @Override
    public void onBindViewHolder(viewholder holder, final int position) {

        // Preferences hold the display name under the bare jid and the unread count under the jid
        // followed by "count"; a missing key gives an empty string.
        SharedPreferences sharedpreferences=context.getSharedPreferences("shared", Context.MODE_PRIVATE);
        String chatReadCount=sharedpreferences.getString(chatHistoryList.get(position).getTojid()+"count","");
        String chatSendName=sharedpreferences.getString(""+chatHistoryList.get(position).getTojid(),"");
        holder.chatName.setText(chatSendName);
        holder.chatName.setTypeface(typeface);

        // Only the string "1", in any case, shows the online marker.
        if(chatHistoryList.get(position).getOnline().equalsIgnoreCase("1")){
            holder.onlineStatus.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.onlineStatus.setVisibility(View.GONE);

        }


        String lastchat_original = chatHistoryList.get(position).getBody();
        String lastchat_modifiedText=lastchat_original;
        // Each pattern replaces all of its occurrences in one pass; for example "hi :)" becomes
        // "hi " followed by the emoji paired with ":)".
        for (int i = 0; i < smileyCharacter.size(); i++) {
            if (lastchat_modifiedText.contains(smileyCharacter.get(i))) {
                lastchat_modifiedText = lastchat_modifiedText.replace(smileyCharacter.get(i), Html.fromHtml(smileySymbols.get(i)).toString());
            }
        }
        // The body is escaped before it is parsed as HTML, so a message's markup shows as typed.
        holder.lastChat.setText(Html.fromHtml(Html.escapeHtml(lastchat_modifiedText)));


        // Reads whatever bitmap the image view holds now, which on a recycled row is the rounded
        // one set by the previous bind. The drawable must be a BitmapDrawable or the cast throws.
        BitmapDrawable drawable = (BitmapDrawable) holder.chatImage.getDrawable();
        Bitmap bitmap = drawable.getBitmap();
         // One fixed send-date string hides the time label. Any other value is parsed with the
         // Date(String) constructor and formatted by getFormattedDate.
         if (!chatHistoryList.get(position).getSenddate().equalsIgnoreCase("1993/03/15 08:30:33"))

        {
            Date send_date = new Date(chatHistoryList.get(position).getSenddate());
            long send_millisecond = send_date.getTime();

            holder.timeStamp.setText("" + getFormattedDate(context, send_millisecond));
            holder.timeStamp.setVisibility(View.VISIBLE);

        }
         else
        {
            holder.timeStamp.setVisibility(View.GONE);
        }



        holder.chatImage.setImageBitmap((getRoundedShape(bitmap)));

        // An empty or "0" count hides the badge; any other string is shown as it is.
        if (chatReadCount.equalsIgnoreCase("") || chatReadCount.equalsIgnoreCase("0")) {
            holder.readCount.setVisibility(View.GONE);
        } else {
            holder.readCount.setVisibility(View.VISIBLE);
            holder.readCount.setText(chatReadCount);

        }

        // The listener keeps the position from this bind. The count is reset with commit, which
        // writes before ChatActivity starts.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                SharedPreferences sharedpreferences=context.getSharedPreferences("shared", Context.MODE_PRIVATE);
                String sendname=sharedpreferences.getString(""+chatHistoryList.get(position).getTojid(),"");
                Log.d("connection","adapter tojid "+chatHistoryList.get(position).getTojid());
                SharedPreferences.Editor edit_updatecount=sharedpreferences.edit();
                edit_updatecount.putString(chatHistoryList.get(position).getTojid()+"count","0");
                edit_updatecount.commit();
                bundle.putString("sendname",""+sendname);
                bundle.putString("userjid",chatHistoryList.get(position).getTojid());
                Intent chatintent=new Intent(context, ChatActivity.class);
                chatintent.putExtras(bundle);
                context.startActivity(chatintent);

            }
        });

    }

    @Override
    public viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent, the root's layout_ attributes in chatlistitem are not applied.
        View itemview=LayoutInflater.from(context).inflate(R.layout.chatlistitem,null);
        viewholder holder=new viewholder(itemview);
        return holder;
    }

    /**
     * Caches the row's views so that bind does no lookups.
     */
    public class viewholder extends RecyclerView.ViewHolder {
       TextView chatName,lastChat,readCount,timeStamp;
        ImageView chatImage,onlineStatus;

        public viewholder(View itemview) {
            super(itemview);
            this.chatName= (TextView) itemview.findViewById(R.id.name);
            lastChat= (TextView) itemview.findViewById(R.id.lastchat);
            timeStamp= (TextView) itemview.findViewById(R.id.timestamp);
            chatImage= (ImageView) itemview.findViewById(R.id.chatimage);
            readCount= (TextView) itemview.findViewById(R.id.nounread);
            onlineStatus= (ImageView) itemview.findViewById(R.id.online);


        }
    }

    /**
     * Same day gives "h:mm aa" (e.g. "3:05 PM"). Previous day gives "Yesterday". Same year gives
     * "MMMM d" (e.g. "March 4"). Otherwise it gives the full date and time. "Yesterday" compares
     * the day of the year, so the last day of the previous month counts too.
     */
    public String getFormattedDate(Context context, long smsTimeInMilis) {
        Calendar smsTime = Calendar.getInstance();
        smsTime.setTimeInMillis(smsTimeInMilis);

        Calendar now = Calendar.getInstance();

        final String timeFormatString = "h:mm aa";
        final String dateTimeFormatString = "MMMM dd yyyy, h:mm aa";
        if (now.get(Calendar.DATE) == smsTime.get(Calendar.DATE)
                && now.get(Calendar.MONTH) == smsTime.get(Calendar.MONTH)
                && now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR) ) {
            return ""+DateFormat.format(timeFormatString, smsTime);
        } else if (now.get(Calendar.DAY_OF_YEAR) - smsTime.get(Calendar.DAY_OF_YEAR) == 1
                && now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)) {
            return "Yesterday";
        } else if (now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)) {
            return DateFormat.format("MMMM d", smsTime).toString();
        } else {
            return DateFormat.format(dateTimeFormatString, smsTime).toString();
        }
    }

    /**
     * Returns a new 50x50 pixel bitmap. The whole source is scaled into that square, and only
     * pixels inside a circle centred at (24.5, 24.5) with radius 25 are drawn, so the corners stay
     * transparent. The source bitmap is not changed.
     */
    public Bitmap getRoundedShape(Bitmap scaleBitmapImage) {

        int targetWidth = 50;
        int targetHeight = 50;
        Bitmap targetBitmap = Bitmap.createBitmap(targetWidth,
                targetHeight, Bitmap.Config.ARGB_8888);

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
                new Rect(0, 0, targetWidth,
                        targetHeight), null);
        return targetBitmap;
    }

}
