package com.solnebex;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;

import com.solnebex.database.DatabaseInstance;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    XMPPTCPConnection alice;

    @After
    public void reset() throws Exception {
        if (alice != null) alice.disconnect();
        Run.reset();
    }

    @Test
    public void sharedTextAndImageGoToTheChosenChat() throws Exception {
        List<Message> got = new CopyOnWriteArrayList<>();
        alice = AttachmentTest.login(got);
        Run.until("contacts stored", 30000, () -> {
            try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                    Uri.parse("content://com.solnebex/ContentPath/chathistory"), null, "chathistory", null, null)) {
                return c != null && c.getCount() >= 2;
            }
        });
        String text = "shared " + UUID.randomUUID();
        ShareActvity first = share(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text));
        Run.until("alice gets the text", 30000, () -> first.isFinishing() && got.stream().anyMatch(m -> text.equals(m.getBody())));
        // alice answers on the chat the share opened: the app keeps the answer and sends nothing back
        Message answer = new Message(JidCreate.from("emp103@localhost"), Message.Type.chat);
        answer.setBody("thanks " + text);
        alice.sendStanza(answer);
        Run.until("answer stored", 30000, () -> DatabaseInstance.getDbInstance(first).isMessagePresent(answer.getStanzaId()));
        Run.during(1000);
        assertFalse(got.stream().anyMatch(m -> answer.getBody().equals(m.getBody())));

        ShareActvity second = share(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, AttachmentTest.gallery(AttachmentTest.picture())));
        Run.until("alice gets the image", 30000, () -> got.stream().anyMatch(m -> AttachmentTest.props(m) != null
                && "shared image".equals(AttachmentTest.props(m).getProperty("messagelabel"))));
        Message image = got.stream().filter(m -> AttachmentTest.props(m) != null).findFirst().get();
        assertEquals("image/jpeg", AttachmentTest.props(image).getProperty("mime"));
        // the chat kept its contact name when the text was stored
        assertEquals("Alice Adams", second.chatHistoryList.get(row(second)).name);

        // an image the app cannot shrink goes as it is: the decoder, as a device's, gives nothing for it
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File odd = new File(Environment.getExternalStorageDirectory(), "DCIM/odd" + UUID.randomUUID() + ".png");
        Files.write(odd.toPath(), "no pixels here".getBytes());
        share(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(odd)));
        Run.until("alice gets the image as it is", 30000, () -> got.stream().anyMatch(m -> AttachmentTest.props(m) != null
                && "image/png".equals(AttachmentTest.props(m).getProperty("mime"))));
    }

    @Test
    public void aShareWithNothingToSendCloses() {
        ShareActvity noText = Robolectric.buildActivity(ShareActvity.class, new Intent(Intent.ACTION_SEND).setType("text/plain")).setup().get();
        assertTrue(noText.isFinishing());
        // an image address that no app answers for
        ShareActvity unknown = Robolectric.buildActivity(ShareActvity.class, new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.example.files/1"))).setup().get();
        assertEquals("Not supported by kapchat ", ShadowToast.getTextOfLatestToast());
        assertTrue(unknown.isFinishing());
    }

    /** Another app hands the intent to ShareActvity; the user taps alice in its list. */
    static ShareActvity share(Intent intent) {
        ShareActvity share = Robolectric.buildActivity(ShareActvity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) share.findViewById(R.id.chatlists);
        Run.until("alice listed", 30000, () -> row(share) >= 0 && list.findViewHolderForAdapterPosition(row(share)) != null);
        list.findViewHolderForAdapterPosition(row(share)).itemView.performClick();
        return share;
    }

    static int row(ShareActvity share) {
        for (int i = 0; i < share.chatHistoryList.size(); i++)
            if ("emp101@localhost".equals(share.chatHistoryList.get(i).getTojid())) return i;
        return -1;
    }
}
