/*
 * Builds the upgrade screen as a single full-size TextView in code rather than from a layout,
 * showing the message passed to newInstance.
 */
package com.teltelin.mypointstv;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows the upgrade message full screen over the splash; the app goes no further.
 */
public class UpgradeFragment extends Fragment {

    private static final String ARG_MESSAGE = "message";

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * The message travels in the arguments Bundle, which the system restores when it recreates the
     * fragment; a plain constructor would leave getArguments() null in onCreateView.
     */
    public static UpgradeFragment newInstance(String message) {
        UpgradeFragment fragment = new UpgradeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView message = new TextView(getActivity());
        message.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        message.setGravity(Gravity.CENTER);
        // 24dp converted to pixels; at density 2.0 this gives 48px on each side.
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        message.setPadding(padding, padding, padding, padding);
        message.setBackgroundColor(getResources().getColor(R.color.orange));
        message.setTextColor(getResources().getColor(R.color.white));
        // The single-argument setTextSize takes scaled pixels (sp), so the text follows the user's
        // font size setting.
        message.setTextSize(20);
        message.setText(getArguments().getString(ARG_MESSAGE));
        return message;
    }
}
