package com.teltelin.mypointstv;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.teltelin.client.adapters.SideMenuAdapter;
import com.teltelin.client.callbacks.NetworkErrorCallback;
import com.teltelin.client.callbacks.UserStatusCheckCallback;
import com.teltelin.client.dao.RssItem;
import com.teltelin.client.rest.MRestWebInteractor;
import com.teltelin.client.rest.RestWebInteractor;
import com.teltelin.client.utils.DialogUtils;
import com.teltelin.client.utils.FragmentDataLoadCompleteListener;
import com.teltelin.client.utils.Lg;
import com.teltelin.mypointstv.about.AboutDetailFragment;
import com.teltelin.mypointstv.about.AboutFragment;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The home screen: a side menu of the channels and the app's other screens, the screen chosen
 * from it, and a busy indicator while that screen loads.
 */
public class HomeScreen extends AppCompatActivity implements UserStatusCheckCallback, NetworkErrorCallback,
        FragmentDataLoadCompleteListener {

    private static final String TAG = "HomeScreen";

    public enum FRAGMENT_TYPE {
        VIDEO_LIST_FRAGMENT, FAVORITE_VIDEOS_FRAGMENT, ABOUT_FRAGMENT, ABOUT_DETAIL_FRAGMENT
    }

    public interface onMenuPrepareListener {
        void onMenuPrepared(boolean isFinished);

        void onMenuPreparedComplete(boolean responseCode);
    }

    private static HomeScreen instance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final HashSet<Integer> mLoading = new HashSet<Integer>();
    private final ArrayList<RssItem> mMenuItems = new ArrayList<RssItem>();
    private DrawerLayout mDrawer;
    private ListView mMenuList;
    private ProgressBar mBusy;
    private SideMenuAdapter mMenuAdapter;
    private boolean mSearchVisible = true;

    public static HomeScreen getInstance() {
        return instance;
    }

    public Handler getHandler() {
        return mHandler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_home);
        mDrawer = (DrawerLayout) findViewById(R.id.home_drawer);
        mBusy = (ProgressBar) findViewById(R.id.home_busy_indicator);
        mMenuList = (ListView) findViewById(R.id.home_side_menu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        buildSideMenu();
        mMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openMenuItem(position);
            }
        });
        openChannel(getIntent().getStringExtra("mFromChannel"));
        MRestWebInteractor.empUserStatusCheck(this, this, false);
        RestWebInteractor.getEnabledComponents(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openChannel(intent.getStringExtra("mFromChannel"));
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    private void buildSideMenu() {
        mMenuItems.clear();
        for (String channel : getResources().getStringArray(R.array.channels)) {
            String[] parts = channel.split("\\|");
            RssItem item = new RssItem();
            item.setTitle(parts[0]);
            item.setLink(parts[1]);
            mMenuItems.add(item);
        }
        mMenuAdapter = new SideMenuAdapter(this, mMenuItems);
        mMenuList.setAdapter(mMenuAdapter);
    }

    /**
     * Opens the channel of that title, or the first channel when there is none.
     */
    private void openChannel(String title) {
        int position = 0;
        for (int i = 0; i < mMenuItems.size(); i++) {
            if (mMenuItems.get(i).getTitle().equals(title)) {
                position = i;
            }
        }
        openMenuItem(position);
    }

    private void openMenuItem(int position) {
        RssItem item = mMenuItems.get(position);
        mMenuAdapter.setSelectedPos(position);
        mMenuAdapter.notifyDataSetChanged();
        mDrawer.closeDrawer(GravityCompat.START);
        showFragment(VideoListFragment.newInstance(item.getTitle(), item.getLink(), FRAGMENT_TYPE.VIDEO_LIST_FRAGMENT), false);
    }

    private void showFragment(Fragment fragment, boolean addToBackStack) {
        mLoading.clear();
        mBusy.setVisibility(View.GONE);
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.home_fragment_container, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

    public void loadAboutFragments(boolean calledFromSideMenu, FRAGMENT_TYPE type, int which) {
        if (type == FRAGMENT_TYPE.ABOUT_DETAIL_FRAGMENT) {
            showFragment(AboutDetailFragment.newInstance(calledFromSideMenu, which), true);
        } else {
            showFragment(AboutFragment.newInstance(calledFromSideMenu), !calledFromSideMenu);
        }
    }

    public void updateActionBar(String title, boolean flag) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void onFragmentLoadStart(int id) {
        mLoading.add(id);
        mBusy.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFragmentLoadComplete(int id) {
        mLoading.remove(id);
        if (mLoading.isEmpty()) {
            mBusy.setVisibility(View.GONE);
        }
    }

    public void setSearchItemState(boolean visible) {
        mSearchVisible = visible;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_search).setVisible(mSearchVisible);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (mDrawer.isDrawerOpen(GravityCompat.START)) {
                mDrawer.closeDrawer(GravityCompat.START);
            } else {
                mDrawer.openDrawer(GravityCompat.START);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.home_fragment_container);
        if (mDrawer.isDrawerOpen(GravityCompat.START)) {
            mDrawer.closeDrawer(GravityCompat.START);
        } else if (shown instanceof DealWebViewFragment && shown.isVisible()) {
            ((DealWebViewFragment) shown).backPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onNetworkLost(boolean isLost) {
        DialogUtils.showMessage(this, DialogUtils.MESSAGE.NO_INTERNET_CONNECTION);
    }

    @Override
    public void onUserStatusResponse(boolean isLoggedIn, String response) {
        Lg.i(TAG, "User status refreshed, logged in: " + isLoggedIn);
        mMenuAdapter.notifyDataSetChanged();
    }

    @Override
    public void onUserStatusError(String error) {
        Lg.e(TAG, "User status check failed - " + error);
    }

    @Override
    public void updateUserData(String column) {
        mMenuAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCookieSyncComplete(boolean isDone) {
        Lg.i(TAG, "Cookie sync complete: " + isDone);
    }

    @Override
    public void onRequestRedirectToLogin() {
        DialogUtils.showDialogAndRedirect(this, getString(R.string.s_dialog_session_expired_message));
    }

    @Override
    public void onLogOut(boolean isDone) {
        Lg.i(TAG, "Logged out: " + isDone);
    }
}
