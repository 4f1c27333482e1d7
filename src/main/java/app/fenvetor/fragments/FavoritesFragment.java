/*
 * Shows the signed-in user's favourite users in a two-column grid, filled either from the shared
 * cache in Constants.FavList or by posting the stored user id to the user-list endpoint and
 * keeping rows marked as favourites and not blocked. Swipe-to-refresh repeats that fetch. Each
 * fetch needs a connection, and without one a blocking dialog points to the system settings. While
 * the fragment is started, a timer starts a status request every three seconds, and its results
 * overwrite the online flag of matching rows in place. The fragment's list and the cache hold the
 * same row objects, and the adapter reads that list, so fetches and status updates change what the
 * grid draws after notifyDataSetChanged.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.fenvetor.R;
import app.fenvetor.activities.UserProfileActivity;
import app.fenvetor.beanclass.NearbyClass;
import app.fenvetor.constants.Constants;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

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

public class FavoritesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Backs the grid. Every adapter built here wraps this same list instance, so clearing and
     * refilling it changes the adapter's rows too.
     */
    private List<NearbyClass> nearbyClassList = new ArrayList<>();
    /**
     * Null until the first list is shown, and rebuilt after each successful fetch.
     */
    private ArrayAdapter arrayAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerFavorites;
    /**
     * Opened only when an activity is attached. Both fetch paths read the stored user id from it.
     */
    private SharedPreferences sp;
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorites, container, false);
        if (getActivity() != null)
            sp = getActivity().getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        recyclerFavorites = view.findViewById(R.id.recyclerFavorites);
        final GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        recyclerFavorites.setLayoutManager(manager);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Posting defers the first load until the refresh layout is attached, so
        // setRefreshing(true) can draw the spinner. An empty cache forces a network fetch, and a
        // filled one is shown without a request.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                if (isOnline()) {
                    if (Constants.FavList.size() == 0) {
                        swipeRefreshLayout.setRefreshing(true);
                        new GetFavlistAPI().execute();
                    } else {
                        // The fragment's list takes the cached rows themselves, so the status
                        // poll updates the rows shown.
                        nearbyClassList.addAll(Constants.FavList);
                        arrayAdapter = new ArrayAdapter(nearbyClassList);
                        recyclerFavorites.setAdapter(arrayAdapter);
                        arrayAdapter.notifyDataSetChanged();
                    }
                } else {
                    isOfflineMsg();
                }
            }
        });
        return view;
    }

    /**
     * Built with the looper of the thread creating the fragment. The timer posts through it, so
     * AsyncTask.execute runs on that thread and not on the timer's own thread.
     */
    private Handler handler = new Handler();
    /**
     * Recreated on every onStart and cancelled in onStop. asyncFetch holds only the newest status
     * request.
     */
    private Timer timer;
    private TimerTask timerTask;
    private GetOnlineStatusAPI asyncFetch;
    @Override
    public void onRefresh() {
        if (isOnline())
            new GetFavlistAPI().execute();
        else {
            swipeRefreshLayout.setRefreshing(false);
            isOfflineMsg();
        }

    }

    /**
     * Needs an attached activity, because requireNonNull throws NullPointerException otherwise. A
     * network that is still connecting counts as online.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) Objects.requireNonNull(getActivity())
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();

    }

    /**
     * The dialog cannot be cancelled, so it stays until the user taps Open Settings, which starts
     * the system settings screen with request code 0.
     */
    private void isOfflineMsg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));
        builder.setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.nonet));
        builder.setTitle("Please connect to the internet");
        builder.setCancelable(false);
        builder.setPositiveButton("Open Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                FavoritesFragment.this.startActivityForResult(intent, 0);
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Pairs with onStop, so status polling runs only between start and stop.
     */
    @Override
    public void onStart() {
        super.onStart();
        callAsynchronousTask();
    }

    @Override
    public void onStop() {
        stopTimer();
        super.onStop();
    }

    private void callAsynchronousTask() {
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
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
        // Fixed-delay scheduling: the first run comes after 100 ms, then 3000 ms after each run
        // starts, for example at about 100, 3100 and 6100 ms.
        timer.schedule(timerTask, 100, 3000); //execute in every 3000 ms
    }


    /**
     * The timer task and the timer with its thread are cancelled, and a running status fetch is
     * interrupted with cancel(true).
     */
    private void stopTimer() {
        // Only the request last stored in asyncFetch is cancelled.
        if (asyncFetch != null)
            asyncFetch.cancel(true);
        // timerTask is set only together with timer, so checking it guards both cancels.
        if (timerTask != null) {
            timerTask.cancel();
            timer.cancel();
        }
    }

    /**
     * Polls the online-status endpoint. A task that is already cancelled skips the request, and a
     * failure leaves success null so onPostExecute changes nothing. AsyncTask does not call
     * onPostExecute after a cancel.
     */
    private class GetOnlineStatusAPI extends AsyncTask<Void,Void,Void> {
        private JSONObject success;
        @Override
        protected Void doInBackground(Void... voids) {
            // Lowest priority, so the three-second poll yields to other work in the worker pool.
            Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
            if (!isCancelled()) {
                String url = Constants.GETONLINESTATUS;
                System.out.println("the url is frag :" + url);
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(url);
                try {
                    HttpResponse httpResponse = httpClient.execute(httpGet);
                    String response = EntityUtils.toString(httpResponse.getEntity());
                    success = new JSONObject(response);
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
                if (success != null) {
                    // Only a response whose success field is the string "1" is applied. Any other
                    // value leaves the rows as they were, and a missing key throws JSONException,
                    // which the catch below handles.
                    if (success.getString("success").equals("1")) {
                        JSONArray jsonArray = success.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // This walks the fragment's own list, which GetFavlistAPI or the
                            // cached rows fill.
                            for (int j = 0; j < nearbyClassList.size(); j++) {
                                // Each status entry updates the first row with the same user id
                                // and then stops. For example, an entry
                                // {"user_id":"7","status":"online"} makes row 7 show the online
                                // icon at its next bind. arrayAdapter is set here because rows
                                // exist only after one of the fill paths has created it.
                                if (nearbyClassList.get(j).getStrUserid().equals(jsonObject.getString("user_id"))) {
                                    nearbyClassList.get(j).setStrOnline(jsonObject.getString("status"));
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

    /**
     * Fetches the user list and keeps only the favourites. Its onPostExecute clears the spinner
     * whether or not the request worked.
     */
    private class GetFavlistAPI extends AsyncTask<Void, Void, Void> {
        private JSONObject success;

        @Override
        protected Void doInBackground(Void... voids) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            String url = Constants.GETUSERLIST;
            System.out.println("the url is :" + url);
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            try {
                JSONObject param = new JSONObject();
                // An unset user id is sent as an empty string.
                param.put("user_id", sp.getString(Constants.USERID, ""));
                StringEntity se = new StringEntity(param.toString());
                httpPost.setEntity(se);
                Log.e("param", "" + param);
                HttpResponse httpResponse = httpClient.execute(httpPost);
                String response = EntityUtils.toString(httpResponse.getEntity());
                success = new JSONObject(response);
                Log.e("response", "" + success);
            } catch (Exception e) {
                System.out.println("Exception inProfileActivity : " + e);
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            swipeRefreshLayout.setRefreshing(false);
            try {
                // If the request failed, success is null and this line throws. The catch below
                // logs it and tells the user, and the current list stays on screen.
                if (success.getString("success").equals("1")) {
                    JSONArray jsonArray = success.getJSONArray("data");
                    // Both lists are emptied only after a success response, so a failed refresh
                    // keeps the old rows and the cache.
                    nearbyClassList.clear();
                    Constants.FavList.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // A row survives only if its id differs from the stored user id, fav is
                        // exactly "YES" and user_block equals "NO" ignoring case. For example,
                        // with stored id "3", {"id":"7","fav":"YES","user_block":"no"} is kept,
                        // while the same row without user_block, or with fav "yes", is dropped.
                        if (!jsonObject.getString("id").equals(sp.getString(Constants.USERID, ""))) {
                            if (jsonObject.has("fav")) {
                                if (jsonObject.getString("fav").equals("YES")) {
                                    if (jsonObject.has("user_block")) {
                                        if (jsonObject.getString("user_block").equalsIgnoreCase("NO")) {
                                            NearbyClass nc = new NearbyClass();
                                            nc.setUserImage(jsonObject.getString("image"));
                                            nc.setUserName(jsonObject.getString("name"));
                                            nc.setStrUserid(jsonObject.getString("id"));
                                            // online_time fills the status that the adapter
                                            // compares with "online", and the status poll later
                                            // overwrites it.
                                            nc.setStrOnline(jsonObject.getString("online_time"));
                                            nc.setFavorite(jsonObject.getString("fav"));
                                            nc.setGender(jsonObject.getString("gender"));
                                            nearbyClassList.add(nc);
                                            // The same object goes into the list and the cache, so
                                            // a later status update is seen through both.
                                            Constants.FavList.add(nc);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // A new adapter over the same list instance, so the grid shows whatever
                    // nearbyClassList holds.
                    arrayAdapter = new ArrayAdapter(nearbyClassList);
                    recyclerFavorites.setAdapter(arrayAdapter);
                    arrayAdapter.notifyDataSetChanged();
                } else if (success.getString("success").equals("0")) {
                    Toast.makeText(getActivity(), success.getString("message"), Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(recyclerFavorites.getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Binds rows straight from the given list, so changes to that list appear after a notify call.
     */
    public class ArrayAdapter extends RecyclerView.Adapter<ArrayAdapter.MyViewHolder> {
        private List<NearbyClass> nearbyClassList;

        ArrayAdapter(List<NearbyClass> NearbyClassList) {
            this.nearbyClassList = NearbyClassList;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_favorites_user, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
            // Only the exact string "Male" picks the male placeholder. Any other gender, such as
            // "male", gets the female one. The placeholder shows until Picasso has loaded the
            // image.
            if (nearbyClassList.get(position).getGender().equals("Male"))
                Picasso.with(getActivity()).load(nearbyClassList.get(position).getUserImage()).
                        placeholder(R.drawable.no_profile_male).into(holder.rawNearbyUserImage);
            else
                Picasso.with(getActivity()).load(nearbyClassList.get(position).getUserImage()).
                        placeholder(R.drawable.no_profile_female).into(holder.rawNearbyUserImage);
            holder.rawtxtNearbyUsername.setText(nearbyClassList.get(position).getUserName());
            // Exact match on "online". Any other value, such as an online_time text that was never
            // overwritten, shows the offline icon.
            if (nearbyClassList.get(position).getStrOnline().equals("online"))
                holder.rawimgNearbyUserState.setImageResource(R.drawable.img_online_user);
            else
                holder.rawimgNearbyUserState.setImageResource(R.drawable.img_offline_user);
            holder.relativeRawFav.setBackgroundResource(R.drawable.shadow_img);
            holder.relativeRawFav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), UserProfileActivity.class);
                    // The profile screen gets the row's id, name, image link and gender under
                    // these extra keys.
                    intent.putExtra("userid", nearbyClassList.get(position).getStrUserid());
                    intent.putExtra("username", nearbyClassList.get(position).getUserName());
                    intent.putExtra("imgLink", nearbyClassList.get(position).getUserImage());
                    intent.putExtra("gender", nearbyClassList.get(position).getGender());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads the current size of the shared list, so rows added or cleared elsewhere count
            // after a notify.
            return nearbyClassList.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            private ImageView rawNearbyUserImage;
            private ImageView rawimgNearbyUserState;
            private TextView rawtxtNearbyUsername;
            private TextView rawtxtNearbyDistance;
            private RelativeLayout relativeRawFav;

            /**
             * Each row view is looked up once per holder, so binding does not search the layout
             * again.
             */
            MyViewHolder(View view) {
                super(view);
                rawNearbyUserImage = view.findViewById(R.id.rawNearbyUserImage);
                rawimgNearbyUserState = view.findViewById(R.id.rawimgNearbyUserState);
                rawtxtNearbyUsername = view.findViewById(R.id.rawtxtNearbyUsername);
                relativeRawFav = view.findViewById(R.id.relativeRawFav);
                rawtxtNearbyDistance = view.findViewById(R.id.rawtxtNearbyDistance);
            }
        }
    }
}
