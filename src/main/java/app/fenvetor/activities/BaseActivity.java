/*
 * Shared base for the app's screens: every subclass reports presence to the server, posting
 * "online" when it resumes and "offline" when it pauses, each on its own background AsyncTask. It
 * also gives subclasses helpers to call directly: a connectivity check, a blocking no-network
 * dialog, and one modal progress dialog, kept in pDialog, that startProgress creates and
 * stopProgress closes.
 */
package app.fenvetor.activities;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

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

public abstract class BaseActivity extends FragmentActivity
{
    /**
     * Preferences file that holds the stored user id and registration token; it is set in
     * onCreate, so nothing may read it before then.
     */
    SharedPreferences sp;
    private Context context;
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the soft keyboard hidden when the window first shows, even if a text field takes
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        sp = getApplicationContext().getSharedPreferences(Constants.PREF, MODE_PRIVATE);
        // Kept so that dialogs are built on the activity itself rather than on the application
        // context.
        context = this;
    }

    /**
     * Works on the framework action bar and does nothing when the theme provides none.
     */
    public void hideActionBar() {
        ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including a return from another activity or a dialog, so each
        // period in use begins with one "online" post.
        new OnlineTimeAPI("online").execute();
    }

    @Override
    protected void onPause() {
        // Pairs with the post in onResume, so each period in use ends with one "offline" post.
        new OnlineTimeAPI("offline").execute();
        super.onPause();
    }

    /**
     * Sends one presence update and ignores the outcome: the parsed reply is only logged, and any
     * failure, including having no network, is caught and printed.
     */
    private class OnlineTimeAPI extends AsyncTask<Void, Void, Void> {
        private String strOnlineTime;
        private JSONObject success;

        OnlineTimeAPI(String strOnlineTime) {
            this.strOnlineTime = strOnlineTime;
        }

        @Override
        protected Void doInBackground(Void... param) {
            // Lowers the worker thread's priority so this bookkeeping request yields to other
            // work.
            Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

            String url = Constants.ADDONLINETIME;
            System.out.println("the url is :" + url);
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(url);
            try {
                JSONObject obj = new JSONObject();
                // Missing preferences give empty strings for the user id and token, so the request
                // is still sent rather than skipped.
                obj.put("user_id", sp.getString(Constants.USERID, ""));
                obj.put("online_time", strOnlineTime);
                obj.put("device", "android");
                obj.put("token", sp.getString(Constants.REGID, ""));
                Log.e("param", "" + obj);

                // The body is the JSON text wrapped in a string entity, and no content-type header
                // is set explicitly here.
                httppost.setEntity(new StringEntity(obj.toString()));
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity resEntity = response.getEntity();
                String jsonstr = EntityUtils.toString(resEntity);
                success = new JSONObject(jsonstr);
                Log.e("response", "" + success);
            } catch (Exception e) {
                System.out.println("Exception inProfileActivity : " + e);
            }
            return null;
        }
    }

    /**
     * A network that is still connecting counts as online, and the method returns false when there
     * is no active network at all.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Not cancelable, so the only way out is the button, which opens the system Settings screen
     * with request code 0.
     */
    public void isOfflineMsg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.nonet));
        builder.setTitle("Please connect to the internet");
        builder.setCancelable(false);
        builder.setPositiveButton("Open Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
            }
        });
        builder.create().show();
    }

    /**
     * Each call replaces pDialog with a new dialog, so only the latest one can be closed by
     * stopProgress, and calls should be paired one to one.
     */
    public void startProgress() {
        pDialog = new ProgressDialog(context);
        pDialog.setMessage("Loading..");
        pDialog.setCancelable(false);
        pDialog.show();
    }

    /**
     * Requires startProgress to have run first, because pDialog is null until then.
     */
    public void stopProgress() {
        if(pDialog.isShowing()) {
            pDialog.dismiss();
            pDialog.hide();
        }
    }
}
