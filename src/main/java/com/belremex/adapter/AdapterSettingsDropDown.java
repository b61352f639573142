/*
 * Feeds a list of strings to an adapter-backed widget, one layout_setting_item row per entry, and
 * reuses rows through a ViewHolder stored in each row's tag.
 */
package com.belremex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belremex.R;

import java.util.ArrayList;

public class AdapterSettingsDropDown extends BaseAdapter {
    private ArrayList<String> listString;
    private Context context;
    private LayoutInflater inflater;

    public AdapterSettingsDropDown(Context context, ArrayList<String> listString) {
        this.context = context;
        this.listString = listString;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return listString.size();
    }

    @Override
    public Object getItem(int i) {
        return listString.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Rows have no stable ids; every position reports 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if(view==null){
            // Inflated without a parent, so the row root's layout params are not resolved against
            // the list; the holder is tagged once so recycled rows skip findViewById.
            view = inflater.inflate(R.layout.layout_setting_item,null);
            viewHolder = new ViewHolder();
            viewHolder.tv_View = (TextView) view.findViewById(R.id.tv_setting_name);
            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) view.getTag();

        }
        // Runs for new and recycled rows alike, so a reused row always shows the text of position
        // i.
        viewHolder.tv_View.setText(listString.get(i).toString());
        return view;
    }

    static class ViewHolder{
        TextView tv_View;
    }
}
