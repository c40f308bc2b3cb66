/*
 * Binds a list of group chat messages to RecyclerView rows, choosing per message between sender
 * and receiver layouts, text or attachment views, and a JSON-driven table for system
 * notifications. Because getItemViewType returns the position, onCreateViewHolder can read the
 * message at that index to pick a layout. It sets the shared isReceiverLayout flag just before the
 * viewholder constructor reads it to find its views. onBindViewHolder then fills the holder with
 * day headers and times, emoji substitution in the body, attachment thumbnails from local files or
 * remote URLs, and click handlers that open files or start a download. A download click marks the
 * message and runs UpdateGroupAttachMessage with this adapter as its ISharedata callback; the data
 * method passes the result on to GroupchatActivity.downloadimage.
 */
package com.solnebex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.format.DateFormat;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnebex.GroupchatActivity;
import com.solnebex.R;
import com.solnebex.animation.URLSpanNoUnderline;
import com.solnebex.connections.UpdateGroupAttachMessage;
import com.solnebex.interfaces.ISharedata;
import com.solnebex.structure.Groupmessagelist;
import com.solnebex.structure.UpdateAttachStructure;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ISharedata so the adapter itself can be handed to the background attachment task as
 * its result callback.
 */
public class GroupChatAdapter extends RecyclerView.Adapter<GroupChatAdapter.viewholder> implements ISharedata {

    // set in onCreateViewHolder and read by the viewholder constructor
    boolean isReceiverLayout;
    /**
     * Text patterns to find in message bodies; index i here pairs with index i in smileySymbols.
     */
    ArrayList<String> smileyCharacter = new ArrayList<String>();
    /**
     * HTML character entities that stand in for the pattern at the same index in smileyCharacter.
     */
    ArrayList<String> smileySymbols = new ArrayList<String>();
    Context context;
    /**
     * The list is shared with the caller and read live on every bind, so the caller must notify
     * the adapter after changing it.
     */
    ArrayList<Groupmessagelist> groupMessageList;
    /**
     * Sender names are shown only when this equals "groups", ignoring case.
     */
    String groupDecidingStatus;
    /**
     * Always this adapter, passed to UpdateGroupAttachMessage so that its result comes back
     * through data().
     */
    ISharedata Inotify;

    /**
     * Both smiley lists are filled here, before any bind, so their indexes line up when
     * onBindViewHolder walks them together.
     */
    public GroupChatAdapter(Context context, ArrayList<Groupmessagelist> groupMessageList, String groupDecidingStatus) {
        this.context = context;
        this.groupMessageList = groupMessageList;
        this.groupDecidingStatus = groupDecidingStatus;
        smileyadd();
        Inotify = this;
        smileysymbols();
    }

    /**
     * Order matters: longer patterns such as ":-(", ">:(" and ">:)" come before ":(" and ":)", so
     * they are replaced first and the short patterns can no longer match inside them.
     */
    public void smileyadd() {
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
     * Must keep the same count and order as smileyadd, since onBindViewHolder looks up the symbol
     * by the pattern's index.
     */
    public void smileysymbols() {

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
        // One row per message in the shared list.
        return groupMessageList.size();
    }

    @Override
    public void onBindViewHolder(viewholder holder, final int position) {

        // Stays 0 when the send date is "0"; otherwise set below and reused later for the table's
        // time label.
        long sent_millisecond = 0;
        //to set send date.
        // A send date of "0" is a placeholder that no date is parsed from.
        if (position != 0 && !groupMessageList.get(position).getSenddate().equalsIgnoreCase("0") && !groupMessageList.get(position - 1).getSenddate().equalsIgnoreCase("0")) {
            // Send dates are strings parsed with the Date(String) constructor; the header compares
            // the day labels, not raw millis, so two messages on the same calendar day share one
            // header.
            long sent_millisecondCurrent = (new Date(groupMessageList.get(position).getSenddate())).getTime();
            long sent_millisecondPrevious = (new Date(groupMessageList.get(position - 1).getSenddate())).getTime();

            // For example, if both messages format to "Today", the header is hidden for the
            // second, giving one header per day group.
            if (getFormattedDate(context, sent_millisecondPrevious).equalsIgnoreCase(getFormattedDate(context, sent_millisecondCurrent))) {
                holder.sendDate.setVisibility(View.GONE);
            } else {
                holder.sendDate.setText(getFormattedDate(context, sent_millisecondCurrent));
                holder.sendDate.setVisibility(View.VISIBLE);
            }
        } else {
            // Reached for the first row, or when either this or the previous date is "0"; a real
            // date here always shows its label and drops the spacer.
            if (!groupMessageList.get(position).getSenddate().equalsIgnoreCase("0")) {
                sent_millisecond = (new Date(groupMessageList.get(position).getSenddate())).getTime();
                holder.sendDate.setText(getFormattedDate(context, sent_millisecond));
                holder.sendDate.setVisibility(View.VISIBLE);
                holder.emptyView.setVisibility(View.GONE);
            }
        }

        //set sent time.
        if (!groupMessageList.get(position).getSenddate().equalsIgnoreCase("0")) {
            sent_millisecond = (new Date(groupMessageList.get(position).getSenddate())).getTime();
            holder.timeStamp.setText(getFormattedTime(context, sent_millisecond));
        }

        //attachment not take null value other than mime type is stored properly;
        String[] mimeValid = groupMessageList.get(position).getMime().toString().split("/");

        if (groupMessageList.get(position).getMime().equalsIgnoreCase("0")) {
            holder.attachmentSendImage.setVisibility(View.GONE);
            holder.downloadBackgroundView.setVisibility(View.GONE);
            holder.clickToDownload.setVisibility(View.GONE);
        } else {
            // Statuses "3", "4" and "6" show the spinner, "8" shows the retry text, and any other
            // status hides both.
            if (mimeValid[0].equalsIgnoreCase("image")) {
                //to exit the progress bar after successful upload or error.
                if (groupMessageList.get(position).getMessagestatus().equalsIgnoreCase("3")
                        || groupMessageList.get(position).getMessagestatus().equalsIgnoreCase("4") ||
                        groupMessageList.get(position).getMessagestatus().equalsIgnoreCase("6")) {
                    holder.downloadProgress.setVisibility(View.VISIBLE);
                    holder.attachmentRetry.setVisibility(View.GONE);
                } else {
                    if (groupMessageList.get(position).getMessagestatus().equalsIgnoreCase("8")) {
                        holder.downloadProgress.setVisibility(View.GONE);
                        holder.attachmentRetry.setVisibility(View.VISIBLE);
                    } else {
                        holder.attachmentRetry.setVisibility(View.GONE);
                        holder.downloadProgress.setVisibility(View.GONE);
                    }
                }

                //for retry after timeout.
                holder.attachmentRetry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((GroupchatActivity) context).retry(groupMessageList.get(position).getConversationid(), groupMessageList.get(position).getMimeurl());

                    }
                });
                // A download flag of "0" means the file is not local yet: the remote thumbnail is
                // shown with the download overlay on top.
                if (groupMessageList.get(position).getDownload().equalsIgnoreCase("0")) {
                    holder.attachmentSendImage.setVisibility(View.VISIBLE);
                    holder.downloadBackgroundView.setVisibility(View.VISIBLE);
                    holder.clickToDownload.setVisibility(View.VISIBLE);
                    Glide.with(context).load(groupMessageList.get(position).getMimeurl()).into(holder.attachmentSendImage);
                } else {
                    holder.downloadBackgroundView.setVisibility(View.GONE);
                    holder.clickToDownload.setVisibility(View.GONE);
                    holder.attachmentSendImage.setVisibility(View.VISIBLE);
                    //check for sender or receiver because the file path changes in sender and receiver.
                    if (groupMessageList.get(position).getType().equalsIgnoreCase("2")) {
                        //sender path
                        // /storage/emulated/0/KapchatImages/1471936095185.jpg
                        if (groupMessageList.get(position).getDownloadpath().startsWith(Environment.getExternalStorageDirectory().toString())) {
                            File imgPath = new File(groupMessageList.get(position).getDownloadpath());
                            if (imgPath.exists()) {
                                Glide.with(context).load(groupMessageList.get(position).getDownloadpath()).into(holder.attachmentSendImage);
                            } else {
                                Glide.with(context).load(groupMessageList.get(position).getBlob()).into(holder.attachmentSendImage);
                            }
                        } else {
                            //receiver path
                            //path="mnt/sdcard/KapchatImages/1471936813098.jpg"
                            File imgPath1 = new File(Environment.getExternalStorageDirectory() + groupMessageList.get(position).getDownloadpath());
                            if (imgPath1.exists()) {
                                Glide.with(context).load(Environment.getExternalStorageDirectory() + groupMessageList.get(position).getDownloadpath()).into(holder.attachmentSendImage);
                            } else {
                                Glide.with(context).load(groupMessageList.get(position).getBlob()).into(holder.attachmentSendImage);
                            }
                        }
                    } else {
                        if (groupMessageList.get(position).getDownloadpath().startsWith(Environment.getExternalStorageDirectory().toString())) {
                            File imgPath = new File(groupMessageList.get(position).getDownloadpath());
                            if (imgPath.exists()) {
                                Glide.with(context).load(groupMessageList.get(position).getDownloadpath()).into(holder.attachmentSendImage);
                            } else {
                                Glide.with(context).load(groupMessageList.get(position).getBlob()).into(holder.attachmentSendImage);
                            }
                        } else {
                            //stored in mnt/sdcard/KapchatImages folder.
                            File imgPath1 = new File(Environment.getExternalStorageDirectory() + groupMessageList.get(position).getDownloadpath());
                            if (imgPath1.exists()) {
                                Glide.with(context).load(Environment.getExternalStorageDirectory() + groupMessageList.get(position).getDownloadpath()).into(holder.attachmentSendImage);
                            } else {
                                Glide.with(context).load(groupMessageList.get(position).getBlob()).into(holder.attachmentSendImage);
                            }
                        }
                    }


                    // The click handler rebuilds a path relative to the storage root so that the
                    // viewer URI gets the root exactly once.
                    holder.attachmentSendImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            String path = null;
                            if (groupMessageList.get(position).getType().equalsIgnoreCase("2")) {
                                // Takes the text after the first "0/"; for example,
                                // "/storage/emulated/0/Pics/1.jpg" gives "Pics/1.jpg", and the
                                // line below makes it "/Pics/1.jpg". Without a "0/", the whole
                                // path gets a leading slash.
                                String get_downloadPath[] = groupMessageList.get(position).getDownloadpath().split("0/");
                                if (get_downloadPath.length > 1) {
                                    path = "/".concat(get_downloadPath[1]);
                                } else {
                                    path = "/".concat(get_downloadPath[0]);
                                }

                            } else {
                                path = groupMessageList.get(position).getDownloadpath().toString();
                                // a path already under the storage root gets the root once
                                if (path.startsWith(Environment.getExternalStorageDirectory().toString())) {
                                    path = path.substring(Environment.getExternalStorageDirectory().toString().length());
                                }
                            }

                            Intent intent = new Intent();
                            intent.setAction(android.content.Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.parse("file://" + Environment.getExternalStorageDirectory() + path), "image/*");
                            context.startActivity(intent);

                        }
                    });
                }

            } else {
                // Non-image attachments use the same spinner statuses but have no retry state.
                if (groupMessageList.get(position).getMessagestatus().equalsIgnoreCase("3")
                        || groupMessageList.get(position).getMessagestatus().equalsIgnoreCase("4")
                        || groupMessageList.get(position).getMessagestatus().equalsIgnoreCase("6")
                        ) {
                    holder.downloadProgress.setVisibility(View.VISIBLE);
                } else {
                    holder.downloadProgress.setVisibility(View.GONE);
                }

                if (groupMessageList.get(position).getDownload().equalsIgnoreCase("0")) {
                    holder.attachmentSendImage.setVisibility(View.VISIBLE);
                    holder.downloadBackgroundView.setVisibility(View.VISIBLE);
                    holder.clickToDownload.setVisibility(View.VISIBLE);
                    Glide.with(context).load(groupMessageList.get(position).getMimeurl()).into(holder.attachmentSendImage);
                } else {
                    holder.downloadBackgroundView.setVisibility(View.GONE);
                    holder.clickToDownload.setVisibility(View.GONE);
                    holder.attachmentSendImage.setVisibility(View.VISIBLE);
                    // Downloaded non-image files show a generic attachment icon instead of a
                    // preview.
                    holder.attachmentSendImage.setImageResource(R.drawable.attach);

                    holder.attachmentSendImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the fixed images folder under external storage with a wildcard
                            // type, not the file itself.
                            File myFile = new File(Environment.getExternalStorageDirectory() + "/KapchatImages/");
                            Intent intentvideo = new Intent(Intent.ACTION_VIEW);
                            intentvideo.setDataAndType(Uri.fromFile(myFile), "*/*");
                            context.startActivity(intentvideo);

                        }
                    });
                }
            }

        }


        String text = groupMessageList.get(position).getBody();
        String change_text = text;
        // Each pattern found is replaced everywhere with the character its entity decodes to, so
        // ":)" in "hi :) :)" becomes two emoji.
        for (int i = 0; i < smileyCharacter.size(); i++) {
            if (change_text.contains(smileyCharacter.get(i))) {
                change_text = change_text.replace(smileyCharacter.get(i), Html.fromHtml(smileySymbols.get(i)).toString());
            }
        }

        // Only status "1" gets the tick icon; every other status, including the attachment ones,
        // shows the offline icon.
        if (groupMessageList.get(position).getMessagestatus().equalsIgnoreCase("1")) {
            holder.messageStatus.setImageResource(R.mipmap.tickmarkicon);
        } else {
            holder.messageStatus.setImageResource(R.mipmap.offlinefinal);
        }

        //url clickable setting:
        holder.senderMessage.setTextIsSelectable(true);
        // setTextIsSelectable switches the view to a Spannable buffer, which this cast and the
        // later casts rely on; this call acts on the text left from the view's previous content.
        removeUnderlines((Spannable) holder.senderMessage.getText());

        //set sender name only for group chat:

        if (groupMessageList.get(position).getType().equalsIgnoreCase("1")) {

            // The name shows only for the first of several consecutive messages from the same
            // sender, compared ignoring case; a change of sender shows the spacer instead.
            if (groupMessageList.get(position).getSendername() != null) {
                if (!groupMessageList.get(position).getSendername().equalsIgnoreCase("")) {
                    if (groupDecidingStatus.equalsIgnoreCase("groups")) {
                        holder.senderName.setVisibility(View.VISIBLE);
                        holder.senderName.setText(groupMessageList.get(position).getSendername());
                        if (position != 0) {
                            if (groupMessageList.get(position).getSendername().equalsIgnoreCase
                                    (groupMessageList.get(position - 1).getSendername())) {
                                holder.senderName.setVisibility(View.GONE);
                                holder.emptyView.setVisibility(View.GONE);
                            } else {
                                holder.emptyView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }

            // The body is escaped first so that its text is not read as HTML markup. It then gets
            // one space and eighteen non-breaking space entities, which Html.fromHtml keeps rather
            // than collapsing.
            holder.senderMessage.setText(Html.fromHtml(Html.escapeHtml(change_text) + " " + "&#160;" + "&#160;" + "&#160;" + "&#160;" + "&#160;" + "&#160;" + "&#160;" + "&#160;" + "&#160;" + "&#160;" + "&#160;" + "&#160;" + "&#160;" + "&#160;" + "&#160;" + "&#160;" + "&#160;" + "&#160;"));
            removeUnderlines((Spannable) holder.senderMessage.getText());
        } else {
            // For these rows only the spacer follows sender changes; no name is shown.
            if (groupMessageList.get(position).getSendername() != null) {
                if (!groupMessageList.get(position).getSendername().equalsIgnoreCase("")) {
                    if (position != 0) {
                        if (groupMessageList.get(position).getSendername().equalsIgnoreCase
                                (groupMessageList.get(position - 1).getSendername())) {
                            holder.emptyView.setVisibility(View.GONE);
                        } else {
                            holder.emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            // Same as the type "1" branch but padded with twenty non-breaking spaces.
            holder.senderMessage.setText(Html.fromHtml(Html.escapeHtml(change_text) + " " + "&#160;" + "&#160;" + "&#160;" + "&#160;" + "&#160;" + "&#160;" + "&#160;" + "&#160;" + "&#160;" + "&#160;" + "&#160;" + "&#160;" + "&#160;" + "&#160;" + "&#160;" + "&#160;" + "&#160;" + "&#160;" + "&#160;" + "&#160;"));
            removeUnderlines((Spannable) holder.senderMessage.getText());
        }

        //download small image file:
        holder.clickToDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Builds a one-item request that marks this message with status "4" and carries
                // its conversation id and remote URL.
                ArrayList<UpdateAttachStructure> sendlist = new ArrayList<UpdateAttachStructure>();
                UpdateAttachStructure obj = new UpdateAttachStructure();
                obj.setConversationid(groupMessageList.get(position).getConversationid());
                obj.setMessagestatus("4");
                obj.setMimeurl(groupMessageList.get(position).getMimeurl());
                sendlist.add(obj);
                // The item is also set to "4" locally and the list refreshed, so the spinner shows
                // at once while the task runs.
                groupMessageList.get(position).setMessagestatus("4");
                notifyDataSetChanged();
                // Runs on the shared thread pool so it can run in parallel with other AsyncTasks;
                // the result comes back through data() via Inotify.
                new UpdateGroupAttachMessage(context, Inotify, groupMessageList.get(position).getConversationid()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sendlist);
            }
        });

        if (groupMessageList.get(position).getType().equalsIgnoreCase("1")) {
            // Receiver holders never look up tabledata, so it is null-checked here.
            if (holder.tabledata != null)
                holder.tabledata.setVisibility(View.GONE);
            holder.messgeLayout.setVisibility(View.VISIBLE);
        } else if (groupMessageList.get(position).getType().equalsIgnoreCase("3")) {
            // Type "3" bodies are JSON; any parse error or missing array is caught below, leaving
            // whatever rows were built so far.
            try {
                holder.tabledata.setVisibility(View.VISIBLE);
                holder.verticalTableLayout.setVisibility(View.VISIBLE);
                // Clears cells from an earlier bind of this holder so rows are not added twice.
                holder.verticalTableLayout.removeAllViews();
                holder.messgeLayout.setVisibility(View.GONE);
                String read;
                // Weight 1 on every cell gives equal widths across each horizontal row.
                LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
                LinearLayout layoutheader = new LinearLayout(context);
                layoutheader.setLayoutParams(lparams);
                layoutheader.setOrientation(LinearLayout.HORIZONTAL);
                JSONObject jsonRootObject = new JSONObject(groupMessageList.get(position).getBody());
                JSONObject jsonobject = jsonRootObject.optJSONObject("systemNotificationMessage");
                if (jsonobject != null) {
                    JSONObject table = jsonobject.optJSONObject("table");
                    if (table != null) {
                        int page = table.optInt("page");
                        String tabledisplayType = table.optString("displayType");
                        // optString returns an empty string for an absent key, so a missing title
                        // shows as empty text.
                        String tableTitle = table.optString("title");
                        if (tableTitle != null)
                            holder.tableTitle.setText("" + tableTitle);
                        else
                            holder.tableTitle.setVisibility(View.GONE);
                        holder.pageno.setText("Page : " + page);
                        JSONArray jsonArray = table.optJSONArray("columnHeaderLabel");
                        // "H" draws a header row of labels, then one row per rowList entry with
                        // one cell per columnHeader key. For example, headers ["id","name"] and
                        // row {"id":"7","name":"A"} give the cells "7" and "A".
                        if (tabledisplayType != null && tabledisplayType.equalsIgnoreCase("H")) {
                            int i;
                            if (jsonArray != null) {
                                for (i = 0; i < jsonArray.length(); i++) {
                                    read = "";
                                    if (jsonArray.getString(i) != null) {
                                        read = jsonArray.getString(i).toString();
                                    }
                                    TextView text1 = new TextView(context);
                                    text1.setLayoutParams(lparams);
                                    text1.setText(read);
                                    text1.setBackground(context.getResources().getDrawable(R.drawable.systemtableborder));
                                    text1.setTextColor(Color.WHITE);
                                    text1.setGravity(Gravity.CENTER);
                                    layoutheader.addView(text1);
                                }
                                holder.verticalTableLayout.addView(layoutheader);
                                JSONArray jsonArrayList = table.optJSONArray("rowList");
                                JSONArray columnheader = table.optJSONArray("columnHeader");
                                for (i = 0; i < jsonArrayList.length(); i++) {

                                    JSONObject jsonObject = jsonArrayList.getJSONObject(i);
                                    LinearLayout layoutrow = new LinearLayout(context);
                                    layoutrow.setLayoutParams(lparams);
                                    layoutrow.setOrientation(LinearLayout.HORIZONTAL);
                                    for (int j = 0; j < columnheader.length(); j++) {
                                        read = " ";
                                        // A key absent from the row object gives an empty cell
                                        // through optString.
                                        if (jsonObject.optString(columnheader.getString(j)) != null) {
                                            read = jsonObject.optString(columnheader.getString(j)).toString();
                                        }
                                        TextView text1 = new TextView(context);
                                        text1.setLayoutParams(lparams);
                                        text1.setText(read);
                                        text1.setBackground(context.getResources().getDrawable(R.drawable.systemtableborder));
                                        text1.setGravity(Gravity.CENTER);
                                        text1.setTextColor(Color.WHITE);
                                        layoutrow.addView(text1);
                                    }
                                    holder.verticalTableLayout.addView(layoutrow);
                                    holder.tableTimeLayout.setText(getFormattedTime(context, sent_millisecond));
                                }
                            }
                        } else {
                            // "V" draws each row object as label and value pairs: for every label
                            // j, a line holds label j on the left and the value under columnHeader
                            // key j in the center.
                            if (tabledisplayType != null && tabledisplayType.equalsIgnoreCase("V")) {
                                JSONArray columnheaderLabel = table.optJSONArray("columnHeaderLabel");
                                JSONArray jsonArrayList = table.optJSONArray("rowList");
                                JSONArray columnheader = table.optJSONArray("columnHeader");
                                if (columnheaderLabel != null && columnheader != null) {

                                    for (int i = 0; i < jsonArrayList.length(); i++) {
                                        JSONObject jsonObjectcol = jsonArrayList.getJSONObject(i);
                                        for (int j = 0; j < columnheaderLabel.length(); j++) {
                                            LinearLayout layoutrow = new LinearLayout(context);
                                            layoutrow.setLayoutParams(lparams);
                                            layoutrow.setOrientation(LinearLayout.HORIZONTAL);
                                            read = "";
                                            if (columnheaderLabel.getString(j) != null) {
                                                read = columnheaderLabel.getString(j).toString();
                                            }
                                            TextView text1 = new TextView(context);
                                            text1.setLayoutParams(lparams);
                                            text1.setText(read);
                                            text1.setPadding(10, 10, 10, 10);
                                            text1.setBackground(context.getResources().getDrawable(R.drawable.systemtableborder));
                                            text1.setTextColor(Color.WHITE);
                                            text1.setGravity(Gravity.LEFT);
                                            layoutrow.addView(text1);

                                            String readColumn = " ";
                                            if (jsonObjectcol.optString(columnheader.getString(j)) != null) {
                                                readColumn = jsonObjectcol.optString(columnheader.getString(j)).toString();
                                            }
                                            TextView textcol = new TextView(context);
                                            textcol.setLayoutParams(lparams);
                                            textcol.setText(readColumn);
                                            textcol.setBackground(context.getResources().getDrawable(R.drawable.systemtableborder));
                                            textcol.setGravity(Gravity.CENTER);
                                            textcol.setTextColor(Color.WHITE);
                                            layoutrow.addView(textcol);
                                            holder.verticalTableLayout.addView(layoutrow);

                                        }

                                    }
                                    // The table time comes from sent_millisecond as set from this
                                    // message's send date earlier in the bind.
                                    holder.tableTimeLayout.setText(getFormattedTime(context, sent_millisecond));
                                }
                            }

                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // isSelected is read straight from the message, so toggling selection needs a rebind to
        // show or hide the overlay.
        if (groupMessageList.get(position).isSelected) {
            holder.isSelectedView.setVisibility(View.VISIBLE);
        } else {
            holder.isSelectedView.setVisibility(View.GONE);
        }
    }

    @Override
    public viewholder onCreateViewHolder(ViewGroup view, int position) {

        View convertview;
        // Because getItemViewType returns the position, the second argument here is the row index
        // and can index the message list. Types other than "1" and "3" get receiver layouts.
        if (!(groupMessageList.get(position).getType().equalsIgnoreCase("1")) && !(groupMessageList.get(position).getType().equalsIgnoreCase("3"))) {
            isReceiverLayout = true;
            if (groupMessageList.get(position).getMime().equalsIgnoreCase("0")) {
                convertview = LayoutInflater.from(context).inflate(R.layout.receivedlayout, view, false);
            } else {
                convertview = LayoutInflater.from(context).inflate(R.layout.receiverimagelayout, view, false);
            }

        } else {
            isReceiverLayout = false;
            // Type "3" always uses the text sender layout, which holds the table views, even when
            // a mime is set.
            if (groupMessageList.get(position).getMime().equalsIgnoreCase("0") || groupMessageList.get(position).getType().equalsIgnoreCase("3")) {
                convertview = LayoutInflater.from(context).inflate(R.layout.senderlayout, view, false);
            } else {
                convertview = LayoutInflater.from(context).inflate(R.layout.senderimagelayout, view, false);
            }
        }

        // The viewholder constructor reads isReceiverLayout, so the flag must be set before this
        // line.
        viewholder holder = new viewholder(convertview);
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row is its own view type, so holders are never reused between positions and each
        // is built for its own message.
        return position;
    }

    @Override
    public Void data(String data) {
        ((GroupchatActivity) context).downloadimage(data);
        return null;
    }

    public static String getMimeType(String url) {
        String type = null;
        // The extension lookup accepts only a limited set of characters, so spaces are encoded
        // first; for example, "my photo.jpg" becomes "my%20photo.jpg" and yields "jpg".
        String replacetext = url.replace(" ", "%20");
        String extension = MimeTypeMap.getFileExtensionFromUrl(replacetext);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        // Null when the extension has no known mapping.
        return type;
    }

    public static boolean isUriAvailable(Context context, String uri) {
        // True when at least one installed activity can handle ACTION_VIEW for the URI.
        Intent test = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        return context.getPackageManager()
                .resolveActivity(test, 0) != null;
    }

    //Return time in sms format.
    public String getFormattedTime(Context context, long smsTimeInMilis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(smsTimeInMilis);

        Calendar now = Calendar.getInstance();
        final String timeFormatString = "h:mm aa";
        // Twelve-hour clock with marker; for example, 14:05 formats as "2:05 PM".
        return "" + android.text.format.DateFormat.format(timeFormatString, calendar);

    }

    public String getFormattedDate(Context context, long smsTimeInMilis) {
        Calendar smsTime = Calendar.getInstance();
        smsTime.setTimeInMillis(smsTimeInMilis);
        Calendar now = Calendar.getInstance();

        final String TODAY = "Today";
        final String YESTERDAY = "Yesterday";

        // The first match on day, month and year gives "Today"; otherwise a day-of-year difference
        // of one within the same year gives "Yesterday".
        if (now.get(Calendar.DAY_OF_MONTH) == smsTime.get(Calendar.DAY_OF_MONTH) &&
                now.get(Calendar.MONTH) == smsTime.get(Calendar.MONTH) &&
                now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)) {
            return TODAY;
        } else if ((now.get(Calendar.DAY_OF_YEAR) - smsTime.get(Calendar.DAY_OF_YEAR) == 1) &&
                (now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR))) {
            return YESTERDAY;
        } else if (now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)) {
            // Earlier days of the current year omit the year; older ones include it with a
            // two-digit day.
            return DateFormat.format("MMMM d", smsTime).toString();
        } else {
            return DateFormat.format("MMMM dd yyyy", smsTime).toString();
        }
    }

    /**
     * Holds the view lookups for both layout families; which ids are found depends on the
     * isReceiverLayout flag at construction.
     */
    public class viewholder extends RecyclerView.ViewHolder {
        View emptyView;
        TextView senderName;
        TextView sendDate;
        TextView senderMessage;
        ImageView clickToDownload, attachmentSendImage;
        RelativeLayout messgeLayout;
        TextView timeStamp, tableTimeLayout;
        TextView pageno, tableTitle;
        RelativeLayout tabledata;
        LinearLayout verticalTableLayout;
        ImageView messageStatus;
        View downloadBackgroundView, isSelectedView;
        ProgressBar downloadProgress;
        TextView attachmentRetry;

        public viewholder(View itemView) {
            super(itemView);
            // Receiver layouts have no name row or table views, so messgeLayout, tabledata,
            // tableTimeLayout, verticalTableLayout, pageno and tableTitle stay null in this
            // branch.
            if (isReceiverLayout) {
                emptyView = itemView.findViewById(R.id.spaceview);
                senderName = (TextView) itemView.findViewById(R.id.name);
                senderMessage = (TextView) itemView.findViewById(R.id.message);
                timeStamp = (TextView) itemView.findViewById(R.id.timestamp);
                messageStatus = (ImageView) itemView.findViewById(R.id.messagestatus);
                sendDate = (TextView) itemView.findViewById(R.id.timelayout);
                attachmentSendImage = (ImageView) itemView.findViewById(R.id.sendingimage);
                clickToDownload = (ImageView) itemView.findViewById(R.id.download);
                downloadBackgroundView = itemView.findViewById(R.id.downloadbg_view);
                downloadProgress = (ProgressBar) itemView.findViewById(R.id.progressbar);
                attachmentRetry = (TextView) itemView.findViewById(R.id.retry);
                isSelectedView = itemView.findViewById(R.id.holderView);


            } else {
                // Sender layouts also provide the table views used by type "3" system messages.
                messgeLayout = (RelativeLayout) itemView.findViewById(R.id.namelayout);
                emptyView = itemView.findViewById(R.id.spaceview);
                senderName = (TextView) itemView.findViewById(R.id.name);
                senderMessage = (TextView) itemView.findViewById(R.id.message);
                timeStamp = (TextView) itemView.findViewById(R.id.timestamp);
                messageStatus = (ImageView) itemView.findViewById(R.id.messagestatus);
                sendDate = (TextView) itemView.findViewById(R.id.timelayout);
                attachmentSendImage = (ImageView) itemView.findViewById(R.id.sendingimage);
                clickToDownload = (ImageView) itemView.findViewById(R.id.download);
                downloadBackgroundView = itemView.findViewById(R.id.downloadbg_view);
                downloadProgress = (ProgressBar) itemView.findViewById(R.id.progressbar);
                attachmentRetry = (TextView) itemView.findViewById(R.id.retry);
                tabledata = (RelativeLayout) itemView.findViewById(R.id.tabledata);
                tableTimeLayout = (TextView) itemView.findViewById(R.id.tabletimelayout);
                verticalTableLayout = (LinearLayout) itemView.findViewById(R.id.verticaltablelayout);
                pageno = (TextView) itemView.findViewById(R.id.pageno);
                tableTitle = (TextView) itemView.findViewById(R.id.tabletitle);
                isSelectedView = itemView.findViewById(R.id.holderView);
            }
        }


    }

    /**
     * Swaps every URLSpan for a URLSpanNoUnderline with the same URL over the same range, keeping
     * the links clickable without an underline.
     */
    public static void removeUnderlines(Spannable p_Text) {
        // Spans are collected before the loop, so the spans added inside it are not visited again.
        URLSpan[] spans = p_Text.getSpans(0, p_Text.length(), URLSpan.class);

        for (URLSpan span : spans) {
            int start = p_Text.getSpanStart(span);
            int end = p_Text.getSpanEnd(span);
            p_Text.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            p_Text.setSpan(span, start, end, 0);
        }
    }

}
