/*
 * Runs as a started foreground service that downloads the newest matching attachment of one group
 * conversation to external storage and records the outcome. onStartCommand shows an ongoing
 * notification and calls downloadata, which stores the conversation id and starts
 * Readoldgroupmessagehelper with this service as its IgroupMessagelist callback.
 * getgroupmessagelist filters the returned messages into downloadlist, and downloadimage hands the
 * last entry to a ClicktoDownload task. That task writes the file on a background thread. Back on
 * the main thread it builds a thumbnail, starts the database and status update tasks, and leaves
 * foreground mode. The conversationid field must be set by downloadata before the callback
 * arrives, because the filter compares against it.
 */
package com.solnebex;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.solnebex.animation.TransparentProgressDialog;
import com.solnebex.connections.Readoldgroupmessagehelper;
import com.solnebex.connections.UpdateGroupAttachMessage;
import com.solnebex.connections.UpdateGroupmessagedownload;
import com.solnebex.interfaces.IUpdatenotify;
import com.solnebex.interfaces.IgroupMessagelist;
import com.solnebex.structure.Downloadfile;
import com.solnebex.structure.GroupNewMessagelistener;
import com.solnebex.structure.Groupmessagelist;
import com.solnebex.structure.Messageupdate;
import com.solnebex.structure.UpdateAttachStructure;

import de.greenrobot.event.EventBus;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;

public class DownloadGroupservice  extends Service implements IgroupMessagelist,IUpdatenotify{


    /**
     * Returned by onBind so a client in the same process can reach this instance through
     * getService.
     */
    private final IBinder mbinder = new DownloadGroupbinder();
    /**
     * Written only by getgroupmessagelist, which clears it before refilling it; downloadimage
     * reads only its last element.
     */
    ArrayList<Groupmessagelist> downloadlist = new ArrayList<>();

    public class DownloadGroupbinder extends Binder {
        DownloadGroupservice getService() {
            return DownloadGroupservice.this;
        }
    }


    @Override
    public IBinder onBind(Intent arg0)
    {
        return mbinder;
    }


    /**
     * Set by downloadata and used as the filter in getgroupmessagelist and as the conversation id
     * of a failed result. Each new start command overwrites it.
     */
    public String conversationid;
    /**
     * Points at this service once downloadata has run, and is handed to UpdateGroupAttachMessage
     * so update(...) can be reached afterwards.
     */
    IUpdatenotify notify;
    /**
     * Differs from the id used by Downloadservice, so both services can hold separate foreground
     * notifications at the same time.
     */
    private static int FOREGROUND_ID = 1341;


    public void downloadata(String conversationid)
    {
        notify=this;
        this.conversationid=conversationid;

        // Runs on the shared thread pool rather than the serial default executor, so the read is
        // not queued behind other AsyncTasks; its result comes back through getgroupmessagelist.
        new Readoldgroupmessagehelper(getApplicationContext(),this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        // Without a conversationid extra nothing starts: the service neither enters the foreground
        // nor reads messages.
        if (intent != null && intent.getExtras() != null && intent.getExtras().getString("conversationid")!=null)
        {
            String value = "Your Attamchment is downloading";
            // Entering the foreground comes before the read starts. The notification stays until
            // downloadimage or ClicktoDownload.onPostExecute calls stopForeground(true).
            startForeground(FOREGROUND_ID, buildForegroundNotification(value,this));
            downloadata(intent.getExtras().getString("conversationid"));
        }

        return super.onStartCommand(intent, flags, startId);

    }

    @Override
    public void update(Boolean update) {

        // Any update reported back is turned into a GroupNewMessagelistener event on the default
        // EventBus for whatever subscribers are registered.
        EventBus.getDefault().post(new GroupNewMessagelistener());
    }

    /**
     * Streams downloadUrl into the images folder on external storage as
     * kapchatimage_<imageName>.<extension>. Any failure to connect, resolve or write is thrown as
     * IOException to the caller.
     */
    private void downloadImagesToSdCard(String downloadUrl,String imageName,String extension) throws IOException {
        URL url = new URL(downloadUrl);
        URLConnection conection = url.openConnection();
        conection.connect();

        // The size comes from this first connection and is used only for the percent in the log;
        // URLConnection reports -1 when the server sends no length.
        int lenghtOfFile = conection.getContentLength();

        // The bytes themselves are read through a second stream opened from the same URL.
        InputStream input = new BufferedInputStream(url.openStream(), 8192);


        File folder = new File(Environment.getExternalStorageDirectory() +
                java.io.File.separator +"/KapchatImages");

        Log.d("message","folder absolutepath "+folder.getAbsolutePath());

        // mkdir creates only the last directory level. A private internal directory of the same
        // name is also created here, but only when the external folder is missing.
        if(!folder.exists()){
            folder.mkdir();
            File mydir = getApplicationContext().getDir("KapchatImages", Context.MODE_PRIVATE); //Creating an internal dir;
            mydir.mkdir();
        }

        // For example, with imageName "c42_1234" and extension "jpeg" the target becomes <external
        // storage>/KapchatImages/kapchatimage_c42_1234.jpeg.
        File outFile = new File(Environment.getExternalStorageDirectory().getPath()+"/KapchatImages"+"/kapchatimage_" + "" + imageName+"."+extension);
        // Comparing canonical paths rejects any name that resolves outside the folder, such as one
        // containing "../". The input is closed before throwing, and no file is created.
        if (!outFile.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
            input.close();
            throw new IOException("Invalid file name");
        }

        OutputStream output = new FileOutputStream(outFile);

        byte data[] = new byte[1024];

        long total = 0;

        int count;
        // Copies in 1024-byte chunks until read returns -1. total is a long, so total*100 cannot
        // overflow an int for large files.
        while ((count = input.read(data)) != -1) {
            total += count;
            Log.d("message","downloaded "  + (int) ((total * 100) / lenghtOfFile));

            // writing data to file
            output.write(data, 0, count);
        }

        // flushing output
        output.flush();

        // closing streams
        output.close();
        input.close();
    }

    /**
     * Maps a path or URL to a MIME type through the platform MimeTypeMap, returning null when the
     * extension is unknown. For example "/dir/a b.png" becomes "/dir/a%20b.png", giving extension
     * "png" and type "image/png".
     */
    public static String getMimeType(String url) {
        String type = null;
        Log.d("mimetype","url "+url);

        // Spaces are encoded first so that a space in the name does not stop MimeTypeMap from
        // finding the extension.
        String replacetext=url.replace(" ","%20");
        String extension = MimeTypeMap.getFileExtensionFromUrl(replacetext);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }


    /**
     * Only the last entry of downloadlist is fetched. A mime of "0" means there is no attachment,
     * so nothing is fetched and the foreground notification is removed.
     */
    public void downloadimage() {

        // An empty list falls through to stopForeground(true).
        if(downloadlist.size()!=0)
        {

            if(!downloadlist.get(downloadlist.size()-1).getMime().equalsIgnoreCase("0"))
            {
                Downloadfile downloaddata=new Downloadfile();
                // The current time in milliseconds makes each saved name distinct, e.g. "c42_1234"
                // for conversation c42.
                String uuidValue = "" + Calendar.getInstance().getTimeInMillis();
                downloaddata.filename = downloadlist.get(downloadlist.size()-1).getConversationid()+"_"+uuidValue;
                downloaddata.url =downloadlist.get(downloadlist.size()-1).getMimeurl();
                // The subtype becomes the file extension: "image/jpeg" splits to ["image","jpeg"]
                // and gives "jpeg", while a mime without a slash such as "pdf" is used whole.
                String mimeext[]=downloadlist.get(downloadlist.size()-1).getMime().split("/");
                if(mimeext.length >1)
                    downloaddata.extension =mimeext[1];
                else
                    downloaddata.extension =mimeext[0];
                downloaddata.conversationid=downloadlist.get(downloadlist.size()-1).getConversationid();
                downloaddata.mimeurl=downloadlist.get(downloadlist.size()-1).getMimeurl();
                downloaddata.setSucces(true);

                // The task is started and the method returns at once, so here stopForeground is
                // left to the task's onPostExecute.
                new ClicktoDownload(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, downloaddata);
                return;
            }
        }
        // nothing to download: the ongoing notification goes now
        stopForeground(true);

    }



    /**
     * Downloads one Downloadfile in doInBackground, then in onPostExecute records the result. Its
     * inner-class access lets it call the service's download method and stopForeground, and read
     * conversationid and notify.
     */
    public class ClicktoDownload extends AsyncTask<Downloadfile, String, Downloadfile>
    {

        Context context;
        TransparentProgressDialog dialog;

        public ClicktoDownload(Context context) {
            this.context=context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new TransparentProgressDialog(context);

        }

        @Override
        protected void onPostExecute(Downloadfile result) {
            super.onPostExecute(result);

            Log.d("download","image is downloaded successfully");

            // The dialog is only created in onPreExecute, so it is dismissed only if something has
            // shown it.
            if(dialog.isShowing())
            {
                dialog.dismiss();
            }



                // Success path: a Messageupdate marks the message downloaded with a path relative
                // to external storage, and a thumbnail is added when the file is an image.
                if(result !=null && result.succes) {
                    final ArrayList<Messageupdate> update = new ArrayList<Messageupdate>();
                    Messageupdate update_obj = new Messageupdate();
                    update_obj.conversationid = result.getConversationid();
                    update_obj.download = "Yes";
                    update_obj.downloadpath = "/KapchatImages" + "/kapchatimage_" + "" + result.getFilename() + "." + result.getExtension();

                    File thumbfile = new File(Environment.getExternalStorageDirectory() + "/KapchatImages" + "/kapchatimage_" + "" + result.getFilename() + "." + result.getExtension());

                    try {
                        String checkst = DownloadGroupservice.getMimeType("/KapchatImages" + "/kapchatimage_" + "" + result.getFilename() + "." + result.getExtension());
                        if (checkst != null) {
                            if (checkst.split("/")[0].equalsIgnoreCase("image") && thumbfile.exists()) {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                // inSampleSize 8 decodes at one eighth of each dimension to save
                                // memory, e.g. a 4000x3000 photo is decoded at 500x375.
                                options.inSampleSize = 8;
                                Bitmap b = BitmapFactory.decodeFile(thumbfile.getPath(), options);
                                // extractThumbnail scales and centre-crops to exactly 500x500
                                // before JPEG encoding at quality 100.
                                b = ThumbnailUtils.extractThumbnail(b, 500, 500);

                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                b.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                                byte[] img = bos.toByteArray();


                                update_obj.setImage(img);
                            } else {
                                byte bit[] = new byte[]{0};

                                update_obj.setImage(bit);
                            }
                        } else {
                            byte bit[] = new byte[]{0};

                            update_obj.setImage(bit);
                        }


                    } catch (OutOfMemoryError e) {


                        // On OutOfMemoryError or any exception, download and downloadpath fall
                        // back to "0", but the Messageupdate is still sent below.
                        update_obj.download = "0";
                        update_obj.downloadpath = "0";
                        e.printStackTrace();
                    } catch (Exception e) {
                        update_obj.download = "0";
                        update_obj.downloadpath = "0";
                        e.printStackTrace();
                    }


                    update.add(update_obj);

                    // Uses AsyncTask's default serial executor, unlike the status update on the
                    // failure path.
                    new UpdateGroupmessagedownload(context).execute(update);

                    ArrayList<UpdateAttachStructure> sendlist = new ArrayList<>();
                    sendlist.clear();
                    UpdateAttachStructure obj = new UpdateAttachStructure();
                    obj.setConversationid(result.getConversationid());
                    // Status "1" is sent with the download URL as mimeurl.
                    obj.setMessagestatus("1");
                    obj.setMimeurl(result.getUrl());

                    sendlist.add(obj);


                    Log.d("notify", "conversation id is " + result.getConversationid());
                    // Mark the attachment message as downloaded (status 1)
                    new UpdateGroupAttachMessage(context,notify,true).execute(sendlist);

                }
                else
                {

                    // Failure path: the same status "1" is sent, keyed by the saved mimeurl, and
                    // no Messageupdate or thumbnail is written.
                    ArrayList<UpdateAttachStructure> sendlist = new ArrayList<>();

                    UpdateAttachStructure obj = new UpdateAttachStructure();
                    obj.setConversationid(result.getConversationid());
                    obj.setMessagestatus("1");
                    obj.setMimeurl(result.getMimeurl());
                    sendlist.add(obj);

                    new UpdateGroupAttachMessage(context,notify,true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,sendlist);
                }
            // Reached on both paths, so the ongoing notification is removed whether or not the
            // download succeeded.
            stopForeground(true);



        }


        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            Log.d("notify","progress download value "+values);
        }

        @Override
        protected Downloadfile doInBackground(Downloadfile... file) {


            Log.d("message", "download url " + file[0].url+" file name "+file[0].filename+" extension "+file[0].extension);

            try {
                // On success the same Downloadfile is returned, so succes stays true as set in
                // downloadimage.
                downloadImagesToSdCard(file[0].url, file[0].filename, file[0].extension);
                return file[0];

            }catch(Exception e){
                // Any exception is turned into a new Downloadfile with succes false, whose
                // conversation id comes from the service field rather than the request.
                Downloadfile errfile=new Downloadfile();
                errfile.setConversationid(conversationid);
                errfile.setExtension(file[0].conversationid);
                errfile.setFilename(file[0].filename);
                errfile.setUrl(file[0].url);
                errfile.setMimeurl(file[0].mimeurl);
                errfile.setSucces(false);
                Log.d("attachment","exception on download file");
                return errfile;
            }


        }
    }



    /**
     * Required by IgroupMessagelist; delete results are ignored here.
     */
    @Override
    public void clearMultiple(Boolean status, ArrayList<String> deleteList) {

    }

    /**
     * Callback from Readoldgroupmessagehelper. A non-empty list replaces downloadlist and triggers
     * downloadimage. An empty list returns without touching downloadlist.
     */
    @Override
    public void getgroupmessagelist(ArrayList<Groupmessagelist> messagelist) {

        ArrayList<Groupmessagelist> dumylist=new ArrayList<>();
        if(messagelist.size() !=0) {

            dumylist.clear();
            downloadlist.clear();


                // First pass keeps only messages whose status is "4", compared without regard to
                // case.
                for (int i = 0; i < messagelist.size(); i++) {
                    if (messagelist.get(i).getMessagestatus().equalsIgnoreCase("4"))
                        dumylist.add(messagelist.get(i));
                }


            // Second pass keeps those whose conversation id matches the one given to downloadata,
            // again ignoring case.
            for (int i = 0; i < dumylist.size(); i++) {
                if (dumylist.get(i).getConversationid().equalsIgnoreCase(conversationid))
                    downloadlist.add(dumylist.get(i));
            }


            // Only the last kept entry is downloaded, since downloadimage reads just that one.
            downloadimage();

        }
    }



    /**
     * Ongoing, so the user cannot swipe it away while the download runs. The text shown is the
     * text argument.
     */
    private Notification buildForegroundNotification(String text,Context context) {
        NotificationCompat.Builder b=new NotificationCompat.Builder(context);

        // The small icon is the platform's own download status icon.
        b.setOngoing(true)
                .setContentTitle("Kapchat")
                .setContentText(text)
                .setSmallIcon(android.R.drawable.stat_sys_download);

        return(b.build());
    }
}
