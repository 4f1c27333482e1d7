/*
 * Drives the forgot-password screen, opened from LoginScreen's link, with three inputs. A
 * malformed address is refused on the device and left in the field. A registered address empties
 * the field, toasts a reply starting "A link" and makes the server print a reset link. A
 * well-formed unknown address gets the server's no-account reply.
 */
package app.fenvetor.activities;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import app.fenvetor.Backend;
import app.fenvetor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @Test
    public void answersKnownUnknownAndMalformedAddresses() throws Exception {
        String id = Backend.account("", "");
        LoginScreen login = Backend.launch(LoginScreen.class);
        login.findViewById(R.id.txtForgotPassword).performClick();
        ForgotPasswordActivity forgot = Backend.follow(login, ForgotPasswordActivity.class);
        EditText email = forgot.findViewById(R.id.edtEmail);

        email.setText("not-an-address");
        forgot.findViewById(R.id.btnForgotPassword).performClick();
        assertEquals("Email is not valid", ShadowToast.getTextOfLatestToast());
        // The text is still in the field, so the screen refused it before any request was sent.
        assertEquals("not-an-address", email.getText().toString());

        email.setText(Backend.email(id));
        // The reset link only appears in the server's printed output, so that output is captured
        // while the request runs.
        String printed = Backend.printed(() -> {
            forgot.findViewById(R.id.btnForgotPassword).performClick();
            Backend.await(() -> ShadowToast.getTextOfLatestToast().startsWith("A link"));
            return null;
        });
        assertEquals("", email.getText().toString());
        assertEquals(true, printed.contains("reset.php?code="));

        // Mixed case, a digit and a hyphen in the domain keep this address well formed, so the
        // expected toast comes from the server.
        email.setText("nobody@Mail.test-2.example");
        forgot.findViewById(R.id.btnForgotPassword).performClick();
        Backend.await(() -> "No account has this email".equals(ShadowToast.getTextOfLatestToast()));
    }
}
