/*
 * Pages through rings one at a time, starting at the one tapped in the grid. onCreate reads the
 * ring list and the start index from the extras set by MobileHitActivity. setData then gives the
 * list to the pager adapter and jumps to that index. The adapter's media player is released in
 * onDestroy.
 */
package ua.belnovik.androidapp.activity_helper;

import android.support.v7.app.ActionBar;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ua.belnovik.androidapp.R;
import ua.belnovik.androidapp.adapters.MobileHitPagerAdapter;
import ua.belnovik.androidapp.models.RingModel;
import ua.belnovik.androidapp.utils.PagerContainer;

public class MobileHitPageActivity extends ActionBarActivity {
    private PagerContainer pagerContainer;
    private MobileHitPagerAdapter adapter;
    private ArrayList<RingModel> ringList;
    private int mobapp_ring_position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_hit_page);

        Bundle bun = getIntent().getExtras();
        // Without extras, ringList stays null and the start index stays 0.
        if (bun != null) {
            mobapp_ring_position = bun.getInt("mobapp-rings-position");
            ringList = (ArrayList<RingModel>) bun.getSerializable("mobapp-rings-list");
        }
        pagerContainer = (PagerContainer) findViewById(R.id.pager_container);
        adapter = new MobileHitPagerAdapter(this);
        setData();
    }

    /**
     * Custom action bar whose back area finishes this screen.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        final android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        // Inflate the custom view
        final LayoutInflater inflater = LayoutInflater.from(this);
        final View mCustomView = inflater.inflate(R.layout.menu_main, null);

        actionBar.setCustomView(mCustomView);
        actionBar.setDisplayShowCustomEnabled(true);

        ImageView arrow_back = (ImageView) mCustomView.findViewById(R.id.left_drawer);
        arrow_back.setImageDrawable(getResources().getDrawable(R.drawable.abc_ic_ab_back_holo_dark));

        ImageView logo = (ImageView) mCustomView.findViewById(R.id.icon_image);
        logo.setImageDrawable(getResources().getDrawable(R.drawable.small_logo_cut));

        TextView menu_title = (TextView) mCustomView.findViewById(R.id.title);
        menu_title.setText(getString(R.string.mobile_hit));

        LinearLayout menu_selector = (LinearLayout) mCustomView.findViewById(R.id.menu_selector);

        menu_selector.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                System.gc();
            }
        });

        return true;
    }

    private void setData() {
        // Items are added before the adapter is set on the pager.
        adapter.addItems(ringList);
        ViewPager pager = pagerContainer.getViewPager();
        pager.setAdapter(adapter);
        // Two pages on each side of the current one stay created; the pages are 15 px apart.
        pager.setOffscreenPageLimit(2);
        pager.setPageMargin(15);
        // Children are not clipped, so neighbouring pages can draw beside the current one.
        pager.setClipChildren(false);
        // Set after the adapter, so the pager opens on the tapped ring.
        pager.setCurrentItem(mobapp_ring_position);
    }

    @Override
    protected void onDestroy() {
        // The adapter's media player is released before the activity is torn down.
        adapter.killMediaPlayer();
        super.onDestroy();
    }
}
