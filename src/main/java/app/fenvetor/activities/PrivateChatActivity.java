/*
 * A chat with one user, opened with the extras "receiver_id" and "username". While the screen is
 * started, the conversation is loaded from Constants.RECEIVEMESSAGE at once and then every 3 s,
 * oldest message first, own messages on the right and the other's on the left. Send posts the
 * typed text to Constants.SENDMESSAGE, clears the field and reloads; an empty text sends nothing.
 */
package app.fenvetor.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.fenvetor.R;
import app.fenvetor.constants.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the other user's id, the messages from the last successful load, and the timer that polls
 * for new ones. The list is replaced whole on each load, and the adapter reads it directly.
 */
public class PrivateChatActivity extends BaseActivity {

    private String receiverId;
    private EditText edtMessage;
    private RecyclerView recyclerChat;
    /**
     * Each row is one JSON object from the server, read for sender_id, msg and time. Only
     * ReceiveMessageAPI.onPostExecute writes this list, and it runs on the main thread, so the
     * adapter never sees a half-filled list.
     */
    private List<JSONObject> messageList = new ArrayList<>();
    /**
     * Built with the activity on the main thread, so it is bound to the main looper. The timer's
     * ticks are posted here because AsyncTask.execute must be called from the main thread.
     */
    private Handler handler = new Handler();
    /**
     * A cancelled Timer cannot be scheduled again, so onStart makes a new one each time and onStop
     * cancels it.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_chat);
        // Sent as receiver_id with every send and load request made from this screen.
        receiverId = getIntent().getStringExtra("receiver_id");
        TextView txtChatUsername = findViewById(R.id.txtChatUsername);
        txtChatUsername.setText(getIntent().getStringExtra("username"));
        edtMessage = findViewById(R.id.edtMessage);
        recyclerChat = findViewById(R.id.recyclerChat);
        recyclerChat.setLayoutManager(new LinearLayoutManager(this));
        // The adapter reads messageList itself, so a reload only needs notifyDataSetChanged.
        recyclerChat.setAdapter(new ArrayAdapter());

        findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes a message of only spaces count as empty. The trimmed text is what
                // gets sent.
                String msg = edtMessage.getText().toString().trim();
                if (!msg.isEmpty()) {
                    // The field is cleared before the request starts, so the typed text is gone
                    // whether or not the send succeeds.
                    edtMessage.getText().clear();
                    new SendMessageAPI(msg).execute();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        timer = new Timer();
        // Runs first with no delay, then every 3000 ms. A screen left open for 10 s loads at 0, 3,
        // 6 and 9 s.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask.run executes on the Timer's own thread. Posting to handler moves the
                // AsyncTask start onto the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        new ReceiveMessageAPI().execute();
                    }
                });
            }
        }, 0, 3000);
    }

    @Override
    protected void onStop() {
        // Stops future ticks. A load already posted to handler can still run after this.
        timer.cancel();
        super.onStop();
    }

    /**
     * Posts param as JSON to url and returns the parsed reply, or null when the request or the
     * parse fails.
     */
    private JSONObject post(String url, JSONObject param) {
        System.out.println("the url is :" + url);
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(url);
        try {
            // Writes into the caller's object, so each request carries the stored user id, or ""
            // when none is stored, plus receiverId.
            param.put("sender_id", sp.getString(Constants.USERID, ""));
            param.put("receiver_id", receiverId);
            Log.e("param", "" + param);
            httpPost.setEntity(new StringEntity(param.toString()));
            HttpResponse httpResponse = httpClient.execute(httpPost);
            // A reply body that is not a JSON object throws here, so the method returns null.
            JSONObject success = new JSONObject(EntityUtils.toString(httpResponse.getEntity()));
            Log.e("response", "" + success);
            return success;
        } catch (Exception e) {
            System.out.println("Exception inPrivateChatActivity : " + e);
            return null;
        }
    }

    /**
     * Sends one message. A reply with success "1" triggers a reload at once instead of waiting for
     * the next tick.
     */
    private class SendMessageAPI extends AsyncTask<Void, Void, Void> {
        private String msg;
        private JSONObject success;

        SendMessageAPI(String msg) {
            this.msg = msg;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // JSONObject.put declares JSONException, which is why this call sits inside the
                // try.
                success = post(Constants.SENDMESSAGE, new JSONObject().put("msg", msg));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // optString gives "" when success is missing, so such a reply counts as a failure
            // without throwing. A failed send shows nothing.
            if (success != null && success.optString("success").equals("1")) {
                new ReceiveMessageAPI().execute();
            }
        }
    }

    private class ReceiveMessageAPI extends AsyncTask<Void, Void, Void> {
        private JSONObject success;

        @Override
        protected Void doInBackground(Void... voids) {
            // The JSON object starts empty; post adds both ids, so the request body carries only
            // sender_id and receiver_id.
            success = post(Constants.RECEIVEMESSAGE, new JSONObject());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // getString throws when success is missing. The catch below then leaves the
                // current list on screen unchanged.
                if (success != null && success.getString("success").equals("1")) {
                    JSONArray data = success.getJSONArray("data");
                    // The list is cleared and refilled from data in server order, so a reply with
                    // 3 messages fills positions 0 to 2 in the order they came.
                    messageList.clear();
                    for (int i = 0; i < data.length(); i++) {
                        messageList.add(data.getJSONObject(i));
                    }
                    recyclerChat.getAdapter().notifyDataSetChanged();
                    // Math.max keeps the position at 0 for an empty list: size 0 gives max(0, -1)
                    // = 0.
                    recyclerChat.scrollToPosition(Math.max(0, messageList.size() - 1));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class ArrayAdapter extends RecyclerView.Adapter<ArrayAdapter.MyViewHolder> {

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_chat, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            JSONObject message = messageList.get(position);
            // Compared as text, and optString turns a numeric sender_id into its string form. The
            // row counts as the user's own when it matches the stored user id.
            boolean own = message.optString("sender_id").equals(sp.getString(Constants.USERID, ""));
            ((LinearLayout) holder.itemView).setGravity(own ? Gravity.END : Gravity.START);
            holder.txtChatMsg.setBackgroundResource(own ? R.color.Own : R.color.Other);
            holder.txtChatMsg.setText(message.optString("msg"));
            // The time is shown exactly as the server sent it.
            holder.txtChatTime.setText(message.optString("time"));
        }

        @Override
        public int getItemCount() {
            return messageList.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView txtChatMsg, txtChatTime;

            MyViewHolder(View view) {
                super(view);
                // Looked up once per holder, so rebinding a recycled row does not search the view
                // tree again.
                txtChatMsg = view.findViewById(R.id.txtChatMsg);
                txtChatTime = view.findViewById(R.id.txtChatTime);
            }
        }
    }
}
