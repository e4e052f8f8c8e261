/*
 * Feeds a list view with one row per service item, showing its title and a coloured status text
 * chosen from the item's numeric status string. Rows are recycled, and each keeps its two text
 * views in a Holder stored as the view tag.
 */
package ua.belnovik.androidapp.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ua.belnovik.androidapp.R;
import ua.belnovik.androidapp.models.ServiceModelItem;

public class TreeGservicesAdaptor extends BaseAdapter {

    private ArrayList<ServiceModelItem> items;
    private Context context;

    public TreeGservicesAdaptor(Context context){
        this.context = context;
        items = new ArrayList<>();

    }

    /**
     * Replaces the current items and makes the list redraw.
     */
    public void addItems(ArrayList<ServiceModelItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        Holder holder = null;
        View v = convertView;
        // A new row is inflated only when the list has none to recycle; otherwise the Holder saved
        // in the tag gives the same text views back without another lookup.
        if (v == null) {
            LayoutInflater li = LayoutInflater.from(context);
            v = li.inflate(R.layout.row_service_item, null);
            holder = new Holder();
            holder.title = (TextView) v.findViewById(R.id.text_title);
            holder.status = (TextView) v.findViewById(R.id.text_status);
            v.setTag(holder);
        } else {
            holder = (Holder) v.getTag();
        }
        ServiceModelItem i = items.get(position);
        // A null item leaves a recycled row showing its previous content.
        if (i != null) {
            holder.title.setText(i.getTitle());
            // The status string is parsed first, and a non-numeric value throws
            // NumberFormatException. 0 is blue, 1 green and 2 red. Any other number blanks the
            // text but keeps the colour the recycled row had before.
            switch (Integer.valueOf(i.getStatus())) {
                case 0: {
                    holder.status.setText(R.string.not_connected);
                    holder.status.setTextColor(Color.BLUE);
                }
                break;
                case 1: {
                    holder.status.setText(R.string.connected);
                    holder.status.setTextColor(Color.GREEN);
                }
                break;
                case 2: {
                    holder.status.setText(R.string.not_allowed);
                    holder.status.setTextColor(Color.RED);
                }
                break;
                default:
                    holder.status.setText("");
                    break;
            }
        }
        return v;
    }

    private class Holder {
        TextView title;
        TextView status;
    }
}
