/*
 * Creates an account: display name, email, password, date of birth (picked, and written
 * dd-MMM-yyyy as the app parses it) and gender are posted to Constants.REGISTER with the device's
 * last known place when location permission is granted, else with empty lat and lon. The server's
 * message is toasted, and a success returns to LoginScreen.
 */
package app.fenvetor.activities;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.fenvetor.R;
import app.fenvetor.constants.Constants;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Checks the form on the main thread, then RegisterAPI sends it in the background. The progress
 * indicator stays up until the reply is handled.
 */
public class SignupScreen extends BaseActivity {

    private EditText edtSignupName, edtSignupEmail, edtSignupPassword, edtSignupDob;
    private RadioGroup RGGender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        edtSignupName = findViewById(R.id.edtSignupName);
        edtSignupEmail = findViewById(R.id.edtSignupEmail);
        edtSignupPassword = findViewById(R.id.edtSignupPassword);
        edtSignupDob = findViewById(R.id.edtSignupDob);
        RGGender = findViewById(R.id.RGGender);
        Button btnSignup = findViewById(R.id.btnSignup);

        // Only asks for location permission here; the result is not handled. lastLocation checks
        // the permission again when the user signs up.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }

        edtSignupDob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(SignupScreen.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // getInstance starts from the current moment, and set changes only the
                        // date. The leftover time of day does not appear in the formatted text.
                        Calendar dob = Calendar.getInstance();
                        // DatePicker and Calendar both count months from 0, so month passes
                        // through unchanged. Picking 5 March 1990 gives month 2 and the text
                        // "05-Mar-1990".
                        dob.set(year, month, dayOfMonth);
                        // Locale.US keeps the month abbreviation in English whatever the device
                        // language.
                        edtSignupDob.setText(new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(dob.getTime()));
                    }
                }, 1990, 0, 1).show();
            }
        });

        btnSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When isOnline() is false, only isOfflineMsg() runs and no request is made.
                if (isOnline()) {
                    // With no gender checked, getCheckedRadioButtonId returns -1 and
                    // findViewById(-1) returns null. That null is caught by the check below.
                    RadioButton gender = findViewById(RGGender.getCheckedRadioButtonId());
                    // The name must contain non-space text. Email, password and date of birth only
                    // have to be non-empty.
                    if (edtSignupName.getText().toString().trim().isEmpty() || edtSignupEmail.getText().toString().isEmpty()
                            || edtSignupPassword.getText().toString().isEmpty() || edtSignupDob.getText().toString().isEmpty()
                            || gender == null) {
                        Toast.makeText(SignupScreen.this, "Fill all the detail", Toast.LENGTH_SHORT).show();
                    } else if (!edtSignupEmail.getText().toString().matches("[a-zA-Z0-9._-]+@([a-zA-Z0-9-]+\\.)+[a-zA-Z]+")) {
                        Toast.makeText(SignupScreen.this, "Email is not valid", Toast.LENGTH_SHORT).show();
                    } else {
                        // The gender sent is the visible text of the checked radio button.
                        new RegisterAPI(gender.getText().toString()).execute();
                    }
                } else {
                    isOfflineMsg();
                }
            }
        });
    }

    /**
     * The device's last known latitude and longitude as text, or two empty strings.
     */
    private String[] lastLocation() {
        // Checked again because the request made in onCreate may have been refused or not yet
        // answered.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            // Only enabled providers are tried, in the order returned. The first one with a cached
            // location wins, and no fresh fix is requested.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    // Each double becomes decimal text, for example latitude 48.85 gives "48.85".
                    return new String[]{String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude())};
                }
            }
        }
        // Reached without permission or when no enabled provider has a cached location.
        // Registration then goes ahead with empty lat and lon.
        return new String[]{"", ""};
    }

    private class RegisterAPI extends AsyncTask<Void, Void, Void> {
        private JSONObject param = new JSONObject();
        private JSONObject success;

        /**
         * The constructor runs on the main thread when the button is tapped. The fields and
         * location are read here, not in doInBackground.
         */
        RegisterAPI(String gender) {
            String[] location = lastLocation();
            try {
                param.put("name", edtSignupName.getText().toString().trim());
                param.put("email", edtSignupEmail.getText().toString());
                // The password is trimmed before sending, but the email is sent as typed.
                param.put("password", edtSignupPassword.getText().toString().trim());
                param.put("dob", edtSignupDob.getText().toString());
                param.put("gender", gender);
                param.put("lat", location[0]);
                param.put("lon", location[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Paired with stopProgress in onPostExecute, which runs whether the request succeeds
            // or fails.
            startProgress();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            String url = Constants.REGISTER;
            System.out.println("the url is :" + url);
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            try {
                Log.e("param", "" + param);
                httpPost.setEntity(new StringEntity(param.toString()));
                HttpResponse httpResponse = httpClient.execute(httpPost);
                // success stays null when the request fails or the reply is not a JSON object.
                success = new JSONObject(EntityUtils.toString(httpResponse.getEntity()));
                Log.e("response", "" + success);
            } catch (Exception e) {
                System.out.println("Exception inSignupScreen : " + e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            stopProgress();
            try {
                if (success != null) {
                    // The server's message is shown for success and refusal alike. If message is
                    // missing, getString throws and nothing is shown or closed.
                    Toast.makeText(SignupScreen.this, success.getString("message"), Toast.LENGTH_SHORT).show();
                    // Only "1" closes this screen. Any other value leaves the form filled in for
                    // another try.
                    if (success.getString("success").equals("1")) {
                        finish();
                    }
                } else {
                    // A null reply means the request or the parse failed, so a fixed string
                    // resource is shown instead.
                    Toast.makeText(SignupScreen.this, R.string.request_failed, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
