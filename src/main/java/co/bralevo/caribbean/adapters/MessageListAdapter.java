/*
 * Shows a chat conversation in a RecyclerView, choosing for each row between a "sent" layout and a
 * "received" layout. getItemViewType decides the type by comparing the message's sender with the
 * user code stored in the app preferences. onCreateViewHolder inflates the layout for that type,
 * and onBindViewHolder casts the holder back to the matching class and fills in its text. The
 * adapter reads the list it was given directly, so the caller and the adapter share that list, and
 * changes to it only appear after a notify call.
 */
package co.bralevo.caribbean.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.help.Utilities;
import co.bralevo.caribbean.objects.Message;

import java.util.List;

import org.json.JSONObject;

public class MessageListAdapter extends RecyclerView.Adapter {

    private String TAG = "TAG.MessageListAdapter";
    private Context mContext;
    private List<Message> mMessageList;
    private static final int VIEW_TYPE_MESSAGE_SENT = 1;
    private static final int VIEW_TYPE_MESSAGE_RECEIVED = 2;
    /**
     * Holds the user data parsed by the latest getItemViewType call; it is rebuilt on every call
     * rather than cached.
     */
    private JSONObject jsDataUser;

    /**
     * The list is kept by reference, not copied, and it must not be null because the constructor
     * reads its size.
     */
    public MessageListAdapter(Context context, List<Message> messageList) {
        Log.e(TAG , "PASO O NO");
        mContext = context;
        mMessageList = messageList;
        Log.e(TAG , "SI PASO " + mMessageList.size());
    }

    @Override
    public int getItemCount() {
            return mMessageList.size();
    }

    // Determines the appropriate ViewType according to the sender of the message.
    @Override
    public int getItemViewType(int position) {
        try {

            Log.e("TAGMESSAGE2" , "->> 123");
            Message message = mMessageList.get(position);
            // Preferences are read and parsed again for every row, so a change of logged-in user
            // is picked up on the next layout pass. If the JSON lacks CODIGO_USUARIO, getString
            // throws into the catch below.
            String sbDataUser = Utilities.getDataUserPreferences(mContext);
            jsDataUser = new JSONObject(sbDataUser);
            String sbUser = jsDataUser.getString("CODIGO_USUARIO");

            // equals is called on the sender, so a message with a null sender ends in the catch
            // and is shown as received. Example: with CODIGO_USUARIO "45", a message from "45"
            // gets type 1 and a message from any other sender gets type 2.
            if (message.getSender().equals(sbUser)) {
                // If the current user is the sender of the message
                return VIEW_TYPE_MESSAGE_SENT;
            } else {
                // If some other user sent the message
                return VIEW_TYPE_MESSAGE_RECEIVED;
            }
        }
        catch (Exception ex){
            // On any failure an alert is shown and the message is shown as received.
            Log.e(TAG, ex.getMessage(), ex);
            Utilities.showAlertDialog( mContext, ex.getMessage() );

        }

        return VIEW_TYPE_MESSAGE_RECEIVED;
    }

    // Inflates the appropriate layout according to the ViewType.
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        Log.e("TAGMESSAGE3" , "->> paso ");
        // Every type other than VIEW_TYPE_MESSAGE_SENT gets the received layout.
        if (viewType == VIEW_TYPE_MESSAGE_SENT) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_message_sent, parent, false);
            return new SentMessageHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_message_received, parent, false);
            return new ReceivedMessageHolder(view);
        }

    }

    // Passes the message object to a ViewHolder so that the contents can be bound to UI.
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.e("TAGMESSAGE3" , "->> paso1234535 ");
        Message message = mMessageList.get(position);
        Log.e("TAGMESSAGE" , "->> " + message.getSubject());

        // The holder's own view type, not the position, chooses the cast, so the cast always
        // matches the class created in onCreateViewHolder.
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_MESSAGE_SENT:
                ((SentMessageHolder) holder).bind(message);
                break;
            case VIEW_TYPE_MESSAGE_RECEIVED:
                ((ReceivedMessageHolder) holder).bind(message);
        }
    }

    private class SentMessageHolder extends RecyclerView.ViewHolder {
        TextView tvMessageSend, tvMessageTime;

        SentMessageHolder(View itemView) {
            super(itemView);
            tvMessageSend = (TextView) itemView.findViewById(R.id.tvMessageSend);
            tvMessageTime = (TextView) itemView.findViewById(R.id.tvMessageTime);
        }

        /**
         * Shows the description and the hour; the subject is only logged, never displayed.
         */
        void bind(Message message) {
            tvMessageSend.setText(message.getDescription());
            tvMessageTime.setText(message.getHour());
        }
    }

    private class ReceivedMessageHolder extends RecyclerView.ViewHolder {
        TextView tvDescriptionMessage, tvMessageTime, tvSenderName;
        ImageView ivPerfil;

        public ReceivedMessageHolder(View itemView) {
            super(itemView);
            tvDescriptionMessage = (TextView) itemView.findViewById(R.id.tvDescriptionMessage);
            tvMessageTime = (TextView) itemView.findViewById(R.id.tvMessageTime);
            ivPerfil = (ImageView) itemView.findViewById(R.id.ivPerfil);
        }

        /**
         * Fills the same two fields as the sent holder: the description and the hour.
         */
        public void bind(Message message) {
            tvDescriptionMessage.setText(message.getDescription());
            tvMessageTime.setText(message.getHour());
        }
    }
}
