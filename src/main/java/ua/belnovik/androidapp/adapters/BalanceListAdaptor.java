/*
 * Backs a list view with balance history rows. addItems swaps the whole list and asks the view to
 * redraw, and getView fills one row layout per position with the row's text, date and amount,
 * reusing a recycled row view when the list passes one in.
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
import ua.belnovik.androidapp.models.BalanceModel;

/**
 * Shows the balance history rows: text, date and amount.
 */
public class BalanceListAdaptor extends BaseAdapter {

    /**
     * Starts empty in the constructor and is never null, so getCount is 0 before the first
     * addItems.
     */
    private ArrayList<BalanceModel> items;
    private Context context;

    public BalanceListAdaptor(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    /**
     * Replaces rather than appends: a second call with two rows leaves exactly two rows. The
     * redraw notice comes last so the view rereads getCount after the swap.
     */
    public void addItems(ArrayList<BalanceModel> items) {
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
        // Every row reports id 0, so ids don't tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.row_archive_item, null);
        }
        BalanceModel row = items.get(position);
        ((TextView) v.findViewById(R.id.archive_title)).setText(row.getText());
        ((TextView) v.findViewById(R.id.archive_title_data)).setText(row.getDate());
        ((TextView) v.findViewById(R.id.archive_description_status)).setText(row.getQty());
        return v;
    }
}
