/*
 * Checks the app's local data and parsing layers without a server: DBHelper storage of playlists,
 * favourites and searches, RssVideoListReader on a bundled feed, RestParser on JSON answers, and
 * the text of ErrorManager's alert. Most database tests first copy the packaged database into the
 * app's files directory through copiedDatabase, then work through one DBHelper on the Robolectric
 * application context. The RSS test stores a favourite first, because the reader is handed that
 * same DBHelper when it marks items.
 */
package com.teltelin.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.TextView;



import com.teltelin.api.rss.RssVideoListReader;
import com.teltelin.client.dao.VideoRssItem;
import com.teltelin.client.dao.VideoStatus;
import com.teltelin.client.db.DBHelper;
import com.teltelin.client.models.response.MResponse;
import com.teltelin.client.rest.RestParser;
import com.teltelin.client.utils.ErrorManager;
import com.teltelin.client.utils.Utility;
import com.teltelin.enums.EmpErrors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClientLayerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Derives the other fields from the title and URL, so video("One", "u1", ...) gets description
     * "One clip" and thumbnail "u1.png"; the favourites test checks exactly these derived values.
     */
    private static VideoRssItem video(String title, String url, String category) {
        VideoRssItem item = new VideoRssItem();
        item.setTitle(title);
        item.setPlayer_url(url);
        item.setDescription(title + " clip");
        item.setThumbUrl(url + ".png");
        item.setCategory(category);
        return item;
    }

    /**
     * Fails the test at once if the copy reports failure or the file is missing under Database in
     * the files directory, and only then opens a DBHelper on the same context.
     */
    private DBHelper copiedDatabase() {
        assertTrue(Utility.copyDataBase(context));
        assertTrue(new File(context.getFilesDir(), "Database/swagbucks.sqlite").isFile());
        return new DBHelper(context);
    }

    @Test
    public void copiedDatabaseKeepsPlaylistsPerCategory() {
        DBHelper db = copiedDatabase();
        db.addVideoPlaylist(Arrays.asList(video("One", "u1", "music"), video("Two", "u2", "music")));
        db.addVideoPlaylist(Arrays.asList(video("Three", "u3", "news")));
        db.addVideoPlaylist(Arrays.asList(video("Four", "u4", "music")));

        // Three adds put music items in, yet only "Four" is expected: adding a playlist for a
        // category replaces that category's earlier items, while the news item from the middle
        // call is left alone.
        List<VideoRssItem> music = db.getItemList("music", -1);
        assertEquals(1, music.size());
        assertEquals("Four", music.get(0).getTitle());
        assertEquals("u3", db.getItemList("news", -1).get(0).getPlayer_url());
        assertEquals("u3.png", db.getThumbnail("news"));
    }

    @Test
    public void firstLaunchCreatesTheDatabaseAndAWriteBeforeItIsDropped() throws Exception {
        // No copied database here: the first write reaches a helper before createDataBase runs,
        // and after the second write exactly one music item is expected.
        DBHelper db = new DBHelper(context);
        db.addVideoPlaylist(Arrays.asList(video("One", "u1", "music")));
        db.createDataBase();
        db.addVideoPlaylist(Arrays.asList(video("One", "u1", "music")));
        assertEquals(1, db.getItemList("music", -1).size());
    }

    @Test
    public void favouritesAreAddedOnceAndRemoved() {
        DBHelper db = copiedDatabase();
        db.addFavoriteItemDetails(video("One", "u1", "music"));
        db.addFavoriteItemDetails(video("One", "u1", "music"));
        db.addFavoriteItemDetails(video("Two", "u2", "news"));

        // Three adds, two of them the same video, leave a count of 2, so a repeated favourite is
        // not stored twice.
        assertEquals(2, db.getFavoriteItemCount());
        ArrayList<VideoRssItem> favourites = db.getFavorites();
        assertEquals("One", favourites.get(0).getTitle());
        assertEquals("u1.png", favourites.get(0).getThumbUrl());
        assertEquals("One clip", favourites.get(0).getDescription());
        // Favourites are looked up by player URL, and deleteFavoriteItemDetails takes that same
        // URL.
        assertTrue(db.getFavoriteUrl("u2"));

        assertTrue(db.deleteFavoriteItemDetails("u2"));
        assertFalse(db.getFavoriteUrl("u2"));
        assertEquals(1, db.getFavoriteItemCount());
    }

    @Test
    public void searchFindsStoredVideosAndKeepsTheLastResults() {
        DBHelper db = copiedDatabase();
        db.addVideoPlaylist(Arrays.asList(video("Guitar lesson", "u1", "music"), video("Drums", "u2", "music")));

        // The lower-case query must match "Guitar lesson" and not "Drums", so the search is
        // expected to ignore case.
        ArrayList<VideoRssItem> found = db.searchItems("guitar");
        assertEquals(1, found.size());
        db.saveSearchItem(found);
        ArrayList<VideoRssItem> saved = db.getSearchItems();
        assertEquals(1, saved.size());
        assertEquals("u1", saved.get(0).getPlayer_url());
    }

    @Test
    public void feedIsReadWithItsFavouriteMarks() throws Exception {
        DBHelper db = copiedDatabase();
        // Only the second feed item is expected to come back marked, matching this stored
        // favourite through the DBHelper given to getItems.
        db.addFavoriteItemDetails(video("Second song", "http://127.0.0.1/v/2.mp4", "music"));
        String feed = getClass().getResource("/feeds/music.xml").toString();

        List<VideoRssItem> items = new RssVideoListReader(feed, "music").getItems(db);

        assertEquals(2, items.size());
        assertEquals("First song", items.get(0).getTitle());
        assertEquals("Rock & roll clip", items.get(0).getDescription());
        assertEquals("http://127.0.0.1/t/1hq.png", items.get(0).getThumbUrl());
        assertEquals("http://127.0.0.1/t/2.png", items.get(1).getThumbUrl());
        assertEquals("http://127.0.0.1/v/1.mp4", items.get(0).getPlayer_url());
        assertEquals("music", items.get(1).getCategory());
        assertFalse(items.get(0).isFavorite());
        assertTrue(items.get(1).isFavorite());
    }

    @Test
    public void videoRequestAnswersAreParsed() {
        VideoStatus ok = RestParser.getParser().parseVideoRequestResponse(
                "{\"status\":200,\"video_id\":42,\"offset\":1500,\"message\":\"ok\"}");
        assertEquals(42, ok.getVideoid());
        assertEquals(1500L, ok.getOffset());
        // Without an offset key the offset defaults to 0.
        assertEquals(0L, RestParser.getParser().parseVideoRequestResponse("{\"status\":200,\"video_id\":42}").getOffset());

        VideoStatus refused = RestParser.getParser().parseVideoRequestResponse(
                "{\"status\":400,\"message\":\"not logged in\"}");
        assertEquals(400, refused.getStatus());
        assertEquals("not logged in", refused.getMessage());

        // A 400 with no message and a 500 both yield null, while a 400 that carries a message
        // yields a VideoStatus holding that message.
        assertNull(RestParser.getParser().parseVideoRequestResponse("{\"status\":400}"));
        assertNull(RestParser.getParser().parseVideoRequestResponse("{\"status\":500}"));
    }

    @Test
    public void videoStatusAnswersAreParsed() {
        VideoStatus winner = RestParser.getParser().parseVideoStatusResponse(
                "{\"status\":200,\"is_winner\":true,\"award_amount\":5,\"current_count\":3,\"to_win\":3,\"current_swagbucks\":25}");
        assertTrue(winner.is_winner());
        assertEquals(5, winner.getAward_amount());
        assertEquals(3, winner.getTo_win());
        assertEquals(25, winner.getCurrent_swagbucks());

        VideoStatus refused = RestParser.getParser().parseVideoStatusResponse(
                "{\"status\":400,\"current_swagbucks\":7,\"message\":\"not logged\"}");
        assertEquals("not logged", refused.getMessage());
        assertEquals(7, refused.getCurrent_swagbucks());

        // Input that is not JSON gives null rather than throwing.
        assertNull(RestParser.getParser().parseVideoStatusResponse("not json"));
    }

    @Test
    public void errorCodeShowsItsEmpErrorsText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MResponse response = new MResponse();
        response.errorCode = 505;

        ErrorManager.getInstance(activity, response).showErrorAlert(505, false);
        // Idling the main looper lets the alert post and show before ShadowAlertDialog is asked
        // for it.
        ShadowLooper.idleMainLooper();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(EmpErrors.getEmpEnum(505).getDescription(), message.getText().toString());

        // A code with no entry of its own is expected to show the same text as
        // EmpErrors.getEmpEnum(99999).
        ErrorManager.getInstance(activity, response).showErrorAlert(12345, false);
        message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertEquals(EmpErrors.getEmpEnum(99999).getDescription(), message.getText().toString());
    }
}
