package com.solnebex;

import android.widget.EditText;

import com.solnebex.network.NetworkController;
import com.solnebex.structure.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {
    @After
    public void reset() throws Exception {
        Run.reset();
    }

    @Test
    public void emptyUsernameIsRefusedOnItsField() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText user = activity.findViewById(R.id.username);
        assertNotNull(activity.findViewById(R.id.password));
        assertNotNull(activity.findViewById(R.id.partnerkey));
        activity.loginclick(null);
        assertEquals("Enter username", user.getError().toString());
    }

    @Test
    public void emptyPasswordIsRefusedOnItsField() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.userName.setText("alice");
        activity.findViewById(R.id.login).performClick();
        assertEquals("Enter password", activity.password.getError().toString());
    }

    @Test
    public void wrongCredentialsEndInTheAppsMessage() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.partnerKey.setText("partner1");
        activity.userName.setText("alice");
        activity.password.setText("wrong");
        activity.findViewById(R.id.login).performClick();
        Run.until("toast", 30000, () -> ShadowToast.getLatestToast() != null);
        assertEquals("check login details", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverErrorReachesTheErrorCallback() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        NetworkController.invokeNetwork(activity, 1).request(Constants.url + "no_such_path", 0, "login", null);
        Run.until("toast", 30000, () -> ShadowToast.getLatestToast() != null);
        assertEquals("Server Busy Please Try again", ShadowToast.getTextOfLatestToast());
    }
}
