/*
 * Shows one page of the attachment gallery: a preview of the file and an editable caption.
 * onCreate reads the file path, page position and initial caption from the arguments. onCreateView
 * previews images as a 500 by 500 thumbnail and other files as an attachment icon. Every caption
 * edit is reported to AttachmentActivity together with this page's position.
 */
package com.solnebex.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;

import com.solnebex.AttachmentActivity;
import com.solnebex.R;

public class Gallerypager extends Fragment
{
    View mainView=null;
    ImageView galleryImage;
    EditText textCaption;
    int galleryPosition;
    String filePath,caption;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Expects 'filepath', 'position' and 'body' in the arguments; a missing 'body' leaves
        // caption null, which is handled below.
        filePath=getArguments().getString("filepath");
        galleryPosition=getArguments().getInt("position");
        caption=getArguments().getString("body");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        mainView=LayoutInflater.from(getActivity()).inflate(R.layout.gallerypageritem,null);
        galleryImage=(ImageView)mainView.findViewById(R.id.selectedimage);

        // unknown extensions give no mime type and fall through to the attachment icon
        String mimetype=(""+getMimeType(filePath)).split("/")[0];

        // For example, "image/jpeg" splits to "image" and gets a thumbnail, while "video/mp4" gets
        // the attachment icon.
        if(mimetype.equalsIgnoreCase("image"))
        {
            // The full file is decoded first, then scaled and centre-cropped to exactly 500 by 500
            // pixels.
            Bitmap bitmp=ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(filePath),500,500);
            galleryImage.setImageBitmap(bitmp);
        }
        else
        {
            galleryImage.setImageResource(R.drawable.attach);
        }

        textCaption=(EditText)mainView.findViewById(R.id.addcaption);


        // A missing caption starts the field empty.
        if(caption==null)
        {
            textCaption.setText("");
        }
        else
        {
            textCaption.setText(caption);
        }
        // setText runs before the watcher is added, so filling in the initial caption is not
        // reported back to the activity.
        textCaption.addTextChangedListener(new TextWatcher()
        {
            // Fires on each edit with the full current text, so the activity receives the whole
            // caption for this position, not just the changed part.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                ((AttachmentActivity)getActivity()).textcaption(galleryPosition,s+"");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        return mainView;
    }

    /**
     * Spaces are encoded as %20 first because getFileExtensionFromUrl returns an empty extension
     * for names it cannot match, such as ones containing spaces. With the encoding, "my photo.jpg"
     * yields "jpg". An extension with no known type returns null.
     */
    public static String getMimeType(String url) {
        String type = null;
        Log.d("mimetype","url "+url);
        String replacetext=url.replace(" ","%20");
        String extension = MimeTypeMap.getFileExtensionFromUrl(replacetext);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }
}
