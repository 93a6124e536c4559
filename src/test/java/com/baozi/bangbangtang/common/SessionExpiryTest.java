/*
 * Signs a user in, then ends that session in the store, so the address list that opens next is
 * refused with errno 201. The test reads the login screen from the application's queue of started
 * activities.
 */
package com.baozi.bangbangtang.common;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import com.baozi.bangbangtang.AppTest;
import com.baozi.bangbangtang.login.BBTLoginActivity;
import com.baozi.bangbangtang.usercenter.BBTAddressActivity;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import server.Store;

/** errno 201 from any call (here the address list of a session the server ended) opens login. */
public class SessionExpiryTest extends AppTest {

    @Test
    public void errno201OpensLogin() {
        Store.User user = signIn("13800000003");
        server.store.logout(user);
        launch(BBTAddressActivity.class);
        // Peek rather than get, so the intent stays queued for the get below.
        waitFor(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BBTLoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
