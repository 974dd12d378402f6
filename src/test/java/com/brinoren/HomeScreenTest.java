/*
 * Checks that the home screen follows whichever account it loads: which tiles show, what it stores
 * in the preferences, where the saving tile leads, and that an unknown token sends the user to the
 * login screen. The helper home clears the stored conversation id and waits for this account's own
 * id, so each load has finished before the asserts run.
 */
package com.brinoren;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.brinoren.Activity.LoginActivity;
import com.brinoren.Activity.MainActivity;
import com.brinoren.Activity.Savingtracker.Createsavinggoal;
import com.brinoren.Activity.Savingtracker.Savingmain;
import com.brinoren.Utils.Constant;
import com.brinoren.stub.ApiServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** The home screen. */
public class HomeScreenTest extends ServerTest {

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
    }

    /** Opens the home screen and waits until it has loaded the client's profile. */
    private static ActivityController<MainActivity> home(ApiServer.Account a) throws Exception {
        // Removing the old id first keeps the wait below from passing on a value left by the
        // previous account.
        prefs().edit().remove("conversationid").commit();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil("the profile", () -> a.conversationId.equals(prefs().getString("conversationid", "")));
        return c;
    }

    @Test
    public void homeScreenFollowsTheAccount() throws Exception {
        issuedClient();
        MainActivity main = home(server.account("client@example.com")).get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_sweq).getVisibility());

        ApiServer.Account client = server.account(newClient());
        ActivityController<MainActivity> c = home(client);
        main = c.get();
        assertEquals(View.GONE, main.findViewById(R.id.ll_sweq).getVisibility());
        // Loading the profile also sets the user id in Constant and stores the counsellor's name.
        assertEquals(client.id, Constant.userid);
        assertEquals("Maria Alvarez", prefs().getString("adminname", ""));
        main.findViewById(R.id.ll_saving).performClick();
        next(main, Createsavinggoal.class);

        call("POST", "savinggoal", token(), "goal=5000&currentsaving=250");
        // The goal created through the API is picked up after pause and resume: the creategoal
        // flag turns true, and the tile then opens Savingmain instead of the create form.
        c.pause().resume(); // back from setting the goal
        waitUntil("the goal flag", () -> prefs().getBoolean("creategoal", false));
        main.findViewById(R.id.ll_saving).performClick();
        next(main, Savingmain.class);

        // With a token the server does not know, starting the home screen must end the session
        // with a toast and open the login screen.
        prefs().edit().putString("token", "unknown").commit();
        main = start(MainActivity.class);
        next(main, LoginActivity.class);
        assertEquals("Your session has ended. Please log in again.", ShadowToast.getTextOfLatestToast());
    }
}
