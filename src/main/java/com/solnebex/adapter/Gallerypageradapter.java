package com.solnebex.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.solnebex.fragments.Gallerypager;
import com.solnebex.structure.AttachmentStructure;

import java.util.ArrayList;

/**
 * One page per attachment. Each page is a Gallerypager fragment that gets the attachment's
 * filepath and body, plus its index, as arguments.
 */
public class Gallerypageradapter extends FragmentPagerAdapter {
    ArrayList<AttachmentStructure> galleryList;
    Context mContext;
    public Gallerypageradapter(FragmentManager fm, ArrayList<AttachmentStructure> list, Context context) {
        super(fm);
        galleryList=list;
        mContext=context;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        Log.d("gallery","destroying an item");
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment=null;
        // A null entry in the list gives a null fragment for that position.
        if(galleryList.get(position)!=null) {
            fragment=new Gallerypager();
            Bundle args=new Bundle();
            args.putString("filepath",galleryList.get(position).getFilepath());
            args.putInt("position",position);
            args.putString("body",galleryList.get(position).getBody());
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * The list is the same one the caller passed in, so the caller's list shrinks too. The index
     * must be from 0 to getCount()-1.
     */
    public void deletepage(int positiomn) {
        galleryList.remove(positiomn);
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // the fragment comes from getItem and is added to the fragment manager
        return super.instantiateItem(container, position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Only a page whose view's tag reads "1" (any case) keeps position 1. Every other page
        // reports POSITION_NONE, so the pager drops it and rebuilds it after notifyDataSetChanged.
        int itemIndex = PagerAdapter.POSITION_NONE;
        View view = ((Fragment) object).getView();
        //get the tag
        Object tag = view == null ? null : view.getTag();
        //check if the tag is of the given / desired kind
        if (("" + tag).equalsIgnoreCase("1")) {
            itemIndex = 1;
        }
        return itemIndex;
    }

    @Override
    public int getCount() {
        return galleryList.size();
    }
}
