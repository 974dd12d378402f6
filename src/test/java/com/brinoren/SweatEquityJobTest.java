package com.brinoren;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.brinoren.Activity.MainActivity;
import com.brinoren.Activity.Sweatequitytracker.SignatureActivity;
import com.brinoren.Activity.Sweatequitytracker.SweatequatyTracker;
import com.brinoren.Utils.Constant;
import com.brinoren.stub.ApiServer;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging sweat-equity work with a signature. */
public class SweatEquityJobTest extends ServerTest {

    @Test
    public void signedEntryReachesTheServerAndIncompleteFormsAreRefused() throws Exception {
        issuedClient();
        MainActivity main = home();
        main.findViewById(R.id.ll_sweq).performClick();
        ActivityController<SweatequatyTracker> form = nextScreen(main, SweatequatyTracker.class);
        SweatequatyTracker tracker = form.get();

        tracker.findViewById(R.id.tv_submit).performClick();
        assertEquals(Constant.cmptimemore_msg, ShadowToast.getTextOfLatestToast());

        pickTime(tracker, R.id.tv_timestart, 9, 0);
        pickTime(tracker, R.id.tv_timecomplete, 12, 30);
        tracker.findViewById(R.id.ll_sdate).performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        datePicker.updateDate(2025, 2, 5);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("09:00 AM", "12:30 PM", "March 05 2025"), Arrays.asList(text(tracker, R.id.tv_timestart),
                text(tracker, R.id.tv_timecomplete), text(tracker, R.id.tv_tdate)));
        tracker.findViewById(R.id.tv_submit).performClick();
        assertEquals(Constant.numofvolmsg, dialogMessage());

        type(tracker, R.id.et_numvolunter, "3");
        type(tracker, R.id.et_tvhrcmp, "2.5");
        type(tracker, R.id.et_note, "Framing walls");
        tracker.findViewById(R.id.tv_submit).performClick();
        assertEquals(Constant.sign_msg, ShadowToast.getTextOfLatestToast());

        tracker.findViewById(R.id.ll_signactivity).performClick();
        form.pause();
        SignatureActivity signature = next(tracker, SignatureActivity.class);
        draw(signature.findViewById(R.id.signature_pad));
        signature.findViewById(R.id.save_button).performClick();
        assertTrue(signature.isFinishing());
        File folder = new File(Environment.getExternalStorageDirectory(), "Deputize");
        assertTrue("storage that can't take the signature", folder.createNewFile());
        form.resume();
        assertEquals(View.VISIBLE, tracker.findViewById(R.id.iv_signset).getVisibility());
        ShadowToast.reset();
        tracker.findViewById(R.id.tv_submit).performClick();
        assertEquals("an unwritten signature is no signature", Constant.sign_msg, ShadowToast.getTextOfLatestToast());

        folder.delete();
        form.pause();
        form.resume();
        tracker.findViewById(R.id.tv_submit).performClick();
        waitUntil("the entry saved", tracker::isFinishing);
        ApiServer.SweatEntry entry = server.account("client@example.com").sweatEntries.get(0);
        assertEquals(Arrays.asList("09:00 AM", "12:30 PM", "3", "2.5", "Framing walls", "2025-03-05"),
                Arrays.asList(entry.timestarted, entry.timecompleted, entry.volunteers, entry.totalhrs, entry.note, entry.date));
        Bitmap stored = BitmapFactory.decodeByteArray(entry.signature, 0, entry.signature.length);
        assertNotNull("the signature is an image", stored);
        int[] lightAndDark = lightAndDarkPixels(stored);
        assertTrue("the pad's light background", lightAndDark[0] > stored.getWidth() * stored.getHeight() / 2);
        assertTrue("the dark stroke is on it", lightAndDark[1] > 0);

        main.findViewById(R.id.ll_sweq).performClick();
        SweatequatyTracker nextEntry = next(main, SweatequatyTracker.class);
        assertEquals("the next entry is signed anew", View.GONE, nextEntry.findViewById(R.id.iv_signset).getVisibility());
    }

    private static void pickTime(SweatequatyTracker tracker, int label, int hour, int minute) {
        tracker.findViewById(label).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** A stroke across the pad: DOWN, several MOVEs, UP. */
    private static void draw(View pad) {
        long t = SystemClock.uptimeMillis();
        float w = pad.getWidth(), h = pad.getHeight();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.1f, h * 0.5f, 0));
        for (int i = 1; i <= 8; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, w * (0.1f + i * 0.1f), h * (0.5f + (i % 2) * 0.2f), 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, w * 0.9f, h * 0.5f, 0));
    }

    /** How many pixels are light and how many dark. */
    private static int[] lightAndDarkPixels(Bitmap image) {
        int[] counts = new int[2];
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                int red = Color.red(image.getPixel(x, y));
                if (red > 200) {
                    counts[0]++;
                } else if (red < 100) {
                    counts[1]++;
                }
            }
        }
        return counts;
    }
}
