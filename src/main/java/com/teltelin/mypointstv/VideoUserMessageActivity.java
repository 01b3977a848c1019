/*
 * Shows the screen that follows a video. It reads the server's video status, the next video and a
 * thumbnail URL from the launching intent, picks a reward layout or a progress-meter layout, and
 * fills in a reward message. Once runtime permissions are settled (or at once before Android M),
 * initUserMessageView wires the buttons, starts an 11-second countdown with a progress wheel on a
 * background thread, and calls refreshUserMessage once. When the countdown ends, the screen closes
 * and the shared VideoActivity instance is told to go on. The buttons and BACK instead cancel the
 * timer and then replay, advance or return home.
 */
package com.teltelin.mypointstv;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.teltelin.client.callbacks.UserStatusCheckCallback;
import com.teltelin.client.custom.ProgressWheel;
import com.teltelin.client.dao.VideoRssItem;
import com.teltelin.client.dao.VideoStatus;
import com.teltelin.client.rest.MRestWebInteractor;
import com.teltelin.client.utils.ChannelStatus;
import com.teltelin.client.utils.FontsUtils;
import com.teltelin.client.utils.Lg;
import com.teltelin.client.utils.Utility;
import com.teltelin.client.utils.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

public class VideoUserMessageActivity extends AppCompatActivity implements OnClickListener, UserStatusCheckCallback, ActivityCompat.OnRequestPermissionsResultCallback {

    private static final String TAG = VideoUserMessageActivity.class.getSimpleName();
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult, so this
     * request can be told apart from others.
     */
    private static final int REQUEST_PERMISSIONS = 0x0003;

    /**
     * Counts countdowns that ran out and advanced on their own. Being static, it lasts across
     * instances of this screen. Once it reaches 20 while the channel disables the interstitial
     * timer, the next screen shows no wheel or countdown and the count goes back to 0.
     */
    public static int AUTO_COUNTER_LIMIT = 0;

    /**
     * Layout id of the most recent reward-layout screen, kept statically for getFragmentId. It is
     * set only in the reward branch of onCreate, so a meter screen leaves the earlier value in
     * place (0 at first).
     */
    private static int mFragmentId = 0;
    private static final int[] REWARD_SB_IMAGES = new int[] { R.drawable.sb_1, R.drawable.sb_2,
            R.drawable.sb_3, R.drawable.sb_4, R.drawable.sb_5, R.drawable.sb_6, R.drawable.sb_7,
            R.drawable.sb_8, R.drawable.sb_9, R.drawable.sb_10 };

    private ChannelStatus mChannelStatus;

    private VideoStatus mVideoStatus = null;
    private VideoRssItem mNextVideo = null;
    private String mThumbUrl = "";

    /**
     * runningWheel is true while the wheel thread loops, and it stops initUserMessageView from
     * starting a second thread. timerCancelled is set by cancelTimer and stops both that loop and
     * the countdown's onFinish.
     */
    private boolean runningWheel = false;
    private boolean timerCancelled = false;
    private boolean dailyLimitReached = false;

    /**
     * Steps the wheel has advanced. The wheel thread counts it up, and it is reset to 0 before
     * each new thread starts.
     */
    int progress = 0;
    int i = 0;
    boolean dontLaunchVidTwice = false;

    CountDownTimer mCountDownTimer;

    private VideoActivity mVideoActivityInstance = null;
    private ImageLoader mImgLoader;
    private VideoActivity.WIN_STATUS status;

    private ProgressWheel mProgressWheel;

    String[] permParams;

    String phonePermission = Manifest.permission.READ_PHONE_STATE;
    String writeStoragePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;


    /**
     * Runs on its own thread and advances the wheel one step every 30 ms for 361 steps, about 10.8
     * s (361 × 30 ms = 10830 ms), just under the 11 s countdown. The loop ends early once
     * timerCancelled is set, and either way the screen is then finished.
     */
    final Runnable r = new Runnable() {
        public void run() {
            runningWheel = true;
            while(progress < 361 && !timerCancelled) {
                mProgressWheel.incrementProgress();
                progress++;
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            runningWheel = false;
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extras must be present, because videoStatus, nextVideo and thumbUrl are all read
        // from this bundle below.
        Bundle bundle = getIntent().getExtras();

        // VideoActivity's shared instance supplies the context for Volley's image loader. It is
        // later called to replay a video, advance, or report that the message is done.
        mVideoActivityInstance = VideoActivity.getInstance();
        mImgLoader = VolleySingleton.getInstance(mVideoActivityInstance).getImageLoader();

        // Starts a user status check with this activity as the callback. The callback methods
        // below have empty bodies, so the result does not affect this screen.
        MRestWebInteractor.empUserStatusCheck(this, this, false);

        mVideoStatus = (VideoStatus) bundle.getSerializable("videoStatus");
        mNextVideo = (VideoRssItem) bundle.getSerializable("nextVideo");
        mThumbUrl = bundle.getString("thumbUrl");


        // Only a status of 200 sets a layout and goes on to the permission step and view setup.
        if (mVideoStatus != null && mVideoStatus.getStatus() == 200) {

            final int to_win  = mVideoStatus.getTo_win();
            final boolean isWinner = mVideoStatus.is_winner();

            // A to_win of 0 (daily limit reached) and a win both use the reward layout; anything
            // else uses the meter layout. Example: to_win 3 with no win picks the meter layout.
            if (to_win == 0 || isWinner) {
                Lg.v("AH", "AH fragment_interstitial_sb_messages_lyt");
                setContentView(R.layout.fragment_interstitial_sb_messages_lyt);
                mFragmentId = R.layout.fragment_interstitial_sb_messages_lyt;
                status = VideoActivity.WIN_STATUS.WINNER;
            } else {
                Lg.v("AH", "AH fragment_interstitial_meter_messages_lyt");
                setContentView(R.layout.fragment_interstitial_meter_messages_lyt);
                status = VideoActivity.WIN_STATUS.INTERMEDIATE;
            }

            // From Android M on, these permissions are granted at run time, so view setup waits
            // for the user's answer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestThePermission();
            } else {
                initUserMessageView();
            }
        }
        // Applies the Helvetica Neue typeface to the views under the top layout. It runs after
        // setContentView so that layout can be found.
        FontsUtils.updateFonts(this.findViewById(R.id.usermessage_toplayout), FontsUtils.getHelveticaNeueTypeFace(this));

    }

    private void getStarted() {
        initUserMessageView();
    }

    /**
     * Collects only the permissions not yet granted. If both are already held, setup starts at
     * once; otherwise the system asks the user and setup continues in onRequestPermissionsResult.
     */
    public void requestThePermission() {
        int hasPhonePermission = ContextCompat.checkSelfPermission(this, phonePermission);
        int hasWriteStoragePermission = ContextCompat.checkSelfPermission(this, writeStoragePermission);

        List<String> permissions = new ArrayList<String>();
        if (hasPhonePermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(phonePermission);
        }
        if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(writeStoragePermission);
        }

        if (!permissions.isEmpty()) {
            permParams = permissions.toArray(new String[permissions.size()]);
            ActivityCompat.requestPermissions(this, permParams, REQUEST_PERMISSIONS);
        } else {
            // We already have permission, so handle as normal
            getStarted();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_PERMISSIONS) {
            // Setup goes ahead when the single requested permission was granted, or when both were
            // requested and granted with each name containing PHONE or STORAGE (READ_PHONE_STATE,
            // WRITE_EXTERNAL_STORAGE). Any denial shows a toast, opens the system settings and
            // closes this screen.
            if ((grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    || (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && (permissions[0].contains("PHONE") || permissions[0].contains("STORAGE")) && grantResults[1] == PackageManager.PERMISSION_GRANTED
                    && (permissions[1].contains("PHONE") || permissions[1].contains("STORAGE")))) {
                getStarted();
            } else {
                Toast.makeText(getBaseContext(), R.string.to_continue, Toast.LENGTH_LONG).show();
                startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                finish();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Must run after setContentView, because it looks up views in whichever layout was chosen. It
     * wires the buttons, then either hides the wheel or starts the countdown, and finally fills in
     * the message.
     */
    private void initUserMessageView() {

        final ImageView vidBackground = (ImageView)findViewById(R.id.vid_background);
        ImageView imgNextVideoThumb = (ImageView)findViewById(R.id.i_m_next_video_thumb_imageview);
        TextView txtNextVideoTitle = (TextView)findViewById(R.id.i_m_next_video_title_textview);
        Button btnNext = null;
        Button btnPrevious = (Button)findViewById(R.id.i_m_previous_textview);

        // When the shared instance's mFrom is not empty, it becomes the previous button's label.
        if(!mVideoActivityInstance.mFrom.isEmpty()) {
            btnPrevious.setText(mVideoActivityInstance.mFrom);
        }

        // The next-video thumbnail, title and button are set up only when a next video was passed,
        // so the next button only responds in that case.
        if (mNextVideo != null) {
            String imageUrl = mNextVideo.getThumbUrl();
            // Passing 0 for both the default and the error image means the view shows nothing
            // until the thumbnail loads.
            mImgLoader.get(imageUrl, ImageLoader.getImageListener(imgNextVideoThumb, 0, 0));

            txtNextVideoTitle.setText(mNextVideo.getTitle());
            btnNext = (Button)findViewById(R.id.i_m_next_textview);
            btnNext.setOnClickListener(this);
        }

        ((Button)findViewById(R.id.i_m_refresh_textview)).setOnClickListener(this);

        // This anonymous listener handles the previous button, so the activity's onClick does not.
        // It closes the video screens and returns home.
        btnPrevious.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The user requested to return to the HOME activity:
                // cancel the timer, close out VideoActivity and return to Home Activity
                cancelTimer();
                screenCloseRequested();
            }
        });


        // Set up the Progress Wheel
        mProgressWheel = (ProgressWheel)findViewById(R.id.progressWheel);

        // The channel settings decide whether the interstitial timer may be skipped.
        mChannelStatus = Utility.getEnabledComponentStatus(this);

        dontLaunchVidTwice = false;
        // The wheel and countdown are skipped only when the channel disables the interstitial
        // timer and at least 20 automatic advances have happened; the count then restarts.
        // Example: with the timer disabled and AUTO_COUNTER_LIMIT at 20, the wheel is hidden and
        // the counter drops to 0, so the following screens count up again.
        if ((mChannelStatus != null && mChannelStatus.isInterstitialAdTimerDisabled())
                && AUTO_COUNTER_LIMIT >= 20) {
            mProgressWheel.setVisibility(View.GONE);
            AUTO_COUNTER_LIMIT = 0;
        } else {
            // A new wheel thread starts only if none is running. The step count and the wheel
            // drawing are reset first.
            if (!runningWheel) {
                progress = 0;
                mProgressWheel.resetCount();
                Thread wheelThread = new Thread(r);
                wheelThread.start();
            }
            // An 11 s countdown with 1 s ticks. The ticks are ignored, and only onFinish acts.
            mCountDownTimer = new CountDownTimer(11000, 1000) {
                public void onTick(long millisUntilFinished) {

                }

                public void onFinish() {
                    // A cancelled countdown does nothing. Otherwise this screen closes,
                    // VideoActivity is told the message finished, and the automatic-advance count
                    // goes up by one.
                    if (!timerCancelled) {
                        finish();
                        mVideoActivityInstance.onUserMessageComplete(true);
                        // increment limit
                        AUTO_COUNTER_LIMIT++;
                    }
                }
            };

            mCountDownTimer.start();
        }

        // Fills in the message from mVideoStatus, which this call then clears.
        refreshUserMessage();
    }

    /**
     * CLEAR_TOP brings an existing HomeScreen forward and removes the activities above it. The
     * channel of the shared VideoActivity instance is passed back as mFromChannel.
     */
    private void goBackToHome() {
        Intent intent = new Intent(this, HomeScreen.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("mFromChannel", mVideoActivityInstance.mChannel);

        startActivity(intent);
    }


    /**
     * Picks one of three message variants from the status: daily limit reached (to_win 0), winner,
     * or still counting toward a win. mVideoStatus must be non-null on entry and is set to null at
     * the end, so each status is shown only once.
     */
    private void refreshUserMessage() {

        // Extract the pertinent data from the VideoStatus object
        final int to_win  = mVideoStatus.getTo_win();
        final int current_count = mVideoStatus.getCurrent_count();
        final int award_amount = mVideoStatus.getAward_amount();
        final int daily_video_limit = mVideoStatus.getDaily_video_limit();
        final boolean bonus = mVideoStatus.getBonus();
        // The number of videos still needed: to_win 3 with current_count 1 gives 2.
        int awayCount = to_win - current_count;
        final boolean isWinner = mVideoStatus.is_winner();


        TextView txtEarnedLtlHead = null;
        TextView txtEarnedSBhead = null;
        TextView txtEarnedSBheadPt2= null;
        TextView txtEarnedSB = null;
        TextView txtEarnedAltSBhead = null;
        TextView txtEarnedAltSB = null;

        // Daily limit reached
        if (to_win == 0) {

            // For the daily limit, the little title and the alternate head and subtitle are shown,
            // and the big title and subtitle are hidden.
            txtEarnedLtlHead = (TextView)findViewById(R.id.i_m_center_sb_little_title_textview);
            txtEarnedLtlHead.setVisibility(View.VISIBLE);
            txtEarnedLtlHead.setText(R.string.i_m_way_to_go);

            txtEarnedSBhead = (TextView)findViewById(R.id.i_m_center_sb_big_title_textview);
            txtEarnedSBhead.setVisibility(View.GONE);

            txtEarnedSBheadPt2 = (TextView)findViewById(R.id.i_m_center_sb_big_title_pt2_textview);
            txtEarnedSBheadPt2.setVisibility(View.GONE);

            txtEarnedSB = (TextView)findViewById(R.id.i_m_center_sb_big_subtitle_textview);
            txtEarnedSB.setVisibility(View.GONE);

            txtEarnedAltSBhead = (TextView)findViewById(R.id.i_m_center_sb_alt_big_title_textview);
            txtEarnedAltSBhead.setVisibility(View.VISIBLE);
            txtEarnedAltSBhead.setText(R.string.i_m_daily_limit_reached_head);

            txtEarnedAltSB = (TextView)findViewById(R.id.i_m_center_sb_alt_big_subtitle_textview);
            txtEarnedAltSB.setVisibility(View.VISIBLE);
            txtEarnedAltSB.setText(R.string.i_m_daily_limit_reached);
        }
        else if(isWinner) {

            // For a winner, only the big title and the earned-points subtitle are shown.
            txtEarnedLtlHead = (TextView)findViewById(R.id.i_m_center_sb_little_title_textview);
            txtEarnedLtlHead.setVisibility(View.GONE);

            txtEarnedSBhead = (TextView)findViewById(R.id.i_m_center_sb_big_title_textview);
            txtEarnedSBhead.setVisibility(View.VISIBLE);
            txtEarnedSBhead.setText(R.string.i_m_way_to_go);

            txtEarnedSBheadPt2 = (TextView)findViewById(R.id.i_m_center_sb_big_title_pt2_textview);
            txtEarnedSBheadPt2.setVisibility(View.GONE);

            txtEarnedSB = (TextView)findViewById(R.id.i_m_center_sb_big_subtitle_textview);
            txtEarnedSB.setVisibility(View.VISIBLE);
            String earnedPat = getString(R.string.i_m_you_earned_points);
            // The award amount is passed to String.format as a string, so the resource pattern's
            // placeholder must accept a string.
            String earnedMsg = String.format(earnedPat, String.valueOf(award_amount));
            txtEarnedSB.setText(earnedMsg);

            txtEarnedAltSBhead = (TextView)findViewById(R.id.i_m_center_sb_alt_big_title_textview);
            txtEarnedAltSBhead.setVisibility(View.GONE);

            txtEarnedAltSB = (TextView)findViewById(R.id.i_m_center_sb_alt_big_subtitle_textview);
            txtEarnedAltSB.setVisibility(View.GONE);

        }
        // Not Winner, not at limit
        else {
            // Variables for the Not-Winner/Not-At-Limit version of responsescreen
            TextView txtLittleHead = (TextView)findViewById(R.id.i_m_center_meter_little_head_textview);
            TextView txtMotivateMessage = (TextView)findViewById(R.id.i_m_center_meter_motivate);
            TextView txtMotivateMessagePt2 = (TextView)findViewById(R.id.i_m_center_meter_motivate_pt2);
            TextView txtUserMessage = (TextView)findViewById(R.id.i_m_center_meter_big_title_textview);

            // Not winner version of this screen
            TextView txtBonus = (TextView)findViewById(R.id.i_m_center_meter_big_title_alt_textview);
            TextView txtBonus2 = (TextView)findViewById(R.id.i_m_center_meter_big_subtitle_alt_textview);

            ProgressBar sbProgressMeter = (ProgressBar)findViewById(R.id.i_m_center_sb_meter_progressbar);

            // With a bonus, only the away-count sentence is shown; the bonus texts and the
            // progress meter are hidden.
            if (bonus) {
                Lg.v("AH", "AH not win/not at limit/ bonus ");

                // Little header message
                txtLittleHead.setVisibility(View.GONE);

                String keepItUp = getString(R.string.i_m_keep_it_up);
                txtLittleHead.setText(keepItUp);
                txtMotivateMessagePt2.setVisibility(View.GONE);

                txtUserMessage.setVisibility(View.VISIBLE);
                // Set up the "you're n videos away ... " statement
                String away = "";

                // The plural is used only above 1. An awayCount of 2 gives "You're 2 videos away",
                // and any count of 1 or less uses "video".
                if (awayCount > 1) {
                    away = "videos";
                } else {
                    away = "video";
                }
                txtUserMessage.setText("You're "+awayCount+" "+away+" away from earning "+award_amount+" Points.");

                txtBonus.setVisibility(View.GONE);
                txtBonus2.setVisibility(View.GONE);
                sbProgressMeter.setVisibility(View.GONE);
            }
            // Not Winner, Not at Limit, Not bonus
            else {
                Lg.v("AH", "AH not win/not at limit/ not in bonus ");

                // Little header message
                txtLittleHead.setVisibility(View.GONE);

                // Other text views
                txtMotivateMessage.setVisibility(View.VISIBLE);
                txtMotivateMessage.setText("Keep it up!");

                txtMotivateMessagePt2.setVisibility(View.GONE);
                txtUserMessage.setVisibility(View.VISIBLE);

                // Set up the "you're n videos away ... " statement
                String away = "";
                if(awayCount>1) {
                    away = "videos";
                } else {
                    away = "video";
                }
                txtUserMessage.setText("You're "+awayCount+" "+away+" away from earning "+award_amount+" Points.");

                Lg.e("Video", "Video Count - "+current_count);
                txtBonus.setVisibility(View.GONE);
                txtBonus2.setVisibility(View.GONE);

                // progress bar shows the current count as a percentage of to_win
                float progress = 0;
                // Shows the percentage of the way to a win, rounded: current_count 1 of to_win 3
                // gives 33.33, shown as 33. A zero count leaves the meter at 0. This local
                // progress hides the wheel's field of the same name.
                if (to_win != 0 && current_count != 0){
                    progress = (float) current_count / to_win * 100.0F;
                }
                sbProgressMeter.setProgress(Math.round(progress));
            }
        }

        // reset mVideoStatus so that subsequent calls don't get same info
        mVideoStatus = null;
    }

    @Override
    public void onClick(View v) {
        // Each case cancels the countdown first, so its onFinish cannot also advance. Refresh asks
        // VideoActivity to replay and then closes. Next closes and reports completion, just as a
        // finished countdown does, but without raising the automatic-advance count.
        switch(v.getId()) {
            case R.id.i_m_previous_textview: {
                // Mark that no further video should be launched
                dontLaunchVidTwice = true;
                // The user requested to return to the HOME activity:
                // cancel the timer, close out VideoActivity and return to Home Activity
                cancelTimer();
                screenCloseRequested();

                break;

            }
            case R.id.i_m_refresh_textview: {
                dontLaunchVidTwice = true;
                cancelTimer();
                mVideoActivityInstance.replayVideo(true);
                finish();
                break;
            }
            case R.id.i_m_next_textview: {
                dontLaunchVidTwice = true;
                cancelTimer();
                finish();
                mVideoActivityInstance.onUserMessageComplete(true);
                break;
            }
        }

    }

    /**
     * Sets timerCancelled only when a countdown exists, and that flag also ends the wheel thread's
     * loop. Setting the timer to null turns later calls into no-ops.
     */
    private void cancelTimer() {
        if (mCountDownTimer != null) {
            timerCancelled = true;
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    /**
     * Finishes each video activity that still has a shared instance, opens the home screen, then
     * finishes this screen.
     */
    private void screenCloseRequested() {

        // Close the video activities in case they are still open
        if ( VideoActivity.getInstance() != null ){
            VideoActivity.getInstance().finish();
        }

        if (VideoRhythmAdActivity.getInstance() != null) {
            VideoRhythmAdActivity.getInstance().finish();
        }

        // Return the user to the Home Activity
        goBackToHome();

        // finish the VideoUserMessage activity too!
        finish();

    } //end screenCloseRequested


    /**
     * Returns the statically kept reward-layout id, which stays 0 until a reward layout has been
     * shown.
     */
    public static int getFragmentId()
    {
        return mFragmentId;
    }

    /**
     * Hooks the BACK button, returning the user to the home screen.
     */
    @Override
    public void onBackPressed() {

        // Mark that no further video should be launched
        dontLaunchVidTwice = true;
        // Cancel the timer, close out VideoActivity and return to Home Activity
        cancelTimer();
        // super.onBackPressed is not called, so BACK follows the close path instead of just
        // finishing this screen.
        screenCloseRequested();
    }

    @Override
    public void onStop()
    {

        // Leaving the screen stops the countdown, so it cannot advance while hidden. This also
        // sets timerCancelled, which makes the wheel thread stop and finish the screen.
        cancelTimer();

        super.onStop();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Lg.v("AH", "AH postcreate");
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        Lg.v("AH", "AH postresume");
    }


    // Overrides

    @Override
    public void onUserStatusResponse(boolean success, String errMessage) {

    }

    @Override
    public void updateUserData(String xml) {

    }

    @Override
    public void onUserStatusError(String errMessage) {

    }

    @Override
    public void onRequestRedirectToLogin() {

    }

    @Override
    public void onLogOut(boolean success) {

    }

    @Override
    public void onCookieSyncComplete(boolean success) {

    }

    /**
     * Loads mThumbUrl into the given view through the shared Volley loader. A null response or a
     * load error shows the logo drawable instead.
     */
    private void setVidBackground(final ImageView vidBackground) {
        mImgLoader.get(mThumbUrl, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                int displayWidth, displayHeight;
                if (response != null){

                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    displayWidth = dm.widthPixels;
                    displayHeight = dm.heightPixels;

                    Bitmap bitmap = response.getBitmap();
                    vidBackground.setImageBitmap(bitmap);
                } else {
                    vidBackground.setImageResource(R.drawable.mypoints_logo);
                }
            }
            @Override
            public void onErrorResponse(VolleyError error) {
                vidBackground.setImageResource(R.drawable.mypoints_logo);
            }
        });
    }
}
