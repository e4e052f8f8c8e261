/*
 * Shows archive history entries as rows of row_archive_item, each with a title, a formatted
 * timestamp and a status. addItems keeps a copy of the models and converts each one into a private
 * SubItem row, reformatting its date string through dateToDataTime. getView then binds those rows
 * using a Holder kept in the view tag.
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
import ua.belnovik.androidapp.models.ArchiveHistoryModel;

public class ArchiveListAdaptor extends BaseAdapter {

    private Context context;
    private ArrayList<SubItem> mainItems;
    private ArrayList<ArchiveHistoryModel> items;

    public ArchiveListAdaptor(Context context){
        this.context = context;

        items = new ArrayList<ArchiveHistoryModel>();
        mainItems = new ArrayList<SubItem>();
    }

    /**
     * Both lists are cleared first, so the call replaces rather than appends. mainItems ends up
     * with one SubItem per model, in the same order.
     */
    public void addItems(ArrayList<ArchiveHistoryModel> items){

        this.items.clear();
        this.items.addAll(items);

        mainItems.clear();

        for (int i = 0;  i <= items.size()-1; i++ ){

            ArchiveHistoryModel current = items.get(i);

            SubItem item = new SubItem();

            item.title = current.getText();
            item.data = dateToDataTime(current.getDate());
            item.description = current.getStatus();

            mainItems.add(item);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mainItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mainItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View v = convertView;
        Holder holder;

        if (v == null) {
            //создаем инфлейтер
            LayoutInflater infl = LayoutInflater.from(context);
            v = infl.inflate(R.layout.row_archive_item, null);
            //Находим все вьюшки из нашего xml
            holder = new Holder();

            holder.archive_title = (TextView) v.findViewById(R.id.archive_title);
            holder.archive_title_data = (TextView) v.findViewById(R.id.archive_title_data);
            holder.archive_description_status = (TextView)v.findViewById(R.id.archive_description_status);

            v.setTag(holder);
        }
        else {
            holder = (Holder) v.getTag();
        }

        SubItem i = mainItems.get(position);

        if (i != null) {

            holder.archive_title.setText(i.title);
            holder.archive_title_data.setText(i.data);
            holder.archive_description_status.setText(i.description);
        }

        return v;
    }

    private class Holder {

        TextView archive_title;
        TextView archive_title_data;
        TextView archive_description_status;
    }

    /**
     * Plain row data built by addItems. getItem returns these objects, not the source
     * ArchiveHistoryModel instances.
     */
    private class SubItem {

        String title;
        String data;
        String description;
    }

    /**
     * Expects at least 12 characters and slices them by position, so "123456789012" becomes
     * "(12.34.5678 90:12)". A shorter string throws StringIndexOutOfBoundsException and a null one
     * throws NullPointerException; characters past the twelfth are dropped.
     */
    private String dateToDataTime(String data){

        String dataTime = "";

        dataTime = "("+ data.substring(0, 2) + "." + data.substring(2, 4) + "." + data.substring(4, 8) + " " +
                data.substring(8, 10) + ":" + data.substring(10, 12) + ")";

        return  dataTime;
    }
}
