/*
 * Implements the login screen: it takes an email and password, posts them as JSON to the login
 * endpoint on a background task, and for a verified account copies the returned profile fields
 * into shared preferences before opening the next screen. onCreate binds the views, asks for any
 * missing runtime permissions and installs a touch handler that toggles password visibility.
 * onClick checks connectivity and non-empty fields before starting LoginAPI, or shows a settings
 * prompt when offline. LoginAPI parses the reply into its success field on the worker thread, and
 * onPostExecute reads that field on the main thread to choose between a message, a toast or
 * storing the user and navigating.
 */
package app.fenvetor.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.fenvetor.R;
import app.fenvetor.constants.Constants;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class LoginScreen extends AppCompatActivity implements View.OnClickListener {
    /**
     * Opened once in onCreate on the Constants.PREF file; LoginAPI's onPostExecute writes the
     * logged-in user's fields into it.
     */
    private SharedPreferences sp;

    /**
     * Read only when the login button is clicked.
     */
    private EditText edtLoginEmail, edtLoginPassword;
    /**
     * True while the field masks its text, matching the hidden_password icon set in onCreate; only
     * the touch listener flips it, and it decides which icon and transformation the next tap
     * applies.
     */
    private boolean passwordhidden = true;
    /**
     * Request code sent with the permission request so that its result can be matched to it.
     */
    int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    /** Kept while Picasso loads the own picture, which holds its Target only weakly. */
    private static Target profileTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // requireNonNull throws if the current theme supplies no action bar, so this line depends
        // on the activity's theme.
        Objects.requireNonNull(getSupportActionBar()).hide();
        sp = getApplicationContext().getSharedPreferences(Constants.PREF, MODE_PRIVATE);
        edtLoginEmail = findViewById(R.id.edtLoginEmail);
        edtLoginPassword = findViewById(R.id.edtLoginPassword);
        TextView txtSignup, txtForgotPassword;
        Button btnLogin;
        txtSignup = findViewById(R.id.txtSignup);
        txtForgotPassword = findViewById(R.id.txtForgotPassword);
        btnLogin = findViewById(R.id.btnLogin);
        // The permission request is asynchronous, so setup continues and the screen stays usable
        // while the system dialog is open.
        checkAndRequestPermissions();
        Drawable img = ContextCompat.getDrawable(getApplicationContext(), R.drawable.hidden_password);

        if (img != null) {
            // setCompoundDrawables draws with the drawable's own bounds, which start empty, so
            // without this 80 by 80 pixel box the icon would not show and the touch test below
            // would get a zero width.
            img.setBounds(0, 0, 80, 80);
        }
        // Index 2 of getCompoundDrawables, the end drawable, is what the touch handler measures.
        edtLoginPassword.setCompoundDrawables(null, null, img, null);

        // Tapping the trailing icon toggles password visibility
        edtLoginPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a finger lift inside the icon's strip counts: with getRight at 1000 and an
                // icon 80 wide, raw X must be at least 920.
                if (event.getAction() == MotionEvent.ACTION_UP
                        && event.getRawX() >= (edtLoginPassword.getRight() -
                                edtLoginPassword.getCompoundDrawables()[2].getBounds().width())
                ) {
                    if (passwordhidden) {
                        Drawable img = ContextCompat.getDrawable(getApplicationContext(), R.drawable.show_password);

                        if (img != null)
                            img.setBounds(0, 0, 80, 80);
                        edtLoginPassword.setCompoundDrawables(null, null, img, null);
                        // Shows the text in plain form; the icon swaps to show_password so the
                        // next tap reverses it.
                        edtLoginPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

                        passwordhidden = false;
                    } else {
                        Drawable img = ContextCompat.getDrawable(getApplicationContext(), R.drawable.hidden_password);

                        if (img != null) {
                            img.setBounds(0, 0, 80, 80);
                        }
                        edtLoginPassword.setCompoundDrawables(null, null, img, null);
                        edtLoginPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        passwordhidden = true;
                    }
                    // Returning true consumes the tap on the icon, while returning false below
                    // leaves every other touch to the EditText for focus and cursor handling.
                    return true;
                } else
                    return false;
            }
        });

        txtSignup.setOnClickListener(this);
        txtForgotPassword.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
    }


    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Views are told apart by resource id; the SuppressLint allows a switch on ids the lint
        // tool does not treat as constants.
        switch (v.getId()) {
            case R.id.txtSignup:
                startActivity(new Intent(getApplicationContext(), SignupScreen.class));
                break;
            case R.id.btnLogin:
                // Connectivity is checked before the fields, so an offline user sees the settings
                // dialog even with empty fields.
                if (isOnline()) {
                    // Emptiness is tested on the raw text, so a password of only spaces passes
                    // here and is then trimmed to an empty string; the email is sent untrimmed.
                    if (!edtLoginEmail.getText().toString().isEmpty() && !edtLoginPassword.getText().toString().isEmpty()) {
                        String strEmail = edtLoginEmail.getText().toString();
                        String strPassword = edtLoginPassword.getText().toString().trim();
                        // A fresh task is built on each click because an AsyncTask instance can
                        // run only once.
                        new LoginAPI(strEmail, strPassword).execute();
                    } else {
                        Toast.makeText(this, "Fill all the detail", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    isOfflineMsg();
                }
                break;
            case R.id.txtForgotPassword:
                startActivity(new Intent(getApplicationContext(), ForgotPasswordActivity.class));
                break;
        }
    }


    /**
     * Collects only the permissions not yet granted and asks for them in one call, so no system
     * dialog appears when all four are already held.
     */
    private void checkAndRequestPermissions() {
        int ReadExternalPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int WriteExternalPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int CameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int InternetPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (ReadExternalPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (WriteExternalPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (CameraPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }
        if (InternetPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.INTERNET);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new
                    String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
        }
    }


    /**
     * getActiveNetworkInfo is null when no network exists; a connecting network also counts as
     * online, so a request may start before the link is fully up.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netinfo = cm.getActiveNetworkInfo();
        return netinfo != null && netinfo.isConnectedOrConnecting();
    }


    /**
     * The dialog cannot be cancelled, so its only exit is the button, which opens the system
     * settings screen.
     */
    public void isOfflineMsg() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.nonet));
        builder.setTitle("Please connect to the internet");
        builder.setCancelable(false);
        builder.setPositiveButton("Open Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Inner class, so it reaches the activity's prefs, fields and startActivity; one instance
     * carries one login attempt.
     */
    private class LoginAPI extends AsyncTask<Void, Void, Void> {
        /**
         * Built at construction, which happens on the main thread in onClick, as a dialog
         * requires.
         */
        private ProgressDialog pDialog = new ProgressDialog(LoginScreen.this);
        private String strEmail, strPassword;
        /**
         * Written in doInBackground and read in onPostExecute; it stays null unless a reply was
         * received and parsed as a JSON object.
         */
        private JSONObject success;

        LoginAPI(String strEmail, String strPassword) {
            this.strEmail = strEmail;
            this.strPassword = strPassword;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.setMessage("Loading..");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... strings) {
            String url = Constants.LOGIN;
            System.out.println("the url is :" + url);
            // Create HttpClient object
            HttpClient httpclient = new DefaultHttpClient();
            // Create HttpPost object
            HttpPost httppost = new HttpPost(url);
            // Any failure in this block, whether network, reading or a reply that is not a JSON
            // object, is caught and printed, leaving success null for onPostExecute.
            try {

                // The body is the JSON text alone, for example {"email":"a@b","password":"x"}; no
                // content-type header is set on the request here.
                JSONObject param = new JSONObject();
                param.put("email", strEmail);
                param.put("password", strPassword);

                StringEntity se;
                se = new StringEntity(param.toString());

                httppost.setEntity(se);

                HttpResponse response = httpclient.execute(httppost);

                String responseString = EntityUtils.toString(response.getEntity());
                success = new JSONObject(responseString);
                Log.e("response", success + "");
            } catch (Exception e) {
                System.out.println("Exception inProfileActivity : " + e);
            }
            // The task returns nothing; its outcome travels in the success field.
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The dialog is closed before any result is shown so that it never covers the message
            // or toast.
            if (pDialog.isShowing()) {
                pDialog.dismiss();
                pDialog.hide();
            }
            try {
                // success stays null when the request, the read or the JSON parse failed in
                // doInBackground, and such failures are told to the user after the dialog closes.
                if (success != null) {
                    // getString throws when the key is absent, and the outer catch only prints the
                    // trace, so such a reply shows the user nothing; values other than "1" and "0"
                    // also end with no feedback.
                    if (success.getString("success").equals("1")) {
                        System.out.println("if");
                        JSONObject jsonObjectData = success.getJSONObject("data");
                        // An account whose verify value is not "verified" only gets the server's
                        // message in a dialog; nothing is stored and the screen stays open.
                        if (!jsonObjectData.getString("verify").equals("verified")) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(LoginScreen.this);
                            alert.setMessage(success.getString("message"))
                                    .setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();

                                        }
                                    });

                            AlertDialog alertDialog = alert.create();
                            alertDialog.show();
                        } else {
                            // Each field is applied separately, and each getString throws if its
                            // key is missing, so a reply lacking, say, "dob" leaves id and email
                            // stored but skips the rest and all navigation.
                            sp.edit().putString(Constants.USERID, jsonObjectData.getString("id")).apply();
                            sp.edit().putString(Constants.EMAIL, jsonObjectData.getString("email")).apply();
                            sp.edit().putString(Constants.DOB, jsonObjectData.getString("dob")).apply();
                            sp.edit().putString(Constants.DISPLAYNAME, jsonObjectData.getString("name")).apply();
                            sp.edit().putString(Constants.LATITUDE, jsonObjectData.getString("lat")).apply();
                            sp.edit().putString(Constants.LONGITUDE, jsonObjectData.getString("lon")).apply();
                            sp.edit().putString(Constants.HEADLINE, jsonObjectData.getString("headline")).apply();
                            sp.edit().putString(Constants.ORIENTATION, jsonObjectData.getString("orientation")).apply();
                            sp.edit().putString(Constants.VISIBLE_TO, jsonObjectData.getString("visible_to")).apply();
                            sp.edit().putString(Constants.ROLE, jsonObjectData.getString("role")).apply();
                            sp.edit().putString(Constants.HEIGHT, jsonObjectData.getString("height")).apply();
                            sp.edit().putString(Constants.WEIGHT, jsonObjectData.getString("weight")).apply();
                            sp.edit().putString(Constants.HOST, jsonObjectData.getString("host")).apply();
                            sp.edit().putString(Constants.TRAVEL, jsonObjectData.getString("travel")).apply();
                            sp.edit().putString(Constants.DISTANCE, jsonObjectData.getString("distance")).apply();
                            sp.edit().putString(Constants.ABOUT, jsonObjectData.getString("about")).apply();
                            sp.edit().putString(Constants.NOTIFICATION, jsonObjectData.getString("notifications")).apply();
                            // block is read as an integer and stored as its decimal text, so the
                            // JSON value must be numeric.
                            sp.edit().putString(Constants.BLOCK, String.valueOf(jsonObjectData.getInt("block"))).apply();
                            sp.edit().putString(Constants.ONLINE_TIME, jsonObjectData.getString("online_time")).apply();
                            sp.edit().putString(Constants.GENDER, jsonObjectData.getString("gender")).apply();
                            sp.edit().putString(Constants.IMAGELINK, jsonObjectData.getString("link")).apply();
                            System.out.println(jsonObjectData.getString("image"));
                            // When image and link hold the same text, both image keys get
                            // "profile" and the user goes to MyProfileActivity; otherwise the
                            // image URL is link followed by image.
                            if (jsonObjectData.getString("image").equals(jsonObjectData.getString("link"))) {
                                System.out.println("if");

                                sp.edit().putString(Constants.PROFILEIMAGESTRING, "profile").apply();
                                sp.edit().putString(Constants.PROFILEIMAGE, "profile").apply();
                                startActivity(new Intent(LoginScreen.this, MyProfileActivity.class));
                                // finishAffinity closes this activity and those below it in the
                                // task, so Back does not return to the login screen.
                                finishAffinity();

                            } else {
                                System.out.println("else login");


                                // For example link "L/" and image "p.jpg" store "L/p.jpg", which
                                // the load below reads back from prefs.
                                sp.edit().putString(Constants.PROFILEIMAGE, jsonObjectData.getString("link") + jsonObjectData.getString("image")).apply();
                                // Picasso keeps the Target weakly, so profileTarget holds it
                                // until the load finishes and onBitmapLoaded sets
                                // PROFILEIMAGESTRING.
                                Picasso.with(getApplicationContext()).load(sp.getString(Constants.PROFILEIMAGE, "")).into(profileTarget = new Target() {
                                    @Override
                                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                        // Re-encodes the downloaded picture as JPEG at quality 100
                                        // before storing it.
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                                        byte[] byteArray = byteArrayOutputStream.toByteArray();
                                        // Base64.DEFAULT inserts line breaks into the output, so
                                        // readers must decode with a flag that tolerates them.
                                        sp.edit().putString(Constants.PROFILEIMAGESTRING, Base64.encodeToString(byteArray, Base64.DEFAULT)).apply();
                                    }

                                    @Override
                                    public void onBitmapFailed(Drawable errorDrawable) {
                                    }

                                    @Override
                                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                                    }
                                });
                                System.out.println("else");
                                startActivity(new Intent(LoginScreen.this, MainActivity.class));
                                finishAffinity();
                            }
                        }
                    } else if (success.getString("success").equals("0")) {
                        // A failed login shows the server's message and keeps the entered details
                        // on screen.
                        Toast.makeText(LoginScreen.this, success.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Reached only when doInBackground caught an error, so the user gets a generic
                    // notice instead of nothing.
                    Toast.makeText(LoginScreen.this, R.string.request_failed, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
