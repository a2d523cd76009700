/*
 * Feeds a grid of shortcut choices, each a map whose "item_image" and "item_image_txt" entries are
 * drawable ids shown in the two ImageViews of a collect_item cell. Recycled cells are reused, so
 * only the two pictures are set for each position.
 */
package com.zalriro.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zensania.core.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 收藏项编辑的表格适配器
 */
public class CollectEditBaseAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<HashMap<String, Object>> items;

	public CollectEditBaseAdapter(Context context, ArrayList<HashMap<String, Object>> items) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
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
		// The position serves as id, so ids follow list order and shift when items are inserted or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.collect_item, parent, false);
		}
		// Each map must hold both keys as Integer drawable ids; a missing key fails the unboxing
		// in the lines below.
		HashMap<String, Object> item = items.get(position);
		((ImageView) convertView.findViewById(R.id.item_image)).setImageResource((Integer) item.get("item_image"));
		((ImageView) convertView.findViewById(R.id.item_image_txt)).setImageResource((Integer) item.get("item_image_txt"));
		return convertView;
	}
}
