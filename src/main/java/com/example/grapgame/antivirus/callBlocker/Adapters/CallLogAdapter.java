/*
 * Renders call-log entries as rows showing a direction icon, a name that falls back to the number,
 * a trimmed date string, and the name's first letter over a circle colored by row position.
 * Tapping a row opens a dialog with the entry's name and number plus call and message buttons that
 * start dial or SMS intents. Rows are recycled by the list, but every child view is looked up
 * again on each bind rather than cached.
 */
package com.example.grapgame.antivirus.callBlocker.Adapters;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.CallLog;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.grapgame.antivirus.R;

import java.util.ArrayList;

public class CallLogAdapter extends ArrayAdapter<CallLogCustomClass>{

    private Context mContext;

    /**
     * The activity is kept for building dialogs and starting activities; resource 0 is passed
     * because getView inflates its own row layout.
     */
    public CallLogAdapter(@NonNull Activity context, ArrayList<CallLogCustomClass> arrayList) {
        super(context, 0, arrayList);
        this.mContext=context;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        if(convertView==null){
            convertView= LayoutInflater.from(getContext()).inflate(R.layout.call_log_single_row,null,false);
        }
        final CallLogCustomClass callLog = getItem(position);

        TextView time=convertView.findViewById(R.id.time_call_log);
        TextView name=convertView.findViewById(R.id.name_call_log);
        ImageView incoming=convertView.findViewById(R.id.type_call_log_incoming);
        ImageView outgoing=convertView.findViewById(R.id.type_call_log_outgoing);
        ImageView missed=convertView.findViewById(R.id.type_call_log_missed);


        // The incoming, outgoing and missed types pick their icons; any other code leaves the icon
        // states a recycled row had before.
        switch (callLog.getDirCode()){
            case CallLog.Calls.INCOMING_TYPE:
                incoming.setVisibility(View.VISIBLE);
                outgoing.setVisibility(View.GONE);
                missed.setVisibility(View.GONE);
                break;
            case CallLog.Calls.OUTGOING_TYPE:
                incoming.setVisibility(View.GONE);
                outgoing.setVisibility(View.VISIBLE);
                missed.setVisibility(View.GONE);
                break;
            case CallLog.Calls.MISSED_TYPE:
                incoming.setVisibility(View.GONE);
                outgoing.setVisibility(View.GONE);
                missed.setVisibility(View.VISIBLE);
                break;
        }

        if(callLog.getName()==null || callLog.getName().equals(""))
            name.setText(callLog.getNumber());
        else
            name.setText(callLog.getName());

        // Keeps only the text before the first "GMT" in the date's string form; without "GMT" the
        // whole string stays in element 0, while a string that is exactly "GMT" splits to an empty
        // array and lands in the catch, leaving the old text.
        String[] dateArr = callLog.getDate().toString().split("GMT");

        try {
            time.setText(dateArr[0]);
        }
        catch (IndexOutOfBoundsException e){
            e.printStackTrace();
        }

        ImageView firstCharBg=convertView.findViewById(R.id.first_char_bg);
        TextView firstChar=convertView.findViewById(R.id.first_char);

        // A null or empty name leaves the initial blank.
        firstChar.setText("");
        if (callLog.getName()!=null)
        {
            String stringToExtract = callLog.getName();
            if(stringToExtract.length()>0)
                firstChar.setText(String.valueOf(stringToExtract.charAt(0)));
        }

        // Circle colors cycle every four rows, e.g. position 5 gives 5 % 4 = 1 and so circle2.
        switch (position%4){
            case 0:
                firstCharBg.setBackgroundResource(R.drawable.circle_1);
                break;
            case 1:
                firstCharBg.setBackgroundResource(R.drawable.circle2);
                break;
            case 2:
                firstCharBg.setBackgroundResource(R.drawable.circle3);
                break;
            case 3:
                firstCharBg.setBackgroundResource(R.drawable.circle4);
                break;
            default:
                firstCharBg.setBackgroundResource(R.drawable.circle_0);
                break;
        }

        // A new listener is set on every bind and captures this position's entry, so a recycled
        // row opens the dialog for the entry it now shows.
        convertView.setOnClickListener(view -> {
            final Dialog dialog = new Dialog(mContext);
            dialog.setContentView(R.layout.details_custom_dialog);
            dialog.setTitle("Options");
            TextView cName = dialog.findViewById(R.id.c_name);
            TextView cPno = dialog.findViewById(R.id.c_pno);

            cName.setText( callLog.getName());
            cPno.setText( callLog.getNumber());

            ImageView call = dialog.findViewById(R.id.call);
            ImageView message = dialog.findViewById(R.id.message);

            call.setOnClickListener(view1 -> {
                // ACTION_CALL places the call directly and needs CALL_PHONE, so without that
                // permission only a toast is shown.
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(mContext, "Need Phone Call Permission", Toast.LENGTH_SHORT).show();
                } else {
                    mContext.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + callLog.getNumber())));
                }
            });

            message.setOnClickListener(view12 -> {
                // ACTION_SENDTO with an "smsto:" URI opens a messaging app addressed to the
                // number.
                mContext.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + callLog.getNumber())));
            });

            dialog.show();
        });

        return convertView;

    }

}
