package com.solnebex;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {
    @After
    public void reset() throws Exception {
        Run.reset();
    }

    @Test
    public void signupLinkAndForgotPasswordGetThePortalsAnswer() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.signupclick(null);
        Dialog signup = ShadowDialog.getLatestDialog();
        TextView link = signup.findViewById(R.id.linktext);
        assertEquals("http://www.chatportal.example/login", ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class)[0].getURL());
        ((AlertDialog) signup).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(signup.isShowing());

        login.forgetpassword(null);
        Intent next = shadowOf(login).getNextStartedActivity();
        Forgetpasswordactivity activity = Robolectric.buildActivity(Forgetpasswordactivity.class, next).setup().get();
        AlertDialog answer = ask(activity, "alice");
        assertEquals("Plese check your email to reset your password.", ((TextView) answer.findViewById(android.R.id.message)).getText().toString());
        answer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongUserGetsThePortalsMessage() {
        Forgetpasswordactivity activity = Robolectric.buildActivity(Forgetpasswordactivity.class).setup().get();
        AlertDialog answer = ask(activity, "nobody");
        assertEquals("Invalid partner key or username.", ((TextView) answer.findViewById(android.R.id.message)).getText().toString());
        answer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
    }

    private static AlertDialog ask(Forgetpasswordactivity activity, String user) {
        activity.partnerKey.setText("partner1");
        activity.userName.setText(user);
        activity.userName.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Run.until("answer", 30000, () -> activity.alertMessage != null);
        return activity.alertMessage;
    }
}
