/*
 * Supplies the second welcome page. It reuses the welcome_screen1 layout with the meter image and
 * its own title and message; newInstance creates it, and onCreateView fills it through initViews.
 */
package com.teltelin.mypointstv;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class WelcomePage2Fragment extends Fragment {
    public static WelcomePage2Fragment newInstance() {

        WelcomePage2Fragment f = new WelcomePage2Fragment();

        return (f);
    }

    private static final String KEY_CONTENT = "WelcomePageFragment:Content";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if ( (savedInstanceState != null)
                && savedInstanceState.containsKey(KEY_CONTENT)) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Shares the first page's layout, so initViews finds the same view ids.
        View result = inflater.inflate(R.layout.welcome_screen1, null);
        if(getActivity() instanceof WelcomeScreenPagerActivity){

        }
        initViews(result);
        return (result);
    }

    /**
     * Only the title goes through Html.fromHtml; the message is set as the plain resource string.
     */
    private void initViews(View v){
        ((ImageView)v.findViewById(R.id.welcome_screen1_imageViewCenter)).setImageResource(R.drawable.meter_3_videos);
        ((TextView)v.findViewById(R.id.welcome_screen1_textViewMessageTitle)).setText(Html.fromHtml(getResources().getString(R.string.s_welcome_screen2_msgHeader)));
        ((TextView)v.findViewById(R.id.welcome_screen1_textViewMessage)).setText(getResources().getString(R.string.s_welcome_screen2_msg));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }
}
