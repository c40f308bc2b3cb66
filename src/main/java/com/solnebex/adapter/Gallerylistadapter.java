/*
 * Shows gallery thumbnails for picking images, with a marker on entries flagged as selected.
 * Thumbnails come from a bitmap list kept parallel to the gallery entries. Taps are reported by
 * index to the hosting PickImageActivity, which the Context must be.
 */
package com.solnebex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnebex.PickImageActivity;
import com.solnebex.R;
import com.solnebex.structure.Attachmentgallery;

import java.util.ArrayList;

public class Gallerylistadapter extends RecyclerView.Adapter<Gallerylistadapter.viewholder> {

    Context mContext;
    ArrayList<Attachmentgallery> galleryList = new ArrayList<>();
    ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();

    public Gallerylistadapter(Context context,ArrayList<Attachmentgallery> list,ArrayList<Bitmap> bitmapList) {
        mContext=context;
        galleryList=list;
        this.bitmapList =bitmapList;
    }

    @Override
    public int getItemCount() {
        // The count comes from the gallery entries, so bitmapList must have at least as many
        // items.
        return galleryList.size();
    }

    @Override
    public void onBindViewHolder(viewholder holder, final int position) {

        // A failure while setting the bitmap is printed, and the row keeps its previous image.
        try {
            holder.galleryImage.setImageBitmap((bitmapList.get(position)));
        }catch (Exception e){
            e.printStackTrace();
        }

        // Each entry's selected field decides the overlay, so a change shows only after the row is
        // bound again.
        if(galleryList.get(position).selected){
            holder.selectedImage.setVisibility(View.VISIBLE);
        }
        else {
            holder.selectedImage.setVisibility(View.GONE);
        }

        // A tap passes this bind's position to selectedimage; the Context must be a
        // PickImageActivity.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    ((PickImageActivity)mContext).selectedimage(position);
            }
        });

        Log.d("gallery","listsize"+galleryList.size()+" pagination size"+(position+1));

        if(bitmapList.get(position)==null)
        {
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public viewholder onCreateViewHolder(ViewGroup parent, int viewType) {

        View convertview= LayoutInflater.from(mContext).inflate(R.layout.item_gallery_list,null);

        return new viewholder(convertview);
    }

    public class viewholder extends  RecyclerView.ViewHolder{
        ImageView galleryImage;
        TextView selectedImage;

        public viewholder(View itemView) {
            super(itemView);
            galleryImage= (ImageView) itemView.findViewById(R.id.galleryimage);
            selectedImage= (TextView) itemView.findViewById(R.id.selectedimage);

        }
    }

}
