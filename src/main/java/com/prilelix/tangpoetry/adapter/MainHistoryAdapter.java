/*
 * Supplies list rows for a list of poems: each poem becomes a row with its title, author and
 * content, and one extra trailing row offers clearing the reading history. That extra row exists
 * only when the list is non-empty. getCount and getView agree on this layout, so a change to one
 * must be matched in the other.
 */
package com.prilelix.tangpoetry.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilelix.tangpoetry.R;
import com.prilelix.tangpoetry.model.Popetry;

import java.util.List;

public class MainHistoryAdapter extends BaseAdapter {

    private Context context;

    private List<Popetry> popetryList;

    private LayoutInflater layoutInflater;

    public MainHistoryAdapter(List<Popetry> popetryList, Context context) {
        this.context = context;
        this.popetryList = popetryList;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Adds one slot for the trailing action row only when poems exist, e.g. 3 poems give 4
        // rows, an empty list gives 0.
        return popetryList.size()>0?popetryList.size()+1:popetryList.size();
    }

    @Override
    public Object getItem(int position) {
        return popetryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemConvertView = null;
        // Positions 0 to size-1 are poems, and position equal to size is the action row.
        if(position < popetryList.size()){
            // A new row is inflated on every call and convertView is never reused.
            itemConvertView =  layoutInflater.inflate(R.layout.item_main_history_layout,parent,false);
            TextView titleTextView = itemConvertView.findViewById(R.id.tv_title_str);
            TextView poetTextview = itemConvertView.findViewById(R.id.tv_poet_str);
            TextView contentTextview = itemConvertView.findViewById(R.id.tv_content_str);
            titleTextView.setText(popetryList.get(position).getTitle());
            poetTextview.setText(popetryList.get(position).getAuthor());
            // Removes literal "<br />" markers from the stored content before showing it.
            contentTextview.setText(popetryList.get(position).getContent().replace("<br />",""));
        }else{
            itemConvertView =  layoutInflater.inflate(R.layout.item_more_layout,parent,false);
            TextView moreTextView = itemConvertView.findViewById(R.id.tv_more_oprea);
            moreTextView.setText("清除阅读历史");
        }
        return itemConvertView;
    }

    /**
     * Only swaps the reference and sends no change notification.
     */
    public void setPopetryList(List<Popetry> popetryList){
        this.popetryList = popetryList;
    }
}
