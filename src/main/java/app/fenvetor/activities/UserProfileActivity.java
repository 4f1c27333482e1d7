/*
 * Shows another user's profile, picked by the userid, username, imgLink and gender intent extras,
 * and lets the current user block, favorite, wink at or message that user. Each server call runs
 * in its own AsyncTask, which posts a JSON body of to_id and from_id built from the stored USERID
 * and the viewed userid, then parses the reply and treats a "success" field of "1" as success.
 * GetUserDataAPI fills the panel and sets the wink and favorite icons on load. The fav flag it
 * sets is the state that a tap on the favorite button flips and that FavoriteAPI flips back when
 * the request fails.
 */
package app.fenvetor.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.fenvetor.R;
import app.fenvetor.constants.Constants;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserProfileActivity extends BaseActivity implements View.OnClickListener {

    private SlidingUpPanelLayout mLayout;
    private ImageView imgUserProfile, imgUserOnlineStatus, imgUserProfileFav, imgUserProfileWink;
    private TextView txtAge, txtUserDistance, txtAbout, txtOrientation, txtRole, txtHeight, txtWeight, txtHost, txtTravel, txtOnlineStatus, txtUserName, txtSent;
    private LinearLayout linearOrientation, linearRole, linearHeight, linearWeight, linearHost, linearTravel;
    /**
     * userid and username come from the launching intent; userid goes into every request body, and
     * username is shown in the block dialog and passed to the chat screen.
     */
    private String userid, username, strImageLink;

    /**
     * Tracks the state the favorite icon shows: set from server data on load, flipped on each tap,
     * and flipped back by FavoriteAPI when the server does not confirm.
     */
    private boolean fav = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        // create back icon click listener to return to home page.
        ImageView imgUserProfileBack = findViewById(R.id.imgUserProfileBack);
        // user favorite click lister.
        imgUserProfileFav = findViewById(R.id.imgUserProfileFav);
        // this variable used to block user.
        ImageView imgUserProfileBlock = findViewById(R.id.imgUserProfileBlock);
        // this user used to get user name.
        txtUserName = findViewById(R.id.txtUserName);
        // this used to know sender is sent successful or not.
        txtSent = findViewById(R.id.txtSent);
        // this used for the user profile image.
        imgUserProfile = findViewById(R.id.imgUserProfile);
        // this used to show whether the viewed user is online or not.
        txtOnlineStatus = findViewById(R.id.txtOnlineStatus);
        // this used for find the distance between current user and guest user.
        txtUserDistance = findViewById(R.id.txtUserDistance);
        // this used to get about info of user.
        txtAbout = findViewById(R.id.txtAbout);
        // this used to display user orientation.
        txtOrientation = findViewById(R.id.txtOrientation);
        // this used to display user role.
        txtRole = findViewById(R.id.txtRole);
        // this used display user height.
        txtHeight = findViewById(R.id.txtHeight);
        // this used to display user weight.
        txtWeight = findViewById(R.id.txtWeight);
        // this used to display user host info.
        txtHost = findViewById(R.id.txtHost);
        // this used to display user travel info.
        txtTravel = findViewById(R.id.txtTravel);
        // this used to send chat message to guest user.
        ImageView imgUserProfileMessage = findViewById(R.id.imgUserProfileMessage);
        // this used to show the viewed user's online or offline icon.
        imgUserOnlineStatus = findViewById(R.id.imgUserOnlineStatus);
        // this is used to add wink.
        imgUserProfileWink = findViewById(R.id.imgUserProfileWink);
        // this is used to get age between dob.
        txtAge = findViewById(R.id.txtAge);
        // set condition for orientation.
        linearOrientation = findViewById(R.id.linearOrientation);
        // set condition for role.
        linearRole = findViewById(R.id.linearRole);
        // set condition for height.
        linearHeight = findViewById(R.id.linearHeight);
        // set condition for weight.
        linearWeight = findViewById(R.id.linearWeight);
        // set condition for host.
        linearHost = findViewById(R.id.linearHost);
        // set condition for travel.
        linearTravel = findViewById(R.id.linearTravel);

        // binding slideupPanel
        mLayout = findViewById(R.id.sliding_layout);

        strImageLink = sp.getString(Constants.IMAGELINK, "");

        userid = getIntent().getStringExtra("userid");
        username = getIntent().getStringExtra("username");
        String imgLink = getIntent().getStringExtra("imgLink");
        String gender = getIntent().getStringExtra("gender");

        // Any gender other than "Male" gets the female placeholder; a null gender skips the
        // Picasso call, so imgLink is never loaded.
        if (gender != null) {
            if (gender.equals("Male")) {
                Picasso.with(this).load(imgLink).placeholder(R.drawable.no_profile_male).into(imgUserProfile);
            } else {
                Picasso.with(this).load(imgLink).placeholder(R.drawable.no_profile_female).into(imgUserProfile);
            }
        }

        // The profile is fetched only when online; otherwise every field keeps its layout default
        // and only the offline message appears.
        if (isOnline()) {
            new GetUserDataAPI().execute();
        } else {
            isOfflineMsg();
        }

        mLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
            }
        });
        // Tapping the faded area behind an expanded panel collapses it.
        mLayout.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        imgUserProfileBack.setOnClickListener(this);
        imgUserProfileFav.setOnClickListener(this);
        imgUserProfileBlock.setOnClickListener(this);
        imgUserProfileWink.setOnClickListener(this);
        imgUserProfileMessage.setOnClickListener(this);
    }

    // this method used to click listener for all views.
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // this is used to back from activity.
            case R.id.imgUserProfileBack:
                onBackPressed();
                break;
            // this used to block user.
            case R.id.imgUserProfileBlock:
                final AlertDialog.Builder builder = new AlertDialog.Builder(UserProfileActivity.this);
                // setCancelable(false) means the dialog closes only through Yes or No, so blocking
                // starts only after an explicit Yes.
                builder.setMessage("Are you sure want to block " + username + " ?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        if (isOnline()) {
                            new BlockAPI().execute();
                        } else {
                            isOfflineMsg();
                        }
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
                break;
            // this is used for favorite.
            case R.id.imgUserProfileFav:
                if (isOnline()) {
                    // execute returns at once, so the icon and flag flip before the server
                    // answers. For example, with fav false a tap shows fav_img and sets fav true.
                    // If the reply is not "1", FavoriteAPI.onPostExecute sets it back to false and
                    // unfav_img.
                    new FavoriteAPI().execute();
                    if (fav) {
                        imgUserProfileFav.setImageResource(R.drawable.unfav_img);
                        fav = false;
                    } else {
                        imgUserProfileFav.setImageResource(R.drawable.fav_img);
                        fav = true;
                    }
                } else {
                    isOfflineMsg();
                }
                break;
            // this is used to send chat message to guest user.
            case R.id.imgUserProfileMessage:
                // The chat screen opens with the viewed user as receiver_id; no network check is
                // done here.
                Intent intent = new Intent(UserProfileActivity.this, PrivateChatActivity.class);
                intent.putExtra("receiver_id", userid);
                intent.putExtra("username", username);
                startActivity(intent);
                break;
            // this is used to send wink.
            case R.id.imgUserProfileWink:
                // The icon switches to the sent image before the request, even when offline. Only
                // a confirmed reply disables the button, so after a failure the button can be
                // tapped again.
                imgUserProfileWink.setImageResource(R.drawable.wink_sended);
                if (isOnline()) {
                    new AddWinkAPI().execute();
                } else {
                    isOfflineMsg();
                }
                break;
        }
    }

    // blocks the viewed user through the api.
    private class BlockAPI extends AsyncTask<Void, Void, Void> {

        /**
         * Stays null when the request or JSON parsing throws. onPostExecute then throws on it, and
         * the catch shows the request_failed toast.
         */
        private JSONObject success;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startProgress();
        }

        @Override
        protected Void doInBackground(Void... params) {

            String url = Constants.BLOCKURL;
            System.out.println("the url is :" + url);

            HttpClient httpClient = new DefaultHttpClient();

            HttpPost httpPost = new HttpPost(url);
            try {

                JSONObject requset = new JSONObject();
                // For a block, to_id is the viewed user and from_id is the current user.
                requset.put("to_id", userid);
                requset.put("from_id", sp.getString(Constants.USERID, ""));

                Log.e("param", "" + requset);

                StringEntity input = new StringEntity(requset.toString());
                httpPost.setEntity(input);

                HttpResponse httpResponse = httpClient.execute(httpPost);
                String result = EntityUtils.toString(httpResponse.getEntity());
                success = new JSONObject(result);
                Log.e("response", "" + success);

            } catch (Exception e) {
                System.out.println("Exception inProfileActivity : " + e);
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            stopProgress();
            try {
                // Only "1" leaves the screen through onBackPressed; any other value closes the
                // progress indicator and keeps the profile open with no message.
                if (success.getString("success").equals("1")) {
                    onBackPressed();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(UserProfileActivity.this, R.string.request_failed, Toast.LENGTH_SHORT).show();

            }

        }
    }

    /**
     * Sends a wink while a "Sent" label slides in, and disables the wink button when the server
     * confirms.
     */
    private class AddWinkAPI extends AsyncTask<Void, Void, Void> {

        private JSONObject success;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            txtSent.setVisibility(View.VISIBLE);
            // The label slides in from 150 px to the right over 500 ms. onPostExecute hides it
            // again whatever the result is.
            TranslateAnimation animation = new TranslateAnimation(150, 0, 0, 0);
            animation.setDuration(500);
            txtSent.startAnimation(animation);
        }

        @Override
        protected Void doInBackground(Void... params) {

            String url = Constants.ADDWINK;
            System.out.println("the url is :" + url);

            HttpClient httpClient = new DefaultHttpClient();

            HttpPost httpPost = new HttpPost(url);
            try {

                JSONObject requset = new JSONObject();
                // Wink, favorite and profile requests send the current user as to_id and the
                // viewed user as from_id.
                requset.put("to_id", sp.getString(Constants.USERID, ""));
                requset.put("from_id", userid);

                Log.e("param", "" + requset);

                StringEntity input = new StringEntity(requset.toString());
                httpPost.setEntity(input);

                HttpResponse httpResponse = httpClient.execute(httpPost);
                String result = EntityUtils.toString(httpResponse.getEntity());
                success = new JSONObject(result);
                Log.e("response", "" + success);

            } catch (Exception e) {
                System.out.println("Exception inProfileActivity : " + e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            txtSent.setVisibility(View.GONE);
            try {
                if (success.getString("success").equals("1")) {
                    // Disabling the button stops a second wink; if the reply is missing or not
                    // "1", the exception or check leaves it enabled.
                    imgUserProfileWink.setEnabled(false);
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * Toggles the favorite on the server with no progress indicator, while the icon has already
     * been flipped by the tap.
     */
    private class FavoriteAPI extends AsyncTask<Void, Void, Void> {

        private JSONObject success;

        @Override
        protected Void doInBackground(Void... params) {

            String url = Constants.FAVORITE;
            System.out.println("the url is :" + url);

            HttpClient httpClient = new DefaultHttpClient();

            HttpPost httpPost = new HttpPost(url);
            try {

                JSONObject requset = new JSONObject();
                requset.put("to_id", sp.getString(Constants.USERID, ""));
                requset.put("from_id", userid);

                Log.e("param", "" + requset);

                StringEntity input = new StringEntity(requset.toString());
                httpPost.setEntity(input);

                HttpResponse httpResponse = httpClient.execute(httpPost);
                String result = EntityUtils.toString(httpResponse.getEntity());
                success = new JSONObject(result);
                Log.e("response", "" + success);

            } catch (Exception e) {
                System.out.println("Exception inProfileActivity : " + e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // optString yields an empty string for a missing key, so both a failed request (null)
            // and a reply without "success" count as failure.
            if (success == null || !success.optString("success").equals("1")) {
                // The icon was switched on the tap; the server kept the old state, so switch it back.
                fav = !fav;
                imgUserProfileFav.setImageResource(fav ? R.drawable.fav_img : R.drawable.unfav_img);
                Toast.makeText(UserProfileActivity.this, R.string.request_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Loads the viewed user's profile under a progress indicator and copies each field the reply
     * contains into the panel.
     */
    private class GetUserDataAPI extends AsyncTask<Void, Void, Void> {

        /**
         * Null if the request or parsing fails. The NullPointerException in onPostExecute is then
         * caught and shown as the request_failed toast.
         */
        private JSONObject success;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startProgress();
        }

        @Override
        protected Void doInBackground(Void... params) {

            String url = Constants.GETUSERDATA;
            System.out.println("the url is :" + url);

            HttpClient httpClient = new DefaultHttpClient();

            HttpPost httpPost = new HttpPost(url);
            try {

                JSONObject requset = new JSONObject();
                requset.put("to_id", sp.getString(Constants.USERID, ""));
                requset.put("from_id", userid);

                Log.e("param", "" + requset);

                StringEntity input = new StringEntity(requset.toString());
                httpPost.setEntity(input);

                HttpResponse httpResponse = httpClient.execute(httpPost);
                String result = EntityUtils.toString(httpResponse.getEntity());
                success = new JSONObject(result);
                Log.e("response", "" + success);

            } catch (Exception e) {
                System.out.println("Exception inProfileActivity : " + e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            stopProgress();
            try {
                // "1" fills the panel, "0" shows the server's own message, and any other value
                // shows nothing.
                if (success.getString("success").equals("1")) {
                    JSONArray data = success.getJSONArray("data");
                    // Every entry of data is applied in order, so with more than one entry the
                    // later values overwrite the earlier ones in the same views.
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject OBJ = data.getJSONObject(i);
                        // A missing or empty name keeps whatever text the layout already shows.
                        if (OBJ.has("name") && !OBJ.getString("name").isEmpty()) {
                            txtUserName.setText(OBJ.getString("name"));
                        }
                        if (OBJ.has("dis")) {
                            // A DISTANCE preference of "Metric", in any case, shows kilometres.
                            // Any other value, including the empty default, converts to miles: 10
                            // km gives 10 × 0.621371 = 6.21, which rounds to 6 miles away.
                            if (Objects.requireNonNull(sp.getString(Constants.DISTANCE, "")).equalsIgnoreCase("Metric")) {
                                txtUserDistance.setText(OBJ.getInt("dis") + " km away");
                            } else {
                                // A non-numeric "dis" makes getInt throw. The outer catch then
                                // skips all later fields and shows request_failed.
                                float dis = OBJ.getInt("dis");
                                float v = (float) (dis * 0.621371);
                                txtUserDistance.setText(Math.round(v) + " miles away");
                            }
                        }
                        // Only the exact values "online" and "offline" change the status text,
                        // colour and icon; anything else leaves the layout defaults.
                        if (OBJ.has("online_time") && !OBJ.getString("online_time").isEmpty()) {
                            if (OBJ.getString("online_time").equals("online")) {
                                txtOnlineStatus.setText(OBJ.getString("online_time"));
                                txtOnlineStatus.setTextColor(ContextCompat.getColor(UserProfileActivity.this, R.color.Green));
                                imgUserOnlineStatus.setImageDrawable(ContextCompat.getDrawable(UserProfileActivity.this, R.drawable.img_online_user));
                            } else if (OBJ.getString("online_time").equals("offline")) {
                                txtOnlineStatus.setText(OBJ.getString("online_time"));
                                txtOnlineStatus.setTextColor(ContextCompat.getColor(UserProfileActivity.this, R.color.SilverChalice));
                                imgUserOnlineStatus.setImageDrawable(ContextCompat.getDrawable(UserProfileActivity.this, R.drawable.img_offline_user));
                            }
                        }
                        if (OBJ.has("about")) {
                            if (!OBJ.getString("about").isEmpty()) {
                                // An empty "about" hides the text view, and a missing key leaves
                                // its visibility unchanged.
                                txtAbout.setVisibility(View.VISIBLE);
                                txtAbout.setText(OBJ.getString("about"));
                            } else {
                                txtAbout.setVisibility(View.GONE);
                            }
                        }
                        if (OBJ.has("orientation")) {
                            if (!OBJ.getString("orientation").isEmpty()) {
                                linearOrientation.setVisibility(View.VISIBLE);
                                txtOrientation.setText(OBJ.getString("orientation"));
                            } else {
                                linearOrientation.setVisibility(View.GONE);
                            }
                        }
                        if (OBJ.has("role")) {
                            if (!OBJ.getString("role").isEmpty()) {
                                linearRole.setVisibility(View.VISIBLE);
                                txtRole.setText(OBJ.getString("role"));
                            } else {
                                linearRole.setVisibility(View.GONE);
                            }
                        }
                        if (OBJ.has("height")) {
                            if (!OBJ.getString("height").isEmpty()) {
                                // The placeholder text "No responce", compared without case, hides
                                // the height row just as an empty value does.
                                if (OBJ.getString("height").equalsIgnoreCase("No responce")) {
                                    linearHeight.setVisibility(View.GONE);
                                } else {
                                    linearHeight.setVisibility(View.VISIBLE);
                                    txtHeight.setText(OBJ.getString("height"));
                                }
                            } else {
                                linearHeight.setVisibility(View.GONE);
                            }
                        }
                        if (OBJ.has("weight")) {
                            if (!OBJ.getString("weight").isEmpty()) {
                                // The same rule as height: empty or "No responce" hides the weight
                                // row.
                                if (OBJ.getString("weight").equalsIgnoreCase("No responce")) {
                                    linearWeight.setVisibility(View.GONE);
                                } else {
                                    linearWeight.setVisibility(View.VISIBLE);
                                    txtWeight.setText(OBJ.getString("weight"));
                                }
                            } else {
                                linearWeight.setVisibility(View.GONE);
                            }
                        }
                        // The date is split on "-" first and on a space otherwise, giving day,
                        // month abbreviation and year. For example, parts 15, "Mar" and a
                        // four-digit year call getAge(15, 2, year). Fewer than three parts or
                        // non-numeric day or year throw and end the loop through the outer catch.
                        // A date with neither separator leaves the age text unchanged.
                        if (OBJ.has("dob") && !OBJ.getString("dob").isEmpty()) {
                            if (OBJ.getString("dob").contains("-")) {
                                List<String> splitUser_date = Arrays.asList((OBJ.getString("dob").split("-")));
                                String day = splitUser_date.get(0);
                                String month = splitUser_date.get(1);
                                String year = splitUser_date.get(2);
                                int age = getAge(Integer.parseInt(day), monthConvert(month), Integer.parseInt(year));
                                String strAge = "(" + age + " year old)";
                                txtAge.setText(strAge);
                            } else if (OBJ.getString("dob").contains(" ")) {
                                List<String> splitUser_date = Arrays.asList((OBJ.getString("dob").split(" ")));
                                String day = splitUser_date.get(0);
                                String month = splitUser_date.get(1);
                                String year = splitUser_date.get(2);
                                int age = getAge(Integer.parseInt(day), monthConvert(month), Integer.parseInt(year));
                                String strAge = "(" + age + " year old)";
                                txtAge.setText(strAge);
                            }
                        }
                        // Host and travel text is replaced only when present and non-empty; their
                        // rows are never hidden here.
                        if (OBJ.has("host") && !OBJ.getString("host").isEmpty()) {
                            txtHost.setText(OBJ.getString("host"));
                        }
                        if (OBJ.has("travel") && !OBJ.getString("travel").isEmpty()) {
                            txtTravel.setText(OBJ.getString("travel"));
                        }
                        if (OBJ.has("wink")) {
                            // "NO" means no wink was sent yet, so the button is live. Any other
                            // value shows the sent image and disables it.
                            if (OBJ.getString("wink").equals("NO")) {
                                imgUserProfileWink.setImageResource(R.drawable.wink_hit);
                                imgUserProfileWink.setEnabled(true);
                            } else {
                                imgUserProfileWink.setImageResource(R.drawable.wink_sended);
                                imgUserProfileWink.setEnabled(false);
                            }
                        }
                        if (OBJ.has("fav")) {
                            // "NO" shows the unfavorited icon; any other value counts as
                            // favorited. Either way, fav is set so the next tap flips from the
                            // server's state.
                            if (OBJ.getString("fav").equals("NO")) {
                                imgUserProfileFav.setImageResource(R.drawable.unfav_img);
                                fav = false;
                            } else {
                                imgUserProfileFav.setImageResource(R.drawable.fav_img);
                                fav = true;
                            }
                        }
                    }
                } else if (success.getString("success").equals("0")) {
                    Toast.makeText(UserProfileActivity.this, success.getString("message"), Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(UserProfileActivity.this, R.string.request_failed, Toast.LENGTH_SHORT).show();

            }
        }
    }

    // this method used to convert month to int and return value.
    private int monthConvert(String month) {
        // Three-letter names, matched without case, map to Calendar's zero-based months through
        // the final minus one: "jan" gives 0 and "dec" gives 11. An unrecognised name leaves res
        // at 0 and returns -1.
        int res = 0;
        if (month.equalsIgnoreCase("jan")) {
            res = 1;
        } else if (month.equalsIgnoreCase("feb")) {
            res = 2;
        } else if (month.equalsIgnoreCase("mar")) {
            res = 3;
        } else if (month.equalsIgnoreCase("apr")) {
            res = 4;
        } else if (month.equalsIgnoreCase("may")) {
            res = 5;
        } else if (month.equalsIgnoreCase("jun")) {
            res = 6;
        } else if (month.equalsIgnoreCase("jul")) {
            res = 7;
        } else if (month.equalsIgnoreCase("aug")) {
            res = 8;
        } else if (month.equalsIgnoreCase("sep")) {
            res = 9;
        } else if (month.equalsIgnoreCase("oct")) {
            res = 10;
        } else if (month.equalsIgnoreCase("nov")) {
            res = 11;
        } else if (month.equalsIgnoreCase("dec")) {
            res = 12;
        }

        return res - 1;
    }

    // this method used to get age using dob and return value.
    private int getAge(int day, int month, int year) {

        // Both calendars start at the current instant; set replaces only year, month and day, so
        // the time-of-day fields match and only the date is compared.
        Calendar dob = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        dob.set(year, month, day);
        int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
        // The year difference is reduced by one when this year's birthday is still ahead. For
        // example, with a difference of 30, today at day-of-year 60 and the birthday at day 74,
        // the result is 29.
        if (today.get(Calendar.DAY_OF_YEAR) < dob.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }
        return age;
    }
}
