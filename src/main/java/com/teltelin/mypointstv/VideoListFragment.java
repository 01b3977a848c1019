/*
 * Lists one channel's videos, or the saved favourites, in a RecyclerView. onCreateView reads the
 * arguments, wires the touch handling, tells HomeScreen a load has started, then starts
 * loadVideos. loadVideos reads on a background thread and posts the list through HomeScreen's
 * handler to showVideos, which builds the adapter on the main thread and reports the load
 * complete. The type, channel, URL and DBHelper are set before that thread starts and are only
 * read by it. mPlaylist and mAdapter stay null until showVideos runs. A single tap plays a row and
 * a long press toggles its favourite.
 */
package com.teltelin.mypointstv;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltelin.api.rss.RssVideoListReader;
import com.teltelin.client.adapters.VideoOffersListAdapter;
import com.teltelin.client.dao.VideoRssItem;
import com.teltelin.client.db.DBHelper;
import com.teltelin.client.utils.Lg;
import com.teltelin.client.utils.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

/**
 * The videos of one channel, read from its feed off the main thread and cached in the local
 * database (the cached list is shown when the feed can't be read), or the favourites. A tap plays
 * the video.
 */
public class VideoListFragment extends Fragment {

    private static final String TAG = "VideoListFragment";
    private static final String FAVOURITES = "Favourites";
    /**
     * Set in onCreateView and cleared in onDestroyView. getInstance() returns null while no list
     * view exists.
     */
    private static VideoListFragment instance;

    private String mChannel;
    private String mFeedUrl;
    private HomeScreen.FRAGMENT_TYPE mType;
    /**
     * Null until the first showVideos, so getPlaylist() returns null before the load finishes.
     */
    private List<VideoRssItem> mPlaylist;
    private RecyclerView mList;
    private TextView mEmpty;
    /**
     * Null until showVideos, which is why playVideo and toggleFavourite return early when it is
     * unset.
     */
    private VideoOffersListAdapter mAdapter;
    private DBHelper mDBHelper;

    public static VideoListFragment newInstance(String channel, String feedUrl, HomeScreen.FRAGMENT_TYPE type) {
        VideoListFragment fragment = new VideoListFragment();
        Bundle args = new Bundle();
        args.putString("channel", channel);
        args.putString("feedUrl", feedUrl);
        args.putSerializable("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    public static VideoListFragment getInstance() {
        return instance;
    }

    /**
     * The layout id also serves as this fragment's id in the HomeScreen load-start and
     * load-complete calls.
     */
    public static int getFragmentId() {
        return R.layout.fragment_video_list;
    }

    public List<VideoRssItem> getPlaylist() {
        return mPlaylist;
    }

    public String getChannel() {
        return mChannel;
    }

    public VideoOffersListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_video_list, container, false);
        mChannel = getArguments().getString("channel");
        mFeedUrl = getArguments().getString("feedUrl");
        mType = (HomeScreen.FRAGMENT_TYPE) getArguments().getSerializable("type");
        mDBHelper = new DBHelper(getActivity());
        mEmpty = (TextView) v.findViewById(R.id.video_list_empty);
        mList = (RecyclerView) v.findViewById(R.id.video_list);
        mList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Returning true from onSingleTapUp makes taps.onTouchEvent report true on the finger-up
        // of a single tap. A long press reaches onLongPress instead and never triggers playback.
        final GestureDetector taps = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View row = mList.findChildViewUnder(e.getX(), e.getY());
                if (row != null) {
                    // getChildAdapterPosition can give -1 (no position) while the adapter is
                    // changing; toggleFavourite ignores it.
                    toggleFavourite(mList.getChildAdapterPosition(row));
                }
            }
        });
        mList.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Only events over a row reach the detector. Returning true on the tap consumes
                // it, so the row's own views don't also handle it.
                View row = rv.findChildViewUnder(e.getX(), e.getY());
                if (row != null && taps.onTouchEvent(e)) {
                    playVideo(rv.getChildAdapterPosition(row));
                    return true;
                }
                return false;
            }
        });
        instance = this;
        HomeScreen home = (HomeScreen) getActivity();
        // The favourites list is titled "Favourites" rather than with the channel name.
        home.updateActionBar(mType == HomeScreen.FRAGMENT_TYPE.FAVORITE_VIDEOS_FRAGMENT ? FAVOURITES : mChannel, false);
        // Paired with onFragmentLoadComplete in showVideos once the list is shown.
        home.onFragmentLoadStart(getFragmentId());
        home.setSearchItemState(true);
        home.supportInvalidateOptionsMenu();
        loadVideos();
        return v;
    }

    @Override
    public void onDestroyView() {
        if (instance == this) {
            // Checks identity so a newer fragment's registration isn't cleared when an older one's
            // view is destroyed.
            instance = null;
        }
        super.onDestroyView();
    }

    private void loadVideos() {
        // A plain thread keeps the database and network reads off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<VideoRssItem> list;
                if (mType == HomeScreen.FRAGMENT_TYPE.FAVORITE_VIDEOS_FRAGMENT) {
                    list = mDBHelper.getFavorites();
                } else {
                    try {
                        // The feed URL goes through VolleySingleton.rewrite before reading. A
                        // successful read replaces nothing shown yet and is stored so it can serve
                        // later as the fallback.
                        list = new RssVideoListReader(VolleySingleton.rewrite(mFeedUrl), mChannel).getItems(mDBHelper);
                        mDBHelper.addVideoPlaylist(list);
                    } catch (Exception e) {
                        Lg.e(TAG, "Feed of " + mChannel + " could not be read, showing the cached list - " + e);
                        list = mDBHelper.getItemList(mChannel, -1);
                    }
                }
                // A null result becomes an empty list so showVideos can call isEmpty and show the
                // empty text.
                final List<VideoRssItem> videos = list == null ? new ArrayList<VideoRssItem>() : list;
                HomeScreen home = (HomeScreen) getActivity();
                // getActivity() is null once the fragment has detached, and the result is then
                // dropped.
                if (home != null) {
                    home.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            showVideos(videos);
                        }
                    });
                }
            }
        }).start();
    }

    private void showVideos(List<VideoRssItem> videos) {
        // The posted runnable can run after the fragment has been removed; without this check
        // getActivity() and the views would be used while detached.
        if (!isAdded()) {
            return;
        }
        mPlaylist = videos;
        // The last flag is true only for a channel named "featured videos", compared without case.
        mAdapter = new VideoOffersListAdapter(getActivity(), videos, mType, "featured videos".equalsIgnoreCase(mChannel));
        mList.setAdapter(mAdapter);
        mEmpty.setVisibility(videos.isEmpty() ? View.VISIBLE : View.GONE);
        ((HomeScreen) getActivity()).onFragmentLoadComplete(getFragmentId());
    }

    /**
     * Marks the video as a favourite, or unmarks it (the favourites list then drops its row).
     */
    private void toggleFavourite(int position) {
        if (position < 0 || mAdapter == null) {
            return;
        }
        VideoRssItem item = mAdapter.getItem(position);
        boolean favourites = mType == HomeScreen.FRAGMENT_TYPE.FAVORITE_VIDEOS_FRAGMENT;
        // Every row in the favourites list is a favourite, so a long press there always removes
        // it. Elsewhere it flips the item's current state.
        if (favourites || item.isFavorite()) {
            // Favourites are removed by player URL, so any stored row with that URL goes.
            mDBHelper.deleteFavoriteItemDetails(item.getPlayer_url());
            item.setFavorite(false);
        } else {
            mDBHelper.addFavoriteItemDetails(item);
            item.setFavorite(true);
        }
        if (favourites) {
            // The row leaves the favourites list at once, and the empty text appears when the last
            // one goes.
            mAdapter.removeFavItem(position);
            mEmpty.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        } else {
            mAdapter.setFavItem(position, item);
        }
        ((HomeScreen) getActivity()).refreshSideMenu();
    }

    private void playVideo(int position) {
        if (position < 0 || mAdapter == null) {
            return;
        }
        VideoRssItem item = mAdapter.getItem(position);
        // The same name is sent as both "from" and "channel".
        String channel = mType == HomeScreen.FRAGMENT_TYPE.FAVORITE_VIDEOS_FRAGMENT ? FAVOURITES : mChannel;
        Intent intent = new Intent(getActivity(), VideoAdsActivity.class);
        // The index is looked up in mPlaylist with equals(). It is -1 if the item isn't in that
        // list.
        intent.putExtra("index", mPlaylist.indexOf(item));
        intent.putExtra("from", channel);
        intent.putExtra("channel", channel);
        intent.putExtra("thumbUrl", item.getThumbUrl());
        startActivity(intent);
    }
}
