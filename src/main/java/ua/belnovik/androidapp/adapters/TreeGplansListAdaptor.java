/*
 * Backs a list of tariff plans and shows each plan's name in a one-line row; addItems replaces the
 * contents and getView reuses recycled rows.
 */
package ua.belnovik.androidapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ua.belnovik.androidapp.R;
import ua.belnovik.androidapp.models.TariffModel;

/**
 * Shows the 3G tariff plans by name.
 */
public class TreeGplansListAdaptor extends BaseAdapter {

    private ArrayList<TariffModel> items;
    private Context context;

    public TreeGplansListAdaptor(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    /**
     * Clears before adding, so repeated loads never duplicate plans; the redraw notice follows the
     * swap.
     */
    public void addItems(ArrayList<TariffModel> items) {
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
        // All positions share id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View v = convertView;
        if (v == null) {
            // Built only when the list hands over no recycled row; a recycled row keeps its view
            // and just gets the new name below.
            v = LayoutInflater.from(context).inflate(R.layout.row_service_item, null);
        }
        ((TextView) v.findViewById(R.id.text_title)).setText(items.get(position).getName());
        return v;
    }
}
