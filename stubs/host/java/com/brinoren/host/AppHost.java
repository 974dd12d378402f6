/*
 * The app's host on this machine, in place of an Android device: starts the stand-in web API
 * (stubs/server) on port 8000, where AppControler.appurl points by default, then starts the
 * launcher activity, Selectlanguage, under Robolectric and prints what its screen shows.
 */
package com.brinoren.host;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinoren.Activity.Selectlanguage;
import com.brinoren.stub.ApiServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

public class AppHost {

    public static void main(String[] args) throws Exception {
        ApiServer server = ApiServer.start(8000, "stubs/server/seed.properties");
        Result result = new JUnitCore().run(Launcher.class);
        server.stop();
        if (!result.wasSuccessful()) {
            System.out.println(result.getFailures().get(0).getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launcher {
        @Test
        public void start() {
            Selectlanguage screen = Robolectric.buildActivity(Selectlanguage.class).setup().get();
            System.out.println("Screen: " + screen.getClass().getSimpleName());
            print(screen.getWindow().getDecorView());
        }

        private static void print(View view) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println((view.isClickable() ? "  [" : "  ") + ((TextView) view).getText()
                        + (view.isClickable() ? "]" : ""));
            } else if (view instanceof ImageView && view.getContentDescription() != null) {
                System.out.println("  [" + view.getContentDescription() + " icon]");
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
