/*
 * Shows a list of Message objects as chat cards, one card per list element, with the sender, the
 * date plus hour, and the subject and description cut to 42 characters. The adapter holds the
 * caller's list by reference, so callers that change it must notify the adapter. Each card's
 * ViewHolder keeps a back-reference to its adapter and fetches the adapter's listener only when
 * tapped. A listener set after cards exist therefore still receives clicks, and with no listener
 * set, taps do nothing.
 */
package co.bralevo.caribbean.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.objects.Message;

import java.util.List;

public class ChatsAdapter extends RecyclerView.Adapter<ChatsAdapter.ViewHolder> {

    private Context mContext;
    private List<Message> mChats;

    /**
     * Returns the same list the adapter displays, not a copy, so edits made through it change what
     * is shown once the adapter is notified.
     */
    public List<Message> getAllData() {
        return mChats;
    }


    public ChatsAdapter(Context mContext, List<Message> mChats) {
        this.mContext = mContext;
        this.mChats = mChats;
    }

    /**
     * Each instance of this adapter keeps its own listener.
     */
    public ChatsAdapter.OnItemClickListener onItemClickListener;

    @NonNull
    @Override
    public ChatsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chats, parent, false);
        return new ChatsAdapter.ViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(@NonNull ChatsAdapter.ViewHolder holder, int position) {

        holder.tvAdminName.setText(mChats.get(position).getSenderMessage());
        // The date and the hour are joined with a single space between them.
        String fullDate = mChats.get(position).getDate() + " " + mChats.get(position).getHour();
        holder.tvDate.setText(fullDate);
        String max = "";
        // Texts longer than 42 characters are cut to their first 42 and get "..." appended, so a
        // 50-character subject shows as 45 characters, while one of exactly 42 is shown whole.
        // Subject and description must be non-null, since length() is called on them.
        if (mChats.get(position).getSubject().length() > 42) {
            max = mChats.get(position).getSubject().substring(0, 42);
            max = max + "...";
            holder.tvSubject.setText(max);
        } else {
            holder.tvSubject.setText(mChats.get(position).getSubject());
        }

        if (mChats.get(position).getDescription().length() > 42) {
            max = mChats.get(position).getDescription().substring(0, 42);
            max = max + "...";
            holder.tvDescription.setText(max);
        } else {
            holder.tvDescription.setText(mChats.get(position).getDescription());
        }

    }

    @Override
    public int getItemCount() {
        return mChats.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ChatsAdapter parent;
        public CardView cvChat;

        public TextView tvAdminName;
        public TextView tvDate;
        public TextView tvSubject;
        public TextView tvDescription;


        public ViewHolder(@NonNull View itemView, ChatsAdapter parent) {
            super(itemView);
            cvChat = itemView.findViewById(R.id.cvChat);
            tvAdminName = itemView.findViewById(R.id.tvAdminName);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvSubject = itemView.findViewById(R.id.tvSubject);
            tvDescription = itemView.findViewById(R.id.tvDescription);

            cvChat.setOnClickListener(this);

            this.parent = parent;

        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time, so a recycled holder reports its current row. It
            // can be RecyclerView.NO_POSITION (-1) and is passed on unchanged.
            int position = this.getAdapterPosition();
            OnItemClickListener onItemClickListener = this.parent.getOnItemClickListener();

            if (onItemClickListener != null) {
                // Only cvChat has this holder as its click listener, so optionSelected is always
                // the card's id.
                onItemClickListener.onItemClick(this, position, v.getId());
            }
        }
    }

    public void setOnItemClickListener(ChatsAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public ChatsAdapter.OnItemClickListener getOnItemClickListener() {
        return this.onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(ChatsAdapter.ViewHolder viewHolder, int position, int optionSelected);
    }

}
