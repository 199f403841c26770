/*
 * Supplies a fixed array of poet names to an AdapterView, one inflated item_hot_poet_layout row
 * per name. Each position's item is the name at that index, and its id is the position itself.
 */
package com.prilelix.tangpoetry.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilelix.tangpoetry.R;

public class HotPoetAdapter extends BaseAdapter {

    private Context context;

    private String[] poets;

    private LayoutInflater layoutInflater;

    public HotPoetAdapter(Context context, String[] poets) {
        this.context = context;
        this.poets = poets;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The count follows the array given at construction, so a null array fails here.
        return poets.length;
    }

    @Override
    public Object getItem(int position) {
        return poets[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating against parent with attachToRoot false gives the row the parent's layout
        // parameters and leaves the adding to the AdapterView.
        View itemConvertView = layoutInflater.inflate(R.layout.item_hot_poet_layout, parent, false);
        TextView poetTextView = itemConvertView.findViewById(R.id.tv_hot_poet);
        poetTextView.setText(poets[position]);
        return itemConvertView;
    }
}
