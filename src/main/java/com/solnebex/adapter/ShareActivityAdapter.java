/*
 * Shows chat contacts as share targets in a RecyclerView and, when a row is tapped, forwards the
 * content held in ShareActvity's static fields to that contact. Binding fills each row from the
 * "shared" SharedPreferences, keyed by the contact's JID, and hides the status, time and unread
 * views. A tap checks ShareActvity.shareType. Text is sent at once over the static
 * ChatConnection.mConnection and then stored; an image goes through sendImage, which builds a
 * thumbnail and stores the message without sending it. Both paths give MessageinsertionHelper a
 * one-message list and one Chathistory row on the thread pool executor, together with the
 * IUpdatenotify passed to the constructor.
 */
package com.solnebex.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnebex.R;
import com.solnebex.ShareActvity;
import com.solnebex.connections.ChatConnection;
import com.solnebex.connections.MessageinsertionHelper;
import com.solnebex.interfaces.IUpdatenotify;
import com.solnebex.structure.Chathistory;
import com.solnebex.structure.Constants;
import com.solnebex.structure.MessageSortlist;
import com.solnebex.structure.messagelist;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.ChatStateListener;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.jxmpp.jid.impl.JidCreate;

public class ShareActivityAdapter extends RecyclerView.Adapter<ShareActivityAdapter.viewholder> {
    Context context;
    /**
     * Backing list shared with the caller by reference; each entry supplies the contact JID
     * through getTojid().
     */
    ArrayList<MessageSortlist> chatHistoryList;
    ArrayList<String> smileyCharacter = new ArrayList<>();
    ArrayList<String> smileySymbols = new ArrayList<>();
    IUpdatenotify iNotify = null;
    /**
     * Both are reassigned on every text share, so newChat always holds the chat made by the most
     * recent tap.
     */
    ChatManager chatManager = null;
    Chat newChat;

    /**
     * iNotify is passed unchanged to every MessageinsertionHelper this adapter starts.
     */
    public ShareActivityAdapter(Context context, ArrayList<MessageSortlist> chatHistoryList,IUpdatenotify iNotify) {
        this.context = context;
        this.chatHistoryList = chatHistoryList;
        this.iNotify=iNotify;
    }

    @Override
    public int getItemCount() {
        return chatHistoryList.size();
    }

    @Override
    public void onBindViewHolder(viewholder holder, final int position) {
        SharedPreferences sharedpreferences = context.getSharedPreferences("shared", Context.MODE_PRIVATE);
        sharedpreferences.getString(chatHistoryList.get(position).getTojid() + "count", "");
            // The display name is stored in preferences under the bare JID string as key, with ""
            // when nothing is stored; the click handler below captures this value for the history
            // row.
            String chatSendName = sharedpreferences.getString("" + chatHistoryList.get(position).getTojid(), "");

            holder.chatName.setText(chatSendName);
            holder.onlineStatus.setVisibility(View.GONE);
            holder.lastChat.setText("");
            // Takes whatever bitmap the ImageView holds right now, either the layout default or,
            // on a recycled holder, the 50x50 circle from an earlier bind, and rounds it again.
            BitmapDrawable bitmapDrawable = (BitmapDrawable) holder.chatImage.getDrawable();
            Bitmap bitmap = bitmapDrawable.getBitmap();

            holder.timeStamp.setVisibility(View.GONE);

            holder.chatImage.setImageBitmap(getRoundedShape(bitmap));

            holder.readCount.setVisibility(View.GONE);


            // The listener captures the final position from this bind, so a tap always acts on the
            // row as it was when bound.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ShareActvity.shareType.equalsIgnoreCase("text")) {
                        SharedPreferences sharedpreferences = context.getSharedPreferences("shared", Context.MODE_PRIVATE);

                        sharedpreferences.getString("" + chatHistoryList.get(position).getTojid() + "count", "");

                        SharedPreferences.Editor ed = sharedpreferences.edit();
                        // Resets this contact's unread counter to "0" before the share is
                        // recorded.
                        ed.putString("" + chatHistoryList.get(position).getTojid() + "count", "" + 0);
                        ed.commit();

                        ArrayList<messagelist> messages = new ArrayList<messagelist>();

                        messages.clear();
                        messagelist chatMessage = new messagelist();
                        // The send date is formatted once and reused for both the message row and
                        // the history row, so the two timestamps match.
                        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                        String date = dateformat.format(new Date());
                        chatMessage.setSenddate("" + date);
                        // The sender JID is the stored username with Constants.mServiceName
                        // appended; a missing username gives only the service name.
                        chatMessage.setFromjid(context.getSharedPreferences("shared", Context.MODE_PRIVATE).getString("username", "") + Constants.mServiceName);
                        chatMessage.setTojid("" + chatHistoryList.get(position).getTojid());
                        chatMessage.setBody(ShareActvity.forwardContent);
                        chatMessage.setType("2");
                        chatMessage.setMime("0");
                        chatMessage.setMimeurl("0");
                        chatMessage.setDownload("0");
                        chatMessage.setDownloadpath("0");
                        // A single zero byte serves as the blob for text messages, which carry no
                        // thumbnail.
                        byte[] b = {0};
                        chatMessage.setBlob(b);
                        String messagestatus;
                        // The status starts as "1" only when a connection exists and is
                        // authenticated; every failure path below sets it to "2".
                        if (ChatConnection.mConnection != null && ChatConnection.mConnection.isAuthenticated()) {
                            messagestatus = "1";
                        } else {
                            messagestatus = "2";
                        }
                        try {

                            Message mess = new Message();
                            mess.setBody("" + ShareActvity.forwardContent);
                            mess.setType(Message.Type.chat);
                            // The stanza id is read before sending and stored with the message, so
                            // a delivery receipt for the request added on the next line can be
                            // matched to this row later.
                            chatMessage.setStanzaid(mess.getStanzaId());
                            DeliveryReceiptRequest.addTo(mess);
                            Log.d("delivered", "stanza id " + mess.getStanzaId());
                            // If mConnection is null, this dereference throws, the outer catch
                            // handles it and the status becomes "2".
                            if (ChatConnection.mConnection.isConnected() && ChatConnection.mConnection.isAuthenticated()) {
                                Log.d("roster", "connection authenticated");
                                if (ChatConnection.mConnection != null && ChatConnection.mConnection.isConnected()) {
                                    chatManager = ChatManager.getInstanceFor(ChatConnection.mConnection);
                                    try {
                                        // A Smack chat is created for each share by parsing the
                                        // stored JID as an entity bare JID; the listener callbacks
                                        // do nothing, so replies are not handled here.
                                        newChat = chatManager.createChat(JidCreate.entityBareFrom(chatHistoryList.get(position).getTojid()), new ChatStateListener() {
                                            @Override
                                            public void stateChanged(Chat chat, ChatState chatState, Message message) {
                                            }

                                            @Override
                                            public void processMessage(Chat chat, Message message) {
                                            }
                                        });
                                    } catch (Exception e) {
                                        // no chat to this contact: nothing goes out, and the message is kept as "2"
                                        throw e;
                                    }
                                }
                                newChat.sendMessage(mess);
                            } else {
                                Log.d("roster", "connection is not authenticated");
                                messagestatus = "2";
                            }
                        } catch (Exception E) {
                            // Any exception from JID parsing, chat creation or sending ends up
                            // here, so the message is still stored locally, with status "2".
                            messagestatus = "2";
                            E.printStackTrace();
                            Log.d("test", "exception on sending message");

                        }

                        chatMessage.setMessagestatus(messagestatus);

                        messages.add(chatMessage);
                        ArrayList<Chathistory> chathistory = new ArrayList<>();
                        {
                            chathistory.clear();
                            // The history row's fromjid is the bare username, with no service name
                            // appended, and its lastchat is the forwarded text.
                            Chathistory history = new Chathistory();
                            history.contactimage = "sdf";
                            history.fromjid = "" + context.getSharedPreferences("shared", Context.MODE_PRIVATE).getString("username", "");
                            history.lastchat = "" + ShareActvity.forwardContent;
                            history.lastchatdate = "" + date;
                            history.tojid = chatHistoryList.get(position).getTojid();
                            history.unread = "2";

                            history.name = chatSendName;
                            history.online = "2";
                            chathistory.add(history);
                        }

                        // Runs on the thread pool rather than the serial executor, so several
                        // quick taps can insert at the same time.
                        new MessageinsertionHelper(context, iNotify, chathistory, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, messages);
                    } else if (ShareActvity.shareType.equalsIgnoreCase("image")) {
                        // An image share with a null or empty path does nothing.
                        if (ShareActvity.forwardContent != null && !ShareActvity.forwardContent.equalsIgnoreCase("")) {

                            sendImage(chatHistoryList.get(position).getTojid(),ShareActvity.forwardContent);

                        }

                    }

                }
            });
    }

    @Override
    public viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with a null parent, so the root's layout params from the XML are not applied to
        // the row.
        View itemview = layoutInflater.inflate(R.layout.chatlistitem, null);
        viewholder sampleviewholder = new viewholder(itemview);
        return sampleviewholder;
    }

    /**
     * Caches the row's child views once per inflated item so binding does not repeat the
     * findViewById lookups.
     */
    public class viewholder extends RecyclerView.ViewHolder {
        TextView chatName, lastChat, timeStamp, readCount;
        ImageView chatImage, onlineStatus;

        public viewholder(View itemView) {


            super(itemView);
            chatName = (TextView) itemView.findViewById(R.id.name);
            lastChat = (TextView) itemView.findViewById(R.id.lastchat);
            timeStamp = (TextView) itemView.findViewById(R.id.timestamp);
            chatImage = (ImageView) itemView.findViewById(R.id.chatimage);
            readCount = (TextView) itemView.findViewById(R.id.nounread);
            onlineStatus = (ImageView) itemView.findViewById(R.id.online);
        }
    }

    /**
     * Returns a relative label for a millisecond timestamp compared with the current moment.
     * Example: a timestamp from today gives "3:05 PM", one from the previous day of the same year
     * gives "Yesterday", an earlier one in the same year gives "March 4", and one from another
     * year gives "March 04 2023, 3:05 PM".
     */
    public String getFormattedDate(Context context, long smsTimeInMilis) {
        Calendar smsTime = Calendar.getInstance();
        smsTime.setTimeInMillis(smsTimeInMilis);

        Calendar now = Calendar.getInstance();

        final String timeFormatString = "h:mm aa";
        final String dateTimeFormatString = "MMMM dd yyyy, h:mm aa";
        boolean sameYear = now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR);
        // Days are compared by DAY_OF_YEAR only within the same year, so Dec 31 viewed on Jan 1
        // fails sameYear and falls to the full date-time format instead of "Yesterday".
        if (sameYear && now.get(Calendar.DAY_OF_YEAR) == smsTime.get(Calendar.DAY_OF_YEAR)) {
            return "" + DateFormat.format(timeFormatString, smsTime);
        } else if (sameYear && now.get(Calendar.DAY_OF_YEAR) - smsTime.get(Calendar.DAY_OF_YEAR) == 1) {
            return "Yesterday";
        } else if (sameYear) {
            return DateFormat.format("MMMM d", smsTime).toString();
        } else {
            return DateFormat.format(dateTimeFormatString, smsTime).toString();
        }
    }

    /**
     * Draws the source into a fixed 50x50 ARGB bitmap clipped to a circle. The circle is centred
     * at (24.5, 24.5) with radius 25, and the whole source is stretched to 50x50 without keeping
     * its aspect ratio.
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

        // Clipping must come before drawBitmap, because only pixels drawn after the clip are
        // masked. Outside the circle the ARGB_8888 target stays transparent.
        canvas.clipPath(path);
        Bitmap sourceBitmap = scaleBitmapImage;
        canvas.drawBitmap(sourceBitmap,
                new Rect(0, 0, sourceBitmap.getWidth(),
                        sourceBitmap.getHeight()),
                new Rect(0, 0, targetWidth,
                        targetHeight), null);
        return targetBitmap;
    }

    /**
     * Builds and stores an image message without sending anything over XMPP. The file path is kept
     * as the download path, the status is "3" and the stanza id is "0".
     */
    public void sendImage(String toJid,String filePath) {
        ArrayList<messagelist> messages = new ArrayList<messagelist>();
        {

            messages.clear();
            messagelist chatMessage = new messagelist();
            SimpleDateFormat dateformat =
                    new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            String date = dateformat.format(new Date());
            chatMessage.setSenddate("" + date);
            chatMessage.setFromjid(context.getSharedPreferences("shared", Context.MODE_PRIVATE).getString("username", "") + Constants.mServiceName);
            chatMessage.setTojid("" +toJid);
            chatMessage.setBody("" + "shared image");
            chatMessage.setType("2");
            // Called with the same path as the check below, so the stored mime and the thumbnail
            // decision always agree; an unknown extension stores a null mime.
            chatMessage.setMime(getMimeType(filePath));
            chatMessage.receiverName="empty";
            chatMessage.setMimeurl("0");
            chatMessage.setDownload("yes");
            chatMessage.setDownloadpath(filePath);

            String mimetype = getMimeType(filePath);
            // Only a mime type whose top-level part is "image" gets a thumbnail; for example
            // "image/png" splits to "image", while "video/mp4" or null falls to the zero-byte
            // blob.
            if (mimetype != null && mimetype.split("/")[0].equalsIgnoreCase("image")) {
                File thumbfile = new File("" + filePath);

                Log.d("mimetype", "file path  " + filePath);
                try {
                    // decodeFile returns null for an unreadable file, and the next call then fails
                    // inside the try, which stores the zero-byte blob instead.
                    Bitmap myBitmap = BitmapFactory.decodeFile(thumbfile.getPath());

                    // The image is center-cropped and scaled to 250x350 and then JPEG-compressed
                    // at quality 20, so the stored blob stays small.
                    Bitmap thumb = ThumbnailUtils.extractThumbnail(myBitmap, 250, 350);
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    thumb.compress(Bitmap.CompressFormat.JPEG, 20, bos);
                    byte[] img = bos.toByteArray();
                    chatMessage.setBlob(img);

                } catch (Exception e) {
                    byte[] b = {0};
                    chatMessage.setBlob(b);
                    e.printStackTrace();
                }
            } else {
                byte[] b = {0};
                chatMessage.setBlob(b);
            }
            String messagestatus = "3";
            Log.d("message", "messagestatus " + messagestatus);
            chatMessage.setMessagestatus(messagestatus);
            chatMessage.setStanzaid("0");
            // The sender name comes from the "empname" preference, with "unknown" used when that
            // preference is empty or missing.
            String sender = context.getSharedPreferences("shared", Context.MODE_PRIVATE).getString("empname", "");
            if (sender.equalsIgnoreCase(""))
                chatMessage.setSendername("unknown");
            else
                chatMessage.setSendername("" + sender);

            messages.add(chatMessage);
            ArrayList<Chathistory> chathistory = new ArrayList<>();
            {
                chathistory.clear();
                Chathistory history = new Chathistory();
                history.contactimage = "sdf";
                // Unlike the text path, this history row's fromjid includes
                // Constants.mServiceName.
                history.fromjid = "" + context.getSharedPreferences("shared", Context.MODE_PRIVATE).getString("username", "")+Constants.mServiceName;
                history.lastchat = "Shared Image";
                history.lastchatdate = "" + date;
                history.tojid = toJid;
                history.unread = "2";
                try {
                    // The contact counts as online ("1") as soon as any one of its roster
                    // presences is available; with no roster it is marked "2".
                    if (ChatConnection.mRoster != null && ChatConnection.mRoster.getAllPresences(JidCreate.bareFrom(toJid)) != null) {
                        // getAllPresences is called again on every check and every loop step, each
                        // time parsing the JID anew; an empty presence list leaves online unset.
                        for (int k = 0; k < ChatConnection.mRoster.getAllPresences(JidCreate.bareFrom(toJid)).size(); k++) {
                            if (ChatConnection.mRoster.getAllPresences(JidCreate.bareFrom(toJid)).get(k).isAvailable()) {
                                history.online = "1";
                                break;
                            } else {
                                history.online = "2";
                            }
                        }
                    } else {
                        history.online = "2";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The name is looked up with the raw toJid as key, the same key onBindViewHolder
                // uses for the display name.
                history.name = context.getSharedPreferences("shared", Context.MODE_PRIVATE).getString(toJid, "");
                chathistory.add(history);
            }

            new MessageinsertionHelper(context, iNotify, chathistory, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, messages);
        }

    }

    /**
     * Derives a mime type from the file extension of a path or URL, returning null when the
     * extension is not known to MimeTypeMap.
     */
    public static String getMimeType(String url) {
        String type = null;
        Log.d("mimetype", "url " + url);
        // Spaces are encoded first because getFileExtensionFromUrl rejects paths containing them.
        // For example "/sdcard/My Pic.jpg" becomes "/sdcard/My%20Pic.jpg", which yields extension
        // "jpg" and then "image/jpeg".
        String replacetext = url.replace(" ", "%20");
        String extension = MimeTypeMap.getFileExtensionFromUrl(replacetext);

        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

}
