/*
 * Binds a list of ServiceModelItem entries into rows of additional_list_item, one row per item.
 * addItems replaces the whole list and asks the attached view to redraw. getView reuses row views
 * through a ViewHolder stored as the view tag, loads the picture through AQuery, and fills in the
 * title, texts, fee line and a colored status badge.
 */
package ua.belnovik.androidapp.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.ArrayList;

import ua.belnovik.androidapp.R;
import ua.belnovik.androidapp.models.ServiceModelItem;

public class AdditionalServicesListAdapter extends BaseAdapter  {

    protected AQuery aq;
    protected Context context;
    protected ArrayList<ServiceModelItem> items;
    protected LayoutInflater mInflater;
    static class ViewHolder {
        ImageView listImg;
        TextView tvItemHeader;
        TextView tvItemSubHeader;
        TextView tvItemDescr;
        TextView tvSumm;
        TextView currAndMonth;
        TextView status;
    }
    /**
     * The item list starts empty, so getCount returns 0 until addItems is called. The AQuery
     * instance is created once here and reused for every row's image load.
     */
    public AdditionalServicesListAdapter(Context context) {
        this.context = context;
        items = new ArrayList<ServiceModelItem>();
        aq = new AQuery(context);
    }

    /**
     * Clears before adding, so each call replaces the content rather than appending to it. An
     * empty list empties the view, and a null list throws from addAll.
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
        // The position doubles as the id, so an id names a slot, not a particular service, and
        // changes meaning after each addItems call.
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup parent) {
        final ViewHolder vh;
        // A row is inflated only when no recycled view is offered. The holder caches the child
        // lookups so that later binds of the same view skip findViewById.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.additional_list_item, parent, false);
            // configure view holder
            vh = new ViewHolder();
            vh.listImg = (ImageView) convertView.findViewById(R.id.listImg);
            vh.tvItemHeader = (TextView) convertView.findViewById(R.id.tvItemHeader);
            vh.tvItemSubHeader = (TextView) convertView.findViewById(R.id.tvItemSubHeader);
            vh.tvItemDescr = (TextView) convertView.findViewById(R.id.tvItemDescr);
            vh.currAndMonth = (TextView) convertView.findViewById(R.id.currAndMonth);
            vh.tvSumm = (TextView) convertView.findViewById(R.id.tvSumm);
            vh.status = (TextView) convertView.findViewById(R.id.text_status);

            convertView.setTag(vh);
        } else {
            // view already defined, retrieve view holder
            vh = (ViewHolder) convertView.getTag();
        }
        // fill data
        aq.id(vh.listImg).image(items.get(i).getPicture(), true, true, 0, R.drawable.gag_content_servisces);
        // The picture above is loaded through AQuery with memory and file caching enabled and
        // gag_content_servisces as the fallback image. Every text field is set on each bind
        // because the view may be recycled from another position.
        vh.tvItemHeader.setText(items.get(i).getTitle());
        vh.tvItemSubHeader.setText(items.get(i).getPrescription());
        vh.tvItemDescr.setText(items.get(i).getDescr());
        vh.tvSumm.setText(items.get(i).getFee().getPrice());
        // The period appears only when it is present. For example, currency UAH, period 3 and
        // interval month give "UAH/3 month", while a null period gives "UAH/month".
        if (items.get(i).getFee().getPeriod() != null){
        vh.currAndMonth.setText(items.get(i).getFee().getCurrency() + "/" + items.get(i).getFee().getPeriod() + " " + items.get(i).getFee().getInterval());
        } else {
            vh.currAndMonth.setText(items.get(i).getFee().getCurrency() + "/" + items.get(i).getFee().getInterval());
        }
            // The status string must parse as an integer; a non-numeric value throws
            // NumberFormatException. Values other than 0, 1 or 2 show no badge.
            switch(Integer.valueOf(items.get(i).getStatus()))
            {
                // Each numbered branch sets the text, text color and background together, so a
                // recycled row does not keep the previous row's badge.
                case 0:
                    vh.status.setText(R.string.not_connected);
                    vh.status.setTextColor(Color.WHITE);
                    vh.status.setBackgroundColor(context.getResources().getColor(R.color.blue));
                    break;
                case 1:
                    vh.status.setText(R.string.connected);
                    vh.status.setTextColor(Color.GREEN);
                    vh.status.setBackgroundColor(Color.WHITE);
                    break;
                case 2:
                    vh.status.setText(R.string.not_allowed);
                    vh.status.setTextColor(Color.RED);
                    vh.status.setBackgroundColor(Color.WHITE);
                    break;
                default:
                    vh.status.setText("");
                    vh.status.setBackgroundColor(Color.TRANSPARENT);
                    break;
            }
        return convertView;
    }

}
