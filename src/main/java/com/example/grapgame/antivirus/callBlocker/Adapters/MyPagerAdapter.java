/*
 * Supplies the tab pager with its pages: contacts, call log and blocking, with a fresh fragment
 * built whenever the pager asks for one. The page count comes from the constructor and must not
 * exceed three, because getItem returns null and getPageTitle's array lookup throws for any index
 * above 2.
 */
package com.example.grapgame.antivirus.callBlocker.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.example.grapgame.antivirus.callBlocker.Fragments.BlockFrag;
import com.example.grapgame.antivirus.callBlocker.Fragments.FristFrag;
import com.example.grapgame.antivirus.callBlocker.Fragments.SecondFrag;

public class MyPagerAdapter extends FragmentStatePagerAdapter {

    int mNoOftabs;

    public MyPagerAdapter(FragmentManager fm,int tabCount) {
        super(fm);
        this.mNoOftabs=tabCount;
    }

    @Override
    public Fragment getItem(int i) {
        switch (i){
            case 0:
                return new FristFrag();
            case 1:
                return new SecondFrag();
            case 2:
                return new BlockFrag();
            default:
                return null;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are indexed in the same order as getItem's cases, so both must be changed
        // together.
        return new String[]{"Contacts", "Call Log", "Blocking"}[position];
    }

    @Override
    public int getCount() {
        return mNoOftabs;
    }
}
