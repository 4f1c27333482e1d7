/*
 * Checks a one-to-one chat from both ends: the sender's message shows on the right, reaches the
 * receiver and shows there on the left. Blank text sends nothing. The chat helper simulates a
 * second device by clearing preferences, restarting the backend state and signing in as the other
 * user. It also tears down the previous chat so only one is live.
 */
package app.fenvetor.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.fenvetor.Backend;
import app.fenvetor.R;
import app.fenvetor.constants.Constants;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PrivateChatActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    /**
     * Kept across calls so the next chat call can close the previous chat screen.
     */
    private ActivityController<PrivateChatActivity> chat;

    /** Opens the chat with other on a device where own signs in afresh: the last one is closed. */
    private PrivateChatActivity chat(String own, String other, String name) throws Exception {
        // Both the old chat and the activity Backend holds in shown are taken through pause, stop
        // and destroy before the new sign-in.
        if (chat != null) {
            chat.pause().stop().destroy();
            Backend.shown.pause().stop().destroy();
        }
        // Clearing the preferences and calling Backend.start again makes the next sign-in start
        // from empty local state.
        RuntimeEnvironment.getApplication().getSharedPreferences(Constants.PREF, 0).edit().clear().commit();
        Backend.start();
        MainActivity main = Backend.signIn(own, MainActivity.class);
        chat = Robolectric.buildActivity(PrivateChatActivity.class, new Intent(main, PrivateChatActivity.class)
                .putExtra("receiver_id", other).putExtra("username", name)).setup();
        return chat.get();
    }

    /**
     * Returns the horizontal gravity of a message row. The mask drops the vertical bits, so the
     * value compares directly with Gravity.END or Gravity.START.
     */
    private static int side(RecyclerView messages, int position) {
        return ((LinearLayout) messages.getChildAt(position)).getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK;
    }

    @Test
    public void sentMessageReachesTheOtherSideAndEmptyTextSendsNothing() throws Exception {
        String sender = Backend.account("", "", "name", "ChatFrom");
        Backend.picture(sender);
        String receiver = Backend.account("", "", "name", "ChatTo");
        Backend.picture(receiver);

        PrivateChatActivity chat = chat(sender, receiver, "ChatTo");
        assertEquals("ChatTo", ((TextView) chat.findViewById(R.id.txtChatUsername)).getText().toString());
        EditText text = chat.findViewById(R.id.edtMessage);
        // Whitespace-only text is sent first; the later check for exactly one message proves it
        // sent nothing.
        text.setText("   ");
        chat.findViewById(R.id.btnSend).performClick();
        text.setText("Hello there");
        chat.findViewById(R.id.btnSend).performClick();
        // A sent message clears the input field.
        assertEquals("", text.getText().toString());
        RecyclerView sent = chat.findViewById(R.id.recyclerChat);
        Backend.await(() -> Backend.names(sent, "", R.id.txtChatMsg).equals(Arrays.asList("Hello there")));
        // Own messages sit at the end side.
        assertEquals(Gravity.END, side(sent, 0));

        // The same message must reach the receiver's chat and sit at the start side there.
        RecyclerView received = chat(receiver, sender, "ChatFrom").findViewById(R.id.recyclerChat);
        Backend.await(() -> Backend.names(received, "", R.id.txtChatMsg).equals(Arrays.asList("Hello there")));
        assertEquals(Gravity.START, side(received, 0));
    }
}
