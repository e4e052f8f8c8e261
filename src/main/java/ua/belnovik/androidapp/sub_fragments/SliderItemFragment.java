/*
 * Shows one slide taken from the fragment's arguments, where a SlideModel is stored as a
 * serializable under MAIN_FRAGMENT_KEY. The slide gives the title and a picture address that
 * AQuery loads into the image view. It also gives a service id, which a tap on the page passes to
 * AdditionalServiceActonActivity under ACTION_ID.
 */
package ua.belnovik.androidapp.sub_fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;

import ua.belnovik.androidapp.Constants;
import ua.belnovik.androidapp.R;
import ua.belnovik.androidapp.activity_helper.AdditionalServiceActonActivity;
import ua.belnovik.androidapp.models.SlideModel;

/**
 * One promo slide: its picture and title; a tap opens the slide's service action.
 */
public class SliderItemFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_slider_item, container, false);
        // The arguments must hold the slide before the view is created; without them getArguments
        // returns null and this line throws.
        final SlideModel slide = (SlideModel) getArguments().getSerializable(Constants.MAIN_FRAGMENT_KEY);

        ((TextView) v.findViewById(R.id.slide_title)).setText(slide.getTitle());
        // The two true flags ask AQuery to cache the picture in memory and on file.
        new AQuery(v).id((ImageView) v.findViewById(R.id.slide_picture)).image(slide.getPicture(), true, true);

        // The listener sits on the root view, so a tap anywhere on the slide opens the action.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), AdditionalServiceActonActivity.class);
                intent.putExtra(Constants.ACTION_ID, slide.getServiceId());
                startActivity(intent);
            }
        });
        return v;
    }
}
