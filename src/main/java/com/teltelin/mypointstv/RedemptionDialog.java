/*
 * Shows a full-screen confirmation dialog for redeeming one reward and runs the redemption inside
 * it. showDialog fills static fields with the dialog's views and context. doRedemption, its
 * response callbacks and showProgressWheel then work on whatever the latest showDialog stored, so
 * showDialog must run first, and a second dialog replaces the views that the first dialog's
 * callbacks update. Confirming hides both buttons, starts the wheel over a dimmed reward image and
 * sends the request. The reply turns the dialog into a result screen with a Done button, which is
 * handled by the caller's neutral listener; network errors go to ErrorManager instead.
 */
package com.teltelin.mypointstv;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.teltelin.client.callbacks.OnMyPointsListener;
import com.teltelin.client.custom.HelveticaNeueTextView;
import com.teltelin.client.dao.RewardRssItem;
import com.teltelin.client.models.response.MResponse;
import com.teltelin.client.rest.MRestWebInteractor;
import com.teltelin.client.utils.ErrorManager;
import com.teltelin.client.utils.Utility;
import com.teltelin.client.utils.VolleySingleton;
import com.teltelin.enums.EmpErrors;

import org.json.JSONException;
import org.json.JSONObject;

public final class RedemptionDialog {

    /**
     * Context from the latest showDialog, used by doRedemption for the request, the string
     * resources and the wheel animation.
     */
    private static Context mContext;

    private static Gson gson;

    /**
     * Public and static, so these always refer to the buttons of the most recently shown dialog.
     */
    public static Button positiveButton;
    public static Button negativeButton;
    public static Button neutralButton;

    private static RelativeLayout cardView;
    /**
     * Bound to the same view id as the network image, so dimming during a redemption applies to
     * the reward image.
     */
    private static ImageView mImgGiftCard;
    private static HelveticaNeueTextView rewardTitle;
    private static HelveticaNeueTextView rewardPoints;

    private static ImageView mImgProgressWheel;

    private static TextView redeemTitle;
    private static TextView redeemMessage;

    /**
     * Static-only holder: construction always throws.
     */
    private RedemptionDialog() {
        throw new AssertionError("Instantiating error.");
    }

    /**
     * Shows a customized dialog
     *
     * @param context the Context
     * @param positiveListener the callback class for the dialog
     */
    public static void showDialog(Context context, final RewardRssItem rewardItem, final @Nullable DialogInterface.OnClickListener positiveListener,
                                  @Nullable final DialogInterface.OnClickListener negativeListener, @Nullable final DialogInterface.OnClickListener neutralListener) {

        mContext = context;

        gson = new Gson();

        // create a new Dialog
        final Dialog redeemDialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        // Window features must be requested before setContentView, as the framework requires.
        redeemDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Bind the transparent landing layout to this dialog.
        redeemDialog.setContentView(R.layout.redeem_confirm);

        //Bind the TextViews from the layout
        rewardTitle = (HelveticaNeueTextView) redeemDialog.findViewById(R.id.redeem_list_row_title);
        rewardPoints = (HelveticaNeueTextView) redeemDialog.findViewById(R.id.redeem_list_row_more);

        // The price arrives as a string: "1500" gives 1500, while a non-numeric or empty price
        // leaves 0.
        float mPoints = 0;
        try{
            mPoints = Float.parseFloat(rewardItem.getReward_sb_price());
        }
        catch(NumberFormatException e){
            //Do Nothing, the value not parse-able
        }

        String uPts = Utility.formatFloatNumber(mPoints);

        // The price row is blanked, and the price and title are combined into a single question in
        // the title view.
        rewardPoints.setText("");
        String uPtsDesc ="Redeem " + uPts + " Points for a " + rewardItem.getReward_title() + "?";
        rewardTitle.setText(uPtsDesc);

        NetworkImageView imageHolder = (NetworkImageView) redeemDialog.findViewById(R.id.redeem_list_row_icon);

        final View redemBackground = redeemDialog.findViewById(R.id.redeem_image_background);

        //Get Button Views
        positiveButton = (Button) redeemDialog.findViewById(R.id.btn_ok);
        neutralButton = (Button) redeemDialog.findViewById(R.id.btn_neutral);
        // The Done (neutral) button stays hidden until a response arrives.
        neutralButton.setVisibility(View.GONE);
        negativeButton = (Button) redeemDialog.findViewById(R.id.btn_cancel);

        redeemTitle = (TextView) redeemDialog.findViewById(R.id.redeem_confirm_title);
        redeemMessage = (TextView) redeemDialog.findViewById(R.id.redeem_confirm_message);

        cardView = (RelativeLayout) redeemDialog.findViewById(R.id.gift_card_view);

        mImgProgressWheel = (ImageView) redeemDialog.findViewById(R.id.turnImage);
        // The wheel starts hidden; showProgressWheel toggles it based on isShown.
        mImgProgressWheel.setVisibility(View.GONE);
        mImgGiftCard= (ImageView) redeemDialog.findViewById(R.id.redeem_list_row_icon);

        // positiveListener is never called. A non-null value only enables the button, which hides
        // both buttons, shows the wheel and starts the redemption.
        if (null != positiveListener) {

            positiveButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            positiveButton.setVisibility(View.GONE);
                            negativeButton.setVisibility(View.GONE);

                            showProgressWheel(true);

                            doRedemption(rewardItem);

                        }
                    });
        }

        // The negative and neutral listeners receive the dialog and 0 as the which argument. This
        // code never dismisses the dialog itself.
        if (null != negativeListener) {

            negativeButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            negativeListener.onClick(redeemDialog, 0);
                        }
                    });
        }

        if (null != neutralListener) {

            neutralButton.setOnClickListener (new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            neutralListener.onClick(redeemDialog, 0);

                        }
                    });
        }

        if (context != null) {
            // The image loads through the shared Volley ImageLoader, and NetworkImageView manages
            // that request.
            ImageLoader mImgLoader = VolleySingleton.getInstance(context).getImageLoader();
            imageHolder.setImageUrl(rewardItem.getReward_image_url(), mImgLoader);
        }

        // alttext holds comma-separated key=value pairs. TC sets the top colour and BC the bottom
        // colour; keys are case-insensitive and a later duplicate wins. An entry without an '=' is
        // skipped, and values must be colours Color.parseColor accepts. Example: "TC=#ffffff,BC=#000000"
        // gives a white top over a black bottom. Missing keys fall back to #f2f2f2 and #cccccc.
        String[] bgValues = rewardItem.getReward_alttext().split(",");

        String topColor = "TC";
        String topValue = "#f2f2f2";
        String bottomColor = "BC";
        String bottomValue = "#cccccc";

        for (String visual : bgValues) {
            // Only the first two parts of the split are used, so "TC=#fff=x" sets the top to #fff.
            // Keys are not trimmed, so " BC=#000000" written after a space does not match.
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
        // BOTTOM_TOP draws the first colour at the bottom, so bottomValue fades up into topValue.
        // A value that parseColor rejects throws IllegalArgumentException here.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{Color.parseColor(bottomValue), Color.parseColor(topValue)});
        gradientDrawable.setCornerRadius(context.getResources().getDimension(R.dimen.home_reward_icon_corner_radius));
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);

        // setBackground exists from API 16 (Jelly Bean); older versions fall back to
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            redemBackground.setBackground(gradientDrawable);
        }
        else {
            redemBackground.setBackgroundDrawable(gradientDrawable);
        }

        redeemDialog.show();


    }

    private static void doRedemption (final RewardRssItem rewardRssItem) {

        // The request goes to the reward's own URL, and results arrive through OnMyPointsListener.
        MRestWebInteractor.mobileRedemption(rewardRssItem.getReward_url(), mContext, new OnMyPointsListener() {
            @Override
            public void onActionFinish(String results) {

                // Any parsed response hides the price row and shows the Done button; neutralListener
                // decides what Done does.
                rewardPoints.setVisibility(View.GONE);

                neutralButton.setVisibility(View.VISIBLE);
                neutralButton.setText("Done");
                redeemMessage.setVisibility(View.VISIBLE);

                try {
                    JSONObject jsonObject = new JSONObject(results);
                    // Any reply with an "error" key is treated as a failure. getInt throws
                    // JSONException if errorCode is missing, which lands in the catch with the
                    // wheel stopped and Done shown. A code known to EmpErrors replaces the server
                    // text with that code's title and description. For example,
                    // {"error":"x","errorCode":99} with an unknown code shows the title "Error"
                    // and the message "x".
                    if (jsonObject.has("error")) {


                        int errorCode = jsonObject.getInt("errorCode");
                        EmpErrors errNum = EmpErrors.getEmpEnum(errorCode);
                        String msg = jsonObject.getString("error");
                        String title = "Error";
                        if (errNum != null) {
                            msg = errNum.getDescription();
                            title = errNum.getTitle();
                        }

                        redeemMessage.setText("");
                        rewardTitle.setText(msg);
                        redeemTitle.setText(title);

                        showProgressWheel(false);

                    } else {


                         // On success, the HTML string resource goes into the title view and
                         // "Success!" into the header.
                         String rMesg = mContext.getString(R.string.redeem_dialog_succeeded);
                        redeemMessage.setText("");
                        rewardTitle.setText(Html.fromHtml(rMesg));
                        redeemTitle.setText("Success!");

                        showProgressWheel(false);


                    }
                } catch (JSONException e) {
                    // A reply that is not JSON leaves the question text in place, with the wheel
                    // stopped and Done visible.
                    e.printStackTrace();
                    showProgressWheel(false);

                }

            }

            @Override
            public void onActionError(VolleyError error) {

                showProgressWheel(false);
                neutralButton.setVisibility(View.VISIBLE);
                neutralButton.setText("Done");

                // The fallback text is the description for code 1, replaced by the Volley error's
                // message when there is one. The alert itself is always raised with code 1.
                EmpErrors defaultError = EmpErrors.getEmpEnum(1);
                String defMesg = defaultError.getDescription();

                if (error != null && error.getMessage() != null) {
                    defMesg = error.getMessage().toString();
                }

                MResponse mResponse = new MResponse();
                mResponse.error = defMesg;
                mResponse.errorCode = 1;

                ErrorManager.getInstance(mContext, mResponse).showErrorAlert(1, true);
            }
        });
    }


    private static void doMobile (){



    }

    private static void doLookup (){



    }
        private static void showProgressWheel ( final boolean show) {

        // Guarded by isShown, so repeated calls do nothing. The reward image drops to half alpha
        // while the wheel spins and returns to full when it stops; this relies on showDialog
        // having set both views.
        if (mImgProgressWheel != null) {
            if (show) {
                if (!mImgProgressWheel.isShown()) {
                    mImgGiftCard.setAlpha(.5f);

                    mImgProgressWheel.setVisibility(View.VISIBLE);

                    final Animation rotate = AnimationUtils.loadAnimation(mContext, R.anim.rotate_indefinitely);
                    mImgProgressWheel.startAnimation(rotate);
                }
            } else {
                if (mImgProgressWheel.isShown()) {
                    mImgGiftCard.setAlpha(1f);

                    mImgProgressWheel.clearAnimation();
                    mImgProgressWheel.setVisibility(View.GONE);
                }
            }
        }
    }
}
