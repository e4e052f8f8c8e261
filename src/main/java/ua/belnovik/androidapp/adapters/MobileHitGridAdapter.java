/*
 * Shows ringtone entries in a grid, with a picture, a name and an artist per cell, and filters
 * them by name. Two lists are kept: baseList holds the full set last passed to addItems, and items
 * holds what is currently displayed. RingsFilter matches names case-insensitively against
 * baseList. Once results are published, items points at the result list and the grid is refreshed.
 */
package ua.belnovik.androidapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import ua.belnovik.androidapp.R;
import ua.belnovik.androidapp.models.RingModel;

public class MobileHitGridAdapter extends BaseAdapter implements Filterable {

    boolean memCache = false;
    boolean fileCache = true;
    protected AQuery aq;
    protected Context context;
    protected ArrayList<RingModel> items;
    protected ArrayList<RingModel> baseList = new ArrayList<RingModel>();
    protected LayoutInflater li;
    private RingsFilter      filter;

    public MobileHitGridAdapter(Context context) {
        items = new ArrayList<RingModel>();
        this.context = context;
        aq = new AQuery(context);
        li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Both lists are refilled from the argument, so each call drops any active filter and shows
     * the full set.
     */
    public void addItems(ArrayList<RingModel> items) {
        this.items.clear();
        this.items.addAll(items);
        baseList.clear();
        baseList.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder vh;

        if (view == null) {
            //inflate the view
            view = li.inflate(R.layout.mobile_hit_grid_item, viewGroup, false);

            vh = new ViewHolder();
            vh.ivMobileHitItem = (ImageView) view.findViewById(R.id.ivMobileHitItem);
            vh.tvMobileHitTitleItem = (TextView) view.findViewById(R.id.tvMobileHitTitleItem);
            vh.tvMobileHitSubTitleItem = (TextView) view.findViewById(R.id.tvMobileHitSubTitleItem);
            view.setTag(vh);
        } else {
            //if view defined, retrieve view holder
            vh = (ViewHolder) view.getTag();
        }

        // The preview edge comes from a dimension resource. Picasso resizes each image to a square
        // of that many pixels before showing it.
        int previewSize = context.getResources().getDimensionPixelSize(R.dimen.mobile_hit_preview_size);
        Picasso.with(context)
                .load(items.get(i).getPicture())
                .resize(previewSize, previewSize)
                .into(vh.ivMobileHitItem);

        vh.tvMobileHitTitleItem.setText(items.get(i).getName());
        vh.tvMobileHitSubTitleItem.setText(items.get(i).getArtist());
        return view;
    }

    static class ViewHolder {
        ImageView ivMobileHitItem;
        TextView tvMobileHitTitleItem;
        TextView tvMobileHitSubTitleItem;
    }

    @Override
    public Filter getFilter() {
        if (filter == null)
            filter = new RingsFilter();

        return filter;
    }

    /**
     * Returns the live list, not a copy. After a filter publishes, this is the filter's result
     * list.
     */
    public List<RingModel> getItems() {
        return this.items;
    }
    /**
     * Replaces only the displayed list reference and does not notify the grid. baseList is left
     * unchanged.
     */
    public void setItems(ArrayList<RingModel> in) {
        this.items = in;
    }

    private class RingsFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            if (constraint != null && constraint.length() != 0) {
                List<RingModel> nRingModels = new ArrayList<RingModel>();

                for (RingModel store : baseList) {
                    if (store.getName().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        nRingModels.add(store);
                    }
                }

                results.values = nRingModels;
                results.count = nRingModels.size();
            }
            else {

                // An empty or null constraint returns baseList itself, not a copy. After this
                // result is published, items and baseList are the same list object, so changes
                // made through getItems also change baseList.
                List<RingModel> ringModelList    = baseList;
                results.values = ringModelList;
                results.count = ringModelList.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // With no matches items becomes empty and the adapter is invalidated.
            items = (ArrayList<RingModel>) results.values;
            if (results.count == 0) {
                notifyDataSetInvalidated();
            } else {
                notifyDataSetChanged();
            }
        }
    }
}
