/*
 * Lists every image in external media storage as a three-column grid and lets the user toggle a
 * selected flag on each. onCreate collects each image's file path as an unselected
 * Attachmentgallery. setupadapter then reverses the list and builds a parallel bitmap list whose
 * slots line up with the entries by index. Only the first 25 thumbnails are decoded up front;
 * setpagination decodes later slots from a given position, and both changes redraw through the
 * shared adapter.
 */
package com.solnebex;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.solnebex.adapter.Gallerylistadapter;
import com.solnebex.structure.Attachmentgallery;

import java.util.ArrayList;
import java.util.Collections;

public class PickImageActivity extends AppCompatActivity {
RecyclerView galleryimagelist;
    GridLayoutManager layoutmanager;
    Gallerylistadapter adapter;
    ArrayList<Attachmentgallery> gallerylist=new ArrayList<>();
    /**
     * Same length and order as gallerylist. A null slot means that entry's thumbnail has not been
     * decoded yet.
     */
    ArrayList<Bitmap> bitmapobj=new ArrayList<>();
/**
 * False while setpagination is decoding, so a call arriving during that time does nothing.
 */
boolean pagination=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_image);
        galleryimagelist=(RecyclerView)findViewById(R.id.galleryimagelists);
        layoutmanager=new GridLayoutManager(this,3);
        galleryimagelist.setLayoutManager(layoutmanager);
        // Projection of all columns; only DATA, the file path, is read.
        String[] STAR={"*"};
        Uri allImages = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor allImagesCursor = getContentResolver().query(allImages,STAR, null, null, null);
// after the query, you will have to go to the first result
        if (allImagesCursor != null){
            if (allImagesCursor.moveToFirst()) {
                do {
// insert all info in the structure
                    String fileName = allImagesCursor.getString(allImagesCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                 Attachmentgallery atach_stru = new Attachmentgallery();
                    atach_stru.setFilepath(fileName);
                    atach_stru.setSelected(false);

                    gallerylist.add(atach_stru);

                } while (allImagesCursor.moveToNext());

            }
            allImagesCursor.close();
        }
setupadapter();
    }



    /**
     * Toggles the entry at pos and redraws the whole grid. A pos outside the list changes nothing.
     */
    public void selectedimage(int pos){
        for(int i=0;i<gallerylist.size();i++){
            if(i==pos){
            gallerylist.get(i).setSelected(!gallerylist.get(i).selected);
                adapter.notifyDataSetChanged();
                break;
            }
        }

    }

    public void setupadapter(){
        // The reversal happens before any bitmap is built, so both lists share the reversed order.
        Collections.reverse(gallerylist);

        // Example: 30 images give 25 decoded 250x250 thumbnails followed by 5 null slots; 10
        // images are all decoded.
        if(gallerylist.size()>25) {
            for (int i = 0; i < 25; i++) {
                android.graphics.Bitmap mThumbnail = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(gallerylist.get(i).getFilepath()), 250, 250);
                bitmapobj.add(mThumbnail);
            }
            for(int i=25;i<gallerylist.size();i++) {
                bitmapobj.add(null);
            }
        }else
        {
            for (int i = 0; i < gallerylist.size(); i++) {
                android.graphics.Bitmap mThumbnail = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(gallerylist.get(i).getFilepath()), 250, 250);
                bitmapobj.add(mThumbnail);
            }
        }

 adapter=new Gallerylistadapter(this,gallerylist,bitmapobj);

        galleryimagelist.setAdapter(adapter);

    }

    /**
     * Decodes up to 20 thumbnails starting at currentposition, replacing slots in place so indexes
     * stay aligned. Example with 100 images: position 25 fills slots 25 to 44, and position 90
     * falls to the else branch and fills 90 to 99.
     */
    public void setpagination(final int currentposition){

        if (pagination) {
            pagination = false;
            Log.d("gallery","gallery list size "+gallerylist.size());
            Log.d("gallery","currentposition "+currentposition);
          // When exactly 20 or fewer entries remain, the else branch decodes through the last
          // entry.
          if ((currentposition + 20) < gallerylist.size()) {
                  for (int i = currentposition; i < (currentposition + 20); i++) {
                      android.graphics.Bitmap mThumbnail = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(gallerylist.get(i).getFilepath()), 250, 250);
                      bitmapobj.set(i, mThumbnail);

                  }
                Log.d("gallery","bitmapobj "+bitmapobj.size());
                adapter.notifyDataSetChanged();
              pagination=true;
              }else
                {
                    for(int i=currentposition;i<gallerylist.size();i++) {

                        android.graphics.Bitmap mThumbnail = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(gallerylist.get(i).getFilepath()), 250, 250);
                        bitmapobj.set(i,mThumbnail);

                    }
                    adapter.notifyDataSetChanged();
                    pagination=true;
                }


        }
    }





    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.pick_image, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
