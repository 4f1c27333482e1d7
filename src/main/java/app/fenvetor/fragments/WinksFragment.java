/*
 * Shows a pull-to-refresh list of entries whose "wink" field is YES, loaded by a POST of the
 * stored user id and kept both in the fragment's list and in the static Constants.WinkList, so a
 * later view creation can reuse the rows without a request. GetWinklistAPI parses the reply into
 * WinkClass rows, with a separate form for admin rows, and hands the list to the inner adapter.
 * The adapter renders each row and opens UserProfileActivity on tap. While the fragment is
 * started, a Timer posts a GetOnlineStatusAPI run to the handler every three seconds, and each
 * reply updates the online status of matching rows in place. With no network, a non-cancelable
 * dialog offers to open system settings.
 */
package app.fenvetor.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.fenvetor.R;
import app.fenvetor.activities.UserProfileActivity;
import app.fenvetor.beanclass.WinkClass;
import app.fenvetor.constants.Constants;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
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

public class WinksFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

private SwipeRefreshLayout swipeRefreshLayout;
private RecyclerView recyclerWink;
/**
 * Holds the rows the adapter displays; each load clears and refills this same list object rather
 * than replacing it, and the status poll edits its elements.
 */
private List<WinkClass> winkClassList = new ArrayList<>();
/**
 * Set in onCreateView from the activity; the background tasks and row binding read the user id,
 * image base link and distance unit from it.
 */
private SharedPreferences sp;
/**
 * Replaced on every successful load; the status poll calls notifyDataSetChanged on whichever
 * instance is current.
 */
private ArrayAdapter arrayAdapter;
/**
 * Base URL prefixed to each row's image name, read once when the view is created.
 */
private String strImageLink;
//timer init//
private Timer timer;
private TimerTask timerTask;
/**
 * Built with the no-argument constructor, so it posts to the looper of the thread that creates the
 * fragment; the timer thread uses it to start each poll there.
 */
private Handler handler = new Handler();
/**
 * Holds only the most recently started poll, which stopTimer cancels; earlier polls are no longer
 * referenced here.
 */
private GetOnlineStatusAPI asyncFetch;

@Override
public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_winks, container, false);

    if(getActivity()!=null){
    sp = getActivity().getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE);
        }
    // An unset link yields an empty prefix, so image URLs are then just the names sent by the
    // server.
    strImageLink = sp.getString(Constants.IMAGELINK,"");


    swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
    recyclerWink = view.findViewById(R.id.recyclerWink);
    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
    recyclerWink.setLayoutManager(layoutManager);

    swipeRefreshLayout.setOnRefreshListener(this);

    // Posting runs the first load after this method has returned the view.
    swipeRefreshLayout.post(new Runnable() {
        @Override
        public void run() {

            if (isOnline()) {
                // An empty shared cache triggers a network load; otherwise the cached rows are
                // shown and no request is made, so a swipe refresh is the only way to reload them.
                if(Constants.WinkList.size() == 0) {
                    swipeRefreshLayout.setRefreshing(true);
                    new GetWinklistAPI().execute();
                    }
                else{

                    // The fragment's list takes the shared rows themselves, not copies, so the
                    // status poll updates the rows shown.
                    winkClassList.addAll(Constants.WinkList);
                    arrayAdapter = new ArrayAdapter(winkClassList);
                    recyclerWink.setAdapter(arrayAdapter);
                    arrayAdapter.notifyDataSetChanged();
                }
            } else {
                isOfflineMsg();
            }
        }
    });


    return view;
}

@Override
public void onRefresh() {
    // Unlike the first load, a swipe always requests the list, even when the shared cache is
    // filled; when offline, the spinner the gesture started is stopped before the dialog appears.
    if (isOnline()) {
        new GetWinklistAPI().execute();
    } else {
        swipeRefreshLayout.setRefreshing(false);
        isOfflineMsg();
    }

}

private boolean isOnline() {
    // requireNonNull throws a NullPointerException if the fragment is not attached to an activity;
    // a network that is still connecting also counts as online.
    ConnectivityManager cm = (ConnectivityManager) Objects.requireNonNull(getActivity()).getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo netInfo = cm.getActiveNetworkInfo();
    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
        return true;
    }
    return false;
}

private void isOfflineMsg() {
    AlertDialog.Builder dialog = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));
    dialog.setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.nonet));
    dialog.setTitle("Please connect to the internet");
    dialog.setCancelable(false);
    dialog.setPositiveButton("Open Settings", new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
        }
    });
    AlertDialog alert = dialog.create();
    alert.show();
}


private class GetWinklistAPI extends AsyncTask<Void, Void, Void> {

    /**
     * Stays null when the request or parsing throws, because doInBackground only prints the
     * exception.
     */
    private JSONObject success;

    @Override
    protected Void doInBackground(Void... params) {
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        String url = Constants.GETWINKSLIST;
        System.out.println("the url is :" + url);
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(url);
        try {
            JSONObject params1 = new JSONObject();
            // Sends a body such as {"user_id":"42"}; an unset id is sent as an empty string.
            params1.put("user_id", sp.getString(Constants.USERID, ""));
            Log.e("param", "" + params1);
            StringEntity stringEntity = new StringEntity(params1.toString());
            httpPost.setEntity(stringEntity);
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity httpEntity = response.getEntity();
            String rec = EntityUtils.toString(httpEntity);
            // The reply must be a JSON object with a "success" string and, when that is "1", a
            // "data" array.
            success = new JSONObject(rec);
            Log.e("response", "" + success);
        } catch (Exception e) {
            System.out.println("Exception inProfileActivity : " + e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        // Stopped first, so the spinner ends even when parsing fails below.
        swipeRefreshLayout.setRefreshing(false);
        try{
            // If the request failed, success is null and this throws a NullPointerException, which
            // the catch turns into the request_failed toast.
            if(success.getString("success").equals("1")) {
                JSONArray jsonArray = success.getJSONArray("data");
                // Both lists are cleared together and filled with the same WinkClass objects,
                // keeping the shared cache in step with what is shown.
                winkClassList.clear();
                Constants.WinkList.clear();
                for(int i =0;i<jsonArray.length();i++){

                    JSONObject data = jsonArray.getJSONObject(i);
                    // Entries whose "wink" is anything but "YES" are skipped; getString throws if
                    // the key is missing, which sends the whole load into the catch.
                    if(data.getString("wink").equals("YES")) {
                        // Entries with an "id" become user rows; entries without one become admin
                        // rows only when "isadmin" is 1, and the rest are dropped.
                        if(data.has("id")) {
                            WinkClass winkClass = new WinkClass();
                            winkClass.setUserName(data.getString("name"));
                            // "dis" is read as an int, so the stored distance is a whole number
                            // such as "12", which binding shows as kilometres or converts to
                            // miles.
                            winkClass.setDistance(String.valueOf(data.getInt("dis")));

                            winkClass.setUserImage(strImageLink + data.getString("image"));

                            winkClass.setStrOnline(data.getString("online_time"));
                            winkClass.setWinkTime(data.getString("wink_time"));
                            winkClass.setStrUserid(String.valueOf(data.getInt("id")));
                            winkClass.setStrGender(data.getString("gender"));

                            winkClassList.add(winkClass);
                            Constants.WinkList.add(winkClass);
                            }
                        else if(data.getInt("isadmin")==1){
                            // Admin rows carry only the name, the wink time and the admin flag; no
                            // user id, image, gender or online status is set.
                            WinkClass winkClass = new WinkClass();
                            winkClass.setUserName("Admin");
                            winkClass.setWinkTime(data.getString("wink_time"));
                            winkClass.setIsAdmin(data.getInt("isadmin"));

                            winkClassList.add(winkClass);
                            Constants.WinkList.add(winkClass);
                        }
                    }
                }

                // The new adapter wraps winkClassList itself, so later edits by the status poll
                // appear after notifyDataSetChanged.
                arrayAdapter = new ArrayAdapter(winkClassList);
                recyclerWink.setAdapter(arrayAdapter);
                arrayAdapter.notifyDataSetChanged();



                }
            else if(success.getString("success").equals("0")) {

            }
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(recyclerWink.getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
        }
    }
}

/**
 * Binds WinkClass rows to the raw_wink layout; as an inner class it reaches the fragment's
 * activity, preferences and startActivity.
 */
public class ArrayAdapter extends RecyclerView.Adapter<ArrayAdapter.MyViewHolder>{
    private List<WinkClass> winkClassList1;
    /**
     * Keeps the list reference rather than a copy, so changes to that list show after a notify.
     */
    ArrayAdapter(List<WinkClass> winkClassList1){
        this.winkClassList1 = winkClassList1;
    }
    class MyViewHolder extends RecyclerView.ViewHolder{

        private ImageView imgWinkProfile,imgWinkUserState;
        private TextView txtWinkUsername,txtWinkDistance,txtWinkTime;
        private LinearLayout winkRawLinear;

        MyViewHolder(@NonNull View itemView) {
            super(itemView);
            imgWinkProfile = itemView.findViewById(R.id.imgWinkProfile);
            imgWinkUserState = itemView.findViewById(R.id.imgWinkUserState);
            txtWinkUsername = itemView.findViewById(R.id.txtWinkUsername);
            winkRawLinear = itemView.findViewById(R.id.winkRawLinear);
            txtWinkTime = itemView.findViewById(R.id.txtWinkTime);
            txtWinkDistance = itemView.findViewById(R.id.txtWinkDistance);
        }
    }

    @Override
    @NonNull
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_wink,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {

        // Admin rows show the app logo, the name and the time, and hide the status icon and the
        // distance.
        if(winkClassList1.get(position).getIsAdmin() == 1){
            holder.txtWinkUsername.setText(winkClassList1.get(position).getUserName());
            holder.txtWinkTime.setText(winkClassList1.get(position).getWinkTime());
            holder.imgWinkProfile.setImageDrawable(ContextCompat.getDrawable(Objects.requireNonNull(getActivity()), R.drawable.fenvetor_logo));

            holder.imgWinkUserState.setVisibility(View.GONE);
            holder.txtWinkDistance.setVisibility(View.GONE);

        }
        else{

        // A non-empty image URL is loaded by Picasso with a gender placeholder shown meanwhile; an
        // empty one sets that placeholder drawable directly. Any gender other than "Male" gets the
        // female drawable.
        if(!winkClassList1.get(position).getUserImage().isEmpty()){
            if(winkClassList1.get(position).getStrGender().equals("Male")){
                Picasso.with(getActivity()).load(winkClassList1.get(position).getUserImage()).placeholder(R.drawable.no_profile_male).into(holder.imgWinkProfile);
            }
            else {
                Picasso.with(getActivity()).load(winkClassList1.get(position).getUserImage()).placeholder(R.drawable.no_profile_female).into(holder.imgWinkProfile);
            }
            }

            else {
                if (winkClassList1.get(position).getStrGender().equals("Male")) {
                    holder.imgWinkProfile.setImageDrawable(ContextCompat.getDrawable(Objects.requireNonNull(getActivity()), R.drawable.no_profile_male));
                } else {
                    holder.imgWinkProfile.setImageDrawable(ContextCompat.getDrawable(Objects.requireNonNull(getActivity()), R.drawable.no_profile_female));
                }
            }
        holder.txtWinkUsername.setText(winkClassList1.get(position).getUserName());
        holder.txtWinkTime.setText(winkClassList1.get(position).getWinkTime());
        // The unit preference is read on every bind; "Metric" in any letter case shows kilometres,
        // and any other value, including unset, converts to miles.
        if (Objects.requireNonNull(sp.getString(Constants.DISTANCE, "")).equalsIgnoreCase("Metric")) {
            holder.txtWinkDistance.setText(winkClassList1.get(position).getDistance() + " km away");
        } else {
            // km to miles
            float d = (Float.parseFloat(winkClassList1.get(position).getDistance()));
            // For example, "10" becomes 10 × 0.621371 = 6.21371, which rounds to "6 miles away".
            holder.txtWinkDistance.setText(Math.round((float) (d * 0.621371)) + " miles away");
        }

        // Status values other than online or offline leave the icon as it is.
        if (winkClassList1.get(position).getStrOnline().equalsIgnoreCase("online")) {
            holder.imgWinkUserState.setImageResource(R.drawable.img_online_user);
        } else if (winkClassList1.get(position).getStrOnline().equalsIgnoreCase("offline")) {
            holder.imgWinkUserState.setImageResource(R.drawable.img_offline_user);
        }

        // A tap sends the row's user id, name, image URL and gender to the profile screen as
        // string extras.
        holder.winkRawLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), UserProfileActivity.class);
                intent.putExtra("userid", winkClassList1.get(position).getStrUserid());
                intent.putExtra("username",winkClassList1.get(position).getUserName());
                intent.putExtra("imgLink", winkClassList1.get(position).getUserImage());
                intent.putExtra("gender",winkClassList1.get(position).getStrGender());
                startActivity(intent);
            }
        });
    }
    }
    @Override
    public int getItemCount() {
        return winkClassList1.size();
    }
}

@Override
public void onStart() {
    super.onStart();
    // Polling starts each time the fragment is started and is stopped in onStop, so it runs only
    // while the fragment is started.
    callAsynchronousTask();
    }

@Override
public void onStop() {
    // Polling is stopped before the superclass call.
    stopTimer();
    super.onStop();
}

private void callAsynchronousTask() {
    // A fresh Timer is made on each start because a cancelled Timer cannot be scheduled again.
    timer = new Timer();
    timerTask = new TimerTask() {
        @Override
        public void run() {
            // The TimerTask runs on the timer's background thread; posting moves the AsyncTask
            // start onto the handler's thread.
            handler.post(new Runnable() {
                @Override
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
    // The first poll comes after 100 ms; schedule with a period uses fixed delay, so a late run
    // pushes the later ones back, and a run does not wait for the previous request to finish.
    timer.schedule(timerTask, 100, 3000); //execute in every 3000 ms
}

/**
 * This cancels the last started poll, the timer task and the timer with its thread.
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

private class GetOnlineStatusAPI extends AsyncTask<Void, Void, Void> {

    private JSONObject success;

    @Override
    protected Void doInBackground(Void... params) {
        // Minimum priority lets the poll yield to foreground work.
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

        // A task cancelled before this point skips the request; AsyncTask then calls onCancelled
        // instead of onPostExecute.
        if (!isCancelled()) {

            String url = Constants.GETONLINESTATUS;
            System.out.println("the url is frag :" + url);
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(url);
            try {
                HttpResponse response = httpClient.execute(httpGet);
                HttpEntity httpEntity = response.getEntity();
                String rec = EntityUtils.toString(httpEntity);
                success = new JSONObject(rec);
                Log.e("response", "" + success);
            } catch (Exception e) {
                System.out.println("Exception inProfileActivity : " + e);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        try {

            // The null check drops a poll whose request or parsing failed.
            if(success!= null && success.getString("success").equals("1")){
                JSONArray jsonArray = success.getJSONArray("data");
                // For each status entry, the first non-admin row with a matching user id takes the
                // new status; for example {"user_id":"42","status":"online"} marks row 42 online
                // and redraws. Entries with no matching row change nothing, and each match
                // triggers its own redraw.
                for(int i=0; i<jsonArray.length(); i++) {
                    JSONObject data = jsonArray.getJSONObject(i);
                    for (int j = 0; j < winkClassList.size(); j++) {
                        // Admin rows have no user id set, so they are passed over before ids are
                        // compared.
                        if(winkClassList.get(j).getIsAdmin() != 1) {
                            if (winkClassList.get(j).getStrUserid().equals(data.getString("user_id"))) {
                                winkClassList.get(j).setStrOnline(data.getString("status"));
                                arrayAdapter.notifyDataSetChanged();
                                break;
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
}
