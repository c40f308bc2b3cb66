/*
 * Shows each chosen attachment as a screen-wide page with a preview and an editable caption.
 * Images get a 500x500 thumbnail and other files a fixed attach icon, chosen by the MIME type that
 * getMimeType derives from the extension. Captions are loaded from the "shared" preferences under
 * "image" plus the position. Each edit is reported to the hosting AttachmentActivity with that
 * same position.
 */
package com.solnebex.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;

import com.solnebex.AttachmentActivity;
import com.solnebex.R;
import com.solnebex.structure.AttachmentStructure;

import java.util.ArrayList;

public class Gallerylistpager extends RecyclerView.Adapter<Gallerylistpager.viewholder> {

    Context mContext;
    ArrayList<AttachmentStructure> galleryList;

    public Gallerylistpager(Context context,ArrayList<AttachmentStructure> list) {
        mContext=context;
        galleryList=list;
    }

    @Override
    public int getItemCount() {
        return galleryList.size();
    }

    @Override
    public void onBindViewHolder(viewholder holder, final int position) {


        String filepath=galleryList.get(position).getFilepath();
        // files without a known extension have no mime type and are shown as attachments
        String mimeType=getMimeType(filepath);
        // A type such as "image/jpeg" splits into "image" and "jpeg"; an empty string gives one
        // empty element, so index 0 always exists.
        String[] fieltype=(mimeType==null ? "" : mimeType).split("/");

        if(fieltype[0].equalsIgnoreCase("image")) {
            // The full file is decoded, then centre-cropped and scaled to 500 by 500 pixels.
            Bitmap pic = BitmapFactory.decodeFile(filepath);

            Bitmap bitmp = ThumbnailUtils.extractThumbnail(pic, 500, 500);
            holder.selectedImage.setImageBitmap(bitmp);
        }
        else {

            holder.selectedImage.setImageResource(R.drawable.attach);

        }
        SharedPreferences sharedPreferences=mContext.getSharedPreferences("shared",Context.MODE_PRIVATE);
        // Setting this text fires the watcher added at creation, so the stored caption is also
        // reported back to AttachmentActivity.
        String captionText=sharedPreferences.getString("image"+position,"");
        holder.imageCaption.setText(captionText);
        holder.imageCaption.setId(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position as the view type is what makes onCreateViewHolder receive the
        // position in its viewType parameter, so each caption watcher knows its page.
        return position;
    }

    @Override
    public viewholder onCreateViewHolder(ViewGroup parent, final int position) {

        View convertview= LayoutInflater.from(mContext).inflate(R.layout.gallerypageritem,parent,false);


        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        // Each page is as wide as the display's default width and as tall as the parent.
        convertview.setLayoutParams(new RecyclerView.LayoutParams(width, RecyclerView.LayoutParams.MATCH_PARENT));


        EditText caption= (EditText) convertview.findViewById(R.id.addcaption);

        caption.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                ((AttachmentActivity)mContext).textcaption(position,""+s);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return new viewholder(convertview);
    }

    public class viewholder extends  RecyclerView.ViewHolder{
        ImageView selectedImage;
        EditText imageCaption;

        public viewholder(View itemView) {
            super(itemView);
            imageCaption= (EditText) itemView.findViewById(R.id.addcaption);
            selectedImage= (ImageView) itemView.findViewById(R.id.selectedimage);

        }
    }

    /**
     * Returns the MIME type for the path's extension, or null when the extension is unknown.
     * Spaces are encoded as %20 first; for example "a b.jpg" becomes "a%20b.jpg", whose extension
     * "jpg" gives "image/jpeg".
     */
    public static String getMimeType(String url) {
        String type = null;
        Log.d("mimetype","url "+url);
        String replacetext=url.replace(" ","%20");
        String extension = MimeTypeMap.getFileExtensionFromUrl(replacetext);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

}
