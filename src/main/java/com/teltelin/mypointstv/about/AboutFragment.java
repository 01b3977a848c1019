/*
 * Shows the about screen with rows for terms of use, privacy policy and app version. Tapping a row
 * asks the hosting HomeScreen to load the detail fragment with type 1 or 2, which
 * AboutDetailFragment maps to its terms or privacy asset page. On view creation it also sets the
 * action bar title, reports its layout id as the fragment id, hides the search item and rebuilds
 * the options menu, so it must be hosted by HomeScreen.
 */
package com.teltelin.mypointstv.about;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltelin.client.utils.Utility;
import com.teltelin.mypointstv.HomeScreen;
import com.teltelin.mypointstv.R;

/**
 * The Class AboutFragment, lists the terms of use, the privacy policy and the version.
 */
public class AboutFragment extends Fragment {

    /**
     * Instantiates a new about us screen.
     */
    public AboutFragment() {
    }

    /**
     * New instance.
     * 
     * @param calledFromSideMenu
     *            the called from side menu
     * @return the about us fragment
     */
    public static AboutFragment newInstance(boolean calledFromSideMenu) {
        // calledFromSideMenu is not used; the arguments bundle is left empty.
        final AboutFragment aboutFrag = new AboutFragment();
        final Bundle bundle = new Bundle();
        aboutFrag.setArguments(bundle);
        return aboutFrag;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_about, null);
        final TextView textVTerms = (TextView) rootView.findViewById(R.id.row_termsofuse);
        final TextView textViewPrivacyPolicy = (TextView) rootView.findViewById(R.id.row_privacy_policy);
        final TextView textVersion = (TextView) rootView.findViewById(R.id.row_version);
        // The version label is a fixed string, not read from the package.
        textVersion.setText("Version 1.0.0");
        if("release".equals("debug") || "release".equals("development")){
            String version = "Version 1.0.0 ";
            textVersion.setText(version);
        }
        // Only the two link rows get the custom font; the version row keeps its default.
        Utility.setFontHelveticaNeueLight(getActivity().getApplicationContext(), textVTerms, textViewPrivacyPolicy);

        // Opens the terms of use
        textVTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeScreen) AboutFragment.this.getActivity()).loadAboutFragments(true, HomeScreen.FRAGMENT_TYPE.ABOUT_DETAIL_FRAGMENT, 1);
            }
        });

        // Opens the privacy policy
        textViewPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeScreen) AboutFragment.this.getActivity()).loadAboutFragments(true, HomeScreen.FRAGMENT_TYPE.ABOUT_DETAIL_FRAGMENT, 2);
            }
        });
        // The false flag is passed alongside the title to HomeScreen's updateActionBar, which the
        // detail fragment also calls with true.
        final String about = AboutFragment.this.getString(R.string.lbl_about);
        ((HomeScreen) getActivity()).updateActionBar(about, false);
        ((HomeScreen) getActivity()).onFragmentLoadComplete(getFragmentId());
        ((HomeScreen) getActivity()).setSearchItemState(false);
        ((HomeScreen) getActivity()).supportInvalidateOptionsMenu();
        return rootView;
    }

    /**
     * The layout resource id doubles as the id reported to HomeScreen through
     * onFragmentLoadComplete.
     */
    public static int getFragmentId() {
        return R.layout.fragment_about;
    }
}
