/*
 * Shows contacts as rows with name, number, first letter and a colored circle, and narrows them
 * with a text filter. contactList is the list on screen and filter rewrites it in place, while
 * arrayList is a copy of its contents taken at construction and serves as the unfiltered source. A
 * row tap depends on className: "blockfromcontact" opens a confirmation that saves the number
 * through BlacklistDAO and opens BlockListActivity, and any other value opens a dialog with call
 * and message actions.
 */
package com.example.grapgame.antivirus.callBlocker.Adapters;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.grapgame.antivirus.R;
import com.example.grapgame.antivirus.callBlocker.Blacklist;
import com.example.grapgame.antivirus.callBlocker.BlacklistDAO;
import com.example.grapgame.antivirus.callBlocker.BlockListActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ContactListAdapter extends BaseAdapter {

    /**
     * Holds the caller's list object itself, so filter's clear and add also change the list the
     * caller passed in.
     */
    List<ContactCustomClass> contactList=null;
    /**
     * Contents copied once in the constructor; contacts added to the caller's list later are not
     * seen by filter.
     */
    ArrayList<ContactCustomClass> arrayList;
    Context mContext;
    String className;
    BlacklistDAO blackListDao;

    /**
     * Leaves className and blackListDao null; "blockfromcontact".equals(null) is false, so rows
     * built this way always take the call/message branch and never reach the DAO.
     */
    public ContactListAdapter(@NonNull Context context, List<ContactCustomClass> list) {
        this.mContext=context;
        this.contactList =list;

        arrayList=new ArrayList<ContactCustomClass>();
        arrayList.addAll(contactList);
    }
    /**
     * Only this constructor sets className and creates the DAO that the blocking dialog writes
     * through.
     */
    public ContactListAdapter(@NonNull Context context, List<ContactCustomClass> list, String className) {
        this.mContext=context;
        this.contactList =list;

        arrayList=new ArrayList<ContactCustomClass>();
        arrayList.addAll(contactList);
        this.className=className;
        blackListDao=new BlacklistDAO(mContext);
    }

    public class ViewHolder {
        TextView name,phNo,firstChar;
        ImageView firstCharBg;
    }

    @Override
    public int getCount() {
        return contactList.size();
    }

    @Nullable
    @Override
    public ContactCustomClass getItem(int i) {
        return contactList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View view, @NonNull ViewGroup viewGroup) {

        final ViewHolder holder;

        if(view==null){

            holder=new ViewHolder();
            view= LayoutInflater.from(mContext).inflate(R.layout.single_contact_row,null);

            holder.name=view.findViewById(R.id.contact_name);
            holder.phNo=view.findViewById(R.id.contact_no);
            holder.firstChar=view.findViewById(R.id.first_char);
            holder.firstCharBg=view.findViewById(R.id.first_char_bg);
            view.setTag(holder);

        }
        else {
            holder=(ViewHolder)view.getTag();
        }

        // charAt(0) requires every contact name to be non-null and non-empty, otherwise binding
        // the row throws.
        String stringToExtract = contactList.get(position).getName();
        char charToExtract = stringToExtract.charAt(0);
        holder.firstChar.setText(String.valueOf(charToExtract));
        holder.name.setText(stringToExtract);
        holder.phNo.setText(contactList.get(position).getPhNo());


        // Context.getDrawable(int) exists from API 21, so on older devices the circle keeps the
        // layout's background or whatever a recycled row last had.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            switch (position%4){
                case 0:
                    holder.firstCharBg.setBackground(mContext.getDrawable(R.drawable.circle_1));
                    break;
                case 1:
                    holder.firstCharBg.setBackground(mContext.getDrawable(R.drawable.circle2));
                    break;
                case 2:
                    holder.firstCharBg.setBackground(mContext.getDrawable(R.drawable.circle3));
                    break;
                case 3:
                    holder.firstCharBg.setBackground(mContext.getDrawable(R.drawable.circle4));
                    break;
                default:
                    holder.firstCharBg.setBackground(mContext.getDrawable(R.drawable.circle_0));
                    break;
            }
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All handlers below read contactList.get(position) when clicked, not when bound,
                // so they see the list as it is at click time.
                if("blockfromcontact".equals(className)){
                    AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
                    View myView = LayoutInflater.from(mContext).inflate(R.layout.block_from_contact_dialog,null);

                    TextView cName = myView.findViewById(R.id.c_name);
                    TextView cPno = myView.findViewById(R.id.c_pno);

                    cName.setText(contactList.get(position).getName());
                    cPno.setText(contactList.get(position).getPhNo());

                    builder.setView(myView);
                    builder.setTitle("Add to BlackList");
                    builder.setPositiveButton("BLOCK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Only the phone number is set on the new record before it is
                            // persisted; the list activity is then opened and the dialog
                            // dismissed.
                            Blacklist blockPerson=new Blacklist();
                            blockPerson.phoneNumber = contactList.get(position).getPhNo();
                            blackListDao.create(blockPerson);
                            mContext.startActivity(new Intent(mContext, BlockListActivity.class));
                            dialogInterface.dismiss();
                        }
                    });
                    builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }else {
                    final Dialog dialog = new Dialog(mContext);
                    dialog.setContentView(R.layout.details_custom_dialog);
                    dialog.setTitle("Options");
                    TextView cName = dialog.findViewById(R.id.c_name);
                    TextView cPno = dialog.findViewById(R.id.c_pno);

                    cName.setText(contactList.get(position).getName());
                    cPno.setText(contactList.get(position).getPhNo());

                    ImageView call = dialog.findViewById(R.id.call);
                    ImageView message = dialog.findViewById(R.id.message);

                    call.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Without CALL_PHONE the tap returns silently, since ACTION_CALL needs
                            // that permission.
                            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                            mContext.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + contactList.get(position).getPhNo())));
                        }
                    });

                    message.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mContext.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + contactList.get(position).getPhNo())));
                        }
                    });

                    dialog.show();
                }
            }
        });


        return view;
    }

    /**
     * Matches case-insensitively by lowercasing both sides with the default locale and testing
     * substring containment, e.g. "an" keeps "Andy" and "Joanna" but drops "Bob". An empty query
     * restores every entry from arrayList, and notifyDataSetChanged makes the list rebind its
     * rows.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        contactList.clear();
        if (charText.length() == 0) {
            contactList.addAll(arrayList);
        }
        else
        {
            for (ContactCustomClass cntc : arrayList)
            {
                if (cntc.getName().toLowerCase(Locale.getDefault()).contains(charText))
                {
                    contactList.add(cntc);
                }
            }
        }
        notifyDataSetChanged();
    }
}
