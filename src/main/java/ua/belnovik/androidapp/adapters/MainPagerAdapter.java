/*
 * Feeds slider pages to a ViewPager, creating a SliderItemFragment for each SlideModel and passing
 * the model as a serialized argument. addItems replaces the slides. Because getItemPosition
 * reports every page as gone, each existing page fragment is rebuilt from the new list.
 */
package ua.belnovik.androidapp.adapters;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import ua.belnovik.androidapp.models.SlideModel;
import ua.belnovik.androidapp.sub_fragments.SliderItemFragment;

public class MainPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<SlideModel> itemsList = new ArrayList<SlideModel>();

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addItems (ArrayList<SlideModel> listContent){

        itemsList.clear();
        itemsList.addAll(listContent);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {

        Bundle bundle = new Bundle();
        // putSerializable requires SlideModel to be Serializable. A fresh fragment is built on
        // each call.
        bundle.putSerializable("main_slider_fragment_key",  itemsList.get(position));

        Fragment fragment = new SliderItemFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {

        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return itemsList.size();
    }

    @Override
    public Parcelable saveState() {
        // No page state is saved, so restored pages start again from their arguments alone.
        return null;
    }
}
