/*
 * Runs the home screen. A side-menu list built in a fixed order maps each row to a fragment shown
 * in one container, and the row types and titles decide which fragment that is. Fragments report
 * loading through onFragmentLoadStart and onFragmentLoadComplete, and the busy indicator stays
 * visible while any of them is still loading. The member's row and the favourites count are
 * redrawn from the cached user and the local database whenever a status check, a user update or
 * other screens call refreshSideMenu. A static instance lets other code reach and finish this
 * screen.
 */
package com.teltelin.mypointstv;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.teltelin.client.adapters.AutoCompleteAdapter;
import com.teltelin.client.adapters.SideMenuAdapter;
import com.teltelin.client.callbacks.NetworkErrorCallback;
import com.teltelin.client.callbacks.UserStatusCheckCallback;
import com.teltelin.client.dao.HeaderItem;
import com.teltelin.client.dao.RssItem;
import com.teltelin.client.dao.SideMenuItem;
import com.teltelin.client.dao.SideMenuItemAlt;
import com.teltelin.client.dao.User;
import com.teltelin.client.dao.VideoRssItem;
import com.teltelin.client.db.DBHelper;
import com.teltelin.client.rest.MRestWebInteractor;
import com.teltelin.client.rest.RestWebInteractor;
import com.teltelin.client.utils.AppCache;
import com.teltelin.client.utils.DialogUtils;
import com.teltelin.client.utils.FragmentDataLoadCompleteListener;
import com.teltelin.client.utils.Lg;
import com.teltelin.client.utils.Utility;
import com.teltelin.client.utils.VolleySingleton;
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

    /**
     * Set in onCreate and cleared only by this same object's onDestroy. This lets DialogUtils and
     * other screens reach the live home screen.
     */
    private static HomeScreen instance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Ids of the fragments still loading. A set counts a repeated id once.
     */
    private final HashSet<Integer> mLoading = new HashSet<Integer>();
    /**
     * The position of each row is fixed by buildSideMenu: 0 is the member's row, 1 a header, 2
     * favourites, and 3 onward the channels. refreshSideMenu and openChannel depend on these
     * positions.
     */
    private final ArrayList<RssItem> mMenuItems = new ArrayList<RssItem>();
    private DrawerLayout mDrawer;
    private ListView mMenuList;
    private ProgressBar mBusy;
    private SideMenuAdapter mMenuAdapter;
    /**
     * Read by onPrepareOptionsMenu to show or hide the search item after the menu is invalidated.
     */
    private boolean mSearchVisible = true;
    private MenuItem mSearchItem;

    public static HomeScreen getInstance() {
        return instance;
    }

    public Handler getHandler() {
        return mHandler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any fragment opens, so code that runs while this screen is starting can
        // already reach it.
        instance = this;
        setContentView(R.layout.activity_home);
        mDrawer = (DrawerLayout) findViewById(R.id.home_drawer);
        mBusy = (ProgressBar) findViewById(R.id.home_busy_indicator);
        mMenuList = (ListView) findViewById(R.id.home_side_menu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The menu needs the list view found above. It must exist before openChannel, which
        // selects a row in its adapter.
        buildSideMenu();
        mMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openMenuItem(position);
            }
        });
        // The channel named in the launch intent opens first. A missing or unknown name opens the
        // first channel.
        openChannel(getIntent().getStringExtra("mFromChannel"));
        // This status check calls back onUserStatusResponse, which refreshes the member's row or
        // ends the session.
        MRestWebInteractor.empUserStatusCheck(this, this, false);
        RestWebInteractor.getEnabledComponents(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A launch that reaches this existing screen opens the requested channel here instead of
        // creating a second one.
        openChannel(intent.getStringExtra("mFromChannel"));
    }

    @Override
    protected void onDestroy() {
        // A newer home screen may already have replaced the instance, and this check avoids
        // clearing that one.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * The side menu: the member's row, the favourites and the channels, then the other screens.
     */
    private void buildSideMenu() {
        // Clearing first lets the menu be rebuilt without duplicate rows.
        mMenuItems.clear();
        mMenuItems.add(new SideMenuItemAlt());
        mMenuItems.add(new HeaderItem(getString(R.string.side_menu_channels)));
        mMenuItems.add(menuItem(R.string.side_menu_favourites, R.drawable.heart));
        for (String channel : getResources().getStringArray(R.array.channels)) {
            // Each channel resource entry is "title|link". The bar is escaped because split takes
            // a regular expression, and an entry without a bar has no parts[1].
            String[] parts = channel.split("\\|");
            RssItem item = new RssItem();
            item.setTitle(parts[0]);
            item.setLink(parts[1]);
            mMenuItems.add(item);
        }
        mMenuItems.add(new HeaderItem(getString(R.string.side_menu_more)));
        mMenuItems.add(menuItem(R.string.side_menu_rewards, R.drawable.ic_rewards));
        mMenuItems.add(menuItem(R.string.side_menu_activity, R.drawable.ic_activity));
        mMenuItems.add(menuItem(R.string.side_menu_offers, R.drawable.ic_offers));
        mMenuItems.add(menuItem(R.string.side_menu_invite, R.drawable.ic_invite));
        mMenuItems.add(menuItem(R.string.side_menu_about, R.drawable.ic_about));
        mMenuItems.add(menuItem(R.string.side_menu_logout, R.drawable.ic_logout));
        mMenuAdapter = new SideMenuAdapter(this, mMenuItems);
        mMenuList.setAdapter(mMenuAdapter);
        // Called last because it fills rows 0 and 2 and notifies the adapter, which must both
        // exist by then.
        refreshSideMenu();
    }

    private SideMenuItem menuItem(int title, int icon) {
        SideMenuItem item = new SideMenuItem();
        item.setTitle(getString(title));
        item.setResId(icon);
        return item;
    }

    /**
     * Shows the member's name and points, and the number of favourites, as stored now.
     */
    public void refreshSideMenu() {
        User user = AppCache.getUser(this);
        // The casts at rows 0 and 2 rely on buildSideMenu's order. The title is the username, or
        // the email address when the username is empty, and it is blank with nobody logged in.
        SideMenuItemAlt userRow = (SideMenuItemAlt) mMenuItems.get(0);
        userRow.setTitle(user == null ? "" : user.getUsername().length() > 0 ? user.getUsername() : user.getEmail_address());
        userRow.setSbcount(user == null ? 0 : user.getSwagbucks());
        userRow.setResId(R.drawable.ic_user);
        ((SideMenuItem) mMenuItems.get(2)).setFavitemCount(new DBHelper(this).getFavoriteItemCount());
        mMenuAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the channel of that title, or the first channel when there is none.
     */
    private void openChannel(String title) {
        // Row 3 is the default because it is the first channel, after the member's row, the header
        // and favourites.
        int position = 3;
        for (int i = 3; i < mMenuItems.size(); i++) {
            // The loop does not stop at a match, so with repeated titles the last one wins. It
            // also checks the rows after the channels.
            if (mMenuItems.get(i).getTitle().equals(title)) {
                position = i;
            }
        }
        openMenuItem(position);
    }

    private void openMenuItem(int position) {
        RssItem item = mMenuItems.get(position);
        // Header rows are labels, so tapping one changes nothing.
        if (item instanceof HeaderItem) {
            return;
        }
        mMenuAdapter.setSelectedPos(position);
        mMenuAdapter.notifyDataSetChanged();
        mDrawer.closeDrawer(GravityCompat.START);
        String title = item.getTitle();
        // Logout keeps the current title while it runs.
        if (!title.equals(getString(R.string.side_menu_logout))) {
            // the row's title, until a screen that sets its own title opens
            updateActionBar(title, false);
        }
        User user = AppCache.getUser(this);
        // The row type is checked first: a SideMenuItemAlt is the member's row, and a plain
        // RssItem is a channel. A SideMenuItem is then matched by its title.
        if (item instanceof SideMenuItemAlt) {
            showFragment(UserProfileFragment.newInstance(), false);
        } else if (!(item instanceof SideMenuItem)) {
            // A channel's list is built from its title and the link parsed from the resource
            // entry.
            showFragment(VideoListFragment.newInstance(title, item.getLink(), FRAGMENT_TYPE.VIDEO_LIST_FRAGMENT), false);
        } else if (title.equals(getString(R.string.side_menu_favourites))) {
            showFragment(VideoListFragment.newInstance(title, null, FRAGMENT_TYPE.FAVORITE_VIDEOS_FRAGMENT), false);
        } else if (title.equals(getString(R.string.side_menu_rewards))) {
            showFragment(RewardsFragment.newInstance(null), false);
        } else if (title.equals(getString(R.string.side_menu_activity))) {
            showFragment(StatementFragment.newInstance(), false);
        } else if (title.equals(getString(R.string.side_menu_offers))) {
            showFragment(DealWebViewFragment.newInstance(R.string.side_menu_offers, title,
                    VolleySingleton.rewrite(getString(R.string.offer_site_url)), true), true);
        } else if (title.equals(getString(R.string.side_menu_invite))) {
            showFragment(InviteFriendsFragment.newInstance(user == null ? "" : user.getMember_id()), false);
        } else if (title.equals(getString(R.string.side_menu_about))) {
            loadAboutFragments(true, FRAGMENT_TYPE.ABOUT_FRAGMENT, 0);
        } else {
            // Logout is the only row left that reaches this branch, and it is handed to LogoutTask
            // with the busy indicator.
            new LogoutTask(this, mBusy);
        }
    }

    private void showFragment(Fragment fragment, boolean addToBackStack) {
        // A new screen starts with no loads pending, so a report still outstanding from the old
        // screen cannot keep the indicator on.
        mLoading.clear();
        mBusy.setVisibility(View.GONE);
        // Search filters video lists only; a list turns it back on when it opens.
        if (mSearchItem != null) {
            mSearchItem.collapseActionView();
        }
        // Search is hidden for every new screen. Invalidating the menu reruns onPrepareOptionsMenu
        // with the new state.
        setSearchItemState(false);
        supportInvalidateOptionsMenu();
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.home_fragment_container, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        // commitAllowingStateLoss lets a screen change after the state is saved go through instead
        // of throwing.
        transaction.commitAllowingStateLoss();
    }

    public void loadAboutFragments(boolean calledFromSideMenu, FRAGMENT_TYPE type, int which) {
        // A detail page is always added to the back stack, so back returns to the about list.
        if (type == FRAGMENT_TYPE.ABOUT_DETAIL_FRAGMENT) {
            showFragment(AboutDetailFragment.newInstance(calledFromSideMenu, which), true);
        } else {
            // Opened from the side menu, the about list replaces the screen. Opened from
            // elsewhere, it goes on the back stack so back returns there.
            showFragment(AboutFragment.newInstance(calledFromSideMenu), !calledFromSideMenu);
        }
    }

    public void updateActionBar(String title, boolean flag) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void onFragmentLoadStart(int id) {
        // Any one load makes the indicator visible.
        mLoading.add(id);
        mBusy.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFragmentLoadComplete(int id) {
        // The indicator hides only when the last pending id completes. For example, start 1, start
        // 2, complete 1 keeps it shown, and then complete 2 hides it.
        mLoading.remove(id);
        if (mLoading.isEmpty()) {
            mBusy.setVisibility(View.GONE);
        }
    }

    public void setSearchItemState(boolean visible) {
        mSearchVisible = visible;
    }

    /**
     * The search item filters the shown videos as the query is typed, and suggests the videos of
     * earlier searches.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        mSearchItem = menu.findItem(R.id.action_search);
        final SearchView search = (SearchView) mSearchItem.getActionView();
        final DBHelper db = new DBHelper(this);
        final SearchView.SearchAutoComplete box = (SearchView.SearchAutoComplete) search.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        // Suggestions appear after one typed character. They come from the searches saved in the
        // database.
        box.setThreshold(1);
        box.setAdapter(new AutoCompleteAdapter(this, db.getSearchItems()));
        box.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a suggestion puts its title in the box and submits it at once, since
                // the second argument is true.
                search.setQuery(((VideoRssItem) parent.getItemAtPosition(position)).getTitle(), true);
            }
        });
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The results of a submitted query are saved, and the suggestions are reloaded so
                // they include them. The list is then filtered like a typed change.
                db.saveSearchItem(db.searchItems(query));
                box.setAdapter(new AutoCompleteAdapter(HomeScreen.this, db.getSearchItems()));
                return onQueryTextChange(query);
            }

            @Override
            public boolean onQueryTextChange(String text) {
                // Filters only the video list that is showing and has an adapter. Otherwise typing
                // changes nothing, yet the event is still reported as handled.
                VideoListFragment list = VideoListFragment.getInstance();
                if (list != null && list.getAdapter() != null) {
                    list.getAdapter().getFilter().filter(text);
                }
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // mSearchItem is set in onCreateOptionsMenu, which runs before this method.
        mSearchItem.setVisible(mSearchVisible);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button toggles the drawer instead of going up.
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
        // Back closes the drawer first. Next, a visible offers web view gets it for its own page
        // history. Only after both does the activity's default apply.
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
        // A logged-in answer redraws the member's row from the fresh data.
        if (isLoggedIn) {
            refreshSideMenu();
        } else {
            // Otherwise the session ends, with the server's message where it has one.
            Utility.handleUserStatusError(this, response);
        }
    }

    @Override
    public void onUserStatusError(String error) {
        Lg.e(TAG, "User status check failed - " + error);
    }

    @Override
    public void updateUserData(String column) {
        refreshSideMenu();
    }

    @Override
    public void onCookieSyncComplete(boolean isDone) {
        Lg.i(TAG, "Cookie sync complete: " + isDone);
    }

    @Override
    public void onRequestRedirectToLogin() {
        // The generic session-expired text is shown, then the user is logged out and sent to the
        // login screen.
        DialogUtils.showDialogAndRedirect(this, getString(R.string.s_dialog_session_expired_message));
    }

    @Override
    public void onLogOut(boolean isDone) {
        Lg.i(TAG, "Logged out: " + isDone);
    }
}
