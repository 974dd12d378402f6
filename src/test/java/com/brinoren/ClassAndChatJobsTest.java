/*
 * Drives the class-progress screen and the counsellor chat from the home screen against the stub
 * server, and checks what each screen renders. Each test starts from the home screen opened in
 * openHome. The chat test moves the main looper forward one second at a time so the screen's
 * polling timer fires, then waits on the list's size. It repeats the steps poll, send and
 * assertBubble. The last test stops the server first to reach the failure path.
 */
package com.brinoren;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinoren.Activity.ClassprogressTracker;
import com.brinoren.Activity.MainActivity;
import com.brinoren.Activity.MessageCouncler;
import com.brinoren.Utils.Constant;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Class progress and messaging the counsellor. */
public class ClassAndChatJobsTest extends ServerTest {
    private MainActivity main;

    @Before
    public void openHome() throws Exception {
        issuedClient();
        main = home();
    }

    @Test
    public void classProgressShowsThePercentageAndBothLists() throws Exception {
        main.findViewById(R.id.ll_clstrack).performClick();
        ClassprogressTracker screen = next(main, ClassprogressTracker.class);
        RecyclerView complete = screen.findViewById(R.id.rv_complete);
        // The lists arrive from the server after the screen opens, so nothing is read until an
        // adapter is set.
        waitUntil("the classes", () -> complete.getAdapter() != null);
        // Two of five classes complete gives 40%, both in the text and on the bar.
        assertEquals("40% \n " + Constant.completettext, text(screen, R.id.tv_progress));
        assertEquals(40, ((ProgressBar) screen.findViewById(R.id.progressBar)).getProgress());
        assertEquals("3", text(screen, R.id.tv_pending));
        assertEquals("2", text(screen, R.id.tv_complete));
        assertEquals(Arrays.asList("Home Maintenance", "Mortgage and Closing", "Being a Good Neighbour"),
                rows(screen.findViewById(R.id.rv_pending), R.id.tv_title));
        assertEquals(Arrays.asList("Budgeting Basics", "Understanding Credit"), rows(complete, R.id.tv_title));
    }

    @Test
    public void counsellorChatShowsBothSidesOnEachPollAndRefusesAnEmptyMessage() throws Exception {
        main.findViewById(R.id.ll_msg).performClick();
        ActivityController<MessageCouncler> chatScreen = nextScreen(main, MessageCouncler.class);
        MessageCouncler chat = chatScreen.get();
        assertEquals("Maria Alvarez", text(chat, R.id.tv_adminname));
        RecyclerView list = chat.findViewById(R.id.rv_msgcouncler);
        poll(list, 1);
        assertBubble(list, 0, false, "Hello, I am Maria, your counsellor. Write to me here whenever you have a question about the programme.");

        // An empty message must raise a dialog; the later poll that expects exactly 2 messages
        // shows nothing was sent.
        chat.findViewById(R.id.iv_sendmessage).performClick();
        assertEquals("Please Enter your message", dialogMessage());

        send(chat, "When is my next class?");
        poll(list, 2);
        assertBubble(list, 1, true, "When is my next class?");

        // The reply reaches the server before the client's next message, so once there are 4
        // messages it sits at position 2.
        server.counsellorSays("client@example.com", "Next Tuesday at six.");
        send(chat, "Thank you, I will be there.");
        poll(list, 4);
        assertBubble(list, 2, false, "Next Tuesday at six.");
        assertBubble(list, 3, true, "Thank you, I will be there.");

        server.counsellorSays("client@example.com", "See you.");
        // One second of timer time starts a poll before the pause; waiting for 5 messages shows
        // that a poll already under way still fills the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        chatScreen.pause();
        waitUntil("the poll that was on its way", () -> list.getAdapter().getItemCount() == 5);
        server.counsellorSays("client@example.com", "Bring a pen.");
        // Five timer seconds with short real sleeps give any further poll time to land, so a count
        // still at 5 shows the paused screen stopped polling; resume restarts it and picks up the
        // message queued meanwhile.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(100);
        }
        assertEquals("no polling behind another screen", 5, list.getAdapter().getItemCount());
        chatScreen.resume();
        poll(list, 6);
    }

    @Test
    public void aFailedFirstPollFreesTheScreenAndSaysSo() throws Exception {
        // With the server stopped the first poll fails, and the screen must close its loading
        // dialog and toast the network message.
        server.stop();
        main.findViewById(R.id.ll_msg).performClick();
        next(main, MessageCouncler.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil("the loading dialog gone", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Constant.Network_message, ShadowToast.getTextOfLatestToast());
    }

    private static void send(MessageCouncler chat, String message) throws Exception {
        type(chat, R.id.et_msg, message);
        chat.findViewById(R.id.iv_sendmessage).performClick();
        // A cleared input field is taken as the sign that the send finished.
        waitUntil("the message sent", () -> text(chat, R.id.et_msg).isEmpty());
    }

    /** Lets the screen's timer run its next poll and waits until the list holds that many messages. */
    private static void poll(RecyclerView list, int messages) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The null check covers the first poll, which runs before any adapter is set.
        waitUntil(messages + " messages", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == messages);
    }

    /** The drawn row at this position shows the message on the client's side or the counsellor's. */
    private static void assertBubble(RecyclerView list, int position, boolean client, String message) {
        // The holder is null for a row that is not laid out, so only drawn rows can be checked.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " drawn", row);
        // Each row holds both sides; only the sender's side may be visible and the other must be
        // gone.
        int side = client ? R.id.ll_myside : R.id.ll_toside, other = client ? R.id.ll_toside : R.id.ll_myside;
        assertEquals(View.VISIBLE, row.itemView.findViewById(side).getVisibility());
        assertEquals(View.GONE, row.itemView.findViewById(other).getVisibility());
        assertEquals(message, ((TextView) row.itemView.findViewById(client ? R.id.chatmsg_user : R.id.chatmsg_admin)).getText().toString());
    }

    /** The text of the view {@code id} in each of the list's rows, as its adapter binds them. */
    private static List<String> rows(RecyclerView list, int id) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Creating and binding a fresh holder for each position reads every item, including
            // rows the list has not drawn.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            texts.add(((TextView) row.itemView.findViewById(id)).getText().toString());
        }
        return texts;
    }
}
