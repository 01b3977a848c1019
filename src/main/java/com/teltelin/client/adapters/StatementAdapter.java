/*
 * Supplies list rows for an account statement, showing either pending transactions (pendtill set)
 * or settled ones (pendtill null). The constructor filters the given transactions once through
 * pendList, and getView binds each kept transaction into a recycled row. When nothing matches,
 * pendList adds a single placeholder message. The emptyList flag set during that filtering is
 * shared with getView, where it switches every row to a centred, text-only layout. No setter
 * replaces the filtered list, so showing a different list or mode takes a new adapter.
 */
package com.teltelin.client.adapters;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.teltelin.client.models.extras.Activity;
import com.teltelin.client.models.extras.Transactions;
import com.teltelin.client.utils.Lg;
import com.teltelin.client.utils.MDateUtils;
import com.teltelin.client.utils.VolleySingleton;
import com.teltelin.mypointstv.HomeScreen;
import com.teltelin.mypointstv.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class StatementAdapter extends BaseAdapter{

	LayoutInflater mInflater;
	private Context mContext;
	private View view=null; 
	private List<Transactions> transactionsList;
	private boolean showPending=false;
	private List<Activity> activityList;
	
	
	private boolean emptyList=false;
	
	private ImageLoader imageLoader;
	
	/**
	 * Builds the list the adapter shows, reading showPending, so that flag must already be set.
	 * Example: for three items whose pendtill is null, set and null, with showPending false, the
	 * first and third are kept.
	 */
	private List<Transactions> pendList(List<Transactions> items)
	{
		List<Transactions> myPends=new ArrayList<Transactions>();
		for(Transactions tr:items)
		{

			if(showPending&&(tr.pendtill!=null))
			{
				myPends.add(tr);
			}
			if(!showPending&&(tr.pendtill==null))
			{
				myPends.add(tr);
				// A settled transaction whose description equals the placeholder text also turns
				// on the empty-state layout, so a received "no activity" row looks like the
				// locally made one. description must be non-null here.
				if(tr.description.equalsIgnoreCase("You currently have no activity\n<br/>at this time."))
				{
					emptyList=true;
				}
			}
		}
		
		// The placeholder keeps the list from ever having zero rows. Its action is set to an empty
		// string because getView calls equalsIgnoreCase on action.
		if(myPends.size()==0)
		{
			Transactions emptyTrans=new Transactions();
			emptyTrans.description="You currently have no activity\n<br/>at this time.";
			if(showPending)
			{
				emptyTrans.description="You currently have no pending\n<br/> transactions at this time.";
			}
			emptyTrans.action="";
			emptyList=true;
			myPends.add(emptyTrans);
		}
		
		return myPends;
	}
	

	/**
	 * The image loader is fetched only for a HomeScreen context. showPending is assigned before
	 * pendList runs because the filter depends on it.
	 */
	@SuppressWarnings("deprecation")
	public StatementAdapter(Context c,List<Transactions> items,boolean viewPending) {
		if (c != null) {
			if(c instanceof HomeScreen)
			{
				this.imageLoader=VolleySingleton.getInstance((HomeScreen)c).getImageLoader();
			}
			showPending=viewPending;
			transactionsList = pendList(items);
			mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mContext = c;
		}

	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// Always at least one, because pendList adds a placeholder when nothing matches.
		return transactionsList.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		this.view=convertView;
		ViewHolder viewHolder;

		// A recycled row already carries its ViewHolder as a tag, set when it was inflated, so the
		// findViewById lookups run only once per row view.
		if (null!=view) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {

			view = mInflater.inflate(
					R.layout.row_ledger_list, null, false);

			viewHolder = new ViewHolder();
			viewHolder.image=(ImageView)view.findViewById(R.id.ledger_list_row_icon);
			viewHolder.date = (TextView) view.findViewById(R.id.ledger_list_row_date);
			viewHolder.description = (TextView) view.findViewById(R.id.ledger_list_row_description);
			viewHolder.points = (TextView) view.findViewById(R.id.ledger_list_row_points);
			viewHolder.earned = (TextView) view.findViewById(R.id.ledger_list_row_earned);
			viewHolder.pointsDisp=(TextView)view.findViewById(R.id.pointDisp);
			// store the holder with the view.
			view.setTag(viewHolder);

		}

		Transactions transactionsListItem = transactionsList.get(position);

		// The description is parsed as HTML so the placeholder's <br/> becomes a line break; trim
		// strips surrounding whitespace first.
		viewHolder.description.setText(Html.fromHtml(transactionsListItem.description.trim()));
	

		int mPoints=transactionsListItem.points;
			viewHolder.pointsDisp.setText("Points");
			String eTitle="Earned";
			String rTitle="Redeem";
			
			// Negative points are labelled "Redeem" and others "Earned", while pending mode
			// overrides both with "Pending". Example: -50 in settled mode shows "Redeem" with
			// "-50".
			if(mPoints<0)
			{
				eTitle=rTitle;
			}
			if(showPending)
			{
				eTitle="Pending";
				
			}
			viewHolder.points.setText(eTitle);
			viewHolder.earned.setText(String.valueOf(mPoints));
			
		
		String pattern="yyyy-MM-dd hh:mm:ss";
		
		SimpleDateFormat format=new SimpleDateFormat(pattern);
		
		String displayDate="";
		
		Lg.v("AH", "AH transactionsListItem.date " + transactionsListItem.date);
		
		// A null date becomes an empty string before MDateUtils.displayDate formats it; otherwise
		// the date's toString form is passed.
		if(null!=transactionsListItem.date)
			displayDate=transactionsListItem.date.toString();
		
		viewHolder.date.setText(MDateUtils.displayDate(displayDate));
		
		// The icon is chosen by action, ignoring case: "redeem" gives the reward icon and "other"
		// the checkmark. Anything else, including the placeholder's empty action, gives the shop
		// icon.
		if(transactionsListItem.action.equalsIgnoreCase("redeem"))
		{
			viewHolder.image.setImageResource(R.drawable.reward_icon_black);
		} else{
			
			if(transactionsListItem.action.equalsIgnoreCase("other"))
			{
				viewHolder.image.setImageResource(R.drawable.checkmark);
			}else{
				viewHolder.image.setImageResource(R.drawable.shop);
			}
		}
		
		
		
		// emptyList applies to the whole adapter, so every row shows only a multi-line
		// description, centred across the full width.
		if(emptyList)
		{
			viewHolder.description.setSingleLine(false);
			viewHolder.points.setVisibility(View.GONE);
			viewHolder.earned.setVisibility(View.GONE);
			viewHolder.pointsDisp.setVisibility(View.GONE);
			viewHolder.image.setVisibility(View.GONE);
			LinearLayout.LayoutParams llp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			viewHolder.description.setGravity(Gravity.CENTER);
		
			viewHolder.description.setLayoutParams(llp);
			
		}
		
		
			
		return view;
	}

		/**
		 * Caches the child views of one inflated row so that binding a recycled row skips
		 * findViewById.
		 */
		class ViewHolder {
		TextView title;
		TextView date;
		TextView points;
		TextView earned;
		ImageView image;
		TextView pointsDisp;
		TextView description;
		
	}
	
	

}
