/*
 * Feeds a list with blocked-call rows, pairing each phone number with the time string at the same
 * index of a second, parallel list. getView inflates a row only when the list has none to recycle,
 * caches its text views in a Holder stored as the view's tag, and reuses that Holder on later
 * binds.
 */
package com.example.grapgame.antivirus.callBlocker.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.grapgame.antivirus.R;

import java.util.ArrayList;

public class BlockHistryAdapter extends BaseAdapter {

    Context mContext;
    ArrayList<String> callPhoneNo,dateTime;
    public BlockHistryAdapter(Context mContext , ArrayList<String> callPhoneNo,ArrayList<String> dateTime){
        this.mContext=mContext;
        this.callPhoneNo=callPhoneNo;
        this.dateTime=dateTime;
    }

    @Override
    public int getCount() {
        // The row count comes from the number list alone, so dateTime must hold at least as many
        // entries or getView's dateTime.get(i) throws.
        return callPhoneNo.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Holder holder;

        if(view==null){

            holder=new Holder();

            view= LayoutInflater.from(mContext).inflate(R.layout.blocked_histry_single_row,null);

            holder.blockCallerNumber=view.findViewById(R.id.block_caller_number);
            holder.blockCallerTime=view.findViewById(R.id.block_caller_time);
            view.setTag(holder);

        }
        else {
            holder=(Holder)view.getTag();
        }

        holder.blockCallerNumber.setText(callPhoneNo.get(i));
        holder.blockCallerTime.setText(dateTime.get(i));


        return view;
    }

    public class Holder{
        TextView blockCallerName,blockCallerNumber,blockCallerTime;
    }
}
