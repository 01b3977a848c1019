/*
 * Shows the user's point balances and a list of transactions, fetched by a REST call when the view
 * is created. onCreateView binds the views, borrows the Handler from the hosting HomeScreen and
 * calls prepDataAdapter. The success callback parses the JSON with Gson, writes four balances into
 * text views, saves the available balance on the cached User and fills transactionsList, adding a
 * single placeholder row when the response has none. loadDataAdapater then posts
 * StatementDisplayer to the handler, which attaches two adapters over the same list and wires the
 * two toggle buttons. HomeScreen is told when loading starts and when it completes, including when
 * there is no connection and when the request fails.
 */
package com.teltelin.mypointstv;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.teltelin.client.adapters.StatementAdapter;
import com.teltelin.client.callbacks.OnMyPointsListener;
import com.teltelin.client.callbacks.UserStatusCheckCallback;
import com.teltelin.client.dao.User;
import com.teltelin.client.models.extras.Activity;
import com.teltelin.client.models.extras.Transactions;
import com.teltelin.client.models.response.AccountResponse;
import com.teltelin.client.models.response.MResponse;
import com.teltelin.client.rest.MRestWebInteractor;
import com.teltelin.client.utils.AppCache;
import com.teltelin.client.utils.Connectivity;
import com.teltelin.client.utils.DialogUtils;
import com.teltelin.client.utils.ErrorManager;
import com.teltelin.client.utils.Lg;
import com.teltelin.client.utils.Utility;
import com.teltelin.enums.EmpErrors;

import java.util.ArrayList;
import java.util.List;

/**
 * The host activity must be a HomeScreen, because onCreateView and the success callback cast
 * getActivity() without checking its type.
 */
public class StatementFragment extends Fragment implements UserStatusCheckCallback {

    /**
     * The instance is static and refers to the most recent newInstance; the views belong to this
     * fragment's own onCreateView.
     */
    private static StatementFragment instance = null;
    private ListView statementList;
    private ListView pendingList;
    private RelativeLayout pendingView;
    private TextView showPendText;
    private TextView showAvailText;
    private TextView showLifeText;
    private TextView showRedeemedText;
    private ImageView mImgProgressWheel;
    /**
     * Borrowed from HomeScreen so that StatementDisplayer runs through the host's handler after
     * the response callback has returned.
     */
    private Handler mHandler;

    private Button buttonHistory;
    private Button buttonActivity;

    /**
     * Set from the response's history only when that list is non-empty; otherwise it keeps its
     * previous value.
     */
    private List<Activity> activityList;
    /**
     * After a successful response this list holds at least one entry, either the server's
     * transactions or a placeholder row.
     */
    private List<Transactions> transactionsList;
    private List<Transactions> pendingTransList;

    /**
     * Both adapters wrap the same transactionsList; the boolean passed to StatementAdapter is
     * false here and true for pendAdapter.
     */
    private StatementAdapter statementAdapter;
    private StatementAdapter pendAdapter;

    public static StatementFragment newInstance() {
        instance = new StatementFragment();
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstance) {
        View v = inflater.inflate(R.layout.fragment_ledger_lyt, null);
        statementList = (ListView) v.findViewById(R.id.ledger_list);
        pendingList = (ListView) v.findViewById(R.id.pending_list);
        pendingView = (RelativeLayout) v.findViewById(R.id.ledger_pending_container);
        mImgProgressWheel = (ImageView) v.findViewById(R.id.turnImage);

        showPendText = (TextView) v.findViewById(R.id.tv_show_pend_points);
        showAvailText = (TextView) v.findViewById(R.id.tv_show_avail_points);
        showLifeText = (TextView) v.findViewById(R.id.tv_show_lifetime_points);
        showRedeemedText = (TextView) v.findViewById(R.id.tv_show_redeemed_points);

        // Must be assigned before prepDataAdapter runs, since loadDataAdapater posts through this
        // handler.
        mHandler = ((HomeScreen) getActivity()).getHandler();
        ((HomeScreen) getActivity()).updateActionBar("Activity", false);
        ((HomeScreen) getActivity()).onFragmentLoadStart(getFragmentId());

        buttonHistory = (Button) v.findViewById(R.id.show_history);
        buttonActivity = (Button) v.findViewById(R.id.show_activity);

        // The request is started only after every view above is bound, because the callback writes
        // to the balance text views and the wheel.
        prepDataAdapter();

        // Starting style gives the Activity button the focus drawable and orange text, the same
        // look the History click handler applies.
        buttonActivity.setBackgroundResource(R.drawable.rounded_rectangle_right_focus);
        buttonActivity.setTextColor(getResources().getColor(R.color.orange));

        return v;
    }

    /**
     * This method is used to pass the data to the adapter
     */
    private void loadDataAdapater() {
        if (transactionsList != null && transactionsList.size() > 0) {
            // Skips the UI work when the response arrives after the fragment was detached or the
            // activity began finishing, since getActivity() may then be null.
            if (getActivity() != null && (!getActivity().isFinishing() && isAdded())) {
                showProgressWheel(false);
                mHandler.post(new StatementDisplayer());
            }
        }
    }

    /**
     * Shows the wheel and starts the rotate animation, or stops and hides it. The isShown checks
     * keep repeated calls from restarting the animation, and the early return covers calls made
     * before onCreateView bound the view.
     */
    private void showProgressWheel(boolean condition) {
        if (null == mImgProgressWheel)
            return;
        if (condition) {
            if (!mImgProgressWheel.isShown()) {
                mImgProgressWheel.setVisibility(View.VISIBLE);
                mImgProgressWheel.startAnimation(AnimationUtils.loadAnimation(
                        getActivity(), R.anim.rotate_indefinitely));
            }
        } else {
            if (mImgProgressWheel.isShown()) {
                mImgProgressWheel.clearAnimation();
                mImgProgressWheel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds both adapters and installs the button listeners. The listeners are set only here, so
     * the toggle buttons do nothing until data has been displayed.
     */
    private class StatementDisplayer implements Runnable {

        @Override
        public void run() {
            //This method is used set the data to the adapter
            Lg.v("AH", "AH transactionsList " + transactionsList);
            if (transactionsList != null) {
                statementAdapter = new StatementAdapter(
                        getActivity(), transactionsList, false);

                statementList.setAdapter(statementAdapter);

                // Same list as statementAdapter; the true flag is the only difference between the
                // two adapters.
                pendAdapter = new StatementAdapter(
                        getActivity(), transactionsList, true);

                pendingList.setAdapter(pendAdapter);
            }

            // History shows statementList and hides pendingList, giving History the normal
            // drawable with white text and Activity the focus drawable with orange text.
            buttonHistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Lg.v("AH", "AH show Recent");
                    statementList.setVisibility(ListView.VISIBLE);
                    pendingList.setVisibility(ListView.GONE);

                    buttonHistory.setBackgroundResource(R.drawable.rounded_rectangle_left_normal);
                    buttonHistory.setTextColor(getResources().getColor(R.color.white));

                    buttonActivity.setBackgroundResource(R.drawable.rounded_rectangle_right_focus);
                    buttonActivity.setTextColor(getResources().getColor(R.color.orange));
                }
            });

            // Mirror of the History handler: shows pendingList and swaps the two buttons'
            // drawables and colours.
            buttonActivity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Lg.v("AH", "AH show Pending");
                    pendingList.setVisibility(ListView.VISIBLE);
                    statementList.setVisibility(ListView.GONE);

                    buttonActivity.setBackgroundResource(R.drawable.rounded_rectangle_right_normal);
                    buttonActivity.setTextColor(getResources().getColor(R.color.white));

                    buttonHistory.setBackgroundResource(R.drawable.rounded_rectangle_left_focus);
                    buttonHistory.setTextColor(getResources().getColor(R.color.orange));
                }
            });
        }
    }

    /**
     * Without connectivity it reports load completion at once and shows a no-internet dialog,
     * without starting the wheel. Otherwise it starts the wheel and requests the account
     * statement.
     */
    public void prepDataAdapter() {
        if (!Connectivity.isConnected(getActivity())) {
            ((HomeScreen) getActivity()).onFragmentLoadComplete(getFragmentId());
            DialogUtils.showMessage(getActivity(), DialogUtils.MESSAGE.NO_INTERNET_CONNECTION);
        } else {
            showProgressWheel(true);
            MRestWebInteractor.getAccountStatement(getActivity(), new OnMyPointsListener() {
                @Override
                public void onActionFinish(String response) {
                    Lg.v("AH", "AH getAccountStatement response " + response);
                    Gson mGson = new Gson();
                    // A null result skips the balance block and falls through to the placeholder
                    // row below.
                    AccountResponse mAccountResponse = mGson.fromJson(response, AccountResponse.class);

                    if (mAccountResponse != null) {
                        int pendBalance = mAccountResponse.points.pending;
                        int availBalance = mAccountResponse.points.available;
                        int lifetimeBalance = mAccountResponse.points.lifetime;
                        int redeemedBalance = mAccountResponse.points.redeemed;

                        // Persists the available balance on the cached User through
                        // Utility.saveUser before the text views are updated.
                        User user = AppCache.getUser(getActivity());
                        user.setSwagbucks(availBalance);
                        Utility.saveUser(getActivity(), user);

                        try {
                            // Each int is turned into a float through its string form so that
                            // formatFloatNumber can format it; for example 1500 becomes 1500.0f.
                            // An exception here would stop the remaining text updates.
                            float showDemo = Float.parseFloat(String.valueOf(availBalance));
                            showAvailText.setText(Utility.formatFloatNumber(showDemo));
                            float pendDemo = Float.parseFloat(String.valueOf(pendBalance));
                            showPendText.setText(Utility.formatFloatNumber(pendDemo));
                            float lifeDemo = Float.parseFloat(String.valueOf(lifetimeBalance));
                            showLifeText.setText(Utility.formatFloatNumber(lifeDemo));
                            float redeemDemo = Float.parseFloat(String.valueOf(redeemedBalance));
                            showRedeemedText.setText(Utility.formatFloatNumber(redeemDemo));
                        } catch (NumberFormatException e) {
                        }
                    }

                    if (mAccountResponse != null && mAccountResponse.history != null && mAccountResponse.history.size() > 0) {
                        activityList = mAccountResponse.history;
                    }

                    if (mAccountResponse != null && mAccountResponse.transactions != null && mAccountResponse.transactions.size() > 0) {
                        transactionsList = mAccountResponse.transactions;
                    } else {
                        // Placeholder row so the lists show a message instead of staying blank.
                        // Its description holds both a newline and a <br/> tag, and its action is
                        // empty.
                        transactionsList = new ArrayList<>(1);
                        Transactions emptyTrans = new Transactions();
                        emptyTrans.description = "You currently have no activity\n<br/>at this time.";
                        emptyTrans.action = "";
                        transactionsList.add(emptyTrans);
                    }

                    // Runs after transactionsList is set; it hides the wheel and posts
                    // StatementDisplayer, but only while the fragment is attached.
                    loadDataAdapater();
                    ((HomeScreen) getActivity()).onFragmentLoadComplete(getFragmentId());
                }

                @Override
                public void onActionError(VolleyError error) {
                    // Builds an MResponse with error code 1, using the Volley message when there
                    // is one and otherwise the description of EmpErrors code 1, then hands it to
                    // ErrorManager for an alert.
                    showProgressWheel(false);

                    EmpErrors defaultError = EmpErrors.getEmpEnum(1);
                    String defMesg = defaultError.getDescription();

                    if (error != null && error.getMessage() != null) {
                        defMesg = error.getMessage().toString();
                    }
                    MResponse mResponse = new MResponse();
                    mResponse.error = defMesg;
                    mResponse.errorCode = 1;

                    (ErrorManager.getInstance(getActivity(), mResponse)).showErrorAlert(1, true);
                    // The instanceof test is also false for a null activity, so a fragment that
                    // was already detached skips the completion call.
                    if (getActivity() instanceof HomeScreen)
                        ((HomeScreen) getActivity()).onFragmentLoadComplete(getFragmentId());
                }
            });
        }
    }

    /**
     * The layout id also serves as the id reported to HomeScreen for load start and load
     * completion.
     */
    public static int getFragmentId() {
        return R.layout.fragment_ledger_lyt;
    }

    /**
     * This callback and the remaining UserStatusCheckCallback methods below have no effect in this
     * fragment.
     */
    public void onUserStatusResponse(boolean isRegister, String userName) {
        //Do nothing
    }

    public void onUserStatusError(String errorMessage) {
        //Do nothing
    }

    public void onRequestRedirectToLogin() {
        //Do nothing
    }

    @Override
    public void updateUserData(String responseData) {
        //Do nothing
    }

    @Override
    public void onLogOut(boolean success) {
        //Do nothing
    }

    @Override
    public void onCookieSyncComplete(boolean success) {
        //Do nothing
    }

}
