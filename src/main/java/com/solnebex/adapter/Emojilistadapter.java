package com.solnebex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solnebex.ChatActivity;
import com.solnebex.GroupchatActivity;
import com.solnebex.R;

/**
 * Grid of emoji. A tap hands the emoji's drawable id to the chat screen's emojiclicked.
 */
public class Emojilistadapter extends RecyclerView.Adapter<Emojilistadapter.viewholder> {

    Context mContext;
    int[] mEmojis = {R.drawable.emoji_smile, R.drawable.emoji_laugh, R.drawable.emoji_wink,
            R.drawable.emoji_sad, R.drawable.emoji_heart, R.drawable.emoji_thumbsup};

    public Emojilistadapter(Context context) {
        mContext = context;
    }

    @Override
    public int getItemCount() {
        return mEmojis.length;
    }

    @Override
    public void onBindViewHolder(viewholder holder, final int position) {
        holder.emoji.setImageResource(mEmojis[position]);
        holder.emoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mContext instanceof ChatActivity) {
                    ((ChatActivity) mContext).emojiclicked(mEmojis[position]);
                } else if (mContext instanceof GroupchatActivity) {
                    ((GroupchatActivity) mContext).emojiclicked(mEmojis[position]);
                }
            }
        });
    }

    @Override
    public viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(mContext);
        int padding = (int) (8 * mContext.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new viewholder(view);
    }

    public class viewholder extends RecyclerView.ViewHolder {
        ImageView emoji;

        public viewholder(View itemView) {
            super(itemView);
            emoji = (ImageView) itemView;
        }
    }
}
