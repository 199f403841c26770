/*
 * Supplies list rows for poem search results: each poem becomes a row with its title, author and
 * content, plus one trailing row labelled to load more. That extra row exists only when results
 * exist. getPopetryList hands back the held list itself, so callers can read or extend the current
 * results before swapping in a new list with setPopetryList.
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

public class SearchResultAdapter extends BaseAdapter {

    private Context context;

    private List<Popetry> popetryList;

    private LayoutInflater layoutInflater;


    public SearchResultAdapter(List<Popetry> popetryList, Context context) {
        this.context = context;
        this.popetryList = popetryList;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Adds one slot for the load-more row only when results exist, e.g. 10 results give 11
        // rows, none give 0.
        return popetryList.size()>0?popetryList.size()+1:popetryList.size();
    }

    @Override
    public Object getItem(int position) {
        return popetryList.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Only swaps the reference and sends no change notification.
     */
    public void setPopetryList(List<Popetry> popetries){
        this.popetryList = popetries;
    }

    /**
     * Returns the held field, not a copy.
     */
    public List<Popetry> getPopetryList(){
        return popetryList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemConvertView = null;
        // Position equal to the list size is the load-more row; lower positions are poems.
        if(position < popetryList.size()){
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
            moreTextView.setText("加载更多");
        }

        return itemConvertView;
    }
}
