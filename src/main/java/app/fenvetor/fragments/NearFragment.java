/*
 * Shows nearby users in a three-column grid, with the signed-in user's own card first and everyone
 * else ordered by the server's distance value. The list comes from a JSON POST carrying the user's
 * id. It is kept in two places: nearbyClassList, and the static Constants.NearbyList cache, which
 * lets a recreated view skip the network. A right-hand drawer holds the filter controls:
 * orientation, gender, role, age range, host, travel and online-only. Their state is restored from
 * two preference stores, and every change runs filteredData, which rebuilds the shown list from
 * the unfiltered one. While the fragment is started, a timer polls online statuses every three
 * seconds and updates the shared entries in place. On stop and destroy, the filter lists are saved
 * back as JSON.
 */
package app.fenvetor.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.fenvetor.R;
import app.fenvetor.activities.LoginScreen;
import app.fenvetor.activities.MyProfileActivity;
import app.fenvetor.activities.UserProfileActivity;
import app.fenvetor.beanclass.NearbyClass;
import app.fenvetor.constants.Constants;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static app.fenvetor.constants.Constants.CANHOST;
import static app.fenvetor.constants.Constants.CANTRAVEL;
import static app.fenvetor.constants.Constants.GETONLINESTATUS;
import static app.fenvetor.constants.Constants.GETUSERLIST;
import static app.fenvetor.constants.Constants.MaxAge;
import static app.fenvetor.constants.Constants.MinAge;
import static app.fenvetor.constants.Constants.PREF;
import static app.fenvetor.constants.Constants.PROFILEIMAGE;
import static app.fenvetor.constants.Constants.USERID;
import static app.fenvetor.constants.Constants.checkData;
import static app.fenvetor.constants.Constants.isFiltered;
import static app.fenvetor.constants.Constants.onlineNow;

/**
 * Also serves as the swipe-to-refresh listener, so pulling the grid down runs onRefresh and starts
 * a fresh user-list fetch.
 */
public class NearFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Unfiltered result of the last fetch, shared by object with the static cache. filteredData
     * treats its first element as the user's own entry and re-inserts it at the front of every
     * filtered result.
     */
    private List<NearbyClass> nearbyClassList = new ArrayList<>();
    /**
     * Output buffer reused by every filteredData call. It is cleared at the start of each call and
     * then handed to a new adapter, so the adapter sees the list as it stands after the last
     * filter.
     */
    private List<NearbyClass> FilteredDataList = new ArrayList<>();

    private RecyclerView recyclerNearby;
    private RadioGroup RGCanHost,
            RGCanTravel;
    private RadioButton RbtnHostYes,
            RbtnHostNo,
            RbtnTravelYes,
            RbtnTravelNo;
    private Spinner spinnerAgesMin,
            spinnerAgesMax;

    private SwipeRefreshLayout swipeRefreshLayout;

    private SharedPreferences sp, appSharedPrefs;

    /**
     * Selected orientations, matched against other users' visible_to and orientation values.
     * "Everyone" works as a wildcard that disables orientation filtering. It is filled from the
     * default-preferences key "user" and written back there on stop and destroy.
     */
    private List<String> orlientationList = new ArrayList<>();
    /**
     * Selected roles. The six defaults stand for "all roles", and onBindViewHolder counts fewer
     * than six entries as an active filter.
     */
    private List<String> roleList = new ArrayList<>();
    private List<String> genderList = new ArrayList<>();

    /**
     * strVisibleTo holds the own user's orientation and is compared with others' visible_to tokens
     * while parsing. strHost and strTravel hold "YES" or "NO" and must equal each user's host and
     * travel fields exactly to pass the filter.
     */
    private String strVisibleTo,
            strHost = "YES",
            strTravel = "YES",
            myImage,
            isApproved;
    /**
     * An age of 0 means no stored bound. filteredData applies the age range only when both values
     * are non-zero, and writes both back to sp on every call.
     */
    private int minAge = 0;
    private int maxAge = 0;

    private CheckBox checkboxEveryone,
            checkboxStraight,
            checkboxCurious,
            checkboxLesbian,
            checkboxGay,
            checkboxBisexual,
            checkboxTransgender,
            checkboxTransexual,
            checkboxCrossdresser,
            checkboxMale,
            checkboxFemale,
            checkboxTop,
            checkboxTopVersatile,
            checkboxVersatile,
            checkboxBottomVersatile,
            checkboxBottom,
            checkboxOral;
    /**
     * Replaced with a new instance whenever the shown list changes. The status poller calls
     * notifyDataSetChanged on whichever instance is current at that moment.
     */
    private ArrayAdapter arrayAdapter;
    private Switch switchOnline;
    private ImageView imgNearbyFilter;
    private View filter_drawer;

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;

    private ArrayList<String> MinAgeList = new ArrayList<>();
    private ArrayList<String> MaxAgeList = new ArrayList<>();

    /**
     * Holds the most recent online-status request so that stopTimer can cancel it.
     */
    private GetOnlineStatusAPI asyncFetch;
    /**
     * Bound to the looper of the thread that builds the fragment. Timer ticks arrive on the
     * Timer's own thread and post through this handler, so each AsyncTask is started from that
     * looper thread.
     */
    private Handler handler = new Handler();

    private TimerTask timerTask;
    private Timer timer;

    /**
     * Set by the host and travel radio clicks and read in onBindViewHolder to mark the filter icon
     * as applied. Nothing in this class sets them back to false.
     */
    private boolean isHostClicked = false, isTravelClicked = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_near, container, false);

        // sp is the app's private PREF store, holding ages, host and travel choices, flags and the
        // user id. The filter checklists live separately in the default preferences.
        sp = Objects.requireNonNull(getActivity()).getSharedPreferences(PREF, Context.MODE_PRIVATE);

        if (sp.getString(MinAge, "") != null) {
            // With no stored value, the second read falls back to "0", so minAge stays 0, which
            // filteredData treats as having no age bound.
            minAge = Integer.parseInt(Objects.requireNonNull(sp.getString(MinAge, "0")));
        }
        if (sp.getString(MaxAge, "") != null) {
            maxAge = Integer.parseInt(Objects.requireNonNull(sp.getString(MaxAge, "0")));
        }
        if (sp.getString(CANHOST, "") != null) {
            // A missing key yields "", which the checks below turn into "YES". Host and travel
            // therefore filter for "YES" until the user picks otherwise.
            strHost = sp.getString(CANHOST, "");
        }
        if (sp.getString(CANTRAVEL, "") != null) {
            strTravel = sp.getString(CANTRAVEL, "");
        }
        if (strHost.isEmpty()) {
            strHost = "YES";
        }
        if (Objects.requireNonNull(strTravel).isEmpty()) {
            strTravel = "YES";
        }
        Log.e("imgUrl", "  " + sp.getString(PROFILEIMAGE, " "));

        mDrawerLayout = view.findViewById(R.id.drawerFilter);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        // Root of the filter panel. findDrawerIDs looks up every filter control inside this view,
        // so it must be found first.
        filter_drawer = view.findViewById(R.id.filter_drawer);

        recyclerNearby = view.findViewById(R.id.recyclerNearby);
        recyclerNearby.setNestedScrollingEnabled(false);

        // findDrawerIDs ends by calling applyFilter, and that can call filteredData, which sets
        // the adapter on recyclerNearby. That is why the RecyclerView is bound above, before this
        // call.
        findDrawerIDs();
        // Must come before onActivityCreated, which calls syncState on the toggle created here.
        setupDrawer();

        imgNearbyFilter = view.findViewById(R.id.imgNearbyFilter);

        // The icon reflects the persisted isFiltered flag. onBindViewHolder can later switch it to
        // the applied state.
        if (Objects.requireNonNull(sp.getString(isFiltered, "")).equals("true")) {
            imgNearbyFilter.setBackground(ContextCompat.getDrawable(Objects.requireNonNull(getActivity()), R.drawable.filter_applied_img));
        } else {
            imgNearbyFilter.setBackground(ContextCompat.getDrawable(Objects.requireNonNull(getActivity()), R.drawable.filter_img));
        }
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
        recyclerNearby.setLayoutManager(manager);

        // Starts with an empty list, so the grid shows nothing until the fetch or filteredData
        // installs a populated adapter.
        arrayAdapter = new ArrayAdapter(nearbyClassList);
        recyclerNearby.setAdapter(arrayAdapter);

        // Spinner listeners fire for the initial selection once the views are laid out. The stored
        // minimum, or "No Min" as 18, then sets minAge and rebuilds the max spinner, whose stored
        // maximum, or "No Max" as 99, sets maxAge.
        // Each of these runs filteredData.
        setSpinnerAdapter();
        swipeRefreshLayout.setOnRefreshListener(this);
        // Posted so that it runs after the layout is attached; the refreshing indicator shows
        // reliably then.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {

                if (isOnline()) {
                    // An empty static cache means nothing has been fetched in this process yet, so
                    // the list is loaded over the network with the spinner shown. Otherwise the
                    // cached entries are shown again without a request.
                    if (Constants.NearbyList.size() == 0) {
                        swipeRefreshLayout.setRefreshing(true);
                        new GetUserlistAPI().execute();
                    } else {

                        // Ascending distance by subtraction. For distances 3 and 10 the result is
                        // -7, so the nearer user comes first.
                        Collections.sort(Constants.NearbyList, new Comparator<NearbyClass>() {
                            @Override
                            public int compare(NearbyClass nc, NearbyClass t1) {
                                return nc.getDis() - t1.getDis();
                            }
                        });
                        // The cached list itself backs this adapter. nearbyClassList stays empty
                        // until filteredData copies the cache into it.
                        arrayAdapter = new ArrayAdapter(Constants.NearbyList);
                        recyclerNearby.setAdapter(arrayAdapter);
                        arrayAdapter.notifyDataSetChanged();

                    }
                } else {
                    isOfflineMsg();
                }
            }
        });

        // Tapping the drawer layout toggles the end-side drawer, the same way as the filter icon
        // below.
        mDrawerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawerLayout.isDrawerOpen(Gravity.END)) {
                    mDrawerLayout.closeDrawer(Gravity.END);
                } else {
                    mDrawerLayout.openDrawer(Gravity.END);
                }

            }
        });

        imgNearbyFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDrawerLayout.isDrawerOpen(Gravity.END)) {
                    mDrawerLayout.closeDrawer(Gravity.END);
                } else {
                    mDrawerLayout.openDrawer(Gravity.END);
                }
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Brings the toggle's indicator in line with the drawer's current open or closed state
        // once the activity exists. mDrawerToggle must already be set by onCreateView.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes configuration changes to the toggle so its indicator is updated for the new
        // configuration.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Looks up every filter control inside filter_drawer, then runs applyFilter, which needs all
     * of these fields to be non-null.
     */
    private void findDrawerIDs() {
        spinnerAgesMin = filter_drawer.findViewById(R.id.spinnerAgesMin);
        spinnerAgesMax = filter_drawer.findViewById(R.id.spinnerAgesMax);
        RGCanHost = filter_drawer.findViewById(R.id.RGCanHost);
        RbtnHostYes = filter_drawer.findViewById(R.id.RbtnHostYes);
        RbtnHostNo = filter_drawer.findViewById(R.id.RbtnHostNo);

        RGCanTravel = filter_drawer.findViewById(R.id.RGCanTravel);
        RbtnTravelYes = filter_drawer.findViewById(R.id.RbtnTravelYes);
        RbtnTravelNo = filter_drawer.findViewById(R.id.RbtnTravelNo);

        checkboxEveryone = filter_drawer.findViewById(R.id.checkboxEveryone);
        checkboxStraight = filter_drawer.findViewById(R.id.checkboxStraight);
        checkboxCurious = filter_drawer.findViewById(R.id.checkboxCurious);
        checkboxLesbian = filter_drawer.findViewById(R.id.checkboxLesbian);
        checkboxGay = filter_drawer.findViewById(R.id.checkboxGay);
        checkboxBisexual = filter_drawer.findViewById(R.id.checkboxBisexual);
        checkboxTransgender = filter_drawer.findViewById(R.id.checkboxTransgender);
        checkboxTransexual = filter_drawer.findViewById(R.id.checkboxTransexual);
        checkboxCrossdresser = filter_drawer.findViewById(R.id.checkboxCrossdresser);

        checkboxMale = filter_drawer.findViewById(R.id.checkboxMale);
        checkboxFemale = filter_drawer.findViewById(R.id.checkboxFemale);

        checkboxTop = filter_drawer.findViewById(R.id.checkboxTop);
        checkboxTopVersatile = filter_drawer.findViewById(R.id.checkboxTopVersatile);
        checkboxVersatile = filter_drawer.findViewById(R.id.checkboxVersatile);
        checkboxBottomVersatile = filter_drawer.findViewById(R.id.checkboxBottomVersatile);
        checkboxBottom = filter_drawer.findViewById(R.id.checkboxBottom);
        checkboxOral = filter_drawer.findViewById(R.id.checkboxOral);
        switchOnline = filter_drawer.findViewById(R.id.switchOnline);
        // Restores the saved filter state and installs the listeners. This must be the last step
        // because it touches every control found above.
        applyFilter();
    }

    private void setupDrawer() {

        // Links the drawer to the action bar, using the open and close strings as accessibility
        // descriptions.
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, R.string.open, R.string.close) {

            // Called when a drawer has settled in a completely open state.
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Asks for a fresh layout pass once the drawer is fully open.
                mDrawerLayout.requestLayout();
            }

            // Called when a drawer has settled in a completely closed state.
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }
        };
        // Turns on the toggle's drawer indicator, and the toggle is registered below as a drawer
        // listener so it follows open and close events.
        mDrawerToggle.setDrawerIndicatorEnabled(true);

        mDrawerLayout.addDrawerListener(mDrawerToggle);
    }

    /**
     * Fills the minimum-age spinner and wires it to rebuild the maximum-age spinner and re-filter.
     * It is run once from onCreateView.
     */
    private void setSpinnerAdapter() {

        // Index 0 is "No Min" and index k from 1 on holds age 17+k. Index 5 therefore holds "22",
        // giving 83 entries in all up to "99".
        MinAgeList.add("No Min");
        for (int i = 18; i <= 99; i++) {
            MinAgeList.add(String.valueOf(i));
        }
        android.widget.ArrayAdapter<String> adapter = new android.widget.ArrayAdapter<String>(Objects.requireNonNull(getActivity()), R.layout.spinner_greytext, MinAgeList) {
            @Override
            public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if (position == 0) {
                    // Show the "No Min" entry in italics
                    tv.setTypeface(null, Typeface.ITALIC);
                } else {
                    tv.setTypeface(null, Typeface.NORMAL);

                }
                return view;
            }
        };
        // Sets the drop-down layout. The override above keeps the placeholder entry in italics and
        // every age in the normal face.
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spinnerAgesMin.setAdapter(adapter);
        // Starts on the stored minimum, or on "No Min" when there is none or it is 18. Its
        // selection callback later sets minAge and builds the max spinner.
        spinnerAgesMin.setSelection(minAge > 18 ? MinAgeList.indexOf(String.valueOf(minAge)) : 0);
        spinnerAgesMin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // The max spinner is rebuilt before minAge is stored, so its range begins above
                // the new minimum. The rebuild also resets the max selection to "No Max".
                maxAgeSpinnerAdapter(adapterView.getSelectedItem().toString(), position);

                if (adapterView.getSelectedItem().toString().equals("No Min")) {
                    // "No Min" maps to 18, the lowest listed age, so the age filter still holds a
                    // real lower bound.
                    minAge = 18;
                } else {
                    minAge = Integer.parseInt(adapterView.getSelectedItem().toString());
                }

                filteredData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Rebuilds the maximum-age choices so they start one above the chosen minimum. Position 0 ("No
     * Min") starts them at 18.
     */
    private void maxAgeSpinnerAdapter(String minAge, int position) {
        MaxAgeList.clear();
        int start;

        if (position == 0) {
            start = 18;
        } else {
            // Choosing a minimum of 30 gives start 31, so the list becomes "No Max" followed by 31
            // through 99, which is 70 entries.
            start = Integer.parseInt(minAge) + 1;
        }

        MaxAgeList.add("No Max");
        // A minimum of 99 gives start 100, which the loop would skip. "99" is added here instead,
        // so the spinner still holds one age.
        if (start == 100) {
            MaxAgeList.add("99");
        } else {
            for (int i = start; i <= 99; i++) {
                MaxAgeList.add(String.valueOf(i));
            }
        }
        android.widget.ArrayAdapter<String> adapter = new android.widget.ArrayAdapter<String>(Objects.requireNonNull(getActivity()), R.layout.spinner_greytext, MaxAgeList) {
            @Override
            public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if (position == 0) {
                    // Show the "No Max" entry in italics
                    tv.setTypeface(null, Typeface.ITALIC);
                } else {
                    tv.setTypeface(null, Typeface.NORMAL);

                }
                return view;
            }
        };
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spinnerAgesMax.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // A rebuild for a new minimum falls back to "No Max", so an earlier maximum choice is
        // dropped; the rebuild for the stored minimum restores the stored maximum.
        boolean storedMinimum = (position == 0 ? 18 : start - 1) == this.minAge;
        spinnerAgesMax.setSelection(storedMinimum && maxAge < 99 ? Math.max(0, MaxAgeList.indexOf(String.valueOf(maxAge))) : 0);

        // A fresh listener is installed on every rebuild, replacing the one from the previous
        // minimum choice.
        spinnerAgesMax.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

                if (adapterView.getSelectedItem().toString().equals("No Max")) {
                    // "No Max" maps to 99, the highest listed age, so the range check in
                    // filteredData always has a finite upper bound once this fires.
                    maxAge = 99;
                } else {
                    maxAge = Integer.parseInt(adapterView.getSelectedItem().toString());
                }

                // Runs after every max selection, including the reset caused by a minimum change,
                // so the list is re-filtered twice in that case.
                filteredData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    @Override
    public void onRefresh() {

        if (isOnline()) {
            new GetUserlistAPI().execute();
        } else {
            swipeRefreshLayout.setRefreshing(false);
            isOfflineMsg();
        }

    }

    /**
     * Returns whole years: the year difference, less one when today's day-of-year is still before
     * the birthday's. A birthday on day 200 checked on day 100 lowers the difference by one. The
     * month argument is zero-based, as monthConvert returns it.
     */
    private int getAge(int _year, int _month, int _day) {

        Calendar cal = Calendar.getInstance();
        Calendar dobcal = Calendar.getInstance();
        // The other Calendar fields, such as time of day, keep the current values, so only the
        // date fields differ between the two calendars.
        dobcal.set(_year, _month, _day);

        int y;
        y = cal.get(Calendar.YEAR) - dobcal.get(Calendar.YEAR);

        if (cal.get(Calendar.DAY_OF_YEAR) < dobcal.get(Calendar.DAY_OF_YEAR)) {
            y--;
        }
        return y;
    }

    /**
     * Maps an English three-letter month abbreviation, in any case, to Calendar's zero-based
     * month. For example, "Mar" becomes 3 and is returned as 2. Any other text leaves month at 0
     * and returns -1.
     */
    private int monthConvert(String str) {
        int month = 0;

        if (str.equalsIgnoreCase("jan")) {
            month = 1;
        } else if (str.equalsIgnoreCase("feb")) {
            month = 2;
        } else if (str.equalsIgnoreCase("mar")) {
            month = 3;
        } else if (str.equalsIgnoreCase("apr")) {
            month = 4;
        } else if (str.equalsIgnoreCase("may")) {
            month = 5;
        } else if (str.equalsIgnoreCase("jun")) {
            month = 6;
        } else if (str.equalsIgnoreCase("jul")) {
            month = 7;
        } else if (str.equalsIgnoreCase("aug")) {
            month = 8;
        } else if (str.equalsIgnoreCase("sep")) {
            month = 9;
        } else if (str.equalsIgnoreCase("oct")) {
            month = 10;
        } else if (str.equalsIgnoreCase("nov")) {
            month = 11;
        } else if (str.equalsIgnoreCase("dec")) {
            month = 12;
        }

        return month - 1;

    }

    private boolean isOnline() {

        // The active NetworkInfo is null when no network is up, which counts as offline. Otherwise
        // a connecting network already counts as online.
        ConnectivityManager connMgr = (ConnectivityManager) Objects.requireNonNull(getActivity()).getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null) {
            return networkInfo.isConnectedOrConnecting();
        } else {
            return false;
        }
    }

    /**
     * Shows a non-cancelable dialog whose single button opens the system Settings screen. It is
     * shown instead of fetching whenever isOnline is false.
     */
    private void isOfflineMsg() {

        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));
        builder.setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.nonet));
        builder.setTitle("Please connect to the internet");
        builder.setCancelable(false);
        builder.setPositiveButton("Open Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
            }
        });
        builder.show();

    }

    /**
     * Posts {"user_id": id} to GETUSERLIST off the main thread. The response is then parsed on the
     * main thread, where it replaces both nearbyClassList and the static cache, rebuilds the
     * adapter and reapplies the filters.
     */
    private class GetUserlistAPI extends AsyncTask<Void, Void, Void> {

        /**
         * Stays null when the request or JSON parsing fails, and onPostExecute then does nothing
         * beyond stopping the refresh indicator.
         */
        private JSONObject success;

        @Override
        protected Void doInBackground(Void... param) {
            String url = GETUSERLIST;

            System.out.println("the url is :" + url);

            HttpClient httpClient = new DefaultHttpClient();

            HttpPost post = new HttpPost(url);

            try {

                JSONObject jsonObject = new JSONObject();
                // The body is a JSON object carrying the stored user id, or "" when none is
                // stored.
                jsonObject.put("user_id", sp.getString(USERID, ""));
                Log.e("param", "" + jsonObject);


                StringEntity entity = new StringEntity(jsonObject.toString());

                post.setEntity(entity);

                HttpResponse response = httpClient.execute(post);

                String body = EntityUtils.toString(response.getEntity());

                success = new JSONObject(body);

                Log.e("response", "" + success);


            } catch (Exception e) {

                // Every network and parse failure ends up here and is printed, leaving success
                // null.
                System.out.println("Exception inProfileActivity : " + e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Stopped before parsing, so the indicator clears whatever the outcome.
            swipeRefreshLayout.setRefreshing(false);

            try {
                if (success != null) {
                    // "1" means data follows and "0" carries a message shown as a toast. Any other
                    // value changes nothing.
                    if (success.getString("success").equals("1")) {

                        JSONArray userDataArray = success.getJSONArray("data");
                        // Both lists are cleared so that the response fully replaces them. The
                        // static cache receives the same NearbyClass objects, so later in-place
                        // status updates reach both.
                        nearbyClassList.clear();
                        Constants.NearbyList.clear();
                        strVisibleTo = sp.getString(Constants.ORIENTATION, "");
                        for (int i = 0; i < userDataArray.length(); i++) {

                            JSONObject jsonUserData = userDataArray.getJSONObject(i);

                            // The own record is built with distance -1, below any other, so the
                            // distance sorts keep it first. It skips the block and visibility
                            // checks, so it is added whenever the server returns it. It also
                            // carries profile_status, which onBindViewHolder reads.
                            if (jsonUserData.getString("id").equals(sp.getString(USERID, ""))) {

                                NearbyClass currentUserClass = new NearbyClass();

                                currentUserClass.setStrUserid(jsonUserData.getString("id"));
                                currentUserClass.setDis(-1);
                                currentUserClass.setUserName(jsonUserData.getString("name"));
                                currentUserClass.setStrOnline(jsonUserData.getString("online_time"));

                                currentUserClass.setUserImage(jsonUserData.getString("image"));
                                currentUserClass.setGender(jsonUserData.getString("gender"));
                                currentUserClass.setVisibleTo(jsonUserData.getString("visible_to"));
                                currentUserClass.setOrientation(jsonUserData.getString("orientation"));
                                currentUserClass.setHost(jsonUserData.getString("host"));
                                currentUserClass.setRole(jsonUserData.getString("role"));
                                currentUserClass.setTravel(jsonUserData.getString("travel"));
                                currentUserClass.setProfile_status(jsonUserData.getString("profile_status"));

                                // Other users with a restricted visible_to are matched against
                                // this value. A record that comes before the own record in the
                                // array is compared with the stored own orientation.
                                strVisibleTo = jsonUserData.getString("orientation");

                                // The own dob is expected as day, month abbreviation and year,
                                // split on "-" or on spaces. The middle token goes through
                                // monthConvert, so "Mar" gives month 2.
                                if (jsonUserData.getString("dob").contains("-")) {

                                    List<String> birthdayList = Arrays.asList(jsonUserData.getString("dob").split("-"));

                                    int birthday = Integer.parseInt(birthdayList.get(0));
                                    int birthMonth = monthConvert(birthdayList.get(1));
                                    int birthYear = Integer.parseInt(birthdayList.get(2));

                                    currentUserClass.setAge(getAge(birthYear, birthMonth, birthday));
                                } else if (jsonUserData.getString("dob").contains(" ")) {

                                    List<String> birthdayList = Arrays.asList(jsonUserData.getString("dob").split(" "));

                                    int birthday = Integer.parseInt(birthdayList.get(0));
                                    int birthMonth = monthConvert(birthdayList.get(1));
                                    int birthYear = Integer.parseInt(birthdayList.get(2));

                                    currentUserClass.setAge(getAge(birthYear, birthMonth, birthday));

                                }
                                nearbyClassList.add(currentUserClass);
                                Constants.NearbyList.add(currentUserClass);

                            } else {

                                NearbyClass nearbyClass = new NearbyClass();

                                nearbyClass.setStrUserid(jsonUserData.getString("id"));
                                nearbyClass.setUserName(jsonUserData.getString("name"));
                                nearbyClass.setStrOnline(jsonUserData.getString("online_time"));
                                nearbyClass.setUserImage(jsonUserData.getString("image"));
                                nearbyClass.setGender(jsonUserData.getString("gender"));
                                nearbyClass.setHost(jsonUserData.getString("host"));
                                nearbyClass.setVisibleTo(jsonUserData.getString("visible_to"));
                                nearbyClass.setOrientation(jsonUserData.getString("orientation"));
                                nearbyClass.setRole(jsonUserData.getString("role"));
                                nearbyClass.setTravel(jsonUserData.getString("travel"));

                                // The distance used by every sort in this class. A missing or
                                // non-numeric "dis" throws, and the outer catch stops processing
                                // at that record.
                                nearbyClass.setDis(jsonUserData.getInt("dis"));


                                String text = jsonUserData.getString("dob");
                                // The pattern tests whether dob starts with a digit. Day-first
                                // values are split directly, and anything else is parsed as a
                                // month-first date.
                                String pattern = "^[0-9]";
                                Pattern p = Pattern.compile(pattern);
                                Matcher m = p.matcher(text);
                                if (m.find()) {
                                    System.out.println("matcher true" + jsonUserData.getString("dob"));
                                    if (jsonUserData.getString("dob").contains("-")) {

                                        List<String> birthdayList = Arrays.asList(jsonUserData.getString("dob").split("-"));

                                        int birthday = Integer.parseInt(birthdayList.get(0));
                                        int birthMonth = monthConvert(birthdayList.get(1));
                                        int birthYear = Integer.parseInt(birthdayList.get(2));

                                        nearbyClass.setAge(getAge(birthYear, birthMonth, birthday));
                                    } else if (jsonUserData.getString("dob").contains(" ")) {

                                        List<String> birthdayList = Arrays.asList(jsonUserData.getString("dob").split(" "));

                                        // A day token like "5." has its dot removed before
                                        // parsing, so "5. Mar" gives day 5 and month 2.
                                        if (birthdayList.get(0).contains(".")) {

                                            int birthday = Integer.parseInt(birthdayList.get(0).replace(".", ""));
                                            int birthMonth = monthConvert(birthdayList.get(1));
                                            int birthYear = Integer.parseInt(birthdayList.get(2));
                                            nearbyClass.setAge(getAge(birthYear, birthMonth, birthday));

                                        } else {

                                            int birthday = Integer.parseInt(birthdayList.get(0));
                                            int birthMonth = monthConvert(birthdayList.get(1));
                                            int birthYear = Integer.parseInt(birthdayList.get(2));
                                            nearbyClass.setAge(getAge(birthYear, birthMonth, birthday));

                                        }

                                    }

                                } else {
                                    System.out.println("matcher false" + jsonUserData.getString("dob"));

                                    String inputDateStr = jsonUserData.getString("dob");
                                    // A month-first value such as "Mar 05, ..." is reformatted
                                    // into the dash form so it can be split like the day-first
                                    // case. A value that does not fit throws ParseException, and
                                    // the outer catch then skips the rest of the list and the
                                    // adapter update.
                                    DateFormat inputFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
                                    DateFormat outputFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
                                    String outputDateStr = outputFormat.format(inputFormat.parse(inputDateStr));

                                    List<String> birthdayList = Arrays.asList(outputDateStr.split("-"));

                                    int birthday = Integer.parseInt(birthdayList.get(0));
                                    int birthMonth = monthConvert(birthdayList.get(1));
                                    int birthYear = Integer.parseInt(birthdayList.get(2));

                                    nearbyClass.setAge(getAge(birthYear, birthMonth, birthday));

                                    System.out.println("matcher outputDateStr" + outputDateStr);

                                }
                                // "fav" is optional. When it is absent, favorite stays unset and
                                // onBindViewHolder leaves the favorite icon as inflated.
                                if (jsonUserData.has("fav")) {
                                    nearbyClass.setFavorite(jsonUserData.getString("fav"));
                                }

                                if (jsonUserData.has("user_block")) {

                                    // A user is listed when user_block is "NO" (any case) and
                                    // admin_block is 0. Records without user_block are never
                                    // added.
                                    if ((jsonUserData.getString("user_block").equalsIgnoreCase("NO")) && (jsonUserData.getInt("admin_block") == 0)) {

                                        // "Everyone" lists the user outright. Otherwise visible_to
                                        // is treated as a comma-separated list, and the user is
                                        // added when one of its tokens equals the own orientation.
                                        if (jsonUserData.getString("visible_to").equals("Everyone")) {
                                            nearbyClassList.add(nearbyClass);
                                            Constants.NearbyList.add(nearbyClass);
                                        } else {

                                            List<String> visibleToList = Arrays.asList(strVisibleTo);
                                            for (int S = 0; S < visibleToList.size(); S++) {

                                                List<String> list = Arrays.asList(jsonUserData.getString("visible_to").split(","));
                                                for (int S1 = 0; S1 < list.size(); S1++) {

                                                    if (visibleToList.contains(list.get(S1))) {
                                                        nearbyClassList.add(nearbyClass);
                                                        Constants.NearbyList.add(nearbyClass);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // Re-sorted after each record so the list stays in ascending
                                // distance order as it grows.
                                Collections.sort(nearbyClassList, new Comparator<NearbyClass>() {
                                    @Override
                                    public int compare(NearbyClass nc, NearbyClass t1) {
                                        return nc.getDis() - t1.getDis();
                                    }
                                });
                            }
                        }
                        // The fresh list is shown unfiltered first; the calls below then replace
                        // it with the filtered view.
                        arrayAdapter = new ArrayAdapter(nearbyClassList);
                        recyclerNearby.setAdapter(arrayAdapter);
                        arrayAdapter.notifyDataSetChanged();

                        if (sp.getString(isFiltered, "").equals("true")) {
                            filteredData();
                        }

                        Log.e("issonline", " " + sp.getString(onlineNow, ""));

                        // Both branches call filteredData, so after a successful fetch the grid
                        // always shows the filtered list. Changing the switch here also fires its
                        // listener, which stores onlineNow and filters once more.
                        if (sp.getString(onlineNow, "").equals("true")) {
                            switchOnline.setChecked(true);
                            filteredData();
                        } else {
                            switchOnline.setChecked(false);
                            filteredData();
                        }

                        // "available" tells applyFilter on the next view creation that data
                        // exists, so the filters are applied to the cache right away.
                        sp.edit().putString(checkData, "available").apply();

                    } else if (success.getString("success").equals("0")) {

                        sp.edit().putString(checkData, "notavailable").apply();

                        Toast.makeText(getActivity(), success.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * RecyclerView adapter over whichever list it is given. It shares its simple name with
     * android.widget.ArrayAdapter, which is why the spinner code uses the full name. Position 0
     * uses the own-profile layout and every other position uses the nearby-user layout.
     */
    public class ArrayAdapter extends RecyclerView.Adapter<ArrayAdapter.MyViewHolder> {

        private List<NearbyClass> nearbyClassList;

        ArrayAdapter(List<NearbyClass> nearbyClassList) {
            this.nearbyClassList = nearbyClassList;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            // getItemViewType yields 1 or 2, so one of these cases always matches and the null
            // return below is not reached.
            switch (viewType) {

                case 1: {
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_profile, parent, false);
                    return new MyViewHolder(itemView);
                }
                case 2: {

                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_nearby_user, parent, false);
                    return new MyViewHolder(itemView);
                }
            }

            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {

            // The adapter position is taken once and captured by the click listeners below, which
            // index the list with it when tapped.
            final int pos = holder.getAdapterPosition();
            // Each bind marks the filter as applied, in both the icon and the isFiltered pref,
            // when more than one orientation or fewer than six roles are selected, or host or
            // travel was tapped. It does the same when "Everyone" is missing from the
            // orientations.
            if ((orlientationList.size() > 1) || (roleList.size() < 6) || isHostClicked || isTravelClicked) {

                imgNearbyFilter.setBackground(ContextCompat.getDrawable(Objects.requireNonNull(getActivity()), R.drawable.filter_applied_img));
                sp.edit().putString(isFiltered, "true").apply();

            } else {
                if (!orlientationList.contains("Everyone")) {
                    sp.edit().putString(isFiltered, "true").apply();
                    imgNearbyFilter.setBackground(ContextCompat.getDrawable(Objects.requireNonNull(getActivity()), R.drawable.filter_applied_img));
                }

            }
            // Position 0 must hold the own user. If it holds someone else, the code treats the
            // session as invalid and logs the user out below.
            if (pos == 0) {

                if (nearbyClassList.get(pos).getStrUserid().equals(sp.getString(USERID, ""))) {

                    holder.rawtxtUsernameProfile.setText(nearbyClassList.get(pos).getUserName());
                    holder.relativeRawProfile.setBackgroundResource(R.drawable.shadow_img);
                    if (nearbyClassList.get(pos).getGender().equals("Male")) {

                        // While the profile is pending, the locally stored PROFILEIMAGE is shown
                        // instead of the server image. myImage and isApproved remember which image
                        // and status were used, for the click below.
                        if (nearbyClassList.get(pos).getProfile_status().equals("pending")) {
                            Picasso.with(getActivity()).load(sp.getString(PROFILEIMAGE, "")).placeholder(R.drawable.no_profile_male).into(holder.rawProfileUserImage);
                            myImage = sp.getString(PROFILEIMAGE, "");
                            isApproved = "pending";
                        } else {
                            Picasso.with(getActivity()).load(nearbyClassList.get(pos).getUserImage()).placeholder(R.drawable.no_profile_male).into(holder.rawProfileUserImage);
                            myImage = nearbyClassList.get(pos).getUserImage();
                            isApproved = "approved";
                        }

                    } else {
                        if (nearbyClassList.get(pos).getProfile_status().equals("pending")) {
                            Picasso.with(getActivity()).load(sp.getString(PROFILEIMAGE, "")).placeholder(R.drawable.no_profile_female).into(holder.rawProfileUserImage);
                            myImage = sp.getString(PROFILEIMAGE, "");
                            isApproved = "pending";
                        } else {
                            Picasso.with(getActivity()).load(nearbyClassList.get(pos).getUserImage()).placeholder(R.drawable.no_profile_female).into(holder.rawProfileUserImage);
                            myImage = nearbyClassList.get(pos).getUserImage();
                            isApproved = "approved";
                        }



                    }

                    // Opens the own profile with the image and approval state chosen above.
                    // isFirstTime is passed as "false".
                    holder.relativeRawProfile.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Intent intent = new Intent(getActivity(), MyProfileActivity.class);
                            intent.putExtra("isFirstTime", "false");
                            intent.putExtra("imgLink", "" + myImage);
                            intent.putExtra("gender", "" + nearbyClassList.get(pos).getGender());
                            intent.putExtra("isApproved", isApproved);
                            startActivity(intent);

                        }
                    });

                } else {
                    SharedPreferences.Editor editor = sp.edit();
                    // Wipes the whole PREF store, user id included, before sending the user to
                    // LoginScreen and finishing every activity in the task.
                    editor.clear();
                    editor.apply();
                    startActivity(new Intent(getActivity(), LoginScreen.class));
                    Objects.requireNonNull(getActivity()).finishAffinity();
                }

            } else {

                holder.relativeRaeNearby.setVisibility(View.VISIBLE);
                // The placeholder follows gender: "Male" uses the male image and any other value
                // the female one.
                if (nearbyClassList.get(pos).getGender().equals("Male")) {
                    Picasso.with(getActivity()).load(nearbyClassList.get(pos).getUserImage()).placeholder(R.drawable.no_profile_male).into(holder.rawNearbyUserImage);
                } else {
                    Picasso.with(getActivity()).load(nearbyClassList.get(pos).getUserImage()).placeholder(R.drawable.no_profile_female).into(holder.rawNearbyUserImage);
                }

                holder.rawtxtNearbyUsername.setText(nearbyClassList.get(pos).getUserName());

                // Any status other than "online" shows the offline indicator. The status poller
                // changes this value and triggers a rebind.
                if (nearbyClassList.get(pos).getStrOnline().equals("online")) {
                    holder.rawimgNearbyUserState.setImageResource(R.drawable.img_online_user);
                } else {
                    holder.rawimgNearbyUserState.setImageResource(R.drawable.img_offline_user);
                }

                // "NO" hides the favorite icon. Any other value shows the favorite image, and a
                // null value leaves the icon as inflated.
                if (nearbyClassList.get(pos).getFavorite() != null) {

                    if (nearbyClassList.get(pos).getFavorite().equalsIgnoreCase("NO")) {
                        holder.rawimgNearbyUserFav.setVisibility(View.GONE);
                    } else {
                        holder.rawimgNearbyUserFav.setVisibility(View.VISIBLE);
                        holder.rawimgNearbyUserFav.setImageResource(R.drawable.fav_img);
                    }
                }
                holder.relativeRaeNearby.setBackgroundResource(R.drawable.shadow_img);

                // Opens the tapped user's profile with their id, name, image and gender.
                holder.relativeRaeNearby.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(getActivity(), UserProfileActivity.class);
                        intent.putExtra("userid", nearbyClassList.get(pos).getStrUserid());
                        intent.putExtra("username", nearbyClassList.get(pos).getUserName());
                        intent.putExtra("imgLink", nearbyClassList.get(pos).getUserImage());
                        intent.putExtra("gender", nearbyClassList.get(pos).getGender());
                        startActivity(intent);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return nearbyClassList.size();
        }

        @Override
        public int getItemViewType(int position) {

            // Position 0 is always laid out as the own-profile card, whatever entry the list holds
            // there.
            if (position == 0) {
                return 1;
            } else {
                return 2;
            }

        }

        /**
         * Field initializers run after super(itemView), so itemView is set when they run. Views
         * missing from the inflated layout come back null, and each view type touches only its own
         * group of fields.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {

            private TextView rawtxtUsernameProfile = itemView.findViewById(R.id.rawtxtUsernameProfile);
            private RelativeLayout relativeRawProfile = itemView.findViewById(R.id.relativeRawProfile);
            private ImageView rawProfileUserImage = itemView.findViewById(R.id.rawProfileUserImage);

            private ImageView rawNearbyUserImage = itemView.findViewById(R.id.rawNearbyUserImage);
            private ImageView rawimgNearbyUserState = itemView.findViewById(R.id.rawimgNearbyUserState);
            private TextView rawtxtNearbyUsername = itemView.findViewById(R.id.rawtxtNearbyUsername);
            private RelativeLayout relativeRaeNearby = itemView.findViewById(R.id.relativeRaeNearby);
            private ImageView rawimgNearbyUserFav = itemView.findViewById(R.id.rawimgNearbyUserFav);

            MyViewHolder(View itemView) {
                super(itemView);

            }
        }


    }

    /**
     * Restores the radio buttons and checklists, filters at once when cached data exists, and then
     * installs every listener. The listeners go in last so that the setChecked calls during the
     * restore do not fire them.
     */
    private void applyFilter() {

        if (strHost.equals("YES")) {
            RbtnHostYes.setChecked(true);
        } else {
            RbtnHostNo.setChecked(true);
        }

        if (strTravel.equals("YES")) {
            RbtnTravelYes.setChecked(true);
        } else {
            RbtnTravelNo.setChecked(true);
        }


        // The checklists live in the default preference store, apart from sp, under the keys
        // "user", "roleList" and "genderList".
        appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Gson gson = new Gson();
        String json = appSharedPrefs.getString("user", "");
        // With nothing saved, the defaults select everything: "Everyone", all six roles and both
        // gender strings.
        if (!json.isEmpty()) {
            List<String> userList = gson.fromJson(json, new TypeToken<List<String>>() {
            }.getType());
            orlientationList.addAll(userList);
        } else {
            orlientationList.add("Everyone");

        }

        String json2 = appSharedPrefs.getString("roleList", "");
        if (!json2.isEmpty()) {
            List<String> roleArraylist = gson.fromJson(json2, new TypeToken<List<String>>() {
            }.getType());
            roleList.addAll(roleArraylist);
        } else {

            roleList.add("Top");
            roleList.add("Top Versatile");
            roleList.add("Versatile");
            roleList.add("Bottom Versatile");
            roleList.add("Bottom");
            roleList.add("Oral");
        }
        String json3 = appSharedPrefs.getString("genderList", "");
        if (!json3.isEmpty()) {
            List<String> genderArraylist = gson.fromJson(json3, new TypeToken<List<String>>() {
            }.getType());
            genderList.addAll(genderArraylist);
        } else {
            genderList.add(getResources().getString(R.string.Male));

            genderList.add(getResources().getString(R.string.Female));
        }

        // The checkbox labels must equal these strings, because the listeners below add and remove
        // getText().trim() from the same lists.
        if (orlientationList.contains("Everyone")) {
            checkboxEveryone.setChecked(true);
        }
        if (orlientationList.contains("Straight")) {
            checkboxStraight.setChecked(true);
        }
        if (orlientationList.contains("Curious")) {
            checkboxCurious.setChecked(true);
        }
        if (orlientationList.contains("Lesbian")) {
            checkboxLesbian.setChecked(true);
        }
        if (orlientationList.contains("Gay")) {
            checkboxGay.setChecked(true);
        }
        if (orlientationList.contains("Bisexual")) {
            checkboxBisexual.setChecked(true);
        }
        if (orlientationList.contains("Transgender")) {
            checkboxTransgender.setChecked(true);
        }
        if (orlientationList.contains("Transexual")) {
            checkboxTransexual.setChecked(true);
        }
        if (orlientationList.contains("Crossdresser")) {
            checkboxCrossdresser.setChecked(true);
        }

        if (roleList.contains("Top")) {
            checkboxTop.setChecked(true);
        }
        if (roleList.contains("Top Versatile")) {
            checkboxTopVersatile.setChecked(true);
        }
        if (roleList.contains("Versatile")) {
            checkboxVersatile.setChecked(true);
        }
        if (roleList.contains("Bottom Versatile")) {
            checkboxBottomVersatile.setChecked(true);
        }
        if (roleList.contains("Bottom")) {
            checkboxBottom.setChecked(true);
        }
        if (roleList.contains("Oral")) {
            checkboxOral.setChecked(true);
        }

        if (genderList.contains(getResources().getString(R.string.Male))) {
            checkboxMale.setChecked(true);
        }
        if (genderList.contains(getResources().getString(R.string.Female))) {
            checkboxFemale.setChecked(true);
        }

        // The flag is set after a successful fetch. When it is set, filteredData copies the static
        // cache into nearbyClassList and shows the filtered result before any new fetch.
        if (sp.getString(checkData, "").equals("available")) {

            if (sp.getString(onlineNow, "").equals("true")) {
                switchOnline.setChecked(true);
                filteredData();
            } else {
                switchOnline.setChecked(false);
                filteredData();
            }

        }
        checkboxMale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean state) {
                // The label text is the stored value, so it must match the gender strings that
                // users carry.
                if (state) {
                    genderList.add(compoundButton.getText().toString().trim());

                } else {
                    // If Female was already unchecked, re-checking it fires its own listener,
                    // which adds Female back and filters before this listener filters again.
                    genderList.remove(compoundButton.getText().toString().trim());
                    // At least one gender always stays selected
                    if (!checkboxFemale.isChecked()) {
                        checkboxFemale.setChecked(true);
                    }

                }
                filteredData();
            }
        });
        checkboxFemale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean state) {
                if (state) {
                    genderList.add(compoundButton.getText().toString().trim());

                } else {
                    genderList.remove(compoundButton.getText().toString().trim());
                    // At least one gender always stays selected
                    if (!checkboxMale.isChecked()) {
                        checkboxMale.setChecked(true);
                    }

                }
                filteredData();
            }
        });

        // Checking "Everyone" resets the list to that label alone. Each specific box that was
        // checked then fires its own listener as it is unchecked, and those listeners run
        // filteredData. This listener does not filter by itself.
        checkboxEveryone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean state) {
                if (state) {
                    orlientationList.clear();
                    orlientationList.add(compoundButton.getText().toString().trim());
                    checkboxStraight.setChecked(false);
                    checkboxCurious.setChecked(false);
                    checkboxLesbian.setChecked(false);
                    checkboxGay.setChecked(false);
                    checkboxBisexual.setChecked(false);
                    checkboxTransgender.setChecked(false);
                    checkboxTransexual.setChecked(false);
                    checkboxCrossdresser.setChecked(false);

                } else {
                    // Unchecking "Everyone" directly can leave the orientation list empty. With no
                    // label left, filteredData then drops every other user who has a restricted
                    // visible_to.
                    orlientationList.remove(compoundButton.getText().toString().trim());

                }
            }
        });

        // Every specific orientation box works the same way. Checking it unchecks "Everyone" and
        // replaces that wildcard with this label. Unchecking the last remaining label checks
        // "Everyone" again.
        checkboxStraight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean state) {
                if (state) {
                    checkboxEveryone.setChecked(false);
                    orlientationList.remove("Everyone");
                    orlientationList.add(compoundButton.getText().toString().trim());

                } else {
                    orlientationList.remove(compoundButton.getText().toString().trim());
                    if (orlientationList.size() == 0) {
                        checkboxEveryone.setChecked(true);
                        orlientationList.add("Everyone");

                    }
                }
                filteredData();
            }
        });
        // Same pattern as the Straight box, using this box's label.
        checkboxCurious.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean state) {
                if (state) {
                    checkboxEveryone.setChecked(false);
                    orlientationList.remove("Everyone");
                    orlientationList.add(compoundButton.getText().toString().trim());

                } else {
                    orlientationList.remove(compoundButton.getText().toString().trim());
                    if (orlientationList.size() == 0) {
                        checkboxEveryone.setChecked(true);
                        orlientationList.add("Everyone");

                    }
                }
                filteredData();
            }
        });
        checkboxLesbian.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean state) {
                if (state) {
                    checkboxEveryone.setChecked(false);
                    orlientationList.remove("Everyone");
                    orlientationList.add(compoundButton.getText().toString().trim());

                } else {
                    orlientationList.remove(compoundButton.getText().toString().trim());
                    if (orlientationList.size() == 0) {
                        checkboxEveryone.setChecked(true);
                        orlientationList.add("Everyone");

                    }
                }
                filteredData();
            }
        });
        checkboxGay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean state) {
                if (state) {
                    checkboxEveryone.setChecked(false);
                    orlientationList.remove("Everyone");
                    orlientationList.add(compoundButton.getText().toString().trim());

                } else {
                    orlientationList.remove(compoundButton.getText().toString().trim());
                    if (orlientationList.size() == 0) {
                        checkboxEveryone.setChecked(true);
                        orlientationList.add("Everyone");

                    }
                }
                filteredData();
            }
        });
        checkboxBisexual.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean state) {
                if (state) {
                    checkboxEveryone.setChecked(false);
                    orlientationList.remove("Everyone");
                    orlientationList.add(compoundButton.getText().toString().trim());

                } else {
                    orlientationList.remove(compoundButton.getText().toString().trim());
                    if (orlientationList.size() == 0) {
                        checkboxEveryone.setChecked(true);
                        orlientationList.add("Everyone");

                    }
                }
                filteredData();
            }
        });
        checkboxTransgender.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean state) {
                if (state) {
                    checkboxEveryone.setChecked(false);
                    orlientationList.remove("Everyone");
                    orlientationList.add(compoundButton.getText().toString().trim());

                } else {
                    orlientationList.remove(compoundButton.getText().toString().trim());
                    if (orlientationList.size() == 0) {
                        checkboxEveryone.setChecked(true);
                        orlientationList.add("Everyone");

                    }
                }
                filteredData();
            }
        });
        // Same pattern; the label must match the "Transexual" string that applyFilter looks for.
        checkboxTransexual.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean state) {
                if (state) {
                    checkboxEveryone.setChecked(false);
                    orlientationList.remove("Everyone");
                    orlientationList.add(compoundButton.getText().toString().trim());

                } else {
                    orlientationList.remove(compoundButton.getText().toString().trim());
                    if (orlientationList.size() == 0) {
                        checkboxEveryone.setChecked(true);
                        orlientationList.add("Everyone");

                    }
                }
                filteredData();
            }
        });


        // Same pattern as the boxes above, for the last orientation option.
        checkboxCrossdresser.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean state) {
                if (state) {
                    checkboxEveryone.setChecked(false);
                    orlientationList.remove("Everyone");
                    orlientationList.add(compoundButton.getText().toString().trim());

                } else {
                    orlientationList.remove(compoundButton.getText().toString().trim());
                    if (orlientationList.size() == 0) {
                        checkboxEveryone.setChecked(true);
                        orlientationList.add("Everyone");

                    }
                }
                filteredData();
            }
        });

        // Role boxes simply add or remove their label, with no minimum enforced. Clearing all six
        // hides every user except the own entry that filteredData re-inserts.
        checkboxTop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean state) {
                if (state) {
                    roleList.add(compoundButton.getText().toString().trim());

                } else {
                    roleList.remove(compoundButton.getText().toString().trim());
                }
                filteredData();
            }
        });
        checkboxTopVersatile.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean state) {
                if (state) {
                    roleList.add(compoundButton.getText().toString().trim());

                } else {
                    roleList.remove(compoundButton.getText().toString().trim());
                }
                filteredData();
            }
        });
        checkboxVersatile.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean state) {
                if (state) {
                    roleList.add(compoundButton.getText().toString().trim());

                } else {
                    roleList.remove(compoundButton.getText().toString().trim());
                }
                filteredData();
            }
        });
        checkboxBottomVersatile.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean state) {
                if (state) {
                    roleList.add(compoundButton.getText().toString().trim());

                } else {
                    roleList.remove(compoundButton.getText().toString().trim());
                }
                filteredData();
            }
        });
        checkboxBottom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean state) {
                if (state) {
                    roleList.add(compoundButton.getText().toString().trim());

                } else {
                    roleList.remove(compoundButton.getText().toString().trim());
                }
                filteredData();
            }
        });
        checkboxOral.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean state) {
                if (state) {
                    roleList.add(compoundButton.getText().toString().trim());

                } else {
                    roleList.remove(compoundButton.getText().toString().trim());
                }
                filteredData();
            }
        });
        // The host and travel buttons use click listeners and set both buttons themselves rather
        // than relying on the RadioGroup. Each choice is saved to sp, where onCreateView reads it
        // back.
        RbtnHostYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RbtnHostNo.setChecked(false);
                RbtnHostYes.setChecked(true);
                strHost = "YES";

                sp.edit().putString(CANHOST, strHost).apply();
                isHostClicked = true;
                filteredData();
            }
        });
        RbtnHostNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RbtnHostNo.setChecked(true);
                RbtnHostYes.setChecked(false);
                strHost = "NO";

                sp.edit().putString(CANHOST, strHost).apply();
                isHostClicked = true;
                filteredData();
            }
        });

        RbtnTravelYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RbtnTravelYes.setChecked(true);
                RbtnTravelNo.setChecked(false);
                strTravel = "YES";

                sp.edit().putString(CANTRAVEL, strTravel).apply();
                isTravelClicked = true;
                filteredData();
            }
        });
        RbtnTravelNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RbtnTravelYes.setChecked(false);
                RbtnTravelNo.setChecked(true);
                strTravel = "NO";

                sp.edit().putString(CANTRAVEL, strTravel).apply();
                isTravelClicked = true;
                filteredData();
            }
        });

        // Stores "true" or "false" under onlineNow, which the fetch reads to restore the switch,
        // and then re-filters.
        switchOnline.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                Log.e("switchOnline", " " + b);
                sp.edit().putString(onlineNow, "" + b).apply();

                filteredData();

            }

        });
    }

    /**
     * Builds FilteredDataList from nearbyClassList in stages: orientation and visibility,
     * online-only, gender, role, age range, host and travel. It then moves the own entry to the
     * front, sorts by distance and installs a new adapter. Each stage collects rejects and removes
     * them, so it is the stages together that decide what is shown.
     */
    private void filteredData() {
        FilteredDataList.clear();
        // Covers the path where onCreateView showed the cache: the working list is refilled from
        // the static cache so there is something to filter.
        if ((nearbyClassList.size() == 0) && (Constants.NearbyList.size() != 0)) {
            nearbyClassList.addAll(Constants.NearbyList);
        }
        // The first entry is the own profile and is put back in front after filtering
        List<NearbyClass> myPosdata = new ArrayList<>();
        // An empty list skips this, and the own card is then not re-inserted at the end.
        if ((nearbyClassList.size() != 0)) {
            myPosdata.add(nearbyClassList.get(0));
        }
        // With "Everyone" selected, every user passes this stage. Otherwise a user passes when
        // their visible_to includes "Everyone" or one of the selected orientations, and their own
        // orientation is also selected. For example, with ["Gay"] selected, visible_to
        // "Gay,Bisexual" and orientation "Gay" passes, while orientation "Straight" is dropped.
        if (orlientationList.contains("Everyone")) {
            FilteredDataList.addAll(nearbyClassList);
        } else {

            for (int i = 0; i < nearbyClassList.size(); i++) {
                List<String> list = Arrays.asList(nearbyClassList.get(i).getVisibleTo().split(","));
                for (int j = 0; j < list.size(); j++) {
                    // This test sits inside the per-token loop, so a user showing "Everyone" is
                    // added once for each token. The HashSet step below then collapses those
                    // repeats of the same object.
                    if (list.contains("Everyone")) {
                        FilteredDataList.add(nearbyClassList.get(i));
                    } else {

                        String s = list.get(j);
                        if (orlientationList.contains(s)) {
                            FilteredDataList.add(nearbyClassList.get(i));
                        }
                    }
                }
            }

            // The set drops duplicates but also loses the distance order, which the final sort
            // restores.
            HashSet<NearbyClass> hs = new HashSet<>();
            hs.addAll(FilteredDataList);
            FilteredDataList.clear();
            FilteredDataList.addAll(hs);

            List<NearbyClass> tempList = new ArrayList<>();
            for (int i = 0; i < FilteredDataList.size(); i++) {
                if (!orlientationList.contains(FilteredDataList.get(i).getOrientation())) {
                    tempList.add(FilteredDataList.get(i));
                }
            }
            FilteredDataList.removeAll(tempList);
        }

        // With the switch on, users whose status is anything other than "online" are removed.
        if (switchOnline.isChecked()) {


            List<NearbyClass> tempList = new ArrayList<>();
            for (int i = 0; i < FilteredDataList.size(); i++) {
                if (!FilteredDataList.get(i).getStrOnline().equals("online")) {
                    tempList.add(FilteredDataList.get(i));
                }
            }
            FilteredDataList.removeAll(tempList);
        }

        Log.e("genderList", " " + genderList);

        // Gender must equal one of the selected gender strings exactly.
        List<NearbyClass> tempList = new ArrayList<>();
        for (int i = 0; i < FilteredDataList.size(); i++) {
            if (!genderList.contains(FilteredDataList.get(i).getGender())) {
                tempList.add(FilteredDataList.get(i));
            }
        }
        FilteredDataList.removeAll(tempList);

        // Role must equal one of the selected role labels exactly.
        List<NearbyClass> roleList2 = new ArrayList<>();
        for (int i = 0; i < FilteredDataList.size(); i++) {
            if (!roleList.contains(FilteredDataList.get(i).getRole())) {
                roleList2.add(FilteredDataList.get(i));
            }
        }

        FilteredDataList.removeAll(roleList2);
        // The current bounds are saved on every call, so onCreateView restores whatever range was
        // last filtered with.
        sp.edit().putString(MinAge, String.valueOf(minAge)).apply();
        sp.edit().putString(MaxAge, String.valueOf(maxAge)).apply();

        List<NearbyClass> tempList2 = new ArrayList<>();

        // Bounds are inclusive. With a range of 18 to 99, age 18 stays and age 17 is removed. When
        // either bound is 0, the age stage is skipped.
        if ((minAge != 0) && (maxAge != 0)) {

            for (int i = 0; i < FilteredDataList.size(); i++) {

                if ((FilteredDataList.get(i).getAge() < minAge) || (FilteredDataList.get(i).getAge() > maxAge)) {
                    tempList2.add(FilteredDataList.get(i));
                }
            }
        }
        FilteredDataList.removeAll(tempList2);

        // Host must equal strHost, "YES" or "NO", exactly. A user whose host field is anything
        // else is always removed.
        List<NearbyClass> hostList = new ArrayList<>();
        for (int i = 0; i < FilteredDataList.size(); i++) {
            if (!FilteredDataList.get(i).getHost().equals(strHost)) {
                hostList.add(FilteredDataList.get(i));
            }
        }
        FilteredDataList.removeAll(hostList);

        List<NearbyClass> travelList = new ArrayList<>();
        for (int i = 0; i < FilteredDataList.size(); i++) {
            if (!FilteredDataList.get(i).getTravel().equals(strTravel)) {
                travelList.add(FilteredDataList.get(i));
            }
        }
        FilteredDataList.removeAll(travelList);

        // Takes out the own entry wherever the earlier stages left it, so that it can be put back
        // at the front below.
        for (int i = 0; i < FilteredDataList.size(); i++) {
            if (FilteredDataList.get(i).getStrUserid().equals(sp.getString(USERID, ""))) {
                FilteredDataList.remove(i);
            }
        }

        // The adapter lays out position 0 as the own profile and logs out on a mismatch, so the
        // sort below has to keep this entry first.
        if (myPosdata.size() != 0) {
            FilteredDataList.add(0, myPosdata.get(0));
        }
        Collections.sort(FilteredDataList, new Comparator<NearbyClass>() {
            @Override
            public int compare(NearbyClass nc, NearbyClass t1) {
                return nc.getDis() - t1.getDis();
            }
        });
        // A new adapter replaces the old one on every call, and the status poller notifies this
        // latest instance.
        arrayAdapter = new ArrayAdapter(FilteredDataList);
        recyclerNearby.setAdapter(arrayAdapter);
        arrayAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Polling starts each time the fragment becomes visible, and onStop stops it.
        callAsynchronousTask();
    }

    @Override
    public void onStop() {

        // Polling is stopped before the filter lists are saved, and both steps come before
        // super.onStop.
        stopTimer();

        save_User_To_Shared_Prefs(orlientationList);
        save_User_To_Shared_PrefsRole(roleList);
        save_User_To_Shared_Prefs_Gender(genderList);
        super.onStop();

    }

    /**
     * Creates a new Timer and task on every onStart. The task runs on the Timer's thread and posts
     * each poll through handler, so the AsyncTask is executed from the handler's looper thread.
     */
    private void callAsynchronousTask() {

        timer = new Timer();

        timerTask = new TimerTask() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {

                        try {

                            asyncFetch = new GetOnlineStatusAPI();
                            asyncFetch.execute();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        };
        // The first poll runs after 100 ms and the next ones every 3000 ms.
        timer.schedule(timerTask, 100, 3000);
    }

    @Override
    public void onDestroy() {

        // Saves the filter selections again in case the fragment is destroyed without the same
        // lists having been saved in onStop.
        save_User_To_Shared_Prefs(orlientationList);
        save_User_To_Shared_PrefsRole(roleList);
        save_User_To_Shared_Prefs_Gender(genderList);
        super.onDestroy();
    }


    /**
     * Fetches every user's online status with a GET. For each returned pair of user_id and status,
     * it updates the matching entries in nearbyClassList in place. Because the cache and filtered
     * lists hold the same objects, the shown grid changes as well.
     */
    private class GetOnlineStatusAPI extends AsyncTask<Void, Void, Void> {


        private JSONObject success;

        @Override
        protected Void doInBackground(Void... params) {

            // Lowers the priority of the pool thread this poll runs on, so the background request
            // competes less with other work.
            Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

            // A task cancelled before it starts skips the request, leaving success null so
            // onPostExecute changes nothing.
            if (!isCancelled()) {

                String url = GETONLINESTATUS;

                System.out.println("the url is frag :" + url);

                HttpClient httpClient = new DefaultHttpClient();

                HttpGet get = new HttpGet(url);

                try {
                    HttpResponse response = httpClient.execute(get);

                    String body = EntityUtils.toString(response.getEntity());

                    success = new JSONObject(body);

                    Log.e("response", "" + success);

                } catch (Exception e) {

                    System.out.println("Exception inProfileActivity : " + e);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try {
                if (success != null) {
                    if (success.getString("success").equals("1")) {
                        JSONArray jsonArray = success.getJSONArray("data");

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            for (int j = 0; j < nearbyClassList.size(); j++) {

                                // Each status is matched to its user by a linear scan. When
                                // nearbyClassList is still empty, on the cache path before
                                // filteredData has run, no entry is updated.
                                if (nearbyClassList.get(j).getStrUserid().equals(jsonObject.getString("user_id")))

                                    if (!nearbyClassList.get(j).getStrOnline().equals(jsonObject.getString("status"))) {

                                        nearbyClassList.get(j).setStrOnline(jsonObject.getString("status"));
                                        // Notifies the adapter only when a status actually
                                        // changes, avoiding a rebind on every tick.
                                        arrayAdapter.notifyDataSetChanged();
                                    }
                            }

                        }

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


    }

    /**
     * Cancels the last poll request with interruption, and the timer task and timer, whose thread
     * then ends.
     */
    private void stopTimer() {

        if (asyncFetch != null) {

            asyncFetch.cancel(true);
        }

        if (timerTask != null) {
            timerTask.cancel();
            timer.cancel();
        }

    }

    /**
     * Saves the orientation list as a Gson JSON array under "user", which applyFilter reads back.
     * For example, ["Gay","Bisexual"] is stored as that JSON text. The remove and the put are
     * applied separately, and the put wins.
     */
    private void save_User_To_Shared_Prefs(List<String> userList) {
        appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(userList);
        prefsEditor.remove("user").apply();
        prefsEditor.putString("user", json);
        prefsEditor.apply();
    }

    /**
     * Same storage scheme for the role list under "roleList".
     */
    private void save_User_To_Shared_PrefsRole(List<String> roleList) {
        appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(roleList);
        prefsEditor.remove("roleList").apply();
        prefsEditor.putString("roleList", json);
        prefsEditor.apply();
    }

    /**
     * Same storage scheme for the gender list under "genderList", matched later against the
     * localized Male and Female strings.
     */
    private void save_User_To_Shared_Prefs_Gender(List<String> genderList) {
        appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(genderList);
        prefsEditor.remove("genderList").apply();
        prefsEditor.putString("genderList", json);
        prefsEditor.apply();
    }

}
