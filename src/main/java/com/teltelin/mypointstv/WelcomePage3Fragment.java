/*
 * Supplies the third welcome page on the shared welcome_screen1 layout, showing the card image
 * with its own title and message. newInstance creates it, and onCreateView fills it through
 * initViews.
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

public class WelcomePage3Fragment extends Fragment {
    public static WelcomePage3Fragment newInstance() {

        WelcomePage3Fragment f = new WelcomePage3Fragment();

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

        // Inflated with no parent into the layout the other pages share, so the pager attaches the
        // returned view.
        View result = inflater.inflate(R.layout.welcome_screen1, null);
        initViews(result);
        return (result);
    }

    /**
     * Only the title is parsed as HTML; the message text is set directly from its string resource.
     */
    private void initViews(View v){
        ((ImageView)v.findViewById(R.id.welcome_screen1_imageViewCenter)).setImageResource(R.drawable.card_image);
        ((TextView)v.findViewById(R.id.welcome_screen1_textViewMessageTitle)).setText(Html.fromHtml(getResources().getString(R.string.s_welcome_screen3_msgHeader)));
        ((TextView)v.findViewById(R.id.welcome_screen1_textViewMessage)).setText(getResources().getString(R.string.s_welcome_screen3_msg));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }
}
