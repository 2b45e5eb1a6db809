/*
 * Shows the device call log, newest first, with a button that opens the phone dialer. If
 * READ_CALL_LOG is not granted, it shows a toast and returns the bare layout, with no adapter and
 * no dialer listener. Otherwise, each call row's number, type, date, duration and cached name are
 * copied into a CallLogCustomClass in callLogList, which backs a CallLogAdapter.
 */
package com.example.grapgame.antivirus.callBlocker.Fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.example.grapgame.antivirus.R;
import com.example.grapgame.antivirus.callBlocker.Adapters.CallLogAdapter;
import com.example.grapgame.antivirus.callBlocker.Adapters.CallLogCustomClass;

import java.util.ArrayList;
import java.util.Date;

/**
 * A simple {@link Fragment} subclass.
 */
public class SecondFrag extends Fragment {

    /**
     * The list is created with the fragment, not the view, so it is emptied before the call log is
     * read again for a recreated view.
     */
    ArrayList<CallLogCustomClass> callLogList= new ArrayList<>();
    /**
     * Scratch fields that are overwritten for each cursor row and read right away into a new list
     * item.
     */
    String phNumber , callType, callDate, callDuration, pName;
    Date callDayTime;
    ListView listView;
    ImageView dailer;

    public SecondFrag() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_second, container, false);

        // The permission is only checked here, never requested. Without it, the list stays empty
        // until the view is created again after the user grants it.
        if ((ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CALL_LOG) !=
                PackageManager.PERMISSION_GRANTED)){
            Toast.makeText(getActivity(), "Read Call Log Permission Required!", Toast.LENGTH_SHORT).show();
            return view;
        }else {
            callLogList.clear();
            Cursor cursor = getActivity().getContentResolver().query(CallLog.Calls.CONTENT_URI, null,
                     null,null, CallLog.Calls.DATE + " DESC");
            // A null cursor counts as 0 rows, so it shows the "Call Log empty!" toast instead of
            // failing.
            int count = cursor != null ? cursor.getCount() : 0;
            if (count > 0){

                // A fresh cursor sits before the first row, so moveToNext visits every row,
                // starting with the newest call.
                while (cursor.moveToNext()){
                    int indexForPhNumber = cursor.getColumnIndex(CallLog.Calls.NUMBER);
                    int indexForCallType = cursor.getColumnIndex(CallLog.Calls.TYPE);
                    int indexForCallDate = cursor.getColumnIndex(CallLog.Calls.DATE);
                    int indexForCallDuration = cursor.getColumnIndex(CallLog.Calls.DURATION);
                    int indexForPName =  cursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
                    // A row that fails to parse is skipped and its stack trace is printed, while
                    // the loop goes on with the next row. For example, a null type makes parseInt
                    // throw NumberFormatException.
                    try {
                        phNumber = cursor.getString(indexForPhNumber);
                        callType = cursor.getString(indexForCallType);
                        callDate = cursor.getString(indexForCallDate);
                        // The stored date is a millisecond timestamp held as text. It is parsed to
                        // long before the Date is built.
                        callDayTime = new Date(Long.valueOf(callDate));
                        callDuration = cursor.getString(indexForCallDuration);
                        pName = cursor.getString(indexForPName);
                        // The type is kept both as the raw string and as its int code, so "1"
                        // becomes 1.
                        int callTypeCode = Integer.parseInt(callType);
                        CallLogCustomClass callLogCustomClass = new CallLogCustomClass(pName, callType, callDuration, callDayTime, phNumber, callTypeCode);
                        callLogList.add(callLogCustomClass);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }

            }else {
                Toast.makeText(getContext(), "Call Log empty!", Toast.LENGTH_SHORT).show();
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        // Reached only with the permission granted, because the other branch has already returned.
        dailer = view.findViewById(R.id.dailer);
        listView = view.findViewById(R.id.call_log_listview);
        CallLogAdapter customAdapter = new CallLogAdapter(getActivity(), callLogList);
        listView.setAdapter(customAdapter);
        // ACTION_DIAL opens the dialer with no number filled in, and it needs no calling
        // permission.
        dailer.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_DIAL)));
        return view;
    }

}
