/*
 * Adapter for the side menu list that draws each entry as a section header, a menu or channel row,
 * or an account row with the user's picture and point count. The item's isHeader, isMenuItem and
 * isMenuItemAlt flags choose the row kind, and menu rows are further split by their runtime class.
 * The row at selectedPos is drawn with orange text and the others with black. setSelectedPos only
 * stores the position, so a change appears when rows are next drawn.
 */
package com.teltelin.client.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.teltelin.client.dao.HeaderItem;
import com.teltelin.client.dao.Item;
import com.teltelin.client.dao.RssItem;
import com.teltelin.client.dao.SideMenuItem;
import com.teltelin.client.dao.SideMenuItemAlt;
import com.teltelin.client.dao.User;
import com.teltelin.client.utils.AppCache;
import com.teltelin.client.utils.Lg;
import com.teltelin.client.utils.Utility;
import com.teltelin.client.utils.VolleySingleton;
import com.teltelin.mypointstv.R;

import java.util.ArrayList;

public class SideMenuAdapter extends ArrayAdapter<RssItem> {

	private Context context;

	private ArrayList<RssItem> items;
	private LayoutInflater vi;
	private int selectedPos = -1;// no row selected initially
	private ImageLoader mImgLoader;

	public SideMenuAdapter(Context context, ArrayList<RssItem> items) {
		super(context, 0, items);
		this.context = context;
		this.items = items;
		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mImgLoader = VolleySingleton.getInstance(context).getImageLoader();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Every non-null item gets a freshly inflated layout; convertView is returned unchanged
		// only when the item is null.
		final Item i = items.get(position);

		if (i != null) {
			if (i.isHeader()) {// section header
				final HeaderItem si = (HeaderItem) i;
				v = vi.inflate(R.layout.row_header, null);
				v.setOnClickListener(null);
				v.setOnLongClickListener(null);
				v.setLongClickable(false);

				final TextView sectionView = (TextView) v.findViewById(R.id.row_header_title);
				sectionView.setText(si.getTitle());
			} else if (i.isMenuItem()) {
				if (i instanceof SideMenuItem) {
					final SideMenuItem ei = (SideMenuItem) i;
					v = vi.inflate(R.layout.row_side_menu_alt, null);
					TextView title = (TextView) v.findViewById(R.id.row_side_menu_alt_title);
					final ImageView iconView = (ImageView) v.findViewById(R.id.row_side_menu_alt_imageview);
					final TextView favCount = (TextView) v.findViewById(R.id.row_side_menu_alt_count);

					// only the favourites row shows a count
					if (ei.getTitle().equals(context.getResources().getString(R.string.side_menu_favourites))) {
						favCount.setVisibility(View.VISIBLE);
						// Spaces pad the count on both sides, so 3 is shown as " 3 ".
						favCount.setText(" "+ei.getFavitemCount()+" ");
					} else {
						favCount.setVisibility(View.GONE);
					}
					if (title != null) {
						title.setText(ei.getTitle());
					}
					// A resource ID of 0 means no icon, and the layout's own image stays.
					if (ei.getResId() != 0) {
						iconView.setImageDrawable(context.getResources().getDrawable(ei.getResId()));
					}
					if (selectedPos == position) {
						title.setTextColor(context.getResources().getColor(R.color.orange));
					} else {
						title.setTextColor(context.getResources().getColor(android.R.color.black));
					}

				} else if(i instanceof RssItem){
					final RssItem ri = (RssItem) i;
					v = vi.inflate(R.layout.row_side_menu, null);
					final TextView title = (TextView) v.findViewById(R.id.row_side_menu_title);
					final ImageView iconView = (ImageView) v.findViewById(R.id.row_side_menu_imageview);

					if (title != null) {
						title.setText(ri.getTitle());
					}
					// Only the displayed text changes. The icon lookup below still uses the feed
					// title, so featured videos gets the featured icon while movie trailers
					// matches no icon.
					if(ri.getTitle().equalsIgnoreCase("featured videos") || ri.getTitle().equalsIgnoreCase("movie trailers")){
						title.setText("Movie Trailers");
					}
					if (selectedPos == position) {
						title.setTextColor(context.getResources().getColor(R.color.orange));
					} else {
						title.setTextColor(context.getResources().getColor(android.R.color.black));
					}
				
					ri.getThumbUrl();
					Lg.v("AH", "AH channel icon title " + ri.getTitle());
					loadLocalRssImage(iconView, ri.getTitle());
				}
			} else if (i.isMenuItemAlt()) {
				final SideMenuItemAlt sai = (SideMenuItemAlt) i;
				v = vi.inflate(R.layout.row_side_menu_alt, null);

					TextView title = (TextView) v.findViewById(R.id.row_side_menu_alt_title);
					final ImageView iconView = (ImageView) v.findViewById(R.id.row_side_menu_alt_imageview);
					TextView sbCount = (TextView) v.findViewById(R.id.row_side_menu_alt_count);
					if (title != null) {
						title.setText(sai.getTitle());
					}

					// With a cached user, the icon comes only from the profile image URL, and an
					// empty URL leaves the layout's image. The item's resource icon is used only
					// when no user is cached.
					User user = AppCache.getUser(context);
					if (user != null) {
						if (!user.getProfile_image().equals("")) {
							Lg.e("SideMenuAdapter", "Profile Image link - " + user.getProfile_image());
							// load profile image
							String userImageUrl = user.getProfile_image();
							// With 0 for both the default and the error image, the listener sets
							// the bitmap into iconView once it loads and leaves the view untouched
							// until then or on failure.
							mImgLoader.get(userImageUrl, ImageLoader.getImageListener(iconView, 0, 0));
						}
						
					} else {
						if (sai.getResId() != 0) {
							iconView.setImageDrawable(context.getResources().getDrawable(sai.getResId()));
						}
					}
					// The account row's point count comes from the menu item, not from the cached
					// user.
					int count = sai.getSbcount();
						String formattedCount = Utility.formatNumber(count);
					sbCount.setText(formattedCount + " PTS");
					if (selectedPos == position) {
						title.setTextColor(context.getResources().getColor(R.color.orange));
					} else {
						title.setTextColor(context.getResources().getColor(android.R.color.black));
					}

			}

		}

		return v;
	}
	
	public void setSelectedPos(int pos) {
		selectedPos = pos;
	}
	
	/**
	 * Maps a channel title to a bundled drawable by exact, case-insensitive match. For example,
	 * Music or MUSIC gives the music icon, recipes gives the food icon, and only a title of
	 * exactly how selects the how-to icon. A title such as Music Videos matches nothing, and the
	 * view then keeps its current image.
	 */
	private void loadLocalRssImage(ImageView mIconView, String iconName){
		Lg.v("AH", "AH iconName "+iconName);
		int iconId = 0;
		 if(iconName.equalsIgnoreCase("art")){
			 iconId = R.drawable.art;
		}
		 if(iconName.equalsIgnoreCase("celebrity")){
			 iconId = R.drawable.celebrity;
		}
		 if(iconName.equalsIgnoreCase("entertainment")){
			 iconId = R.drawable.entertainment;
		}
		 if(iconName.equalsIgnoreCase("fashion")){
			 iconId = R.drawable.fashion;
		}
		 if(iconName.equalsIgnoreCase("featured videos")){
			 iconId = R.drawable.featured;
		}
		 if(iconName.equalsIgnoreCase("recipes")){
			 iconId = R.drawable.food;
		}
		 if(iconName.equalsIgnoreCase("home and garden")){
			 iconId = R.drawable.garden;
		}
		 if(iconName.equalsIgnoreCase("music")){
			 iconId = R.drawable.music;
		}
		 if(iconName.equalsIgnoreCase("health")){
			 iconId = R.drawable.health;
		}
		 if(iconName.equalsIgnoreCase("how")){
			 iconId = R.drawable.how_to;
		}
		 if(iconName.equalsIgnoreCase("news")){
			 iconId = R.drawable.news;
		}
		 if(iconName.equalsIgnoreCase("retail")){
			 iconId = R.drawable.retail;
		}
		 if(iconName.equalsIgnoreCase("travel")){
			 iconId = R.drawable.travel;
		}
		 if(iconName.equalsIgnoreCase("trending")){
			 iconId = R.drawable.trending;
		}
		 
		 if(iconId!=0)
		 mIconView.setImageResource(iconId);
		 
	}
}
