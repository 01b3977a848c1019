/*
 * Invite-friends screen with a swipeable pager of three images, a page indicator, and email and
 * text-message rows. Tapping a row builds a message from a string resource by replacing its #Link#
 * placeholder with a referral URL carrying the user id from the arguments. The message then goes
 * to an email chooser or an SMS app; the email path checks connectivity first and the SMS path
 * does not.
 */
package com.teltelin.mypointstv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teltelin.client.utils.AppUtils;
import com.teltelin.client.utils.Connectivity;
import com.teltelin.client.utils.DialogUtils;
import com.teltelin.client.utils.FontsUtils;
import com.teltelin.client.utils.Lg;
import com.teltelin.client.utils.Utility;
import com.teltelin.mypointstv.pager.CirclePageIndicator;

/**
 * Lets the user invite friends by email or text message.
 *
 */

public class InviteFriendsFragment extends Fragment implements
View.OnClickListener
{

	/**
	 * Half the overlap between pager pages, in dp; onCreateView doubles it to 20 dp.
	 */
	public static int DEFAULT_PAGER_GAP = 10;
	/**
	 * One pager page per drawable; getCount returns this array's length.
	 */
	private static final int[] mResources = {
		R.drawable.invite_1,
		R.drawable.invite_2,
		R.drawable.invite_3
	};
	private ViewPager mViewPager;
	private CustomPagerAdapter mCustomPagerAdapter;
	private String mUserId = "";
	private static final String TAG = InviteFriendsFragment.class.getName();



	public InviteFriendsFragment()
	{

	}

	/**
	 * Instantiates a new invite friend 
	 * @param userId 
	 */
	public static InviteFriendsFragment newInstance(String userId)
	{
		InviteFriendsFragment fragInvite = new InviteFriendsFragment();
		Bundle bundle = new Bundle();
		bundle.putString("userId", userId);
		fragInvite.setArguments(bundle);
		return fragInvite;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_invite_friends, null);
		// The arguments must come from newInstance; the id read here is put into both referral
		// links.
		mUserId = getArguments().getString("userId");

		mCustomPagerAdapter = new CustomPagerAdapter(getActivity());
		mViewPager = (ViewPager) v.findViewById(R.id.invite_friends_screen_viewPager);
		mViewPager.setAdapter(mCustomPagerAdapter);
		// The margin is 2 × 10 = 20 dp, converted to pixels by AppUtils, and set negative so
		// neighbouring pages overlap by that amount.
		int margin =  AppUtils.getPixelFromDp(DEFAULT_PAGER_GAP* 2,getActivity());
		mViewPager.setPageMargin(-margin);
		CirclePageIndicator mIndicator = (CirclePageIndicator) v.findViewById(R.id.invite_friends_page_indicator); 
		mIndicator.setViewPager(mViewPager);
		
		FontsUtils.setFontLatoRegular(getActivity(), v.findViewById(R.id.invite_friends_title_tv),
				v.findViewById(R.id.invite_friends_email_tv), v.findViewById(R.id.invite_friends_text_tv) );
		
		FontsUtils.setFontLatoThin(getActivity(), v.findViewById(R.id.invite_friends_message_tv));
		
		v.findViewById(R.id.invite_friends_email_lyt).setOnClickListener(this);
		v.findViewById(R.id.invite_friends_text_lyt).setOnClickListener(this);

		return v;

	}

	public static int getFragmentId()
	{
		return R.layout.fragment_invite_friends;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.invite_friends_email_lyt:
			// The chooser opens only with a network connection. Failures while building or
			// starting it are logged, not shown to the user.
			if (Connectivity.isConnected(getActivity())) {
				try {
					getActivity().startActivity(
							Intent.createChooser(Utility.createEmailChooserIntent(getActivity(), "",getString(R.string.invite_friend_email_subject), getEmailBody(), ""), "Send Email"));
				} catch (Exception e) {
					Lg.e(TAG, "Creating email chooser failed - "+e.getMessage());
				}
			} else {

				DialogUtils.showMessage(getActivity(),
						DialogUtils.MESSAGE.NO_INTERNET_CONNECTION);
			}
			break;
		// Text messages skip the connectivity check and only log a failure to start the SMS app.
		case R.id.invite_friends_text_lyt:
			try {
				getActivity().startActivity(Utility.createSMSIntent("", getSMSBody()));
			} catch (Exception e) {
				Lg.e(TAG, "Creating email chooser failed - "+e.getMessage());
			}
			break;

		}
	}

	/**
	 * Each page is a fresh inflate of row_invite_friend_pager showing the drawable for its
	 * position; no page views are reused.
	 */
	class CustomPagerAdapter extends PagerAdapter {

		Context mContext;
		LayoutInflater mLayoutInflater;

		public CustomPagerAdapter(Context context) {
			mContext = context;
			mLayoutInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mResources.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The cast requires the row layout's root to be a LinearLayout, because the object is
			// the view returned by instantiateItem.
			return view == ((LinearLayout) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View itemView = mLayoutInflater.inflate(R.layout.row_invite_friend_pager,container, false);
			ImageView imageView = (ImageView) itemView.findViewById(R.id.invite_friends_pager_iv);
			imageView.setImageResource(mResources[position]);
			container.addView(itemView);
			return itemView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((LinearLayout) object);
		}
	}

	/**
	 * Puts the user id into the referral URL in place of [member_id], and that URL into the email
	 * body in place of each #Link#. With user id 42 the link carries rb=42.
	 */
	private String getEmailBody() {
		String body = getString(R.string.invite_friend_email_body);
		String referralLink="http://www.rewards-site.example/?cmd=sb-register&rb=[member_id]&cmp=197&cxid=2002-SBTV".replace("[member_id]", mUserId);
		Lg.i(TAG, "Referral Link - "+referralLink);
		return body.replace("#Link#", referralLink);
	}

	/**
	 * Works like getEmailBody but uses the SMS body string and a different cxid value, so links
	 * sent by text and by email can be told apart.
	 */
	private String getSMSBody() {
		String body = getString(R.string.invite_friend_sms_body);
		String referralLink="http://www.rewards-site.example/?cmd=sb-register&rb=[member_id]&cmp=197&cxid=2003-SBTV".replace("[member_id]", mUserId);
		Lg.i(TAG, "Referral Link - "+referralLink);
		return body.replace("#Link#", referralLink);
	}

}
