/*
 * Shows the emoji picker as a three-column grid, with Emojilistadapter supplying the items from
 * the host activity.
 */
package com.solnebex.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnebex.R;
import com.solnebex.adapter.Emojilistadapter;

public class Emojilists extends Fragment
{
    View mainview=null;
    RecyclerView listview=null;
    GridLayoutManager layoutmanage=null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflating with attachToRoot false leaves it to the fragment manager to add the view to
        // the container.
        mainview=inflater.inflate(R.layout.emojilayout, container, false);
        listview=(RecyclerView)mainview.findViewById(R.id.emo);
        // The grid has three columns, so each row shows three emoji items.
        layoutmanage=new GridLayoutManager(getActivity(),3);
        listview.setLayoutManager(layoutmanage);
        Emojilistadapter adapter=new Emojilistadapter(getActivity());
        listview.setAdapter(adapter);

        return mainview;
    }
}
