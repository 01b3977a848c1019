/*
 * Supplies the first page of the welcome pager. newInstance creates the fragment, and onCreateView
 * inflates the shared welcome_screen1 layout and fills it through initViews.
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

public class WelcomePage1Fragment extends Fragment {

    public static WelcomePage1Fragment newInstance() {

        WelcomePage1Fragment f = new WelcomePage1Fragment();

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

        // Inflated with no parent, so the pager attaches the returned view itself.
        View result = inflater.inflate(R.layout.welcome_screen1, null);
        initViews(result);
        return (result);
    }

    /**
     * Shows the phone image. Both the title and the message go through Html.fromHtml, so markup in
     * those strings is rendered.
     */
    private void initViews(View v){
        ((ImageView)v.findViewById(R.id.welcome_screen1_imageViewCenter)).setImageResource(R.drawable.mobile_screen);
        ((TextView)v.findViewById(R.id.welcome_screen1_textViewMessageTitle)).setText(Html.fromHtml(getResources().getString(R.string.s_welcome_screen1_watchvideos)));
        ((TextView)v.findViewById(R.id.welcome_screen1_textViewMessage)).setText(Html.fromHtml(getResources().getString(R.string.s_welcome_screen1_watchvideos_msg)));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }
}
