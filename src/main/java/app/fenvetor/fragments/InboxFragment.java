/*
 * Shows the signed-in user's chat inbox in a RecyclerView and keeps it current by polling the
 * server while the fragment is started. onCreateView shows the shared Constants.inboxList if it
 * already holds rows, and otherwise fetches it. onStart starts a Timer whose ticks run
 * GETCHATLISTAPI on the main thread; each successful response rebuilds both this fragment's list
 * and Constants.inboxList and installs a fresh ArrayAdapter. A long press on a user row asks for
 * confirmation and runs DELETECHATLISTAPI, which fetches the list again on success. stopTimer
 * cancels polling on onStop and onDestroy and before a chat screen opens.
 */
package app.fenvetor.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.fenvetor.R;
import app.fenvetor.activities.PrivateChatActivity;
import app.fenvetor.activities.UserProfileActivity;
import app.fenvetor.beanclass.InboxClass;
import app.fenvetor.constants.Constants;

import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Both network tasks and the adapter are inner classes, so they read sp, dt, the views and
 * inboxClassList directly, and they call stopTimer from the fragment instance.
 */
public class InboxFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
    private ImageView imgSearch;
    private SearchView searchView;
    private RecyclerView recyclerInbox;
    /**
     * This field is replaced by a new adapter after each successful fetch, so it refers to
     * whichever list was installed last: either Constants.inboxList or inboxClassList.
     */
    private ArrayAdapter arrayAdapter;
    /**
     * Owned by this fragment and refilled in step with Constants.inboxList, so both lists hold the
     * same InboxClass objects after a successful fetch.
     */
    private List<InboxClass> inboxClassList = new ArrayList<>();
    private SharedPreferences sp;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Written by each timer tick on the main thread before the fetch starts, and read by
     * GETCHATLISTAPI.doInBackground as the "dt" request field; it is null for a fetch started
     * before the first tick.
     */
    private String dt;
    /**
     * Created on the thread that builds the fragment, which is the main thread. Timer ticks post
     * here so that the AsyncTask is created and executed on the UI thread.
     */
    private Handler handler = new Handler();
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Only fetches started by the timer are stored here. The first load in onCreateView and the
     * reload after a delete are not.
     */
    private GETCHATLISTAPI asyncFetch;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inbox,container,false);
        // requireNonNull fails fast if the fragment is not attached. The preferences supply the
        // user id sent as "sender_id" by both tasks.
        sp = Objects.requireNonNull(getActivity()).getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE);
        imgSearch = view.findViewById(R.id.imgSearch);
        searchView = view.findViewById(R.id.searchView);
        searchView.setVisibility(View.GONE);
        recyclerInbox = view.findViewById(R.id.recyclerInbox);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Posting delays this block until after onCreateView has returned, so the layout manager
        // set below is already in place when the adapter or the refresh spinner is used.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                // An empty cache triggers a visible load with the spinner on. A non-empty cache is
                // shown at once, and the adapter wraps Constants.inboxList itself, so later
                // fetches that clear that list also change what this adapter displays.
                if (Constants.inboxList.size() == 0){
                    swipeRefreshLayout.setRefreshing(true);
                    new GETCHATLISTAPI().execute();
                }else {
                    arrayAdapter = new ArrayAdapter(Constants.inboxList);
                    recyclerInbox.setAdapter(arrayAdapter);
                    arrayAdapter.notifyDataSetChanged();
                }
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerInbox.setLayoutManager(linearLayoutManager);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        callAsynchronousTask();
    }


    @Override
    public void onDestroy() {
        stopTimer();
        super.onDestroy();
    }

    @Override
    public void onStop() {
        stopTimer();
        super.onStop();
    }


    // Polls the chat list every 3 seconds on the main thread, sending the current time as "dt".
    private void callAsynchronousTask() {
        // The Timer is kept so that stopTimer can cancel it with its thread.
        timer = new Timer();
        timerTask = new TimerTask() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            // Builds the current local time as "yyyy-MM-dd HH:mm:ss" at second
                            // precision. Formatting, parsing and formatting again through the same
                            // pattern produces the same string as the first format call.
                            String DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss";
                            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW, Locale.US);
                            String date = sdf.format(new Date());
                            DateFormat format = new SimpleDateFormat(DATE_FORMAT_NOW, Locale.US);
                            Date date1 = null;
                            try {
                                date1 = sdf.parse(date);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            Calendar cal = Calendar.getInstance();
                            // If the parse had failed, date1 would be null and setTime would
                            // throw, which the outer catch absorbs so that this tick starts no
                            // fetch.
                            cal.setTime(date1);
                            dt = String.valueOf(format.format(cal.getTime()));
                            // asyncFetch keeps only the latest poll, and a new one starts only
                            // once it has finished, so stopTimer cancels the one request there is.
                            if (asyncFetch == null || asyncFetch.getStatus() == AsyncTask.Status.FINISHED) {
                                asyncFetch = new GETCHATLISTAPI();
                                asyncFetch.execute();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        // Timer.schedule is fixed-delay: the first poll runs 500 ms after onStart, then one starts
        // about every 3000 ms. A tick whose previous poll has not finished starts none.
        timer.schedule(timerTask, 500, 3000);
    }

    /**
     * Called from onStop, onDestroy and before opening a chat. Calling it again is harmless
     * because cancelling an already cancelled task, Timer or AsyncTask does nothing.
     */
    private void stopTimer() {
        // cancel(true) interrupts the background thread, and it stops onPostExecute from running
        // for that task, so a cancelled poll never touches the list.
        if(asyncFetch != null) {
            asyncFetch.cancel(true);
        }
        // timer is assigned just before timerTask in callAsynchronousTask, so a non-null timerTask
        // means timer is also set.
        if(timerTask != null){
            timerTask.cancel();
            timer.cancel();
        }
    }

    /**
     * Swipe gestures arrive here and start nothing. A spinner the gesture turns on is turned off
     * by the next poll's onPostExecute through its isRefreshing check.
     */
    @Override
    public void onRefresh() {

    }

    /**
     * Posts the user id and dt to Constants.GETCHATLIST and stores the parsed JSON reply in
     * success for onPostExecute. If the request or the parsing fails, success stays null.
     */
    private class GETCHATLISTAPI extends AsyncTask<Void,Void,Void>{
        private JSONObject success;

        @Override
        protected Void doInBackground(Void... voids) {
            // Raises the priority of the pool thread running this request, which also affects
            // later tasks that run on that thread.
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            String url = Constants.GETCHATLIST;
            System.out.println("the url is :"+ url);
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            JSONObject jsonObject;

            try{
                jsonObject = new JSONObject();
                // An absent user id is sent as an empty string, not left out of the body.
                jsonObject.put("sender_id", sp.getString(Constants.USERID, ""));
                jsonObject.put("dt", dt);
                Log.e("param",""+jsonObject);
                StringEntity stringEntity = new StringEntity(jsonObject.toString());
                httpPost.setEntity(stringEntity);
                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();
                String responseString = EntityUtils.toString(httpEntity);
                // A reply body that is not a JSON object throws here and is only printed, so
                // success stays null.
                success = new JSONObject(responseString);
                Log.e("response",""+success);
            }catch (Exception e){
                System.out.println("Exception inProfileActivity : "+e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Stops the spinner on every completion, success or not, because the first load and
            // swipe gestures may have turned it on.
            if(swipeRefreshLayout.isRefreshing()){
                swipeRefreshLayout.setRefreshing(false);
            }
            try {
                // When success is null, or has no "success" key, this line throws and the catch
                // leaves both lists and the adapter as they were. Any value other than "1" also
                // changes nothing.
                if(success.getString("success").equals("1")){
                    // Both lists are cleared before the loop. A missing key in any later entry
                    // throws out of the loop, leaving only the entries read before it and no new
                    // adapter set.
                    inboxClassList.clear();
                    Constants.inboxList.clear();
                    JSONArray jsonArray = success.getJSONArray("data");
                    for (int i=0; i<jsonArray.length(); i++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Entries with an "id" are user chats and must carry every field read
                        // below. Entries without one are kept only when isadmin is 1, and the
                        // others are dropped.
                        if (jsonObject.has("id")){
                            InboxClass inboxClass = new InboxClass();
                            inboxClass.setStrUserId(jsonObject.getString("id"));
                            inboxClass.setUserImage(jsonObject.getString("image"));
                            inboxClass.setOnline_time(jsonObject.getString("online_time"));
                            inboxClass.setUserName(jsonObject.getString("name"));
                            inboxClass.setLastMsg(jsonObject.getString("msg"));
                            inboxClass.setMsgTime(jsonObject.getString("chat_duration"));
                            inboxClass.setMsgCount(jsonObject.getString("msg_count"));
                            inboxClass.setGender(jsonObject.getString("gender"));
                            inboxClass.setIsadmin(jsonObject.getInt("isadmin"));
                            inboxClassList.add(inboxClass);
                            Constants.inboxList.add(inboxClass);
                        }else {
                            // Admin conversations come without an "id" and always use receiver id "1"
                            if (jsonObject.getInt("isadmin") == 1){
                                InboxClass inboxClass = new InboxClass();
                                inboxClass.setMsgCount(jsonObject.getString("msg_count"));
                                inboxClass.setLastMsg(jsonObject.getString("msg"));
                                inboxClass.setMsgTime(jsonObject.getString("chat_duration"));
                                inboxClass.setIsadmin(jsonObject.getInt("isadmin"));
                                inboxClass.setStrUserId("1");
                                inboxClassList.add(inboxClass);
                                Constants.inboxList.add(inboxClass);

                            }
                        }
                    }
                    // A new adapter is installed each time instead of notifying the old one,
                    // because the old one may wrap Constants.inboxList rather than inboxClassList.
                    arrayAdapter = new ArrayAdapter(inboxClassList);
                    recyclerInbox.setAdapter(arrayAdapter);
                    arrayAdapter.notifyDataSetChanged();
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Asks the server to delete the chat between the user and receiver_id while a non-cancelable
     * progress dialog blocks input, then reloads the list on success.
     */
    private class DELETECHATLISTAPI extends AsyncTask<Void,Void,Void>{
        private String receiver_id;
        /**
         * Created when the task object is constructed, so getActivity() must be non-null at that
         * point, which it is when called from a long press on a shown row.
         */
        private ProgressDialog pDialog = new ProgressDialog(getActivity());
        private JSONObject success;
        DELETECHATLISTAPI(String receiver_id){
            this.receiver_id = receiver_id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.setMessage("Loading..");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            String url = Constants.DELETECHATLIST;
            System.out.println("the url is :"+ url);
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            JSONObject jsonObject;

            try{
                jsonObject = new JSONObject();
                jsonObject.put("sender_id", sp.getString(Constants.USERID, ""));
                jsonObject.put("receiver_id", receiver_id);
                Log.e("param",""+jsonObject);
                StringEntity stringEntity = new StringEntity(jsonObject.toString());
                httpPost.setEntity(stringEntity);
                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();
                String responseString = EntityUtils.toString(httpEntity);
                success = new JSONObject(responseString);
                Log.e("response",""+success);
            }catch (Exception e){
                System.out.println("Exception inProfileActivity : "+e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if(pDialog.isShowing()){
                pDialog.dismiss();
                pDialog.hide();
            }
            try {
                // "1" reloads the list, "0" shows the server's "message" as a toast, and any other
                // value, or a null reply, does nothing visible.
                if(success.getString("success").equals("1")){
                    inboxClassList.clear();
                    // When arrayAdapter wraps inboxClassList, the notify below shows an empty list
                    // until this fetch completes and installs a new adapter.
                    new GETCHATLISTAPI().execute();
                    arrayAdapter.notifyDataSetChanged();
                }else if(success.getString("success").equals("0")){
                    Toast.makeText(getActivity(), success.getString("message"), Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }


   /**
    * Binds InboxClass rows to raw_inbox views and launches the profile, chat and delete actions
    * from them. Admin rows and user rows get different bindings and listeners.
    */
   public class ArrayAdapter extends RecyclerView.Adapter<ArrayAdapter.MyViewHolder>{

        private List<InboxClass> inboxClassList;
        /**
         * Keeps a reference to the given list rather than a copy, so clearing or refilling that
         * list changes what getItemCount and binding see.
         */
        ArrayAdapter(List<InboxClass> inboxClassList){
            this.inboxClassList = inboxClassList;
        }
        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_inbox, parent, false);
            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
            // Admin rows carry only the message fields, so name, picture and online state are
            // fixed here instead of being read from the row.
            if (inboxClassList.get(position).getIsadmin() == 1){
                holder.imgInboxUserState.setVisibility(View.GONE);
                holder.txtInboxUsername.setText("Admin");
                holder.txtInboxLastMsg.setText(inboxClassList.get(position).getLastMsg());
                holder.txtInboxTime.setText(inboxClassList.get(position).getMsgTime());
                holder.imgInboxProfile.setImageDrawable(ContextCompat.getDrawable(Objects.requireNonNull(getActivity()), R.drawable.fenvetor_logo));
                // The unread count is a string from the server. Exactly "0" hides the badge, and
                // any other value is shown as text.
                if (inboxClassList.get(position).getMsgCount().equals("0")){
                    holder.txtInboxMsgCount.setVisibility(View.GONE);
                }else{
                    holder.txtInboxMsgCount.setVisibility(View.VISIBLE);
                    holder.txtInboxMsgCount.setText(inboxClassList.get(position).getMsgCount());
                }
                holder.inboxRawLinear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stopTimer();
                        Intent intent = new Intent(getActivity(), PrivateChatActivity.class);
                        intent.putExtra("receiver_id","1");
                        intent.putExtra("username","Admin");
                        startActivity(intent);
                    }
                });
            }else {
                holder.imgInboxUserState.setVisibility(View.VISIBLE);
                // Only the exact value "Male" gets the male placeholder. Any other gender string,
                // including an empty one, uses the female placeholder while Picasso loads the
                // image URL.
                if (inboxClassList.get(position).getGender().equals("Male")){
                    Picasso.with(getActivity()).load(inboxClassList.get(position).getUserImage())
                            .placeholder(R.drawable.no_profile_male)
                            .into(holder.imgInboxProfile);
                }else{
                    Picasso.with(getActivity()).load(inboxClassList.get(position).getUserImage())
                            .placeholder(R.drawable.no_profile_female)
                            .into(holder.imgInboxProfile);
                }

                // online_time holds either the literal "online" or something else. Anything else
                // shows the offline icon.
                if (inboxClassList.get(position).getOnline_time().equals("online")){
                    holder.imgInboxUserState.setImageDrawable(ContextCompat.getDrawable(Objects.requireNonNull(getActivity()), R.drawable.img_online_user));
                }else{
                    holder.imgInboxUserState.setImageDrawable(ContextCompat.getDrawable(Objects.requireNonNull(getActivity()), R.drawable.img_offline_user));
                }
                if (inboxClassList.get(position).getMsgCount().equals("0")){
                    holder.txtInboxMsgCount.setVisibility(View.GONE);
                }else{
                    holder.txtInboxMsgCount.setVisibility(View.VISIBLE);
                    holder.txtInboxMsgCount.setText(inboxClassList.get(position).getMsgCount());
                }
                holder.txtInboxUsername.setText(inboxClassList.get(position).getUserName());
                holder.txtInboxLastMsg.setText(inboxClassList.get(position).getLastMsg());
                holder.txtInboxTime.setText(inboxClassList.get(position).getMsgTime());
                // Reads the row at click time using the position captured at bind, so the values
                // come from whatever the list holds at that index then.
                holder.imgInboxProfile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), UserProfileActivity.class);
                        intent.putExtra("userid", inboxClassList.get(position).getStrUserId());
                        intent.putExtra("username", inboxClassList.get(position).getUserName());
                        intent.putExtra("imgLink", inboxClassList.get(position).getUserImage());
                        intent.putExtra("gender", inboxClassList.get(position).getGender());
                        startActivity(intent);
                    }
                });

                // Polling stops before the chat opens, and onStart restarts it when this fragment
                // becomes visible again.
                holder.inboxRawLinear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stopTimer();
                        Intent intent = new Intent(getActivity(), PrivateChatActivity.class);
                        intent.putExtra("receiver_id", inboxClassList.get(position).getStrUserId());
                        intent.putExtra("username", inboxClassList.get(position).getUserName());
                        startActivity(intent);
                    }
                });
                holder.inboxRawLinear.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The row's user is taken now, as a poll may reorder the list while the
                        // dialog is open.
                        final String receiverId = inboxClassList.get(position).getStrUserId();
                        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));
                        builder.setCancelable(false);
                        builder.setTitle(inboxClassList.get(position).getUserName());
                        builder.setMessage("Are you sure you want to delete this chat?");
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Runs on the main thread, which DELETECHATLISTAPI needs because
                                // its onPreExecute shows a dialog.
                                new DELETECHATLISTAPI(receiverId).execute();
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                        // Returning true consumes the long press, so no click opens the chat.
                        return true;
                    }
                });

            }

        }


        /**
         * Tracks the wrapped list's current size, so a list cleared without a new adapter reports
         * zero rows after the next notify.
         */
        @Override
        public int getItemCount() {
            return inboxClassList.size();
        }

        /**
         * Looks up each child view once per inflated row, so that onBindViewHolder can reuse these
         * references when RecyclerView recycles the row.
         */
        class MyViewHolder extends RecyclerView.ViewHolder{
            private ImageView imgInboxProfile,imgInboxUserState;
            private TextView txtInboxUsername,txtInboxTime,txtInboxLastMsg,txtInboxMsgCount;
            private RelativeLayout inboxRawLinear;
            MyViewHolder(View v){
                super(v);
                imgInboxProfile = v.findViewById(R.id.imgInboxProfile);
                imgInboxUserState = v.findViewById(R.id.imgInboxUserState);
                txtInboxUsername = v.findViewById(R.id.txtInboxUsername);
                inboxRawLinear = v.findViewById(R.id.inboxRawLinear);
                txtInboxTime = v.findViewById(R.id.txtInboxTime);
                txtInboxLastMsg = v.findViewById(R.id.txtInboxLastMsg);
                txtInboxMsgCount = v.findViewById(R.id.txtInboxMsgCount);
            }
        }
    }


}
