package com.solnebex;

import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
}
