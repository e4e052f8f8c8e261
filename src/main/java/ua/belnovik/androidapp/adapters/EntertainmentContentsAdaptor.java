/*
 * Lists entertainment content services as rows of raw_entertainment_contents_item and lets the
 * user order one by tapping its order area. addItems replaces the shown list. getView reuses rows
 * through a ViewHolder in the view tag, loads the picture through AQuery, fills the text and fee
 * fields, and shows either an SMS marker or a phone icon depending on whether the item carries SMS
 * text. The same SMS check decides, on tap, whether an SMS composer or a phone call is started for
 * the item's phone number.
 */
package ua.belnovik.androidapp.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.ArrayList;

import ua.belnovik.androidapp.R;
import ua.belnovik.androidapp.models.ServiceModelItem;

public class EntertainmentContentsAdaptor extends BaseAdapter {

    protected Context context;
    protected AQuery aq;
    protected LayoutInflater mInflater;
    static class ViewHolder {
        ImageView listImg;
        TextView tvItemHeader;
        TextView tvItemDescr;
        TextView tvSumm;
        TextView currAndMonth;
        TextView tvPhone;
        LinearLayout order_entertainment;
        TextView isSMS;
        ImageView isPhone;
    }
    protected ArrayList<ServiceModelItem> items = new ArrayList<ServiceModelItem>();
    public EntertainmentContentsAdaptor(Context context) {
        this.context = context;
        aq = new AQuery(context);
    }

    /**
     * Clears before adding, so each call replaces the rows. A null argument throws from addAll.
     */
    public void addItems(ArrayList<ServiceModelItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position , View convertView, ViewGroup parent) {
        final ViewHolder vh;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.raw_entertainment_contents_item, parent, false);
            // configure view holder
            vh = new ViewHolder();
            vh.listImg = (ImageView) convertView.findViewById(R.id.listImg);
            vh.tvItemHeader = (TextView) convertView.findViewById(R.id.tvItemHeader);
            vh.tvPhone = (TextView) convertView.findViewById(R.id.tvContentPhone);
            vh.tvItemDescr = (TextView) convertView.findViewById(R.id.tvItemDescr);
            vh.tvSumm = (TextView) convertView.findViewById(R.id.tvSumm);
            vh.currAndMonth = (TextView) convertView.findViewById(R.id.currAndMonth);
            vh.order_entertainment = (LinearLayout) convertView.findViewById(R.id.order_entertainment);
            vh.isSMS = (TextView) convertView.findViewById(R.id.isSMS);
            vh.isPhone = (ImageView) convertView.findViewById(R.id.isPhone);
            convertView.setTag(vh);
        }
        else {
            // view already defined, retrieve view holder
            vh = (ViewHolder) convertView.getTag();
        }

        // Held in a final local so the click listener below acts on this position's item, not on
        // whatever the row shows later.
        final ServiceModelItem i = items.get(position);
        if ( i != null)
        {
            // fill data
            aq.id(vh.listImg).image(i.getPicture(), true, true, 200, 0);

            vh.tvItemHeader.setText(i.getTitle());

            vh.tvPhone.setText(i.getPhone());

            vh.tvItemDescr.setText(i.getDescr());

            vh.tvSumm.setText(i.getFee().getPrice());

            // No period is shown here. Currency UAH and interval month give "UAH/month".
            vh.currAndMonth.setText(i.getFee().getCurrency() + "/" + i.getFee().getInterval());

            // Exactly one of the two markers is made visible. Setting both on each bind keeps a
            // recycled row from showing the previous item's state.
            if (i.getSms() != null) {
                vh.isSMS.setVisibility(View.VISIBLE);
                vh.isPhone.setVisibility(View.GONE);
            } else {
                vh.isSMS.setVisibility(View.GONE);
                vh.isPhone.setVisibility(View.VISIBLE);
            }

            // A new listener is set on every bind, replacing the one left by any earlier item that
            // used this recycled row.
            vh.order_entertainment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (i.getSms() != null) {

                        // Opens a messaging app addressed to the item's phone number, with the
                        // item's SMS text prefilled through the sms_body extra.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" +i.getPhone()));
                        intent.putExtra("sms_body", i.getSms() );
                        context.startActivity(intent);

                    } else {
                        // ACTION_CALL starts the call directly rather than opening a dialer.
                        // Android allows this only when the app holds the CALL_PHONE permission,
                        // and otherwise startActivity throws SecurityException.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + i.getPhone()));
                        context.startActivity(intent);
                    }
                }
            });
        }
        return convertView;
    }
}
