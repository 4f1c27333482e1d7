/*
 * Lets a user request a password reset by email. A click checks connectivity, validates the
 * address with a regex, stores it in strEmail and clears the field, then runs ForgotPasswordAPI.
 * That task shows the shared progress dialog, posts the email as JSON, and back on the UI thread
 * hides the dialog and toasts the server's message. The click handler and the task share strEmail,
 * so it must be set before execute is called.
 */
package app.fenvetor.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.fenvetor.R;
import app.fenvetor.constants.Constants;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ForgotPasswordActivity extends BaseActivity {
    /**
     * Written by the click handler and read by the background task; it is set just before each
     * task starts.
     */
    private String strEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        final EditText edtEmail = findViewById(R.id.edtEmail);
        final Button btnForgotPassword = findViewById(R.id.btnForgotPassword);

        btnForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, shows the blocking settings dialog instead of validating the
                // address.
                if(isOnline()) {
                    String strEmailTemp = edtEmail.getText().toString();

                    if (strEmailTemp.matches("[a-zA-Z0-9._-]+@([a-zA-Z0-9-]+\\.)+[a-zA-Z]+")) {
                        strEmail = strEmailTemp;
                        // The field is cleared only for a valid address, which leaves an invalid
                        // one in place for the user to correct.
                        edtEmail.getText().clear();

                        new ForgotPasswordAPI().execute();
                    } else {
                        Log.e("email not valid", " ");
                        Toast.makeText(ForgotPasswordActivity.this, "Email is not valid", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    isOfflineMsg();
                }
            }
        });
    }

    private class ForgotPasswordAPI extends AsyncTask<Void, Void, Void> {
        /**
         * Stays null if the request or the parse fails, and onPostExecute then tells the user to
         * try again.
         */
        private JSONObject success;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the request, so the non-cancelable dialog blocks input
            // until onPostExecute.
            startProgress();
        }

        @Override
        protected Void doInBackground(Void... param) {
            String url = Constants.FORGOTPASSWORD;
            System.out.println("the url is :" + url);
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(url);
            try {
                JSONObject obj = new JSONObject();
                obj.put("email", strEmail);

                httppost.setEntity(new StringEntity(obj.toString()));
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity resEntity = response.getEntity();
                String jsonstr = EntityUtils.toString(resEntity);
                // Throws if the reply is not a JSON object, and the catch then leaves success
                // null.
                success = new JSONObject(jsonstr);
                Log.e("response", "" + success);
            } catch (Exception e) {
                System.out.println("Exception inProfileActivity : " + e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (isDestroyed()) {
                // The dialog went with the screen, and there is no one left to tell.
                return;
            }
            // Closed before the reply is examined, so the dialog goes away even when the reply is
            // missing or malformed.
            stopProgress();
            try {
                if (success != null) {
                    // Both "1" and "0" toast the server's message, any other value shows nothing,
                    // and a missing key throws and is only printed.
                    if (success.getString("success").equals("1")) {
                        Toast.makeText(ForgotPasswordActivity.this, success.getString("message"), Toast.LENGTH_SHORT).show();
                    } else if (success.getString("success").equals("0")) {
                        Toast.makeText(ForgotPasswordActivity.this, success.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ForgotPasswordActivity.this, R.string.request_failed, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
