package com.quateza.dateChooser;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 通过它可以使用一个View而不是一个简单的String去填充Wheel。
 */
public interface WheelViewAdapter {
	
    /**
     * 获得滚轮上可能View的数目
     * @return the count of wheel items
     */
	int getItemsCount();

    /**
     * Returns view for specified position
     * 
     * @param index
     *            the item index
     * @param convertView
     *            推荐使用已缓存的视图convertView。可能会为空视图，可能自己造新视图
     * @param parent
     *            这个父容器，用于构建适配器视图使用
     * @return the wheel item view
     */
	View getItem(int index, View convertView, ViewGroup parent);

	/**
	 * View for a slot that has no item; convertView may be reused as in getItem.
	 */
	View getEmptyItem(View convertView, ViewGroup parent);

	/**
	 * Observers are told when the data changes; pair each register with an unregister.
	 */
	void registerDataSetObserver(DataSetObserver observer);

	void unregisterDataSetObserver(DataSetObserver observer);
}
