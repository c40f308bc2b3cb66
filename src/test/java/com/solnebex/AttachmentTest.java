package com.solnebex;

import android.app.Activity;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.solnebex.fragments.Chatlist;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.jiveproperties.packet.JivePropertiesExtension;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AttachmentTest {
    XMPPTCPConnection alice;

    @After
    public void reset() throws Exception {
        if (alice != null) alice.disconnect();
        Run.reset();
    }

    /** Logs the app in as carol (as LoginActivity stores the account) and a plain client as alice. */
    static XMPPTCPConnection login(List<Message> aliceGot) throws Exception {
        Run.logIn("emp103", "xmpp103");
        XMPPTCPConnection alice = Run.peer("emp101", "xmpp101");
        alice.addAsyncStanzaListener(s -> aliceGot.add((Message) s), s -> s instanceof Message && ((Message) s).getBody() != null);
        return alice;
    }

    @Test
    public void pickedImageIsUploadedSentAndARepliedOneIsDownloadedAndShown() throws Exception {
        List<Message> got = new CopyOnWriteArrayList<>();
        alice = login(got);
        // a real image in the gallery, and the media store answering for it
        Uri picked = gallery(picture());

        // the chat opened as the app does: the main screen, then alice's row in the chat list
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView chats = (RecyclerView) MainScreenTest.page(main, Chatlist.class).getView();
        Run.until("alice listed", 30000, () -> MainScreenTest.row(chats, "Alice Adams") != null);
        MainScreenTest.row(chats, "Alice Adams").performClick();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // a file picker that answers with a content address is told apart, not followed
        chat.onActivityResult(12, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.providers.downloads.documents/document/7")));
        assertEquals("Your File Explorer app is not supporting", ShadowToast.getTextOfLatestToast());
        chat.findViewById(R.id.img1).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(picked));
        Intent preview = shadowOf(chat).getNextStartedActivityForResult().intent;
        AttachmentActivity attach = Robolectric.buildActivity(AttachmentActivity.class, preview).setup().get();
        String caption = "pic " + UUID.randomUUID();
        RecyclerView pager = (RecyclerView) attach.findViewById(R.id.galleryviewlist);
        Run.until("preview shown", 30000, () -> pager.getChildCount() > 0);
        ((EditText) ((ViewGroup) pager.getChildAt(0)).getChildAt(1)).setText(caption);
        attach.findViewById(R.id.sendattacch).performClick();
        Run.until("attachment stored", 30000, attach::isFinishing);
        shadowOf(chat).receiveResult(preview, Activity.RESULT_OK, null);
        Run.until("alice gets the attachment", 30000, () -> got.stream().anyMatch(m -> props(m) != null && caption.equals(props(m).getProperty("messagelabel"))));

        Message sent = got.stream().filter(m -> props(m) != null && caption.equals(props(m).getProperty("messagelabel"))).findFirst().get();
        String url = (String) props(sent).getProperty("messageurl");
        assertEquals("image/jpeg", props(sent).getProperty("mime"));
        assertTrue(url, url.startsWith("https://chat-file-attachments.s3.amazonaws.com/kapchatattach_"));
        byte[] jpeg;
        try (InputStream in = new URL(url).openStream()) {
            jpeg = in.readAllBytes();
        }
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);

        // alice answers with the same attachment, in the form the app's sender builds
        String reply = "back " + UUID.randomUUID();
        Message answer = new Message(JidCreate.from("emp103@localhost"), Message.Type.chat);
        answer.setBody(url.substring(url.lastIndexOf('/') + 1));
        JivePropertiesExtension ext = new JivePropertiesExtension();
        ext.setProperty("messagelabel", reply);
        ext.setProperty("mime", "image/jpeg");
        ext.setProperty("messageurl", url);
        answer.addExtension(ext);
        alice.sendStanza(answer);
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.messagelists);
        Run.until("reply shown", 30000, () -> rowOf(chat, reply) >= 0);
        // the user taps its download button
        list.scrollToPosition(rowOf(chat, reply));
        Run.until("row laid out", 30000, () -> list.findViewHolderForAdapterPosition(rowOf(chat, reply)) != null);
        list.findViewHolderForAdapterPosition(rowOf(chat, reply)).itemView.findViewById(R.id.download).performClick();
        Run.until("downloaded", 30000, () -> "Yes".equals(chat.chatMessagelist.get(rowOf(chat, reply)).getDownload()));
        File file = new File(Environment.getExternalStorageDirectory() + chat.chatMessagelist.get(rowOf(chat, reply)).getDownloadpath());
        assertEquals(jpeg.length, file.length());
        Run.until("image shown without its download button", 30000, () -> list.findViewHolderForAdapterPosition(rowOf(chat, reply)) != null
                && list.findViewHolderForAdapterPosition(rowOf(chat, reply)).itemView.findViewById(R.id.download).getVisibility() == View.GONE);
        assertFalse("alice's own reply is not sent back to her", got.stream().anyMatch(m -> props(m) != null && reply.equals(props(m).getProperty("messagelabel"))));
        // asked again, the download service finds nothing pending and takes its notification away
        chat.downloadimage(chat.chatMessagelist.get(rowOf(chat, reply)).getConversationid());
        Run.startServices();
        Service service = Run.services.get(Downloadservice.class.getName()).get();
        Run.until("download notification removed", 30000, () -> shadowOf(service).isForegroundStopped());
    }

    /** A real PNG in the device's gallery folder. */
    static File picture() throws Exception {
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/pic" + UUID.randomUUID() + ".png");
        picture.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }

    /** The media store as the gallery app fills it: one image, answered with its file path. */
    static Uri gallery(final File picture) {
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
                MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
                cursor.addRow(new Object[]{picture.getPath()});
                return cursor;
            }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
    }

    static JivePropertiesExtension props(Message m) {
        return (JivePropertiesExtension) m.getExtension(JivePropertiesExtension.NAMESPACE);
    }

    static int rowOf(ChatActivity chat, String body) {
        for (int i = 0; chat.chatMessagelist != null && i < chat.chatMessagelist.size(); i++)
            if (body.equals(chat.chatMessagelist.get(i).getBody())) return i;
        return -1;
    }
}
