/*
 * Supplies the pages of a ViewPager: each position has a title and a fragment class, and the
 * number of titles sets the page count. getItem creates a new fragment of that position's class.
 * If setArguments has supplied a map, it attaches the Bundle stored under the page's title.
 */
package co.bralevo.caribbean.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.HashMap;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Titles also act as keys into hashArguments and set getCount, so arrFragmentsClass needs at
     * least as many entries as arrTitles.
     */
    private CharSequence[] arrTitles;
    private Class[] arrFragmentsClass;
    private HashMap<String,Bundle> hashArguments;

    public ViewPagerAdapter(FragmentManager fm,CharSequence[] arrTitles,Class[] arrFragmentsClass){

        super(fm);
        this.arrTitles = arrTitles;
        this.arrFragmentsClass = arrFragmentsClass;
    }

    @Override
    public CharSequence getPageTitle (int position) {

        return arrTitles[position];
    }

    @Override
    public Fragment getItem (int position) {

        try{

            Class<?> cls = arrFragmentsClass [position];

            // Needs a public no-argument constructor. Any failure here, including an out-of-range
            // index, is caught by the handler below, which returns null instead of a fragment.
            Fragment objFragment = (Fragment)cls.newInstance();

            // containsKey compares keys with equals, so a title only finds its Bundle when it
            // equals a String key in the map.
            if(hashArguments != null &&
            hashArguments.containsKey(arrTitles[position])){

                objFragment.setArguments(hashArguments.get(arrTitles[position]));
            }

            return objFragment;
        }
        catch (Exception e){

            return null;
        }
    }

    @Override
    public int getCount() {

        return arrTitles.length;
    }

    /**
     * Read only inside getItem, so it applies to fragments created after this call.
     */
    public void setArguments(HashMap<String,Bundle> hashArguments){

        this.hashArguments = hashArguments;
    }

    @Override
    public int getItemPosition ( Object object ) {

        // Pages are never reported as moved or removed, so notifyDataSetChanged keeps the existing
        // fragments instead of recreating them.
        return POSITION_UNCHANGED;
    }
}
