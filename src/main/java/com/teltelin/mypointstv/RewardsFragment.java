/*
 * Shows the list of redemption offers and starts a redemption when one is tapped. onCreateView
 * asks MRestWebInteractor for offers. The response callback parses the JSON, maps each
 * RedemptionOffer to a RewardRssItem in mListRewards and posts RewardsDisplayer to the HomeScreen
 * handler, which binds the adapter and reports the load as complete. A tap stores the row in
 * mSelectedItem and runs gateKeeper, then doLookUp, which checks the cached user's eligibility and
 * balance before opening RedemptionDialog. The host activity is cast to HomeScreen throughout, so
 * the fragment expects to live in that activity.
 */
package com.teltelin.mypointstv;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.teltelin.client.adapters.RewardsListAdapter;
import com.teltelin.client.callbacks.OnMyPointsListener;
import com.teltelin.client.callbacks.UserStatusCheckCallback;
import com.teltelin.client.dao.RewardRssItem;
import com.teltelin.client.dao.User;
import com.teltelin.client.models.extras.RedemptionOffer;
import com.teltelin.client.models.response.MResponse;
import com.teltelin.client.models.response.RedemptionResponse;
import com.teltelin.client.rest.MRestWebInteractor;
import com.teltelin.client.utils.AppCache;
import com.teltelin.client.utils.Connectivity;
import com.teltelin.client.utils.DialogUtils;
import com.teltelin.client.utils.ErrorManager;
import com.teltelin.client.utils.Lg;
import com.teltelin.client.utils.VolleySingleton;
import com.teltelin.enums.EmpErrors;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RewardsFragment extends Fragment implements  UserStatusCheckCallback {
    private static final String REWARDSTAG = "REWARDS";
    private static final String TAG = "RewardsFragment";
    /**
     * Shared by all instances and reassigned in each onCreateView, before the request whose
     * callback uses it is sent.
     */
    private static Gson gson;
    private static RewardsFragment instance=null;
    private static boolean GATE_KEEPER = false;

    private ImageView mImgProgressWheel=null;
    private ListView mListviewRewards=null;
    private RewardsListAdapter mAdapter;
    /**
     * Written by the offers callback and read by RewardsDisplayer and the click handler; null
     * makes the displayer show an error instead of a list.
     */
    private List<RewardRssItem> mListRewards;
    /**
     * Set by a list tap and read later in doLookUp's callback for the price check and the
     * redemption dialog.
     */
    private RewardRssItem mSelectedItem;
    private Context context;
    /**
     * Taken from HomeScreen in onCreateView; RewardsDisplayer is always posted here rather than
     * run directly from the response callback.
     */
    private Handler mHandler;

    public static RewardsFragment newInstance(final String dataUrl){
        instance= new RewardsFragment();
       return instance;
    }

    public RewardsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        gson = new Gson();
         View view  = inflater.inflate(R.layout.fragment_rewards_lyt, null);
        mListviewRewards = (ListView)view.findViewById(R.id.rewards_list);
        mImgProgressWheel = (ImageView) view.findViewById(R.id.turnImage);
        // The handler has to be taken before prepDataAdapter runs, because the response callback
        // posts RewardsDisplayer to it.
        mHandler = ((HomeScreen)getActivity()).getHandler();
        ((HomeScreen)getActivity()).updateActionBar("Rewards", false);
        ((HomeScreen)getActivity()).onFragmentLoadStart(getFragmentId());
        // Offline no request is made, so the load is reported complete right here, along with the
        // no-connection message.
        if(Connectivity.isConnected(getActivity()))
           prepDataAdapter();
        else {
            ((HomeScreen) getActivity()).onFragmentLoadComplete(getFragmentId());
            DialogUtils.showMessage(getActivity(), DialogUtils.MESSAGE.NO_INTERNET_CONNECTION);
        }
        return view;
    }

    /**
     * The layout resource id doubles as the id HomeScreen uses to track this fragment's load start
     * and completion.
     */
    public static int getFragmentId(){
        return R.layout.fragment_rewards_lyt;
    }

    /**
     * The isShown guards make repeated calls harmless: showing twice does not restart the
     * rotation, and hiding a hidden wheel does nothing. isShown is also false when an ancestor is
     * hidden, so such a wheel counts as not shown.
     */
    private void showProgressWheel(boolean show){
        if(mImgProgressWheel!=null){
            if(show){
                if(!mImgProgressWheel.isShown()){
                    mImgProgressWheel.setVisibility(View.VISIBLE);
                    mImgProgressWheel.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_indefinitely));
                }
            }else{
                if(mImgProgressWheel.isShown()){
                    mImgProgressWheel.clearAnimation();
                    mImgProgressWheel.setVisibility(View.GONE);
                }
            }
        }
    }

    private void prepDataAdapter(){

        // Connectivity is checked again because this method sends the request; offline it reports
        // completion and shows the message, as onCreateView does.
        if(!Connectivity.isConnected(getActivity())) {
            ((HomeScreen)getActivity()).onFragmentLoadComplete(getFragmentId());
            DialogUtils.showMessage(getActivity(), DialogUtils.MESSAGE.NO_INTERNET_CONNECTION);
        }else {
            showProgressWheel(true);
            MRestWebInteractor.getRedemptionOffers(getActivity(), new OnMyPointsListener() {
                @Override
                public void onActionFinish(String jsonResponse) {
                    showProgressWheel(false);
                    RedemptionResponse redemptionResponse;
                    // The body is first parsed as a generic MResponse, only to detect a status of
                    // 400. Any other body is read as a RedemptionResponse; an empty one shows the
                    // error message.
                    MResponse mResponse = gson.fromJson(jsonResponse, MResponse.class);
                    // A 400 goes to ErrorManager under the "redemption" key and ends the load
                    // without posting RewardsDisplayer, so the list stays as it was.
                    if (mResponse != null && mResponse.status == 400) {
                        ErrorManager.getInstance(getActivity(), mResponse).handleEmpErrors("redemption");
                        if (getActivity() instanceof HomeScreen)
                            ((HomeScreen) getActivity()).onFragmentLoadComplete(getFragmentId());
                    } else {
                        redemptionResponse = gson.fromJson(jsonResponse, RedemptionResponse.class);
                        // Posting a null list makes RewardsDisplayer show the error dialog and
                        // still report the load complete.
                        if (redemptionResponse == null) {
                            mListRewards = null;
                            mHandler.post(new RewardsDisplayer());
                            return;
                        }
                        int size = redemptionResponse.offers.size();
                        List<RewardRssItem> rewardRssItemList = new ArrayList<>(size);
                        ArrayList<RedemptionOffer> redemptionList = redemptionResponse.offers;
                        // When there are no current offers, the "next" list is shown instead. If
                        // both lists are empty, the empty list is posted at once.
                        if (size == 0) {
                            size = redemptionResponse.next.size();
                            rewardRssItemList = new ArrayList<>(size);
                            redemptionList = redemptionResponse.next;
                        }
                        // This post covers the case where the loop below never adds anything; with
                        // size 0 the list is empty, so no second post happens.
                        if (size == 0) {
                            mListRewards = rewardRssItemList;
                            mHandler.post(new RewardsDisplayer());
                        }
                        // Points are copied as text into all three price fields, and cell serves
                        // as both the id and the URL; the image path is appended to a fixed host.
                        for (RedemptionOffer rOffer : redemptionList) {
                            RewardRssItem reward = new RewardRssItem();
                            reward.setReward_id(rOffer.cell);
                            reward.setReward_image_url("https://www.rewards.example" + rOffer.image);
                            reward.setReward_price(String.valueOf(rOffer.points));
                            reward.setReward_sb_orig_price(String.valueOf(rOffer.points));
                            reward.setReward_sb_price(String.valueOf(rOffer.points));
                            reward.setReward_title(rOffer.name);
                            reward.setReward_url(rOffer.cell);
                            reward.setReward_alttext(rOffer.altText);

                            rewardRssItemList.add(reward);
                            // The list is handed over once, after the last offer is added: with 3
                            // offers the check fails at 1 and 2 and posts at 3. The post is
                            // skipped if the activity is finishing or the fragment is not added,
                            // which also skips the completion report.
                            if (rewardRssItemList.size() == size) {
                                mListRewards = rewardRssItemList;
                                if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                                    mHandler.post(new RewardsDisplayer());
                                }
                            }
                        }
                    }
                }

                @Override
                public void onActionError(VolleyError error) {
                    showProgressWheel(false);
                    // A transport failure becomes a synthetic MResponse with error code 1,
                    // carrying Volley's message when there is one and otherwise the description of
                    // EmpErrors code 1, so ErrorManager shows it like a server error.
                    EmpErrors errors = EmpErrors.getEmpEnum(1);
                    String defMesg = errors.getDescription();
                    if (error != null && error.getMessage() != null)
                        defMesg = error.getMessage().toString();
                    MResponse mResponse = new MResponse();
                    mResponse.error = defMesg;
                    mResponse.errorCode = 1;
                    ErrorManager.getInstance(getActivity(), mResponse).showErrorAlert(1, true);
                    if (getActivity() instanceof HomeScreen)
                        ((HomeScreen) getActivity()).onFragmentLoadComplete(getFragmentId());
                }
            });
        }

    }
    /**
     * Binds mListRewards to a fresh adapter and wires taps, or shows a generic error when the list
     * is null.
     */
    private class RewardsDisplayer implements Runnable{

        @Override
        public void run() {
            if(mListRewards != null){
                mAdapter = new RewardsListAdapter(getActivity(), mListRewards);
                mListviewRewards.setAdapter(mAdapter);
                mListviewRewards.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                        // pos indexes mListRewards directly, which matches the adapter because
                        // both use the same list.
                        mListviewRewards.clearChoices();
                        mListviewRewards.clearFocus();
                        mSelectedItem = mListRewards.get(pos);
                        mSelectedItem.getReward_url();
                        gateKeeper();
                        return;
                    }
                });
            }else{
                if(getActivity()!=null)
                    DialogUtils.showMessage(getActivity(), DialogUtils.MESSAGE.ERROR);
            }

            // Reached in both the list and the null case, so HomeScreen hears that the load ended
            // either way.
            if(getActivity()!=null && getActivity() instanceof HomeScreen)
                ((HomeScreen)getActivity()).onFragmentLoadComplete(getFragmentId());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Lg.e(TAG,"onDetach Called");

        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * A cached user with a non-empty password hash is required before the server lookup; otherwise
     * the session-expired dialog redirects and no lookup is made.
     */
    private void gateKeeper(){
        User user =  AppCache.getUser(getActivity());
        if( user==null || user.getMHashPass().length()==0){
            DialogUtils.showDialogAndRedirect(getActivity(), getString(R.string.s_dialog_session_expired_message));
            GATE_KEEPER = false;
            return;
        }
        doLookUp(user);
    }

    private void doLookUp(User user){
        Lg.v("AH","AH doLookUp ");
        // Once the lookup returns, the user is re-read from AppCache. The price string came from
        // String.valueOf(points), so parseInt turns it back into that number. Eligibility is
        // checked first: a user who cannot redeem gets code 506 even with enough points. Otherwise
        // a balance of 300 against a price of 500 gets code 505, and a balance of 500 or more
        // opens the dialog.
        MRestWebInteractor.mobileLookup(user, getActivity(), new OnMyPointsListener() {
            @Override
            public void onActionFinish(String jsonLookupResponse) {
                User mUser = AppCache.getUser(getActivity());

                int itemPrice = Integer.parseInt(mSelectedItem.getReward_price());
                mUser.getSwagbucks();

                if(!mUser.getCanRedeem()){
                    EmpErrors empErrors = EmpErrors.getEmpEnum(506);
                    DialogUtils.showSimpleDialog(getActivity(), empErrors.getDescription());
                }else if(mUser.getSwagbucks() < itemPrice){
                    EmpErrors empErrors = EmpErrors.getEmpEnum(505);
                    DialogUtils.showSimpleDialog(getActivity(),empErrors.getDescription());
                }else{
                    doRedemptionDialog(mSelectedItem);
                }



            }


            @Override
            public void onActionError(VolleyError error) {

            }
        });
    }

    /**
     * Each of the three listeners passed in only dismisses the dialog.
     */
    private void doRedemptionDialog(RewardRssItem rewardRssItem){
        RedemptionDialog.showDialog(getActivity(), rewardRssItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }


    @Override
    public void onLogOut(boolean loggedOut) {

    }

    @Override
    public void onCookieSyncComplete(boolean success) {
        if(success){
            Lg.i(TAG, "Cookie Synced to browser! Go Ahead!");
            if(mSelectedItem != null){
            }

        }
    }

    @Override
    public void onRequestRedirectToLogin() {

    }

    @Override
    public void updateUserData(String result) {

    }

    @Override
    public void onUserStatusResponse(boolean status, String jsonResponse) {
    }

    @Override
    public void onUserStatusError(String error) {

    }

    /**
     * Cancels any Volley requests tagged REWARDSTAG still in the shared queue when the fragment is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestQueue mRequestQueue  = VolleySingleton.getInstance(context).getRequestQueue();
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(REWARDSTAG);
        }

    }
}
