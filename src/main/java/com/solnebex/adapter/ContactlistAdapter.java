/*
 * Binds the contact list: each row shows the contact's name, an online marker and a round avatar.
 * Tapping the row's layout opens ChatActivity for that contact. The adapter keeps no state beyond
 * the list passed in, and the round avatar comes from getRoundedShape.
 */
package com.solnebex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnebex.ChatActivity;
import com.solnebex.R;
import com.solnebex.structure.InsertContact;

import java.util.ArrayList;

public class ContactlistAdapter extends RecyclerView.Adapter<ContactlistAdapter.viewholder> {
    ArrayList<InsertContact> contactList;
     Context mContext;

    public ContactlistAdapter(Context context,ArrayList<InsertContact> contactList) {
        this.contactList = contactList;
        this.mContext = context;
    }

    @Override
    public int getItemCount() {
        return contactList.size();
    }

    @Override
    public void onBindViewHolder(viewholder holder, final int position) {
        holder.contactName.setText(contactList.get(position).getContactname());
        // Any status other than "offline", in any case, counts as online, including an empty
        // string.
        if (!contactList.get(position).getContactStatus().equalsIgnoreCase("offline")) {
            holder.onlineStatus.setVisibility(View.VISIBLE);
        } else {
            holder.onlineStatus.setVisibility(View.GONE);
        }

        // Uses the image view's current bitmap, so a recycled row rounds the avatar left by its
        // previous bind. The drawable must be a BitmapDrawable.
        BitmapDrawable drawable = (BitmapDrawable) holder.contactImage.getDrawable();
        Bitmap bitmap = drawable.getBitmap();
        holder.contactImage.setImageBitmap((getRoundedShape(bitmap)));
        // Only the contactLayout area takes the tap, not the whole item view. The email goes out
        // as the "userjid" extra, the same key the chat list uses for a jid.
        holder.contactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle=new Bundle();
                bundle.putString("sendname",contactList.get(position).getContactname());
                bundle.putString("status",contactList.get(position).getContactStatus());
                bundle.putString("userjid",contactList.get(position).getContactemail());
                Intent intent=new Intent(mContext,ChatActivity.class);
                intent.putExtras(bundle);
                mContext.startActivity(intent);

            }
        });

    }

    @Override
    public viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent, the root's layout_ attributes in the contactlist layout are not
        // applied.
        View itemview=LayoutInflater.from(mContext).inflate(R.layout.contactlist,null);
        viewholder holder=new viewholder(itemview);
        return holder;
    }

    /**
     * Holds the row's name, avatar, marker and tappable layout, looked up once per inflated view.
     */
    public class viewholder extends RecyclerView.ViewHolder {
        TextView contactName;
        ImageView contactImage,onlineStatus;
        RelativeLayout contactLayout;
        public viewholder(View itemView) {
            super(itemView);
            this.contactName= (TextView) itemView.findViewById(R.id.name);
            contactImage= (ImageView) itemView.findViewById(R.id.chatimage);
            // The online marker is the view with id nounread.
            onlineStatus= (ImageView) itemView.findViewById(R.id.nounread);
            contactLayout=(RelativeLayout)itemView.findViewById(R.id.chatlayout);
        }
    }

    /**
     * Draws the whole source scaled into a 50x50 pixel square, clipped to a circle of radius 25
     * centred at (24.5, 24.5). Pixels outside the circle stay transparent, and the source is not
     * changed.
     */
    public Bitmap getRoundedShape(Bitmap scaleBitmapImage) {

        int targetWidth = 50;
        int targetHeight = 50;
        Bitmap targetBitmap = Bitmap.createBitmap(targetWidth,
                targetHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(targetBitmap);

        Paint paint = new Paint();
        paint.setColor(R.color.white);
        Path path = new Path();
        path.addCircle(((float) targetWidth - 1) / 2,
                ((float) targetHeight - 1) / 2,
                (Math.min(((float) targetWidth),
                        ((float) targetHeight)) / 2),
                Path.Direction.CCW);

        canvas.clipPath(path);
        Bitmap sourceBitmap = scaleBitmapImage;
        canvas.drawBitmap(sourceBitmap,
                new Rect(0, 0, sourceBitmap.getWidth(),
                        sourceBitmap.getHeight()),
                new Rect(0, 0, targetWidth,
                        targetHeight), null);
        return targetBitmap;
    }

}
