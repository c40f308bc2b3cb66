/*
 * Binds a list of chat messages to RecyclerView rows, inflating one layout per row.
 * getItemViewType hands each position to onCreateViewHolder as its view type; that method picks a
 * sender or receiver layout, text or attachment, and sets isReceiverLayout just before the
 * viewholder constructor reads it. onBindViewHolder then fills the row: a date header when the day
 * changes, the time, an attachment preview or file icon with download and retry controls,
 * emoticon-replaced text and a status icon. A download click marks the row in messageList and
 * starts UpdateAttachmessage with this adapter as the ISharedata callback, and data() forwards the
 * result to ChatActivity.
 */
package com.solnebex.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.format.DateFormat;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnebex.ChatActivity;
import com.solnebex.R;
import com.solnebex.animation.URLSpanNoUnderline;
import com.solnebex.connections.UpdateAttachmessage;
import com.solnebex.interfaces.ISharedata;
import com.solnebex.structure.UpdateAttachStructure;
import com.solnebex.structure.messagelist;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Personalchatadapter extends RecyclerView.Adapter<Personalchatadapter.viewholder> implements ISharedata {
    /**
     * Cast to ChatActivity for retry, downloadimage and data(), so the adapter must be built with
     * that activity as its context.
     */
    Context mContext;
    /**
     * The caller's list, shared by reference; the adapter writes message status and download
     * progress back into its rows.
     */
    ArrayList<messagelist> messageList;
    /**
     * Set by onCreateViewHolder and read by the viewholder constructor right after, so the two
     * calls must stay in that order and on one thread.
     */
    boolean isReceiverLayout;
    /**
     * Always this adapter; it is passed to UpdateAttachmessage so results come back through
     * data().
     */
    ISharedata Inotify;

    /**
     * Parallel lists: the emoticon at index i in smileyCharacter is replaced by the entry at index
     * i in smileySymbols.
     */
    ArrayList<String> smileyCharacter = new ArrayList<>();
    ArrayList<String> smileySymbols = new ArrayList<>();

    public Personalchatadapter(Context mContext, ArrayList<messagelist> messageList) {
        this.mContext = mContext;
        this.messageList = messageList;
        Inotify = this;
        // Both lists must be filled in matching order before any bind, or the index pairing
        // breaks.
        addSmileySymbols();
        addSmileyUnicodes();
    }

    /**
     * Order matters because onBindViewHolder replaces in list order. ":-(", ">:(" and ">:)" come
     * before ":(" and ":)"; otherwise ">:(" would first lose its ":(" and leave a stray ">" in
     * front of the replacement.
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
     * Holds HTML character references; Html.fromHtml turns each into its character at bind time.
     * Entry i pairs with smileyCharacter entry i.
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
        return messageList.size();
    }

    @Override
    public void onBindViewHolder(final viewholder holder, final int position) {
        // The date header is shown only when this row's day label differs from the previous row's.
        // For example, if the previous row reads "Yesterday" and this one "Today", the header
        // shows "Today"; two rows both labelled "Today" hide it.
        if (position != 0) {
            Date send_currentDate = new Date(messageList.get(position).getSenddate());
            long send_currentMillisecond = send_currentDate.getTime();
            Date send_previousDate = new Date(messageList.get(position - 1).getSenddate());
            long send_previousMillisecond = send_previousDate.getTime();
            if (getFormattedDate(mContext, send_previousMillisecond).equalsIgnoreCase(getFormattedDate(mContext, send_currentMillisecond))) {
                holder.messageDate.setVisibility(View.GONE);
            } else {
                holder.messageDate.setText(getFormattedDate(mContext, send_currentMillisecond));
                holder.messageDate.setVisibility(View.VISIBLE);

            }
        } else {
            // The first row always shows its date header and hides the spacer view above it.
            Date send_Date = new Date(messageList.get(position).getSenddate());
            long send_Millisecond = send_Date.getTime();
            holder.messageDate.setText(getFormattedDate(mContext, send_Millisecond));
            holder.messageDate.setVisibility(View.VISIBLE);
            holder.emptyView.setVisibility(View.GONE);
        }

        Date send_messageDate = new Date(messageList.get(position).getSenddate());
        long send_messageMillisecond = send_messageDate.getTime();
        holder.timeStamp.setText(getFormattedTime(mContext, send_messageMillisecond));

        // A mime of "0" means a plain text message; otherwise the part before "/" picks the
        // branch, so "image/jpeg" gives "image" and anything else takes the file path.
        String[] mime = messageList.get(position).getMime().toString().split("/");
        if (messageList.get(position).getMime().equalsIgnoreCase("0")) {
            holder.attachmentImage.setVisibility(View.GONE);
            holder.downloadBackgroundView.setVisibility(View.GONE);
            holder.clickToDownload.setVisibility(View.GONE);
        } else {

            if (mime[0].equalsIgnoreCase("image")) {
                // Status "3", "4" or "6" shows the progress spinner and "8" shows the retry
                // button; every other status hides both.
                if (messageList.get(position).getMessagestatus().equalsIgnoreCase("3") || messageList.get(position).getMessagestatus().equalsIgnoreCase("4") || messageList.get(position).getMessagestatus().equalsIgnoreCase("6")) {
                    holder.progress.setVisibility(View.VISIBLE);
                    holder.attachmentRetry.setVisibility(View.GONE);
                } else if (messageList.get(position).getMessagestatus().equalsIgnoreCase("8")) {
                    holder.progress.setVisibility(View.GONE);
                    holder.attachmentRetry.setVisibility(View.VISIBLE);
                } else {
                    holder.attachmentRetry.setVisibility(View.GONE);
                    holder.progress.setVisibility(View.GONE);
                }
                // The listener captures position. Each position has its own view type, so a holder
                // is only ever bound to that row and the captured index stays valid.
                holder.attachmentRetry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        ((ChatActivity) mContext).retry(messageList.get(position).getConversationid(), messageList.get(position).getMimeurl());

                    }
                });
                // Download "0" means not yet saved locally. The preview loads from the remote mime
                // URL, with the download overlay and button shown over it.
                if (messageList.get(position).getDownload().equalsIgnoreCase("0")) {
                    holder.attachmentImage.setVisibility(View.VISIBLE);
                    holder.downloadBackgroundView.setVisibility(View.VISIBLE);
                    holder.clickToDownload.setVisibility(View.VISIBLE);
                    Glide.with(mContext).load(messageList.get(position).getMimeurl()).into(holder.attachmentImage);
                } else {
                    holder.downloadBackgroundView.setVisibility(View.GONE);
                    holder.clickToDownload.setVisibility(View.GONE);
                    holder.attachmentImage.setVisibility(View.VISIBLE);
                    if (messageList.get(position).getType().equalsIgnoreCase("2")) {
                        // The saved path may be absolute, already starting with the external
                        // storage root, or relative to it. Both forms are checked on disk, and if
                        // the file is missing the image falls back to the row's blob.
                        if (messageList.get(position).getDownloadpath().startsWith(Environment.getExternalStorageDirectory().toString())) {
                            if (new File(messageList.get(position).getDownloadpath()).exists()) {
                                Glide.with(mContext).load(messageList.get(position).getDownloadpath()).into(holder.attachmentImage);

                            } else {
                                Glide.with(mContext).load(messageList.get(position).getBlob()).into(holder.attachmentImage);
                            }
                        } else {
                            if (new File(Environment.getExternalStorageDirectory() + messageList.get(position).getDownloadpath()).exists()) {
                                Glide.with(mContext).load(Environment.getExternalStorageDirectory() + messageList.get(position).getDownloadpath()).into(holder.attachmentImage);

                            } else {
                                Glide.with(mContext).load(messageList.get(position).getBlob()).into(holder.attachmentImage);
                            }
                        }

                    } else {
                        if (messageList.get(position).getDownloadpath().startsWith(Environment.getExternalStorageDirectory().toString())) {
                            if (new File(messageList.get(position).getDownloadpath()).exists()) {
                                Glide.with(mContext).load(messageList.get(position).getDownloadpath()).into(holder.attachmentImage);

                            } else {
                                Glide.with(mContext).load(messageList.get(position).getBlob()).into(holder.attachmentImage);
                            }
                        } else {
                            if (new File(Environment.getExternalStorageDirectory() + messageList.get(position).getDownloadpath()).exists()) {
                                Glide.with(mContext).load(Environment.getExternalStorageDirectory() + messageList.get(position).getDownloadpath()).into(holder.attachmentImage);

                            } else {
                                Glide.with(mContext).load(messageList.get(position).getBlob()).into(holder.attachmentImage);
                            }
                        }
                    }

                    holder.attachmentImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String file;
                            if (messageList.get(position).getType().equalsIgnoreCase("2")) {
                                // For type "2" the part after "0/" is kept and re-rooted below.
                                // For example, "/x/0/Pictures/a.jpg" splits into "/x/" and
                                // "Pictures/a.jpg", giving "/Pictures/a.jpg". A path without "0/"
                                // is used whole.
                                String path[] = messageList.get(position).getDownloadpath().split("0/");
                                if (path.length > 1) {
                                    file = "/" + path[1];
                                } else {
                                    file = path[0];
                                }

                            } else {
                                file = messageList.get(position).getDownloadpath().toString();
                                // a path already under the storage root gets the root once
                                if (file.startsWith(Environment.getExternalStorageDirectory().toString())) {
                                    file = file.substring(Environment.getExternalStorageDirectory().toString().length());
                                }
                            }
                            // Opens the image in any app that handles an image view intent,
                            // through a file URI built from the storage root plus the relative
                            // path.
                            Intent intent = new Intent();
                            intent.setAction(android.content.Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.parse("file://" + Environment.getExternalStorageDirectory() + file), "image/*");
                            mContext.startActivity(intent);
                        }
                    });

                }


            } else {
                // Non-image attachments show the same progress states but have no retry handling.
                if (messageList.get(position).getMessagestatus().equalsIgnoreCase("3") || messageList.get(position).getMessagestatus().equalsIgnoreCase("4") || messageList.get(position).getMessagestatus().equalsIgnoreCase("6")) {
                    holder.progress.setVisibility(View.VISIBLE);
                } else {
                    holder.progress.setVisibility(View.GONE);
                }
                if (messageList.get(position).getDownload().equalsIgnoreCase("0")) {
                    holder.attachmentImage.setVisibility(View.VISIBLE);
                    holder.downloadBackgroundView.setVisibility(View.VISIBLE);
                    holder.clickToDownload.setVisibility(View.VISIBLE);
                    Glide.with(mContext).load(messageList.get(position).getMimeurl()).into(holder.attachmentImage);

                } else {

                    holder.downloadBackgroundView.setVisibility(View.GONE);
                    holder.clickToDownload.setVisibility(View.GONE);
                    holder.attachmentImage.setVisibility(View.VISIBLE);
                    // A saved non-image file shows a generic attachment icon instead of a preview;
                    // tapping it opens the file under the storage root with a wildcard type.
                    holder.attachmentImage.setImageResource(R.drawable.attach);
                    holder.attachmentImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            File file = new File(Environment.getExternalStorageDirectory() + "/" + messageList.get(position).getDownloadpath());

                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(file), "*/*");
                            mContext.startActivity(intent);
                        }
                    });
                }


            }
        }


        // Emoticons are replaced in the raw body before HTML escaping, so the inserted characters
        // are escaped and decoded along with the rest of the text.
        String message_original = messageList.get(position).getBody();
        String message_conversion;

        message_conversion = message_original;
        for (int i = 0; i < smileyCharacter.size(); i++) {
            if (message_conversion.contains(smileyCharacter.get(i))) {
                message_conversion = message_conversion.replace(smileyCharacter.get(i), Html.fromHtml(smileySymbols.get(i)).toString());

            }
        }
        // Status "1" and "9" pick the two tick icons; any other value, including the transfer
        // states, shows the offline icon.
        if (messageList.get(position).getMessagestatus().equalsIgnoreCase("1")) {
            holder.messageStatus.setImageResource(R.mipmap.tickmarkicon);
        } else if (messageList.get(position).getMessagestatus().equalsIgnoreCase("9")) {
            holder.messageStatus.setImageResource(R.mipmap.whitetickmark);
        } else {
            holder.messageStatus.setImageResource(R.mipmap.offlinefinal);
        }
        // Making the text selectable gives the TextView a Spannable buffer, which the cast in
        // removeUnderlines depends on.
        holder.chatMessage.setTextIsSelectable(true);

        // trailing non-breaking spaces leave room for the timestamp inside the bubble
        if (messageList.get(position).getType().equalsIgnoreCase("1")) {
            // The body is HTML-escaped before fromHtml, so markup typed in a message shows as
            // literal text. Type "1" rows get 21 padding spaces and other rows 20.
            holder.chatMessage.setText(Html.fromHtml(Html.escapeHtml(message_conversion) + " " +
                    "&#160;" +
                    "&#160;" +
                    "&#160;" +
                    "&#160;" +
                    "&#160;" +
                    "&#160;" +
                    "&#160;" +
                    "&#160;" +
                    "&#160;" +
                    "&#160;" +
                    "&#160;" +
                    "&#160;" +
                    "&#160;" +
                    "&#160;" +
                    "&#160;" +
                    "&#160;" +
                    "&#160;" +
                    "&#160;" +
                    "&#160;" +
                    "&#160;" +
                    "&#160;"));
        } else {
            holder.chatMessage.setText(Html.fromHtml(Html.escapeHtml(message_conversion) + " " +
                    "&#160;" +
                    "&#160;" +
                    "&#160;" +
                    "&#160;" +
                    "&#160;" +
                    "&#160;" +
                    "&#160;" +
                    "&#160;" +
                    "&#160;" +
                    "&#160;" +
                    "&#160;" +
                    "&#160;" +
                    "&#160;" +
                    "&#160;" +
                    "&#160;" +
                    "&#160;" +
                    "&#160;" +
                    "&#160;" +
                    "&#160;" +
                    "&#160;"));
        }

        // Replaces every link span with an underline-free one, keeping the same start and end
        // positions.
        removeUnderlines((Spannable) holder.chatMessage.getText());


        holder.clickToDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sends a single-item list identifying the attachment by conversation id and mime
                // URL, with status "4".
                ArrayList<UpdateAttachStructure> sendList = new ArrayList<>();
                UpdateAttachStructure object_updateAttachment = new UpdateAttachStructure();

                object_updateAttachment.setConversationid(messageList.get(position).getConversationid());
                object_updateAttachment.setMessagestatus("4");
                object_updateAttachment.setMimeurl(messageList.get(position).getMimeurl());
                sendList.add(object_updateAttachment);

                // Marking the row "4" before the task starts makes the rebind show the progress
                // spinner right away.
                messageList.get(position).setMessagestatus("4");
                notifyDataSetChanged();

                // Runs on the thread pool executor, so several downloads can proceed at once
                // instead of queueing on the serial executor.
                new UpdateAttachmessage(mContext, Inotify, messageList.get(position).getConversationid()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sendList);

            }
        });
        // Shows the selection overlay for rows flagged isSelected and hides it on all others.
        if (messageList.get(position).isSelected) {
            holder.isSelectedView.setVisibility(View.VISIBLE);

        } else {
            holder.isSelectedView.setVisibility(View.GONE);

        }


    }

    /**
     * Builds a view intent for the URI and returns true only if the package manager resolves an
     * activity to handle it.
     */
    public static boolean isUriAvailable(Context context, String uri) {
        Intent test = new Intent(Intent.ACTION_VIEW,
                Uri.parse(uri));
        return context.getPackageManager().resolveActivity(test, 0) != null;
    }

    /**
     * Formats only the clock time as hour, minutes and AM/PM marker, for example "2:05 PM" for
     * five past two in the afternoon.
     */
    public String getFormattedTime(Context context, long smsTimeInMilis) {
        Calendar smsTime = Calendar.getInstance();
        smsTime.setTimeInMillis(smsTimeInMilis);

        Calendar now = Calendar.getInstance();

        final String timeFormatString = "h:mm aa";
        return "" + DateFormat.format(timeFormatString, smsTime);
    }

    /**
     * Returns "Today" for the same calendar date and "Yesterday" when the day of year is one less
     * within the same year. Other dates this year give the month name and day; older years add the
     * year with a two-digit day. onBindViewHolder compares these labels to decide headers.
     */
    public String getFormattedDate(Context context, long smsTimeInMilis) {
        Calendar smsTime = Calendar.getInstance();
        smsTime.setTimeInMillis(smsTimeInMilis);

        Calendar now = Calendar.getInstance();


        if (now.get(Calendar.DATE) == smsTime.get(Calendar.DATE) && now.get(Calendar.MONTH) == smsTime.get(Calendar.MONTH) && now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)) {
            return "Today";
        } else if (now.get(Calendar.DAY_OF_YEAR) - smsTime.get(Calendar.DAY_OF_YEAR) == 1 && now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)) {
            return "Yesterday";
        } else if (now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)) {
            return  DateFormat.format("MMMM d", smsTime).toString();
        } else {
            return  DateFormat.format("MMMM dd yyyy", smsTime).toString();
        }
    }

    /**
     * Spaces are encoded as %20 so the extension lookup sees a URL-style string. For example, "a
     * b.png" becomes "a%20b.png", giving extension "png" and type "image/png". Returns null when
     * the extension has no known type.
     */
    public static String getMimeType(String url) {
        String type = null;
        String replacetext = url.replace(" ", "%20");
        String extension = MimeTypeMap.getFileExtensionFromUrl(replacetext);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    // every row gets its own view type so onCreateViewHolder can pick the layout from the position
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * The second argument is the view type, which equals the row position here, so it can index
     * messageList directly.
     */
    @Override
    public viewholder onCreateViewHolder(ViewGroup view, final int position) {

        View convertView;
        // Type "1" rows use sender layouts and all others use receiver layouts; within each, mime
        // "0" picks the text layout and anything else the attachment layout.
        if (messageList.get(position).getType().equalsIgnoreCase("1")) {
            isReceiverLayout = false;
            if (messageList.get(position).getMime().equalsIgnoreCase("0")) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.senderlayout, view, false);
            } else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.senderimagelayout, view, false);
            }
        } else {
            isReceiverLayout = true;
            if (messageList.get(position).getMime().equalsIgnoreCase("0")) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.receivedlayout, view, false);
            } else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.receiverimagelayout, view, false);
            }
        }


        viewholder obj_viewholder = new viewholder(convertView);
        return obj_viewholder;
    }

    /**
     * Callback from UpdateAttachmessage, which receives this adapter as its ISharedata; it passes
     * the returned string to ChatActivity.downloadimage.
     */
    @Override
    public Void data(String data) {
        ((ChatActivity) mContext).downloadimage(data);

        return null;
    }

    /**
     * Static and independent of the adapter state; it works on any Spannable by swapping each
     * URLSpan for a URLSpanNoUnderline that keeps the same URL.
     */
    public static void removeUnderlines(Spannable p_Text) {
        URLSpan[] spans = p_Text.getSpans(0, p_Text.length(), URLSpan.class);

        for (URLSpan span : spans) {
            int start = p_Text.getSpanStart(span);
            int end = p_Text.getSpanEnd(span);
            p_Text.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            p_Text.setSpan(span, start, end, 0);
        }
    }

    /**
     * Looks up views by id in whichever layout was inflated; ids missing from that layout leave
     * the field null.
     */
    public class viewholder extends RecyclerView.ViewHolder {
        TextView chatName;
        TextView chatMessage;
        TextView timeStamp;
        ImageView messageStatus;
        TextView messageDate;
        ProgressBar progress;
        TextView attachmentRetry;
        ImageView attachmentImage;
        ImageView clickToDownload;
        View downloadBackgroundView;
        View emptyView;
        View isSelectedView;
        RelativeLayout tableLayout;


        public viewholder(View itemView) {
            super(itemView);
            // Receiver layouts also provide the name view. Sender layouts instead may contain a
            // table view, which is hidden when present.
            if (isReceiverLayout) {
                emptyView = itemView.findViewById(R.id.spaceview);
                chatName = (TextView) itemView.findViewById(R.id.name);
                chatMessage = (TextView) itemView.findViewById(R.id.message);
                timeStamp = (TextView) itemView.findViewById(R.id.timestamp);
                messageStatus = (ImageView) itemView.findViewById(R.id.messagestatus);
                messageDate = (TextView) itemView.findViewById(R.id.timelayout);
                attachmentImage = (ImageView) itemView.findViewById(R.id.sendingimage);
                clickToDownload = (ImageView) itemView.findViewById(R.id.download);
                downloadBackgroundView = itemView.findViewById(R.id.downloadbg_view);
                progress = (ProgressBar) itemView.findViewById(R.id.progressbar);
                attachmentRetry = (TextView) itemView.findViewById(R.id.retry);
                isSelectedView = itemView.findViewById(R.id.holderView);
            } else {
                emptyView = itemView.findViewById(R.id.spaceview);
                chatMessage = (TextView) itemView.findViewById(R.id.message);
                timeStamp = (TextView) itemView.findViewById(R.id.timestamp);
                messageStatus = (ImageView) itemView.findViewById(R.id.messagestatus);
                messageDate = (TextView) itemView.findViewById(R.id.timelayout);
                attachmentImage = (ImageView) itemView.findViewById(R.id.sendingimage);
                clickToDownload = (ImageView) itemView.findViewById(R.id.download);
                downloadBackgroundView = itemView.findViewById(R.id.downloadbg_view);
                progress = (ProgressBar) itemView.findViewById(R.id.progressbar);
                attachmentRetry = (TextView) itemView.findViewById(R.id.retry);
                isSelectedView = itemView.findViewById(R.id.holderView);
                tableLayout = (RelativeLayout) itemView.findViewById(R.id.tabledata);
                if (tableLayout != null) {
                    tableLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Stores the downloaded amount on every row whose conversation id matches, ignoring case, not
     * just the first match. It does not itself refresh any views.
     */
    public void updateProgressBar(int donwloaded, String conversationId) {
        for (int i = 0; i < messageList.size(); i++) {
            if (messageList.get(i).getConversationid().equalsIgnoreCase(conversationId)) {
                messageList.get(i).setProgressDownloded(donwloaded);
            }
        }
    }
}
