/*
 * Shows and edits the signed-in user's own profile: onCreate builds the widgets from values held
 * in sp, then GetProfileAPI fetches the server copy, writes it back into sp and refreshes the
 * fields. Four AsyncTask inner classes each POST a JSON body and parse a JSON reply whose
 * "success" field is "1" or "0". They share activity fields (the str* values, imagePath,
 * profile_status) that the main thread sets before calling execute(). The crop result, the
 * visibility dialog and the save button feed those fields, and UPDATEDELETEIMAGEAPI sets
 * anyChangeInProfile, which onBackPressed reads to decide where to go.
 */
package app.fenvetor.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.fenvetor.R;
import app.fenvetor.constants.Constants;

import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Activity behind the profile screen; it is also the click listener for the two image views, the
 * visibility row, the save button and the logout icon, all routed through onClick by view id.
 */
public class MyProfileActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = MyProfileActivity.class.getSimpleName();
    private EditText edtDisplayName,edtHeadline,edtAboutText;
    private Spinner spinnerOrientation,spinnerRole,spinnerHeight,spinnerWeight;
    private TextView txtDisplayNameLimit,txtHeadlineLimit,txtVisibleTo,txtAboutLimit,txtApproval;
    RelativeLayout relativeMyProfile;
    private RadioGroup RGHost,RGTravel,RGDistance,RGNotifications;
    /**
     * Request code passed to requestPermissions in checkAndRequestPermissions.
     */
    int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    /**
     * Spinner choices; each list starts with "Not Set" at index 0, which the adapters draw in red,
     * and addListData fills them once before any adapter is built.
     */
    private ArrayList<String> OrientationList = new ArrayList<>();
    /**
     * Working selection of the visibility dialog; dialogView clears and rebuilds it from sp on
     * each opening, the checkbox listeners edit it, and OK writes it into txtVisibleTo.
     */
    private ArrayList<String> VisibilityList= new ArrayList<>();
    private ArrayList<String> RoleList=new ArrayList<>();
    private ArrayList<String> HeightList=new ArrayList<>();
    private ArrayList<String> WeightList=new ArrayList<>();
    /**
     * Either the Base64 JPEG of the last cropped image or the string sp returns for
     * Constants.PROFILEIMAGESTRING; the save check reads it and UPDATEDELETEIMAGEAPI sends it as
     * "img".
     */
    private String imagePath = "";
    /**
     * Snapshot of the form taken in onClick just before UpdateProfleAPI runs, so the background
     * thread reads these strings instead of touching the widgets.
     */
    private String strDisplayName,strHeadline,strOrientation,strVisibleTo,strRole,strHeight,strWeight,strHost,strTravel,strDistance,strNotifications,strAbout;
    /**
     * Holds "update" after a crop or "delete" from the Remove image option; it is set before
     * UPDATEDELETEIMAGEAPI starts so the request carries the matching action.
     */
    private String profile_status = "";
    /**
     * Becomes true only after a successful image update or removal; onBackPressed then restarts
     * MainActivity instead of doing a plain back.
     */
    private boolean anyChangeInProfile = false;
    /**
     * Raw "isFirstTime" extra; only whether it is non-null matters, in onBackPressed.
     */
    private String isFirstTime = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        // addListData has to run before setSpinnerAdapter, because the adapters wrap these lists
        // and would otherwise start empty.
        addListData();
        ImageView imgProfileMain=findViewById(R.id.imgProfileMain);
        ImageView imgViewProfile=findViewById(R.id.imgViewProfile);
        spinnerOrientation=findViewById(R.id.spinnerOrientation);
        spinnerRole=findViewById(R.id.spinnerRole);
        spinnerHeight=findViewById(R.id.spinnerHeight);
        spinnerWeight=findViewById(R.id.spinnerWeight);
        RGHost=findViewById(R.id.RGHost);
        RGTravel=findViewById(R.id.RGTravel);
        RGDistance=findViewById(R.id.RGDistance);
        RGNotifications=findViewById(R.id.RGNotifications);
        edtDisplayName=findViewById(R.id.edtDisplayName);
        edtHeadline=findViewById(R.id.edtHeadline);
        txtDisplayNameLimit=findViewById(R.id.txtDisplayNameLimit);
        txtHeadlineLimit=findViewById(R.id.txtHeadlineLimit);
        txtVisibleTo=findViewById(R.id.txtVisibleTo);
        edtAboutText=findViewById(R.id.edtAboutText);
        txtAboutLimit=findViewById(R.id.txtAboutLimit);
        relativeMyProfile = findViewById(R.id.relativeMyProfile);
        txtApproval = findViewById(R.id.txtApproval);


        // Marks the session as signed in; the logout handler writes "no" under the same key.
        sp.edit().putString(Constants.CHECKLOGIN, "yes").apply();
        // Falls back to an empty string when nothing was saved, which passes the save check in
        // onClick because only the exact value "profile" blocks saving.
        imagePath = sp.getString(Constants.PROFILEIMAGESTRING, "");

        String imgLink = null;
        String gender = null;
        String isApproved = null;
        // All four extras stay null when the launching intent did not supply them, and each null
        // case is handled below: no approval notice and no Picasso load.
        if (getIntent() != null) {
            isFirstTime = getIntent().getStringExtra("isFirstTime");
            imgLink = getIntent().getStringExtra("imgLink");
            gender = getIntent().getStringExtra("gender");
            isApproved = getIntent().getStringExtra("isApproved");
        }
        // Only the exact extra "pending" shows the approval notice; null or any other value hides
        // it. A successful image change later shows it again.
        if ("pending".equals(isApproved)) {
            txtApproval.setVisibility(View.VISIBLE);
        } else {
            txtApproval.setVisibility(View.GONE);
        }

        // "Male" picks the male placeholder and any other non-null gender gets the female one; the
        // placeholder shows while imgLink loads.
        if (gender != null) {
            if (gender.equals("Male")) {
                Picasso.with(this).load(imgLink).placeholder(R.drawable.no_profile_male).into(imgProfileMain);
            } else {
                Picasso.with(this).load(imgLink).placeholder(R.drawable.no_profile_female).into(imgProfileMain);
            }
        }
        // Started before the adapters and radio groups are set up below, yet onPostExecute runs on
        // the main thread only after onCreate returns, so the spinners already have adapters when
        // the fetched values are applied.
        new GetProfileAPI().execute();

        ImageView imgLogout=findViewById(R.id.imgLogout);
        ImageView imgProfileActivityBack=findViewById(R.id.imgProfileActivityBack);
        RelativeLayout relativeProfileVisibleTo=findViewById(R.id.relativeProfileVisibleTo);
        Button btnSaveChanges=findViewById(R.id.btnSaveChanges);

        // Computed before GetProfileAPI fills the fields, so the counters start from whatever the
        // layout holds; the watchers below update them once text is set. Example: an empty field
        // gives "0/15".
        String disPalyNameLength = edtDisplayName.getText().toString().trim().length() + "/15";
        String headLineLength = edtHeadline.getText().toString().trim().length() + "/255";

        txtDisplayNameLimit.setText(disPalyNameLength);
        txtHeadlineLimit.setText(headLineLength);


        // Routed through onBackPressed so the back icon follows the same MainActivity-or-back
        // choice as the system back key.
        imgProfileActivityBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyProfileActivity.this.onBackPressed();

            }
        });

        // The three watchers count the untrimmed text, unlike the trimmed initial count above; a
        // name "Sam " with a trailing space shows "4/15".
        edtDisplayName.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String strCount = edtDisplayName.getText().toString().length() + "/15";
                txtDisplayNameLimit.setText(strCount);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Headline counter, shown against 255.
        edtHeadline.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String strCount = edtHeadline.getText().toString().length() + "/255";
                txtHeadlineLimit.setText(strCount);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // About counter, also shown against 255; setText from GetProfileAPI fires these watchers
        // too, so the counters refresh after the fetch.
        edtAboutText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String strCount = edtAboutText.getText().toString().length() + "/255";
                txtAboutLimit.setText(strCount);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Radio groups and spinners are first filled from the values already in sp, which may come
        // from an earlier session, and are refreshed again when GetProfileAPI succeeds.
        setRadioButton();
        setSpinnerAdapter();
        // Both the main image and the view-profile icon lead to the same upload/remove dialog in
        // onClick.
        imgProfileMain.setOnClickListener(this);
        imgViewProfile.setOnClickListener(this);
        relativeProfileVisibleTo.setOnClickListener(this);
        btnSaveChanges.setOnClickListener(this);
        imgLogout.setOnClickListener(this);



    }

    /**
     * Index 0 of every list is "Not Set"; spinner selection elsewhere relies on these exact
     * strings matching the stored values, for example "180 cm" or "75 kg".
     */
    private void addListData() {

        OrientationList.add("Not Set");
        OrientationList.add("Straight");
        OrientationList.add("Curious");
        OrientationList.add("Lesbian");
        OrientationList.add("Gay");
        OrientationList.add("Bisexual");
        OrientationList.add("Transgender");
        OrientationList.add("Transexual");
        OrientationList.add("Crossdresser");
        RoleList.add("Not Set");
        RoleList.add("Top");
        RoleList.add("Top Versatile");
        RoleList.add("Versatile");
        RoleList.add("Bottom Versatile");
        RoleList.add("Bottom");
        RoleList.add("Oral");
        HeightList.add("Not Set");
        // Heights 122 to 241 inclusive: 120 entries, so HeightList holds 121 items with "Not Set".
        for(int i=122; i<=241; i++){
            HeightList.add(i+" cm");
        }
        WeightList.add("Not Set");
        // Weights 41 to 272 inclusive: 232 entries, so WeightList holds 233 items with "Not Set".
        for(int i=41; i<=272; i++){
            WeightList.add(i+" kg");
        }

    }

    /**
     * Builds four adapters on one pattern: in the opened list the row at position 0 is red and the
     * rest white with a normal typeface, and the closed spinner turns red whenever "Not Set" is
     * selected. Each spinner's first selection comes from the matching value in sp.
     */
    private void setSpinnerAdapter() {

        ArrayAdapter<String> orientationAdapter = new ArrayAdapter<String>(MyProfileActivity.this,
                R.layout.spinner_greytext, OrientationList) {

            // Colours the rows of the opened drop-down list; the view shown while the spinner is
            // closed is coloured by the item-selected listener further down.
            @Override
            public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {

                View mView = super.getDropDownView(position, convertView, parent);
                TextView mTextView = (TextView) mView;
                if (position == 0) {

                    mTextView.setTextColor(Color.parseColor("#FF0000"));

                } else {

                    mTextView.setTextColor(Color.parseColor("#FFFFFF"));
                    mTextView.setTypeface(null, Typeface.NORMAL);
                }
                return mView;
            }

        };
        orientationAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spinnerOrientation.setAdapter(orientationAdapter);
        // getPosition returns -1 when the value in sp is not one of the list entries, such as an
        // empty string on first use.
        int orientationPosition = orientationAdapter.getPosition(sp.getString(Constants.ORIENTATION,""));
        spinnerOrientation.setSelection(orientationPosition);
        // parent.getChildAt(0) is the spinner's displayed item view; it turns red for "Not Set"
        // and white for any real choice.
        spinnerOrientation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (parent.getSelectedItem().equals("Not Set")) {
                    ((TextView) parent.getChildAt(0)).setTextColor(Color.parseColor("#FF0000"));
                } else {
                    ((TextView) parent.getChildAt(0)).setTextColor(Color.parseColor("#FFFFFF"));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {


            }
        });
        // Same colouring scheme as the orientation adapter, over RoleList.
        ArrayAdapter<String>roleAdapter=new ArrayAdapter<String>(MyProfileActivity.this,
                R.layout.spinner_greytext,RoleList)
        {
            @Override
            public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {

                View mView = super.getDropDownView(position, convertView, parent);
                TextView mTextView = (TextView) mView;
                if (position == 0) {

                    mTextView.setTextColor(Color.parseColor("#FF0000"));

                } else {

                    mTextView.setTextColor(Color.parseColor("#FFFFFF"));
                    mTextView.setTypeface(null, Typeface.NORMAL);
                }
                return mView;
            }
        };
        roleAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spinnerRole.setAdapter(roleAdapter);
        int rolePosition = roleAdapter.getPosition(sp.getString(Constants.ROLE,""));
        spinnerRole.setSelection(rolePosition);
        spinnerRole.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (parent.getSelectedItem().equals("Not Set")) {
                    ((TextView) parent.getChildAt(0)).setTextColor(Color.parseColor("#FF0000"));
                } else {
                    ((TextView) parent.getChildAt(0)).setTextColor(Color.parseColor("#FFFFFF"));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Height and weight use a different item layout from orientation and role, but the same
        // colouring rules.
        ArrayAdapter<String>heightAdapter=new ArrayAdapter<String>(MyProfileActivity.this,
                R.layout.spinner_height_and_weight_text,HeightList)
        {
            @Override
            public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {

                View mView = super.getDropDownView(position, convertView, parent);
                TextView mTextView = (TextView) mView;
                if (position == 0) {

                    mTextView.setTextColor(Color.parseColor("#FF0000"));

                } else {

                    mTextView.setTextColor(Color.parseColor("#FFFFFF"));
                    mTextView.setTypeface(null, Typeface.NORMAL);
                }
                return mView;
            }
        };
        heightAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spinnerHeight.setAdapter(heightAdapter);
        // The position lookup runs only for a non-empty stored height, so an empty value keeps the
        // default first row; requireNonNull throws if sp ever returns null despite the default.
        if (!(Objects.requireNonNull(sp.getString(Constants.HEIGHT, "")).isEmpty())){
            int heightPosition = heightAdapter.getPosition(sp.getString(Constants.HEIGHT,""));
            spinnerHeight.setSelection(heightPosition);
        }
        spinnerHeight.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (parent.getSelectedItem().equals("Not Set")) {
                    ((TextView) parent.getChildAt(0)).setTextColor(Color.parseColor("#FF0000"));
                } else {
                    ((TextView) parent.getChildAt(0)).setTextColor(Color.parseColor("#FFFFFF"));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        ArrayAdapter<String>weightAdapter=new ArrayAdapter<String>(MyProfileActivity.this,
                R.layout.spinner_height_and_weight_text,WeightList)
        {
            @Override
            public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {

                View mView = super.getDropDownView(position, convertView, parent);
                TextView mTextView = (TextView) mView;
                if (position == 0) {

                    mTextView.setTextColor(Color.parseColor("#FF0000"));

                } else {

                    mTextView.setTextColor(Color.parseColor("#FFFFFF"));
                    mTextView.setTypeface(null, Typeface.NORMAL);
                }
                return mView;
            }
        };
        weightAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spinnerWeight.setAdapter(weightAdapter);
        // Same guard as for height: an empty stored weight leaves the spinner on its default row.
        if (!(Objects.requireNonNull(sp.getString(Constants.WEIGHT, "")).isEmpty())){
            int weightPosition = weightAdapter.getPosition(sp.getString(Constants.WEIGHT,""));
            spinnerWeight.setSelection(weightPosition);
        }
        spinnerWeight.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (parent.getSelectedItem().equals("Not Set")) {
                    ((TextView) parent.getChildAt(0)).setTextColor(Color.parseColor("#FF0000"));
                } else {
                    ((TextView) parent.getChildAt(0)).setTextColor(Color.parseColor("#FFFFFF"));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Each group checks child 0 when the stored value matches its keyword, ignoring case, and
     * child 1 otherwise, so an empty or missing value selects child 1. Called from onCreate and
     * again after GetProfileAPI stores fresh values.
     */
    private void setRadioButton() {

        if (Objects.requireNonNull(sp.getString(Constants.HOST, "")).equalsIgnoreCase("yes")) {
            RGHost.check(RGHost.getChildAt(0).getId());
        } else {
            RGHost.check(RGHost.getChildAt(1).getId());
        }

        if (Objects.requireNonNull(sp.getString(Constants.TRAVEL, "")).equalsIgnoreCase("yes")) {
            RGTravel.check(RGTravel.getChildAt(0).getId());
        } else {
            RGTravel.check(RGTravel.getChildAt(1).getId());
        }

        // Distance uses "Metric" and notifications use "on" as their child-0 keyword, where host
        // and travel use "yes".
        if (Objects.requireNonNull(sp.getString(Constants.DISTANCE,"")).equalsIgnoreCase("Metric")) {
            RGDistance.check(RGDistance.getChildAt(0).getId());
        } else {
            RGDistance.check(RGDistance.getChildAt(1).getId());
        }

        if (Objects.requireNonNull(sp.getString(Constants.NOTIFICATION, "")).equalsIgnoreCase("on")) {
            RGNotifications.check(RGNotifications.getChildAt(0).getId());
        } else {
            RGNotifications.check(RGNotifications.getChildAt(1).getId());
        }

    }
    /**
     * Dispatches by view id for the five views registered in onCreate.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgProfileMain:


                // When storage access is missing, permissions are requested and the dialog is not
                // opened on this tap.
                if (isStoragePermissionGranted()) {
                    selectImage();
                } else {
                    checkAndRequestPermissions();
                }

                break;

            case R.id.imgViewProfile:
                if (isStoragePermissionGranted()) {
                    selectImage();
                } else {
                    checkAndRequestPermissions();
                }

                break;

            // Opens the visibility dialog; its outcome only reaches txtVisibleTo, which is read
            // when saving.
            case R.id.relativeProfileVisibleTo:

                dialogView();
                break;


            case R.id.btnSaveChanges:

                // Nothing is read or sent when isOnline() is false; isOfflineMsg() takes over in
                // that case.
                if(isOnline()) {

                    // findViewById on the checked id gives the selected RadioButton, and its label
                    // text is what gets sent, so the button labels are the values the server
                    // receives.
                    int rgHostId = RGHost.getCheckedRadioButtonId();
                    RadioButton radioRGHost = findViewById(rgHostId);

                    int rgTravelId = RGTravel.getCheckedRadioButtonId();
                    RadioButton radioRGTravel = findViewById(rgTravelId);

                    int rgDistanceId = RGDistance.getCheckedRadioButtonId();
                    RadioButton radioRGDistance = findViewById(rgDistanceId);

                    int rgNotificationId = RGNotifications.getCheckedRadioButtonId();
                    RadioButton radioRGNotificationId = findViewById(rgNotificationId);

                    // Every field is captured here on the main thread before the task starts;
                    // UpdateProfleAPI then reads these fields from its background thread.
                    strDisplayName=edtDisplayName.getText().toString().trim();
                    strHeadline=edtHeadline.getText().toString().trim();
                    strOrientation=spinnerOrientation.getSelectedItem().toString().trim();
                    strVisibleTo=txtVisibleTo.getText().toString().trim();
                    strRole=spinnerRole.getSelectedItem().toString().trim();
                    strHeight=spinnerHeight.getSelectedItem().toString().trim();
                    strWeight=spinnerWeight.getSelectedItem().toString().trim();
                    strHost=radioRGHost.getText().toString().trim();
                    strTravel=radioRGTravel.getText().toString().trim();
                    strDistance=radioRGDistance.getText().toString().trim();
                    strNotifications=radioRGNotificationId.getText().toString().trim();
                    strAbout=edtAboutText.getText().toString().trim();

                    // Saving is refused when imagePath is exactly "profile" or the untrimmed name
                    // is empty; otherwise all captured fields are sent.
                    if (imagePath.equals("profile") ||  edtDisplayName.getText().toString().isEmpty()) {


                        Toast.makeText(MyProfileActivity.this, "Image and Displayname is mandatory", Toast.LENGTH_SHORT).show();

                    } else {

                        new UpdateProfleAPI().execute();

                    }
                }else
                {
                    isOfflineMsg();
                }

                break;

            // Signing out asks for confirmation first; setCancelable(false) means only Yes or No
            // closes the dialog.
            case R.id.imgLogout:

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setMessage("Are you sure want to Signout?").setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // Reports "offline" to the server; the task is started before the
                                // activity finishes and reads sp from its own thread.
                                new OnlineTimeAPI("offline").execute();
                                dialog.dismiss();
                                // The sign-in flag goes to "no", and the lists held in Constants
                                // are emptied so the next account starts without data cached from
                                // this one.
                                sp.edit().putString(Constants.CHECKLOGIN, "no").apply();
                                Constants.NearbyList.clear();
                                Constants.FavList.clear();
                                Constants.WinkList.clear();
                                Constants.inboxList.clear();
                                Constants.fragmentList.clear();
                                Context appContext = getApplicationContext();
                                startActivity(new Intent(appContext, LoginScreen.class));
                                // finishAffinity closes this and every activity below it in the
                                // task, leaving LoginScreen as the only screen.
                                finishAffinity();
                            }
                        });
                alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                final AlertDialog alert = alertDialog.create();
                alert.show();


                break;

        }

    }

    /**
     * On API 23 and above either read or write storage permission counts as granted; below 23
     * permissions are given at install, so it returns true.
     */
    private boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("", "Permission is granted");
                return true;
            } else if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("", "Permission is granted");
                return true;
            } else {

                Log.v("", "Permission is revoked");
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("", "Permission is granted");
            return true;
        }
    }

    /**
     * Collects only the permissions not yet held among read storage, write storage and internet,
     * and skips the request entirely when all of them are held.
     */
    private void checkAndRequestPermissions() {
        int readStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int inetPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET);

        List<String> listPermissionsNeeded = new ArrayList<>();


        if (readStoragePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (inetPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.INTERNET);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
        }

    }
    /**
     * Offers upload, remove or cancel; options are matched by their label text, so renaming an
     * entry in options needs the same change in the comparisons below.
     */
    private void selectImage() {
        try {
            final CharSequence[] options = {"Upload image", "Remove image", "Cancel"};
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(MyProfileActivity.this);
            builder.setTitle("Select Option");
            builder.setItems(options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    if (options[item].equals("Upload image")) {

                        // Starts the cropper with guidelines shown; its result comes back through
                        // onActivityResult with CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                        CropImage.activity(null)
                                .setGuidelines(CropImageView.Guidelines.ON)
                                .start(MyProfileActivity.this);

                        dialog.dismiss();
                    } else if (options[item].equals("Remove image")) {

                        // Removal sends "delete" together with whatever imagePath currently holds
                        // as "img".
                        profile_status = "delete";
                        new UPDATEDELETEIMAGEAPI().execute();
                        dialog.dismiss();

                    } else if (options[item].equals("Cancel")) {
                        dialog.dismiss();
                    }

                }
            });
            builder.show();

        } catch (Exception e) {
            // Any exception while building or showing the dialog ends up here.
            Toast.makeText(this, "Camera Permission error", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
    /**
     * Handles only the cropper's request code; other results are left to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

            // The result is read before resultCode is checked because the error branch needs
            // result.getError().
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            if (resultCode == RESULT_OK) {

                if (result.getUri() != null) {
                    try {

                        // Loads the cropped image through the content resolver; an IOException
                        // skips the upload and leaves imagePath unchanged.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), result.getUri());


                        // Resized to exactly 500 by 500 pixels, so a non-square crop is stretched
                        // or squashed to fit.
                        bitmap = Bitmap.createScaledBitmap(bitmap, 500, 500, true);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // JPEG at quality 100, then Base64 with the DEFAULT flag, which wraps the
                        // output into lines; the result becomes the "img" value of the request.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        byte[] imageBytes = baos.toByteArray();
                        imagePath = Base64.encodeToString(imageBytes, Base64.DEFAULT);
                        profile_status = "update";
                        // imagePath and profile_status are assigned before execute(), so the
                        // background request sends the new image with the "update" action.
                        new UPDATEDELETEIMAGEAPI().execute();
                        // The encoded image is written to sp before the server replies, so it is
                        // kept whatever the upload result.
                        sp.edit().putString(Constants.PROFILEIMAGESTRING, imagePath).apply();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {

                // Cropping errors are shown and logged; a cancelled crop matches neither branch
                // and does nothing.
                Toast.makeText(this, "Cropping failed: " + result.getError(), Toast.LENGTH_LONG).show();
                Log.e("Cropping failed: ", result.getError() + "");
            }
        }

    }

    /**
     * Builds a checkbox dialog for who may see the profile. It loads the current choice from sp,
     * sets the boxes, then attaches listeners that keep "Everyone" exclusive of the specific
     * options, and on OK writes a comma-joined list into txtVisibleTo.
     */
    public void dialogView(){

        final Dialog dialog = new Dialog(MyProfileActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the dialog closes only through OK or Cancel.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_profile_visibleto);


        final CheckBox dialogCheckboxEveryone = dialog.findViewById(R.id.dialogCheckboxEveryone);
        final CheckBox dialogCheckboxStraight=dialog.findViewById(R.id.dialogCheckboxStraight);
        final CheckBox dialogCheckboxCurious=dialog.findViewById(R.id.dialogCheckboxCurious);
        final CheckBox dialogCheckboxLesbian=dialog.findViewById(R.id.dialogCheckboxLesbian);
        final CheckBox dialogCheckboxGay=dialog.findViewById(R.id.dialogCheckboxGay);
        final CheckBox dialogCheckboxBisexual=dialog.findViewById(R.id.dialogCheckboxBisexual);
        final CheckBox dialogCheckboxTransgender=dialog.findViewById(R.id.dialogCheckboxTransgender);
        final CheckBox dialogCheckboxTransexual=dialog.findViewById(R.id.dialogCheckboxTransexual);
        final CheckBox dialogCheckboxCrossdresser=dialog.findViewById(R.id.dialogCheckboxCrossdresser);
        TextView txtOk=dialog.findViewById(R.id.txtOk);
        TextView txtCancel=dialog.findViewById(R.id.txtCancel);
        // Prepending an empty string turns a null from sp into the text "null" instead of
        // throwing.
        String result = "" + this.sp.getString(Constants.VISIBLE_TO,"");
        // Split on commas, so a stored "Straight,Gay" becomes two items whose List.toString reads
        // "[Straight, Gay]", the text the regex checks below search.
        ArrayList<String> myList = new ArrayList<>(Arrays.asList(result.split(",")));
        Resources resource=this.getResources();
        String EveryoneT = resource.getString(R.string.Everyone);
        String StraightT = resource.getString(R.string.Straight);
        String CuriousT = resource.getString(R.string.Curious);
        String LesbianT = resource.getString(R.string.Lesbian);
        String GayT = resource.getString(R.string.Gay);
        String BisexualT = resource.getString(R.string.Bisexual);
        String TransgenderT = resource.getString(R.string.Transgender);
        String TransexualT = resource.getString(R.string.Transexual);
        String CrossdresserT = resource.getString(R.string.Crossdresser);

        // Reset on each opening so VisibilityList reflects only what was stored, not edits left
        // from a previous opening.
        VisibilityList.clear();

        // Each pattern asks whether the label appears as a whole word inside the bracketed list
        // text. Example: "[Straight, Gay]" matches the patterns for Straight and Gay but not
        // Bisexual; the word boundaries stop a label matching inside a longer word.
        if (myList.toString().matches("\\[.*\\b" + EveryoneT + "\\b.*]")) {
            dialogCheckboxEveryone.setChecked(true);
            VisibilityList.add("Everyone");
        }
        if (myList.toString().matches("\\[.*\\b" + StraightT + "\\b.*]")) {
            dialogCheckboxStraight.setChecked(true);
            VisibilityList.add("Straight");
        }
        if (myList.toString().matches("\\[.*\\b" + CuriousT + "\\b.*]")) {
            dialogCheckboxCurious.setChecked(true);
            VisibilityList.add("Curious");
        }
        if (myList.toString().matches("\\[.*\\b" + LesbianT + "\\b.*]")) {
            dialogCheckboxLesbian.setChecked(true);
            VisibilityList.add("Lesbian");
        }
        if (myList.toString().matches("\\[.*\\b" + GayT + "\\b.*]")) {
            dialogCheckboxGay.setChecked(true);
            VisibilityList.add("Gay");
        }
        if (myList.toString().matches("\\[.*\\b" + BisexualT + "\\b.*]")) {
            dialogCheckboxBisexual.setChecked(true);
            VisibilityList.add("Bisexual");
        }
        if (myList.toString().matches("\\[.*\\b" + TransgenderT + "\\b.*]")) {
            dialogCheckboxTransgender.setChecked(true);
            VisibilityList.add("Transgender");
        }
        if (myList.toString().matches("\\[.*\\b" + TransexualT + "\\b.*]")) {
            dialogCheckboxTransexual.setChecked(true);
            VisibilityList.add("Transexual");
        }
        if (myList.toString().matches("\\[.*\\b" + CrossdresserT + "\\b.*]")) {
            dialogCheckboxCrossdresser.setChecked(true);
            VisibilityList.add("Crossdresser");
        }


        // Cancel leaves txtVisibleTo untouched; it only deduplicates and logs the working list,
        // which the next opening rebuilds anyway.
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HashSet<String> hashSet = new HashSet<>();
                hashSet.addAll(VisibilityList);
                VisibilityList.clear();
                VisibilityList.addAll(hashSet);
                Log.e("toString()", VisibilityList.toString().replace("[","").replace("]","").replace(", ",",") + "");
                dialog.dismiss();
            }
        });

        // OK reconciles the list with the final checkbox states: add the label when checked,
        // remove one occurrence when not.
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(dialogCheckboxEveryone.isChecked()){VisibilityList.add("Everyone");}else{VisibilityList.remove("Everyone");}
                if(dialogCheckboxStraight.isChecked()){VisibilityList.add("Straight");}else{VisibilityList.remove("Straight");}
                if(dialogCheckboxCurious.isChecked()){VisibilityList.add("Curious");}else{VisibilityList.remove("Curious");}
                if(dialogCheckboxLesbian.isChecked()){VisibilityList.add("Lesbian");}else{VisibilityList.remove("Lesbian");}
                if(dialogCheckboxGay.isChecked()){VisibilityList.add("Gay");}else{VisibilityList.remove("Gay");}
                if(dialogCheckboxBisexual.isChecked()){VisibilityList.add("Bisexual");}else{VisibilityList.remove("Bisexual");}
                if(dialogCheckboxTransgender.isChecked()){VisibilityList.add("Transgender");}else{VisibilityList.remove("Transgender");}
                if(dialogCheckboxTransexual.isChecked()){VisibilityList.add("Transexual");}else{VisibilityList.remove("Transexual");}
                if(dialogCheckboxCrossdresser.isChecked()){VisibilityList.add("Crossdresser");}else{VisibilityList.remove("Crossdresser");}

                // Copying through a HashSet drops duplicates, which the listeners can create, but
                // also loses order, so the joined text may list options in any order.
                HashSet<String> hashSet = new HashSet<>();
                hashSet.addAll(VisibilityList);
                VisibilityList.clear();
                VisibilityList.addAll(hashSet);

                // Strips the brackets from List.toString and the space after each comma, turning
                // "[Gay, Straight]" into "Gay,Straight", the format dialogView splits on.
                txtVisibleTo.setText(VisibilityList.toString().replace("[","").replace("]","").replace(", ",","));

                dialog.dismiss();

            }
        });
        // These adjustments run before any listener is attached, so the setChecked calls change
        // only the boxes and not VisibilityList. "Everyone" clears the others first, and any
        // specific option present then unchecks "Everyone".
        if(VisibilityList.toString().matches("\\[.*\\b" + EveryoneT + "\\b.*]")){
            dialogCheckboxEveryone.setChecked(true);
            dialogCheckboxStraight.setChecked(false);
            dialogCheckboxCurious.setChecked(false);
            dialogCheckboxLesbian.setChecked(false);
            dialogCheckboxGay.setChecked(false);
            dialogCheckboxBisexual.setChecked(false);
            dialogCheckboxTransgender.setChecked(false);
            dialogCheckboxTransexual.setChecked(false);
            dialogCheckboxCrossdresser.setChecked(false);
        }
        if(VisibilityList.toString().matches("\\[.*\\b" + StraightT + "\\b.*]")) {
            dialogCheckboxStraight.setChecked(true);
            dialogCheckboxEveryone.setChecked(false);
        }
        if(VisibilityList.toString().matches("\\[.*\\b" + CuriousT + "\\b.*]")){
            dialogCheckboxCurious.setChecked(true);
            dialogCheckboxEveryone.setChecked(false);
        }
        if(VisibilityList.toString().matches("\\[.*\\b" + LesbianT + "\\b.*]")){
            dialogCheckboxLesbian.setChecked(true);
            dialogCheckboxEveryone.setChecked(false);
        }
        if(VisibilityList.toString().matches("\\[.*\\b" + GayT + "\\b.*]")){

            dialogCheckboxGay.setChecked(true);
            dialogCheckboxEveryone.setChecked(false);
        }
        if(VisibilityList.toString().matches("\\[.*\\b" + BisexualT + "\\b.*]")){
            dialogCheckboxBisexual.setChecked(true);
            dialogCheckboxEveryone.setChecked(false);
        }
        if(VisibilityList.toString().matches("\\[.*\\b" + TransgenderT + "\\b.*]")){
            dialogCheckboxTransgender.setChecked(true);
            dialogCheckboxEveryone.setChecked(false);
        }
        if(VisibilityList.toString().matches("\\[.*\\b" + TransexualT + "\\b.*]")){
            dialogCheckboxTransexual.setChecked(true);
            dialogCheckboxEveryone.setChecked(false);
        }
        if(VisibilityList.toString().matches("\\[.*\\b" + CrossdresserT + "\\b.*]")){
            dialogCheckboxCrossdresser.setChecked(true);
            dialogCheckboxEveryone.setChecked(false);
        }

        // Checking "Everyone" resets the list to its label and unchecks every other box, which
        // fires their listeners; it then disables itself so it can only be turned off by checking
        // another option.
        dialogCheckboxEveryone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {

                    VisibilityList.clear();
                    VisibilityList.add(buttonView.getText().toString().trim());
                    dialogCheckboxStraight.setChecked(false);
                    dialogCheckboxCurious.setChecked(false);
                    dialogCheckboxLesbian.setChecked(false);
                    dialogCheckboxGay.setChecked(false);
                    dialogCheckboxBisexual.setChecked(false);
                    dialogCheckboxTransgender.setChecked(false);
                    dialogCheckboxTransexual.setChecked(false);
                    dialogCheckboxCrossdresser.setChecked(false);

                    // Disabled while checked; it is enabled again when another box's listener
                    // unchecks it.
                    dialogCheckboxEveryone.setEnabled(false);
                } else {
                    dialogCheckboxEveryone.setEnabled(true);
                }
            }
        });

        // The eight specific-option listeners share one pattern: drop "Everyone", then add or
        // remove this box's label. Unchecking the last option checks "Everyone" again and re-adds
        // it, so the list is never left empty.
        dialogCheckboxStraight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                VisibilityList.remove("Everyone");
                if (isChecked) {
                    dialogCheckboxEveryone.setChecked(false);
                    VisibilityList.add(buttonView.getText().toString().trim());
                } else {
                    VisibilityList.remove(buttonView.getText().toString().trim());
                    // Example: only Straight is selected; unchecking it empties the list, so
                    // "Everyone" is checked (its listener resets the list to its label) and
                    // "Everyone" is added here as well.
                    if(VisibilityList.size() == 0){
                        dialogCheckboxEveryone.setChecked(true);
                        VisibilityList.add("Everyone");
                    }

                }
            }
        });
        // Same add/remove pattern as the Straight listener, keyed on this box's label.
        dialogCheckboxCurious.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                VisibilityList.remove("Everyone");
                if (isChecked) {
                    dialogCheckboxEveryone.setChecked(false);
                    VisibilityList.add(buttonView.getText().toString().trim());
                } else {
                    VisibilityList.remove(buttonView.getText().toString().trim());
                    if (VisibilityList.size() == 0) {
                        dialogCheckboxEveryone.setChecked(true);
                        VisibilityList.add("Everyone");
                    }
                }
            }
        });

        dialogCheckboxLesbian.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                VisibilityList.remove("Everyone");
                if (isChecked) {
                    dialogCheckboxEveryone.setChecked(false);
                    VisibilityList.add(buttonView.getText().toString().trim());
                } else {
                    VisibilityList.remove(buttonView.getText().toString().trim());
                    if(VisibilityList.size() == 0){

                        dialogCheckboxEveryone.setChecked(true);
                        VisibilityList.add("Everyone");
                    }
                }

            }
        });
        dialogCheckboxGay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                VisibilityList.remove("Everyone");
                if (isChecked) {
                    dialogCheckboxEveryone.setChecked(false);
                    VisibilityList.add(buttonView.getText().toString().trim());
                } else {
                    VisibilityList.remove(buttonView.getText().toString().trim());
                    if(VisibilityList.size() == 0){
                        dialogCheckboxEveryone.setChecked(true);
                        VisibilityList.add("Everyone");
                    }

                }
            }
        });
        dialogCheckboxBisexual.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                VisibilityList.remove("Everyone");
                if (isChecked) {
                    dialogCheckboxEveryone.setChecked(false);
                    VisibilityList.add(buttonView.getText().toString().trim());
                } else {
                    VisibilityList.remove(buttonView.getText().toString().trim());
                    if (VisibilityList.size() == 0) {
                        dialogCheckboxEveryone.setChecked(true);
                        VisibilityList.add("Everyone");
                    }
                }
            }
        });
        dialogCheckboxTransgender.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                VisibilityList.remove("Everyone");
                if (isChecked) {
                    dialogCheckboxEveryone.setChecked(false);
                    VisibilityList.add(buttonView.getText().toString().trim());
                } else {
                    VisibilityList.remove(buttonView.getText().toString().trim());
                    if (VisibilityList.size() == 0) {
                        dialogCheckboxEveryone.setChecked(true);
                        VisibilityList.add("Everyone");
                    }
                }
            }
        });
        dialogCheckboxTransexual.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                VisibilityList.remove("Everyone");
                if (isChecked) {
                    dialogCheckboxEveryone.setChecked(false);
                    VisibilityList.add(buttonView.getText().toString().trim());
                } else {
                    VisibilityList.remove(buttonView.getText().toString().trim());
                    if (VisibilityList.size() == 0) {
                        dialogCheckboxEveryone.setChecked(true);
                        VisibilityList.add("Everyone");
                    }
                }
            }
        });
        dialogCheckboxCrossdresser.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                VisibilityList.remove("Everyone");
                if (isChecked) {
                    dialogCheckboxEveryone.setChecked(false);
                    VisibilityList.add(buttonView.getText().toString().trim());
                } else {
                    VisibilityList.remove(buttonView.getText().toString().trim());
                    if (VisibilityList.size() == 0) {
                        dialogCheckboxEveryone.setChecked(true);
                        VisibilityList.add("Everyone");
                    }
                }

            }
        });



        // Sizes the dialog to 90% of the screen width and 80% of its height; on a 1080 by 1920
        // display that is 972 by 1536 pixels.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int width = (int)(metrics.widthPixels * 0.90);
        int height = (int) (metrics.heightPixels * 0.80);

        // getWindow() can return null, so the size and white background are applied only when a
        // window exists.
        if(dialog.getWindow() != null) {
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }

        dialog.show();

    }

    /**
     * Three outcomes: after an image change, go to a fresh MainActivity; otherwise a screen opened
     * with the "isFirstTime" extra goes back normally; any other launch also restarts
     * MainActivity.
     */
    @Override
    public void onBackPressed() {

        if (anyChangeInProfile) {
            startActivity(new Intent(MyProfileActivity.this, MainActivity.class));
            // finishAffinity clears the old stack so MainActivity starts as the only screen.
            finishAffinity();
        } else {
            if (isFirstTime != null) {
                super.onBackPressed();
            } else {
                startActivity(new Intent(MyProfileActivity.this, MainActivity.class));
                finishAffinity();
            }
        }
    }

    /**
     * Loads the profile from the server. doInBackground posts the user id and parses the reply
     * into success; onPostExecute, on the main thread, copies the data fields into sp and then
     * fills the widgets from sp.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetProfileAPI extends AsyncTask<Void, Void, Void> {

        /**
         * Stays null when the request or JSON parsing fails, which onPostExecute treats as nothing
         * to show.
         */
        private JSONObject success;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // startProgress here is paired with stopProgress at the top of onPostExecute, which
            // runs whether or not the request worked.
            startProgress();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            String url = Constants.GETPROFILE;
            System.out.println("the url is :" + url);
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            try {
                JSONObject param = new JSONObject();
                // The only parameter is the user id from sp; an empty string is sent when none is
                // stored.
                param.put("user_id", sp.getString(Constants.USERID, ""));


                Log.e("param", param + "");
                StringEntity se = new StringEntity(param.toString());
                httpPost.setEntity(se);
                // Network errors, non-JSON replies and JSON exceptions all land in the catch below
                // and are only printed.
                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();
                String jsonString = EntityUtils.toString(httpEntity);
                success = new JSONObject(jsonString);

                Log.e("response", success + "");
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
                if (success != null) {
                    // "1" means a data object is present; "0" carries a message for a toast. Any
                    // other value does nothing.
                    if (success.getString("success").equals("1")) {

                        JSONObject data = success.getJSONObject("data");

                        // Each key is read with getString, so a missing key throws, stops the
                        // remaining writes and lands in the catch; values already written stay.
                        sp.edit().putString(Constants.USERID, data.getString("id")).apply();
                        sp.edit().putString(Constants.EMAIL,data.getString("email")).apply();
                        sp.edit().putString(Constants.DOB,data.getString("dob")).apply();
                        sp.edit().putString(Constants.DISPLAYNAME,data.getString("name")).apply();
                        sp.edit().putString(Constants.LATITUDE,data.getString("lat")).apply();
                        sp.edit().putString(Constants.LONGITUDE,data.getString("lon")).apply();
                        sp.edit().putString(Constants.HEADLINE,data.getString("headline")).apply();
                        sp.edit().putString(Constants.ORIENTATION,data.getString("orientation")).apply();
                        sp.edit().putString(Constants.VISIBLE_TO,data.getString("visible_to")).apply();
                        sp.edit().putString(Constants.ROLE,data.getString("role")).apply();
                        sp.edit().putString(Constants.HEIGHT,data.getString("height")).apply();
                        sp.edit().putString(Constants.WEIGHT,data.getString("weight")).apply();
                        sp.edit().putString(Constants.HOST,data.getString("host")).apply();
                        sp.edit().putString(Constants.TRAVEL,data.getString("travel")).apply();
                        sp.edit().putString(Constants.DISTANCE,data.getString("distance")).apply();
                        sp.edit().putString(Constants.ABOUT,data.getString("about")).apply();
                        sp.edit().putString(Constants.NOTIFICATION,data.getString("notifications")).apply();
                        // block is read as an integer and stored as its decimal string, for
                        // example 0 becomes "0".
                        sp.edit().putString(Constants.BLOCK,String.valueOf(data.getInt("block"))).apply();
                        sp.edit().putString(Constants.ONLINE_TIME, data.getString("online_time")).apply();
                        sp.edit().putString(Constants.GENDER,data.getString("gender")).apply();

                        // The widgets are filled from sp after the writes, so they show the server
                        // values; setText also refreshes the length counters.
                        edtDisplayName.setText(sp.getString(Constants.DISPLAYNAME,""));
                        edtHeadline.setText(sp.getString(Constants.HEADLINE,""));
                        edtAboutText.setText(sp.getString(Constants.ABOUT,""));
                        txtVisibleTo.setText(sp.getString(Constants.VISIBLE_TO,""));
                        setRadioButton();
                        // indexOf gives -1 when the server value is not in the local list, such as
                        // a height outside 122 to 241 cm.
                        spinnerOrientation.setSelection(OrientationList.indexOf(sp.getString(Constants.ORIENTATION,"")));
                        spinnerRole.setSelection(RoleList.indexOf(sp.getString(Constants.ROLE,"")));
                        spinnerHeight.setSelection(HeightList.indexOf(sp.getString(Constants.HEIGHT,"")));
                        spinnerWeight.setSelection(WeightList.indexOf(sp.getString(Constants.WEIGHT,"")));

                    } else if (success.getString("success").equals("0")) { //0 means error

                        Toast.makeText(MyProfileActivity.this, success.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();

            }

        }
    }

    /**
     * Sends the form snapshot taken in onClick and, on success, stores the fields the server
     * returns; unlike GetProfileAPI it leaves the widgets as the user edited them and does not
     * change anyChangeInProfile.
     */
    @SuppressLint("StaticFieldLeak")
    private class UpdateProfleAPI extends AsyncTask<Void, Void, Void> {

        private JSONObject success;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startProgress();
        }

        /**
         * Runs off the main thread, so it reads the str* fields captured in onClick rather than
         * the views.
         */
        @Override
        protected Void doInBackground(Void... arg0) {

            String url = Constants.UPDATEPROFILE;
            System.out.println("the url is :" + url);
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            try {
                JSONObject param = new JSONObject();
                param.put("user_id", sp.getString(Constants.USERID, ""));
                param.put("name", strDisplayName);
                param.put("headline", strHeadline);
                param.put("orientation", strOrientation);
                param.put("visible_to", strVisibleTo);
                param.put("role", strRole);
                param.put("height", strHeight);
                param.put("weight", strWeight);
                // Host and travel labels are upper-cased before sending, for example "Yes" becomes
                // "YES"; the other values go as captured.
                param.put("host", strHost.toUpperCase());
                param.put("travel", strTravel.toUpperCase());
                param.put("distance", strDistance);
                param.put("notifications", strNotifications);
                param.put("about", strAbout);

                Log.e("parameter", " " + param);
                StringEntity se = new StringEntity(param.toString());
                httpPost.setEntity(se);
                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();
                String jsonString = EntityUtils.toString(httpEntity);
                success = new JSONObject(jsonString);

                Log.e("response", success + "");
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
                if (success != null) {
                    if (success.getString("success").equals("1")) {
                        Toast.makeText(MyProfileActivity.this, success.getString("message"), Toast.LENGTH_SHORT).show();

                        // The returned values overwrite sp so the next opening sees them; email,
                        // date of birth and gender are not read from this reply.
                        JSONObject data = success.getJSONObject("data");

                        sp.edit().putString(Constants.DISPLAYNAME,data.getString("name")).apply();
                        sp.edit().putString(Constants.LATITUDE,data.getString("lat")).apply();
                        sp.edit().putString(Constants.LONGITUDE,data.getString("lon")).apply();
                        sp.edit().putString(Constants.HEADLINE,data.getString("headline")).apply();
                        sp.edit().putString(Constants.ORIENTATION,data.getString("orientation")).apply();
                        sp.edit().putString(Constants.VISIBLE_TO,data.getString("visible_to")).apply();
                        sp.edit().putString(Constants.ROLE,data.getString("role")).apply();
                        sp.edit().putString(Constants.HEIGHT,data.getString("height")).apply();
                        sp.edit().putString(Constants.WEIGHT,data.getString("weight")).apply();
                        sp.edit().putString(Constants.HOST,data.getString("host")).apply();
                        sp.edit().putString(Constants.TRAVEL,data.getString("travel")).apply();
                        sp.edit().putString(Constants.DISTANCE,data.getString("distance")).apply();
                        sp.edit().putString(Constants.ABOUT,data.getString("about")).apply();
                        sp.edit().putString(Constants.NOTIFICATION,data.getString("notifications")).apply();
                        sp.edit().putString(Constants.BLOCK,String.valueOf(data.getInt("block"))).apply();
                        sp.edit().putString(Constants.ONLINE_TIME, data.getString("online_time")).apply();

                    } else if (success.getString("success").equals("0")) { //0 means error

                        Toast.makeText(MyProfileActivity.this, success.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // A null reply shows the request_failed string, a case GetProfileAPI passes
                    // over silently.
                    Toast.makeText(MyProfileActivity.this, R.string.request_failed, Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();

            }

        }
    }


    /**
     * Uploads or deletes the profile image depending on profile_status, sending imagePath as
     * "img".
     */
    @SuppressLint("StaticFieldLeak")
    private class UPDATEDELETEIMAGEAPI extends AsyncTask<Void, Void, Void> {

        private JSONObject success;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startProgress();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            String url = Constants.UPDATEDELETEIMAGE;
            System.out.println("the url is :" + url);
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            try {
                JSONObject param = new JSONObject();
                param.put("user_id", sp.getString(Constants.USERID, ""));
                // Both fields are read here on the background thread; the caller set them before
                // execute().
                param.put("profile_status", profile_status);
                param.put("img", imagePath);

                Log.e("parameter", " " + param);
                System.out.println(param);
                StringEntity se = new StringEntity(param.toString());
                httpPost.setEntity(se);
                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();
                String jsonString = EntityUtils.toString(httpEntity);
                success = new JSONObject(jsonString);

                Log.e("response", success + "");
            } catch (Exception e) {
                System.out.println("Exception MyProfileActivity : " + e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            stopProgress();
            try {
                if (success != null) {
                    if (success.getString("success").equals("1")) {

                        JSONObject data = success.getJSONObject("data");
                        // A successful change marks the profile as changed for onBackPressed and
                        // shows the approval notice again.
                        anyChangeInProfile = true;
                        txtApproval.setVisibility(View.VISIBLE);
                        // Stores the "image" value returned by the server under PROFILEIMAGE,
                        // separate from the Base64 string kept under PROFILEIMAGESTRING.
                        sp.edit().putString(Constants.PROFILEIMAGE,data.getString("image")).apply();


                    } else if (success.getString("success").equals("0")) { //0 means error

                        Toast.makeText(MyProfileActivity.this, success.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();

            }

        }
    }
    /**
     * Reports an online-time status such as "offline" together with the device type and the REGID
     * value from sp. It has no pre- or post-execute step, so the reply is only parsed and logged.
     */
    @SuppressLint("StaticFieldLeak")
    private class OnlineTimeAPI extends AsyncTask<Void, Void, Void> {

        private JSONObject success;
        private String strOnlineTime;

        /**
         * The status is passed in rather than read from a field, so each call sends its own value.
         */
        OnlineTimeAPI(String onlinetime) {
            this.strOnlineTime=onlinetime;
        }

        /**
         * Runs without onPreExecute, so no progress indicator appears while signing out.
         */
        @Override
        protected Void doInBackground(Void... arg0) {
            String url = Constants.ADDONLINETIME;
            System.out.println("the url is :" + url);
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            try {
                JSONObject param = new JSONObject();
                param.put("user_id", sp.getString(Constants.USERID, ""));
                param.put("device", "android");
                param.put("online_time", strOnlineTime);
                param.put("token",sp.getString(Constants.REGID,""));


                Log.e("param", param + "");
                StringEntity se = new StringEntity(param.toString());
                httpPost.setEntity(se);
                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();
                String jsonString = EntityUtils.toString(httpEntity);
                success = new JSONObject(jsonString);

                Log.e("response", success + "");
            } catch (Exception e) {
                System.out.println("Exception inProfileActivity : " + e);
            }
            return null;
        }
    }
}
