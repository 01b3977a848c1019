/*
 * Supplies RecyclerView rows for video feed items, each showing a title, a description, a network
 * thumbnail and a heart icon. It also offers text search through getFilter. The constructor fixes
 * the row layout (featured or regular) and favourites mode from its arguments, and
 * onBindViewHolder reads both for every row. publishResults swaps the filter's result into the
 * displayed list. getItem, setFavItem and removeFavItem index by position into whichever list is
 * currently displayed.
 */
package com.teltelin.client.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.teltelin.client.dao.VideoRssItem;
import com.teltelin.client.utils.Lg;
import com.teltelin.client.utils.VolleySingleton;
import com.teltelin.mypointstv.HomeScreen;
import com.teltelin.mypointstv.R;

import java.util.ArrayList;
import java.util.List;

/**
 * offerList is what is displayed, and originalList is the source that filtering searches. Both
 * start as the same list object, so edits through setFavItem reach originalList until a filter
 * publishes a new list; removeFavItem removes the item from both.
 */
public class VideoOffersListAdapter extends RecyclerView.Adapter<VideoOffersListAdapter.ViewHolder> implements Filterable {

	/**
	 * Holds the four child views, looked up once when the row is created.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		public NetworkImageView thumbView;
		public TextView title;
		public TextView description;
		public ImageView imgFav;

		public ViewHolder(View v) {
			super(v);
			thumbView = (NetworkImageView) v.findViewById(R.id.row_video_thumb_imageview);
			title = (TextView) v.findViewById(R.id.row_video_title_textview);
			description = (TextView) v.findViewById(R.id.row_video_desc_textview);
			imgFav = (ImageView) v.findViewById(R.id.row_video_red_heart_imageview);
	    }
        
	}

	private List<VideoRssItem> offerList;
	private List<VideoRssItem> originalList;
	private HomeScreen.FRAGMENT_TYPE mFragType;
	private int layout = 0;
	private boolean isFavorites = false;
	private String imageUrl = "";
	private ImageLoader mImgLoader;
	LayoutInflater mInflater;

	/**
	 * isFeatured fixes the row layout for the adapter's lifetime. The fragment type decides
	 * favourites mode, and the image loader comes from VolleySingleton only for a HomeScreen
	 * context.
	 */
	public VideoOffersListAdapter(Context c, List<VideoRssItem> list, HomeScreen.FRAGMENT_TYPE fragType, boolean isFeatured) {
		offerList = list;
        originalList = list;
		mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mFragType = fragType;
		if (isFeatured) {
			layout = R.layout.row_video_featured;
		} else {
			layout = R.layout.row_video;
		}
		if (mFragType == HomeScreen.FRAGMENT_TYPE.FAVORITE_VIDEOS_FRAGMENT) {
			isFavorites = true;
		}

		if(c instanceof HomeScreen)
		{
			this.mImgLoader = VolleySingleton.getInstance(c).getImageLoader();
		}
	}                          

	// Create new views (invoked by the layout manager)
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent,
										 int viewType) {
		// create a new view
		View v = LayoutInflater.from(parent.getContext())
							   .inflate(layout, parent, false);
		ViewHolder vh = new ViewHolder(v);
		return vh;
	}

	// Replace the contents of a view (invoked by the layout manager)
	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		VideoRssItem item = offerList.get(position);
		holder.title.setText(item.getTitle());
		holder.description.setText(item.getDescription());
		imageUrl = item.getThumbUrl();
		// Only spaces are percent-encoded before loading; for example "my clip.jpg" becomes
		// "my%20clip.jpg". The imageUrl field is overwritten on each bind.
		imageUrl = imageUrl.replaceAll(" ", "%20");
		holder.thumbView.setImageUrl(imageUrl, mImgLoader);
		// In favourites mode every row shows the heart; elsewhere the heart follows the item's own
		// favourite flag.
		if (isFavorites) {
			holder.imgFav.setVisibility(View.VISIBLE);
		} else if (item.isFavorite()) {
			holder.imgFav.setVisibility(View.VISIBLE);
		} else {
			holder.imgFav.setVisibility(View.GONE);
		}
	}

	public VideoRssItem getItem(int position) {
		return offerList.get(position);
	}

	/**
	 * Replaces the item at pos in the displayed list and redraws only that row.
	 */
	public void setFavItem(int pos, VideoRssItem item) {
		offerList.set(pos, item);
		notifyItemChanged(pos);
	}

	/**
	 * Removes by position from the displayed list. When a filter result is being shown, the same
	 * object is also removed from originalList by equality, so it does not come back when the
	 * query is cleared.
	 */
	public void removeFavItem(int pos) {
		VideoRssItem removed = offerList.remove(pos);
		if (offerList != originalList) {
			originalList.remove(removed);
		}
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemCount() {
		return offerList.size();
	}

	/**
	 * Returns the displayed list itself, so changes made through it change what the adapter shows.
	 */
	public List<VideoRssItem> getData() {
		return offerList;
	}

	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {

				// Filter calls this on the UI thread, so swapping the list and notifying here
				// keeps RecyclerView updates on the main thread.
				offerList = (List<VideoRssItem>) results.values; // has
																						// the
																						// filtered
																						// values
				notifyDataSetChanged(); // notifies the data with new filtered values
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
				ArrayList<VideoRssItem> FilteredArrayNames = new ArrayList<>();

				// Matching is a case-insensitive substring test on title or description against
				// originalList; for example, query "Cat" matches the title "Funny cats". Both
				// fields must be non-null.
				if (constraint != null && constraint.length() != 0) {
					constraint = constraint.toString().toLowerCase();
					for (int i = 0; i < originalList.size(); i++) {
						VideoRssItem data = originalList.get(i);

						if (data.getTitle().toLowerCase().contains(constraint.toString()) || data.getDescription().toLowerCase().contains(constraint.toString())) {
							FilteredArrayNames.add(data);
						}

					}

					results.count = FilteredArrayNames.size();
					System.out.println(results.count);
					results.values = FilteredArrayNames;

					Lg.e("VALUES", results.values.toString());
				} else {
					// no constraint: show the unfiltered list
					results.count = originalList.size();
					// A null or empty query restores originalList itself, not a copy, so edits
					// through setFavItem again reach the source list.
					results.values = originalList;
				}

				return results;
			}
		};
		return filter;
	}
}
