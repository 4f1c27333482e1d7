/*
 * Covers the inbox tab: chats are listed newest first with unread counts, last message and time, a
 * tap opens the chat, and a long press leads to deletion after confirmation. Messages are posted
 * straight to the backend by the send helper. The order checks rely on each new sender moving to
 * the top.
 */
package app.fenvetor.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.fenvetor.Backend;
import app.fenvetor.R;
import app.fenvetor.activities.MainActivity;
import app.fenvetor.activities.PrivateChatActivity;

import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InboxFragmentTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    /**
     * Posts a message through the backend, without going through any chat screen.
     */
    private static void send(String from, String to, String msg) throws Exception {
        Backend.call("send_msg.php", new JSONObject().put("sender_id", from).put("receiver_id", to).put("msg", msg));
    }

    @Test
    public void listsChatsWithUnreadCountsOpensAndDeletesThem() throws Exception {
        String own = Backend.account("", "", "name", "InboxOwn");
        Backend.picture(own);
        String friend = Backend.account("", "", "name", "InboxFriend");
        String third = Backend.account("", "", "name", "InboxThird");
        send(friend, own, "Hi");
        send(friend, own, "Are you there?");
        // Sender id "1" appears in the inbox under the name "Admin".
        send("1", own, "Welcome");

        MainActivity main = Backend.signIn(own, MainActivity.class);
        Backend.tap(main, R.id.btnInbox);
        RecyclerView inbox = main.findViewById(R.id.recyclerInbox);
        // Admin's message came last, so its chat comes first.
        Backend.await(() -> Backend.names(inbox, "", R.id.txtInboxUsername).equals(Arrays.asList("Admin", "InboxFriend")));
        View row = inbox.getChildAt(1);
        // Two unread messages from the friend give a count of "2", with the later one shown as the
        // last message.
        assertEquals("2", ((TextView) row.findViewById(R.id.txtInboxMsgCount)).getText().toString());
        assertEquals("Are you there?", ((TextView) row.findViewById(R.id.txtInboxLastMsg)).getText().toString());
        assertEquals("just now", ((TextView) row.findViewById(R.id.txtInboxTime)).getText().toString());

        // A tap on the row starts the chat screen with the friend's id and name as extras.
        row.findViewById(R.id.inboxRawLinear).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(PrivateChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(friend, chat.getStringExtra("receiver_id"));
        assertEquals("InboxFriend", chat.getStringExtra("username"));

        // Cycling the activity Backend holds in shown imitates returning from the chat before the
        // long press.
        Backend.shown.pause().stop().start().resume();
        // Drains every started intent so the later null check only sees what the long press
        // starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // Back from the chat: forget the screens started so far.
        }
        View held = inbox.getChildAt(1).findViewById(R.id.inboxRawLinear);
        // Down, one second of looper time, then up makes a long press; it must not start any
        // screen.
        long down = SystemClock.uptimeMillis();
        held.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        held.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());

        // A new sender arrives while the dialog is open and moves to the top of the list.
        send(third, own, "Hello");
        Backend.await(() -> Backend.names(inbox, "", R.id.txtInboxUsername).equals(Arrays.asList("InboxThird", "Admin", "InboxFriend")));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Backend.await(() -> Backend.names(inbox, "", R.id.txtInboxUsername).equals(Arrays.asList("InboxThird", "Admin")));
    }
}
