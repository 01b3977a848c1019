/*
 * Adapter for a rewards list whose rows show a reward title, its price in points and an icon over
 * a two-color gradient. The user's point balance is read once from the cache when the adapter is
 * built. Each row compares its reward price with that snapshot and shows either the price or the
 * points still missing. Images load through the Volley image loader taken from a HomeScreen
 * context, and the gradient colors come from key=value pairs in the reward's alt text.
 */
package com.teltelin.client.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.crashlytics.android.Crashlytics;
import com.teltelin.client.dao.RewardRssItem;
import com.teltelin.client.dao.User;
import com.teltelin.client.utils.AppCache;
import com.teltelin.client.utils.Lg;
import com.teltelin.client.utils.Utility;
import com.teltelin.client.utils.VolleySingleton;
import com.teltelin.mypointstv.HomeScreen;
import com.teltelin.mypointstv.R;

import java.util.List;

public class RewardsListAdapter extends BaseAdapter {

	private View view = null;
	private ImageLoader mImgLoader;
	/**
	 * Stays 0 when no cached user exists, so every reward priced at 1 point or more then shows
	 * points required.
	 */
	private int CURRENT_POINTS_BALANCE = 0;

	private List<RewardRssItem> rewardList;

	LayoutInflater mInflater;

	public RewardsListAdapter(Context context, List<RewardRssItem> items) {
		rewardList = items;

		if (context != null) {
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			User user = AppCache.getUser(context);
			if (user != null) {
				CURRENT_POINTS_BALANCE = user.getSwagbucks();
			}
			if (context instanceof HomeScreen) {
				// Without a HomeScreen context no loader is set, and image URLs reach the views
				// with a null loader.
				mImgLoader = VolleySingleton.getInstance((HomeScreen) context).getImageLoader();
			}
		}
	}

	static class ViewHolder {
		NetworkImageView image;
		TextView title;
		TextView sbprice;
		View redeem_background;
	}

	@SuppressLint("CutPasteId")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		view = convertView;
		ViewHolder viewHolder;

		if (view == null) {

			view = mInflater.inflate(R.layout.row_home_redeem_list_, null, false);
			viewHolder = new ViewHolder();

			viewHolder.image = (NetworkImageView) view.findViewById(R.id.redeem_list_row_icon);
			viewHolder.title = (TextView) view.findViewById(R.id.redeem_list_row_title);
			viewHolder.sbprice = (TextView) view.findViewById(R.id.redeem_list_row_more);
			viewHolder.redeem_background = view.findViewById(R.id.redeem_image_background);
			view.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		RewardRssItem item = rewardList.get(position);

		viewHolder.title.setText(rewardList.get(position).getReward_title());

		// The comparison is on the raw string, so only exactly 0 takes this branch.
		if (rewardList.get(position).getReward_sb_price().equalsIgnoreCase("0")) {
			viewHolder.sbprice.setText("");// if price is 0 then no points are shown, only the reward title
			// Clearing the image and background matters because the row may be recycled and still
			// carry the previous reward's icon and gradient.
			viewHolder.image.setImageUrl(null, mImgLoader);
			viewHolder.redeem_background.setBackgroundResource(0);
		} else {// if the reward price is > 0 then show the price or the points still required
			float price = 0;
			try{
				// An unparsable price is logged and left at 0.
				price = Float.parseFloat(rewardList.get(position).getReward_sb_price());
			}catch (NumberFormatException nfe) {
				Crashlytics.logException(nfe);
				Lg.e("RewardsListAdapter", "Parsing Int from String failed - " + nfe.getMessage());
			}
			
			//keep a separate value for int price, as this will be used while checking if the user has sufficient MP or not
			int mpPrice = (int) price;
			viewHolder.sbprice.setText(Utility.formatFloatNumber(price) + " Points");

			// Example: price 150.5 with a balance of 100 truncates to 150, passes this check and
			// shows +50 Points Required; with a balance of 200 the formatted price text stays.
			if (CURRENT_POINTS_BALANCE < mpPrice) {
				mpPrice = mpPrice - CURRENT_POINTS_BALANCE;
				viewHolder.sbprice.setText("+" + Utility.formatFloatNumber(mpPrice) + " Points Required");
			}

			Lg.i("RewardImageUrl", rewardList.get(position).getThumbUrl().trim());

			String imageUrl = rewardList.get(position).getReward_image_url().trim();
			viewHolder.image.setImageUrl(imageUrl, mImgLoader);
			setRewardBackground(parent, viewHolder.redeem_background, rewardList.get(position).getReward_alttext());
		}

		return view;

	}

	/**
	 * Builds a rounded rectangle gradient from the alt text and sets it as the row's icon
	 * background. Pairs without an equals sign are skipped, and keys match case-insensitively but
	 * are not trimmed. A later pair with the same key overrides an earlier one, and missing keys
	 * keep the default colors.
	 */
	public void setRewardBackground(ViewGroup parent, View redeemBackground, String backgroundValues) {

		// comma separated key=value pairs, e.g. TC=#f2f2f2,BC=#cccccc
		String[] bgValues = backgroundValues.split(",");

		String topColor = "TC";
		String topValue = "#f2f2f2";
		String bottomColor = "BC";
		String bottomValue = "#cccccc";

		for (String visual : bgValues) {
			// Only the first two parts are used, so TC=#ffffff=x still yields #ffffff.
			String[] visualItemArray = visual.split("=");
			if (visualItemArray.length < 2) {
				continue;
			}
			String key = visualItemArray[0];
			String value = visualItemArray[1];

			if (key.equalsIgnoreCase(topColor)) {
				topValue = value;
			}
			if (key.equalsIgnoreCase(bottomColor)) {
				bottomValue = value;
			}

		}

		// BOTTOM_TOP puts the first color at the bottom, so the array lists the bottom value
		// first. Color.parseColor throws IllegalArgumentException for a value it cannot read, and
		// that exception leaves getView.
		GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { Color.parseColor(bottomValue),
				Color.parseColor(topValue) });
		gradientDrawable.setCornerRadius(parent.getResources().getDimension(R.dimen.home_reward_icon_corner_radius));
		gradientDrawable.setShape(GradientDrawable.RECTANGLE);
		// View.setBackground exists only from API 16; older versions use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			redeemBackground.setBackground(gradientDrawable);
		} else {
			redeemBackground.setBackgroundDrawable(gradientDrawable);
		}
	}

	@Override
	public int getCount() {
		return rewardList.size();
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
}
