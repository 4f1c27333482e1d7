/*
 * Shows a splash layout for two seconds, then opens the main screen when the stored login flag is
 * "yes" and the login screen otherwise. While the delay runs, it asks Firebase for the instance
 * token and saves it in the same preferences under the REGID key. When the launching intent
 * carries extras, their "title" string is passed on to the main screen so the value survives the
 * hop through the splash.
 */
package app.fenvetor.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import app.fenvetor.R;
import app.fenvetor.constants.Constants;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.Objects;

public class SplaceScreen extends AppCompatActivity {

    /**
     * Shared by onCreate, both delayed runnables and the token callback; all of them read or write
     * the login flag and token through it.
     */
    SharedPreferences sp;
    String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splace_screen);
        // Assigned before getFirebaseToken and the delayed runnables run, because both use it.
        sp = getApplicationContext().getSharedPreferences(Constants.PREF, MODE_PRIVATE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        getFirebaseToken();
        if (getIntent().getExtras() != null) {
            // Extras can exist without a "title" entry; title is then null, and the runnable
            // starts MainActivity without forwarding anything.
            title = getIntent().getExtras().getString("title");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    String Checklogin = sp.getString(Constants.CHECKLOGIN, "");
                    if (Objects.requireNonNull(Checklogin).equals("yes")) {
                        if (title != null) {
                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            intent.putExtra("title", title);
                            startActivity(intent);
                        } else {
                            startActivity(new Intent(SplaceScreen.this, MainActivity.class));
                        }
                    } else {
                        startActivity(new Intent(getApplicationContext(), LoginScreen.class));
                    }
                    // Finishing removes the splash from the back stack, so pressing back on the
                    // next screen does not return here.
                    finish();
                }
            }, 2000);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    String Checklogin = sp.getString(Constants.CHECKLOGIN, "");
                    if (Objects.requireNonNull(Checklogin).equals("yes")) {
                        startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    } else {
                        startActivity(new Intent(getApplicationContext(), LoginScreen.class));
                    }
                    // Same reason as the other branch: the splash must not stay on the back stack.
                    finish();
                }
            }, 2000);

        }
    }

    private void getFirebaseToken() {
        // The listener is bound to this activity, so the Tasks API drops it when the activity
        // stops; only success is handled, and a failed lookup leaves REGID as it was.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String token = instanceIdResult.getToken();
                        Log.e("Token", "token received");
                        sp.edit().putString(Constants.REGID, token).apply();
                    }
                });
    }

}
