/*
 * Feeds a view pager from a fixed list of fragments and a matching array of tab titles, both kept
 * as the caller's references. The page count comes from the fragment list, so titles needs at
 * least as many entries as there are fragments.
 */
package com.prirator.mm.common.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

public class FragmentTabAdapter extends FragmentStatePagerAdapter {
    String[] titles;
    ArrayList<Fragment> fragments;
    public FragmentTabAdapter(FragmentManager fm,String[] titles,ArrayList<Fragment> fragments) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }
    @Override
    public CharSequence getPageTitle(int position) {
        String header = titles[position];
        // Titles of two characters or fewer get a space on each side, so "内科" becomes " 内科 ",
        // which widens short tabs.
        if(header.length()<=2){
            header = " "+header+" ";
        }
        return header;
    }
    @Override
    public int getCount() {
        return fragments.size();
    }
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }
    /**
     * Returning POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged.
     */
    @Override 
    public int getItemPosition(Object object) { 
        return POSITION_NONE; 
    } 
}
