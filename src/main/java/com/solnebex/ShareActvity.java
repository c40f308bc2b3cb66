/*
 * Receives a text or a single image shared from another app, lists existing chats to pick a target
 * from, and reacts once the forward is reported done. onCreate sorts the incoming intent into
 * handleSendText or handleSendImage. Those methods fill the static shareType and forwardContent,
 * and if forwardContent is still null the activity closes. Each onResume starts Chathistoryread,
 * whose results come back through getdata and are merged into chatHistoryList, the same list
 * object the adapter holds. When update is notified, text shares finish here, while image shares
 * start Uploadservice and open MainActivity.
 */
package com.solnebex;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.solnebex.adapter.ShareActivityAdapter;
import com.solnebex.animation.KapchatImageUtils;
import com.solnebex.connections.Chathistoryread;
import com.solnebex.interfaces.IReadhistory;
import com.solnebex.interfaces.IUpdatenotify;
import com.solnebex.structure.MessageSortlist;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Serves both as the history reader's callback (readdata and getdata) and as the completion
 * listener (update).
 */
public class ShareActvity extends AppCompatActivity implements IReadhistory,IUpdatenotify {
    LinearLayoutManager layoutManager;
    /**
     * The adapter is given this exact list, so getdata always edits it in place and never swaps in
     * a new one.
     */
    ArrayList<MessageSortlist> chatHistoryList;
    ActionBar actionBar = null;
    RecyclerView listView;
    IUpdatenotify Inotify;
    Context context;
    ShareActivityAdapter adapter;
    /**
     * Holds "text" or "image" once a share is accepted, otherwise null. Being static, it belongs
     * to the class and not to one instance, which is why onCreate resets it every time.
     */
    public static String shareType;
    /**
     * Holds the shared text or, for images, the absolute path of the file to send (the compressed
     * copy or the original). A null value means there is nothing to forward.
     */
    public static String forwardContent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_actvity);
        setupactionbar();
        // nothing from an earlier share is kept
        shareType = null;
        forwardContent = null;
        if (getIntent() != null&&getIntent().getAction()!=null&&getIntent().getType()!=null
                ) {
            Intent intent = getIntent();
            String action = intent.getAction();
            String type = intent.getType();
            if (Intent.ACTION_SEND.equals(action) && type != null) {
                if ("text/plain".equals(type)) {
                    handleSendText(intent); // Handle text being sent
                } else if (type.startsWith("image/")) {
                    handleSendImage(intent); // Handle single image being sent
                }
            } else {
                // finish only schedules the close, so the rest of onCreate still runs after this.
                finish();

            }


        }
        else if(getIntent() != null&& getIntent().getExtras()!=null&&getIntent().getExtras().
                getString("type")!=null){

        }
        // with no text or image to share there is no chat to pick
        if (forwardContent == null) {
            finish();
        }
        // The list and adapter are built here, before onResume calls readdata, so getdata always
        // has an adapter to notify.
        layoutManager = new LinearLayoutManager(this);
        chatHistoryList = new ArrayList<>();
        listView = (RecyclerView) findViewById(R.id.chatlists);
        listView.setLayoutManager(layoutManager);
        setAdapter();
    }

    /**
     * Must run after setContentView because the toolbar is looked up in the inflated layout, and
     * getSupportActionBar returns it only after setSupportActionBar.
     */
    public void setupactionbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setElevation(0);
        actionBar.setTitle("Share To");
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00AFBC")));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // History is read again on every resume. The merge in getdata keeps this from adding the
        // same chat twice.
        readdata();
    }
    public void setAdapter() {
        adapter = new ShareActivityAdapter(getApplicationContext(), chatHistoryList, this);
        listView.setAdapter(adapter);
    }

    @Override
    public void readdata() {
        // Uses the thread pool instead of the serial default so the read doesn't queue behind
        // other AsyncTasks. The results arrive through getdata.
        new Chathistoryread(this, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    @Override
    public void getdata(ArrayList<MessageSortlist> list) {
        // A null or empty result leaves the current list and view unchanged.
        if(list!=null&&list.size()!=0) {

            // On the first load every entry is copied and the list is ordered alphabetically by
            // name.
            if (chatHistoryList.size() == 0) {
                chatHistoryList.clear();
                for (int i = 0; i < list.size(); i++) {
                    chatHistoryList.add(list.get(i));
                }

                Collections.sort(chatHistoryList, new Namesort());
                adapter.notifyDataSetChanged();

            } else {
                // Later loads merge by tojid, compared without regard to case. A matching entry is
                // replaced in place and an unmatched one is appended. For example, current [A, B]
                // merged with incoming [b2, C], where b2 has B's tojid, gives [A, b2, C].
                Boolean checkstatus = true;
                for (int i = 0; i < list.size(); i++) {
                    // Reset for each incoming entry. It stays true only if the inner scan found no
                    // existing tojid that matches.
                    checkstatus = true;
                    for (int j = 0; j < chatHistoryList.size(); j++) {
                        if (chatHistoryList.get(j).getTojid().equalsIgnoreCase(list.get(i).getTojid())) {
                            chatHistoryList.set(j, list.get(i));
                            checkstatus=false;
                            break;
                        } else {
                            checkstatus=true;
                        }
                    }
                    if (checkstatus) {
                        chatHistoryList.add(list.get(i));
                    }
                }
                // Entries whose send date is the literal text "no" get a fixed, very early
                // timestamp, so they parse and sort after every real date.
                for(int i=0;i<chatHistoryList.size();i++){
                    if(chatHistoryList.get(i).getSenddate().trim().toLowerCase().equalsIgnoreCase("no")) {
                        chatHistoryList.get(i).setSenddate("1993/03/15 08:30:33");
                    }

                }

                try {
                    // Orders newest first. A failure is only logged, and the adapter is still
                    // notified.
                    Collections.sort(chatHistoryList, new StringDateComparator());
                }catch (Exception e){
                    e.printStackTrace();
                }
                adapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * Orders entries by send date in yyyy/MM/dd HH:mm:ss form, latest first. Each getdata call
     * builds a new comparator and so a new format instance.
     */
    class StringDateComparator implements Comparator<MessageSortlist> {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

        @Override
        public int compare(MessageSortlist lhs, MessageSortlist rhs) {
            // Both dates start as the current time, so a side whose text never gets parsed
            // compares as "now".
            Date datelhs = new Date();
            Date daterhs = new Date();

            try {

                datelhs = dateFormat.parse(lhs.getSenddate());
                daterhs = dateFormat.parse(rhs.getSenddate());

            } catch (Exception e) {
                e.printStackTrace();
                // If lhs is the literal "no", lhs gets the fixed early timestamp. Otherwise rhs
                // gets it, whatever rhs's text was. When the lhs parse is the one that failed, rhs
                // was never parsed and so keeps the current time unless this sets it.
                try {

                    if(lhs.getSenddate().trim().toLowerCase().equalsIgnoreCase("no")){
                        datelhs = dateFormat.parse("1993/03/15 08:30:33");
                    }else {
                        daterhs= dateFormat.parse("1993/03/15 08:30:33");

                    }

                }catch (Exception ex){
                    ex.getMessage();

                }
            }

            // For example, lhs at 2000 ms and rhs at 1000 ms gives -1, so lhs comes first.
            // Comparing with explicit branches avoids the overflow that casting a difference of
            // two long millisecond values to int could cause.
            return datelhs.getTime() > daterhs.getTime() ? -1 : datelhs.getTime() < daterhs.getTime() ? 1 : 0;     //descending
        }
    }
    /**
     * Orders ascending by sortNo using its own compareTo.
     */
    class SortNoComparator implements Comparator<MessageSortlist> {
        @Override
        public int compare(MessageSortlist lhs, MessageSortlist rhs) {
            return lhs.sortNo.compareTo(rhs.sortNo);
        }
    }

    /**
     * Orders ascending by the natural order of name. getdata uses it for the first load.
     */
    public class Namesort implements Comparator<MessageSortlist> {
        @Override
        public int compare(MessageSortlist lhs, MessageSortlist rhs) {
            return lhs.name.compareTo(rhs.name);
        }
    }

    /**
     * Despite its name, this orders by the online field's natural order, not by name.
     */
    public class Namecomparator implements Comparator<MessageSortlist> {
        @Override
        public int compare(MessageSortlist lhs, MessageSortlist rhs) {
            return lhs.online.compareTo(rhs.online);
        }
    }

    @Override
    public void update(Boolean update) {
        // A text forward is complete, so the activity just closes. Any other type hands the work
        // to the upload service and returns to MainActivity.
        if(shareType.equalsIgnoreCase("text")){
            Toast.makeText(this,"forwaded successfully",Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // No extras are passed because Uploadservice.onStartCommand ignores the intent and
            // reads its pending attachments itself.
            Intent inten = new Intent(this, Uploadservice.class);
            startService(inten);
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }

    }
    private void handleSendText(Intent intent) {
        // A missing EXTRA_TEXT leaves both statics null, which makes onCreate close the activity.
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (sharedText != null) {
            shareType="text";
            forwardContent=sharedText;
            Log.d("kapchat", "share text "+sharedText);
        }
    }

    private void handleSendImage(Intent intent) {
        Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {
            Log.d("kapchat ", "share image " + imageUri);
            // shareType is set before the file is checked, so it reads "image" even when the share
            // is later refused. Only forwardContent decides whether the activity stays open.
            shareType="image";
            String myStringUri = imageUri.toString();
            String myimage = "";
            // Only content: URIs are resolved to a file path through MediaStore's DATA column. Any
            // other URI uses its path component directly.
            if (myStringUri.startsWith("content")) {
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                // Get the cursor
                Cursor cursor = getContentResolver().query(imageUri, filePathColumn, null, null, null);
                // no cursor, row or column leaves the path empty
                if (cursor != null) {
                    //Get the column index of MediaStore.Images.Media.DATA
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    // Move to first row and get the String value in the column
                    if (cursor.moveToFirst() && columnIndex != -1) {
                        myimage = cursor.getString(columnIndex);
                    }
                    cursor.close();
                }
                // A null or empty path is refused. That covers no cursor, no row, a missing column
                // and a null value.
                if (myimage != null && !myimage.equalsIgnoreCase("")) {
                    File imagefile = new File(myimage);
                    // Files under this app's own data directory are refused. Since forwardContent
                    // stays null, the activity then closes.
                    if (isInAppDataDir(imagefile)) {
                        Toast.makeText(this, "Not supported by kapchat ", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String outputpath = "";
                    File output = null;
                    Boolean imagechecker = false;
                    // Created with mkdirs unless a plain file of that name already exists there.
                    File imagesFolder = new File(Environment.getExternalStorageDirectory(), "Kaphatsend");
                    if (!imagesFolder.isFile()) {
                        imagesFolder.mkdirs();
                    }
                    // The current millisecond keeps output names apart. For example, a value of
                    // 123456 gives kapchatsend_3_123456.jpg.
                    long timespan = Calendar.getInstance().getTimeInMillis();
                    output = new File(imagesFolder, "kapchatsend" + "_" + 3 + "_" + timespan + ".jpg");

                    // The boolean decides which file is sent: true means the compressed copy at
                    // output, false falls back to the original path.
                    imagechecker = KapchatImageUtils.compressImage(imagefile.getAbsolutePath(), output);

                    if (imagechecker) {
                        outputpath = output.getAbsolutePath();
                    } else {
                        outputpath = myimage;

                    }
                    if (imagechecker) {
                        // The size is checked in bytes against 5,000,000 on the file that would
                        // actually be sent. A missing or oversized file closes the activity with a
                        // message.
                        if (output != null && output.exists() && output.length() < 5000000) {
                            forwardContent=outputpath;
                        } else {
                            Toast.makeText(this, "File size should be less than 5mb", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } else {
                        // the original is sent, so its size is checked
                        if (imagefile.exists() && imagefile.length() < 5000000) {
                            forwardContent=outputpath;
                        } else {
                            Toast.makeText(this, "File size should be less than 5mb", Toast.LENGTH_SHORT).show();
                            finish();
                        }

                    }

                } else {
                    // There is no finish here. The null forwardContent check in onCreate closes
                    // the activity instead.
                    Toast.makeText(this, "Not supported by kapchat ", Toast.LENGTH_SHORT).show();
                }


            } else {
                // For non-content URIs the path component is used as it is, and a URI with no path
                // is refused.
                myimage = imageUri.getPath();
                if (myimage == null) {
                    Toast.makeText(this, "Not supported by kapchat ", Toast.LENGTH_SHORT).show();
                    return;
                }
                File imagefile = new File(myimage);
                if (isInAppDataDir(imagefile)) {
                    Toast.makeText(this, "Not supported by kapchat ", Toast.LENGTH_SHORT).show();
                    return;
                }
                String outputpath = "";
                File output = null;
                Boolean imagechecker = false;
                File imagesFolder = new File(Environment.getExternalStorageDirectory(), "Kaphatsend");
                if (!imagesFolder.isFile()) {
                    imagesFolder.mkdirs();
                }

                long timespan = Calendar.getInstance().getTimeInMillis();

                output = new File(imagesFolder, "kapchatsend" + "_" + 3 + "_" + timespan + ".jpg");

                imagechecker = KapchatImageUtils.compressImage(imagefile.getAbsolutePath(), output);
                if (imagechecker) {
                    outputpath = output.getAbsolutePath();
                } else {
                    outputpath = myimage;

                }
                if (imagechecker) {
                    if (output != null && output.exists() && output.length() < 5000000) {
                        forwardContent=outputpath;
                    } else {
                        Toast.makeText(this, "File size should be less than 5mb", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } else {
                    // the original is sent, so its size is checked
                    if (imagefile.exists() && imagefile.length() < 5000000) {
                        forwardContent=outputpath;
                    } else {
                        Toast.makeText(this, "File size should be less than 5mb", Toast.LENGTH_SHORT).show();
                        finish();
                    }

                }
            }
        }
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links, so a path is judged by where it
     * really points. Adding the separator keeps a sibling such as "<dataDir>2/f" from counting as
     * inside "<dataDir>".
     */
    private boolean isInAppDataDir(File file) {
        try {
            String path = file.getCanonicalPath();
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            // If the canonical path can't be found, the file is treated as inside the data
            // directory and is therefore refused.
            return true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Home-as-up acts like back and then closes the activity. Every item is reported as
            // handled because the method always returns true.
            case android.R.id.home:
                onBackPressed();
                finish();
                break;

        }
        return true;
    }
}
