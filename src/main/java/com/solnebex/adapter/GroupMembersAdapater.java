package com.solnebex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.solnebex.AddGroupActivity;
import com.solnebex.R;
import com.solnebex.structure.GroupMembers;
import com.solnebex.structure.GroupSendList;

import java.util.ArrayList;

/**
 * Position 0 is the header row holding the group-name field. Positions 1 and up are member rows
 * with a checkbox. Entry 0 of the member list is never shown as a member, but it still counts
 * towards getItemCount.
 */
public class GroupMembersAdapater extends RecyclerView.Adapter<GroupMembersAdapater.viewholder> {

    Context mContext;
    Boolean isHeader;
    GroupSendList mSendList;
    ArrayList<GroupMembers> mMemberList;
    public GroupMembersAdapater(Context context, GroupSendList addgroupList) {
        mContext=context;
        mSendList=addgroupList;
        mMemberList=addgroupList.getMemberList();
    }

    @Override
    public int getItemCount() {
        return mMemberList.size();
    }

    /**
     * Members come from the GroupSendList passed in, so toggling a checkbox changes the selection
     * held by that object.
     */
    @Override
    public void onBindViewHolder(viewholder holder, final int position) {
        if(position!=0){
            holder.memberName.setText(mMemberList.get(position).getMemberName());
            holder.isChecked.setChecked(mMemberList.get(position).isSelected);
            holder.isChecked.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flips the member's selection, then rebinds every row so each checkbox
                    // matches the list.
                    if(mMemberList.get(position).isSelected){
                        mMemberList.get(position).setIsSelected(false);
                    }else{
                        mMemberList.get(position).setIsSelected(true);
                    }
                    notifyDataSetChanged();
                }
            });
        }else {
            holder.mGroupName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    ((AddGroupActivity)mContext).mGroupName=charSequence+"";
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }
    }

    /**
     * Every position gets its own view type. Rows are never recycled across positions, and only
     * position 0 maps to type 0, the header layout.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        viewholder holder;
        View view;
        if(viewType==0) {
            // The viewholder constructor reads isHeader, so it must be set before the holder is
            // built.
            isHeader=true;
            view = LayoutInflater.from(mContext).inflate(R.layout.memberselecetionheader, parent, false);
            holder = new viewholder(view);
            return holder;
        }else{
            isHeader=false;
            view = LayoutInflater.from(mContext).inflate(R.layout.groupmemberselection, parent, false);
            holder = new viewholder(view);
            return holder;
        }

    }

    public class viewholder extends RecyclerView.ViewHolder{
        TextView memberName;
        CheckBox isChecked;
        EditText mGroupName;
        public viewholder(View itemView) {
            super(itemView);
            if(isHeader){
                mGroupName=((EditText)itemView.findViewById(R.id.groupName));
            }else {
                memberName = ((TextView) itemView.findViewById(R.id.memberName));
                isChecked = ((CheckBox) itemView.findViewById(R.id.selected));
            }
        }
    }
}
