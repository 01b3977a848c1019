/*
 * List adapter for an auto-complete view that shows video titles and narrows them by a typed
 * string. Both list fields start as the same list; the filter searches originalList and publishes
 * its matches into offerList, which getView, getCount and getItem read. While filtering,
 * mPositionMap records, for each shown row, the index of the matching item in the full list, and
 * getOriginalPosition reads it back.
 */
package com.teltelin.client.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.teltelin.client.dao.VideoRssItem;
import com.teltelin.client.utils.Lg;
import com.teltelin.mypointstv.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AutoCompleteAdapter extends BaseAdapter implements Filterable {
	private List<VideoRssItem> offerList;
	private List<VideoRssItem> originalList;
	/**
	 * Maps a filtered row index to its index in originalList; it is emptied on every filter run
	 * and refilled only for a non-empty query.
	 */
	private HashMap<Integer, Integer> mPositionMap = null;

	LayoutInflater mInflater;

	public AutoCompleteAdapter(Context context, List<VideoRssItem> items) {
		offerList = items;
		originalList = items;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mPositionMap = new HashMap<Integer, Integer>();
	}

	static class ViewHolder {
		TextView title;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		VideoRssItem item = offerList.get(position);
		ViewHolder viewHolder;

		if (convertView == null) {

			// A row is inflated only when no recycled view is offered; a recycled row reuses the
			// TextView cached in its tag.
			convertView = mInflater.inflate(R.layout.row_plain, null, false);

			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView.findViewById(R.id.row_title);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.title.setText(item.getTitle());

		return convertView;
	}

	@Override
	public int getCount() {
		return offerList.size();
	}

	@Override
	public Object getItem(int pos) {
		return offerList.get(pos);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public List<VideoRssItem> getData() {
		return offerList;
	}

	public int getOriginalPosition(int filteredPos) {
		// Example: with full list [A, B, C] and a query matching only B and C, row 1 maps to index
		// 2. After an empty query the map is empty.
		return mPositionMap.get(filteredPos);
	}

	@SuppressLint("DefaultLocale")
	@Override
	public Filter getFilter() {

		Filter myFilter = new Filter() {

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {

				// Android runs performFiltering on a worker thread and this method on the UI
				// thread, so the shown list is swapped only here, just before the refresh.
				offerList = (List<VideoRssItem>) results.values;
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				mPositionMap.clear();
				FilterResults results = new FilterResults();
				ArrayList<VideoRssItem> FilteredArrayNames = new ArrayList<VideoRssItem>();

				if (constraint == null || constraint.length() == 0) {
					// No filter implemented we return all the list
					results.count = originalList.size();
					results.values = originalList;
				} else {
					// Lower-casing the query and each title and description makes the match
					// case-insensitive; the query Cat matches a title Wild cats.
					constraint = constraint.toString().toLowerCase();
					int filterPos = 0;
					for (int i = 0; i < originalList.size(); i++) {
						VideoRssItem h = originalList.get(i);
						// we filter if its title or description contains the string

						if (h.getTitle().toLowerCase().contains(constraint.toString()) || h.getDescription().toLowerCase().contains(constraint.toString())) {

							FilteredArrayNames.add(h);
							mPositionMap.put(filterPos, i);
							filterPos++;
						}
					}
					results.count = FilteredArrayNames.size();
					System.out.println(results.count);
					results.values = FilteredArrayNames;
					Lg.e("VALUES", results.values.toString());
				}
				return results;
			}
		};
		return myFilter;
	}
}
