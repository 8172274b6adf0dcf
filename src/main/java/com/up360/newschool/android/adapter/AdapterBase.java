/*
 * Holds a list's rows in an ArrayList owned by the adapter and serves them to the list view by
 * index. Drawing each row is left to a subclass's getExView. Rows change through clearTo or
 * appendToList, and both call notifyDataSetChanged so the view redraws. The constructor also
 * prepares an inflater and an image loader with a fallback picture for subclasses to use.
 */
package com.up360.newschool.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lidroid.xutils.BitmapUtils;
import com.up360.parentsschool.android.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the list adapters: keeps its own list of rows; subclasses draw a row in getExView.
 */
public abstract class AdapterBase<T> extends BaseAdapter {
    protected Context context;
    protected LayoutInflater inflater;
    protected BitmapUtils bitmapUtils;
    /**
     * Never null and starts empty, so getCount is 0 until rows are added.
     */
    private List<T> list = new ArrayList<T>();

    public AdapterBase(Context con) {
        context = con;
        inflater = LayoutInflater.from(con);
        bitmapUtils = new BitmapUtils(con);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.img_default);
    }

    protected abstract View getExView(int position, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so a row's id changes whenever rows before it are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getExView(position, convertView, parent);
    }

    /**
     * Returns the adapter's own list, not a copy, so edits made through it show only after a
     * notifyDataSetChanged call.
     */
    public List<T> getList() {
        return list;
    }

    // 换成给定列表的副本
    public void clearTo(List<T> newList) {
        list.clear();
        list.addAll(newList);
        notifyDataSetChanged();
    }

    public void appendToList(List<T> moreList) {
        list.addAll(moreList);
        notifyDataSetChanged();
    }
}
