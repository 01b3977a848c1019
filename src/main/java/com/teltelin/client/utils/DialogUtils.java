/*
 * Each public method turns a message or a MESSAGE kind into text and sends it through one shared
 * path that picks a dialog or a toast. The OK action that path is given decides what follows:
 * nothing, finishing the activity, or ending the session and opening the login screen. The OK and
 * Cancel question goes to the activity itself, which must implement dialogListener.
 */
package com.teltelin.client.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.teltelin.mypointstv.HomeScreen;
import com.teltelin.mypointstv.R;
import com.teltelin.mypointstv.WelcomeScreenPagerActivity;

/**
 * The app's message dialogs. A context that is not a live Activity gets a toast instead.
 */
public class DialogUtils {

	/**
	 * The kinds of canned message. ERROR has no case of its own in getText and gets the general
	 * error text through the default branch.
	 */
	public enum MESSAGE {
		ERROR, NO_INTERNET_CONNECTION, SERVER_UNREACHABLE, SLOW_NETWORK_CONNECTION, DB_ERROR
	}

	/** Answers of showOkCancelDialog, implemented by the activity that shows it. */
	public interface dialogListener {
		void onDialogOK();

		void onDialogCancel();
	}

	/**
	 * Maps a kind to its string resource. Any kind without its own case, ERROR included, falls to
	 * the general error message.
	 */
	private static String getText(Context context, MESSAGE message) {
		switch (message) {
			case NO_INTERNET_CONNECTION:
				return context.getString(R.string.s_dialog_no_network);
			case SERVER_UNREACHABLE:
				return context.getString(R.string.s_dialog_server_unreachable_message);
			case SLOW_NETWORK_CONNECTION:
				return context.getString(R.string.s_dialog_slow_network);
			case DB_ERROR:
				return context.getString(R.string.s_dialog_db_error);
			default:
				return context.getString(R.string.s_dialog_error_message);
		}
	}

	/**
	 * Shows message with one OK button; onOk runs when it is pressed.
	 */
	private static void show(Context context, String message, DialogInterface.OnClickListener onOk) {
		// A toast needs only a context, but a dialog needs a window. So a plain context, or an
		// activity already finishing, gets a toast, and onOk never runs in that case.
		if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			return;
		}
		// Not cancelable, so back or an outside tap cannot close it; only OK does. A null onOk
		// still closes the dialog and does nothing more.
		new AlertDialog.Builder(context)
				.setTitle(R.string.s_dialog_title_message)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, onOk)
				.show();
	}

	/**
	 * The cast to Activity holds because this listener only runs from a dialog, and show builds a
	 * dialog only for a live Activity.
	 */
	private static DialogInterface.OnClickListener finishing(final Context context) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Dismissing before finish keeps the window from outliving its activity.
				dialog.dismiss();
				((Activity) context).finish();
			}
		};
	}

	public static void showMessage(Context context, MESSAGE message) {
		show(context, getText(context, message), null);
	}

	public static void showMessageAndQuit(Context context, MESSAGE message) {
		show(context, getText(context, message), finishing(context));
	}

	public static void showSimpleDialog(Context context, String message) {
		show(context, message, null);
	}

	public static void showDialogAndQuit(Context context, String message) {
		show(context, message, finishing(context));
	}

	/**
	 * Shows message; on OK the session ends and the login screen opens.
	 */
	public static void showDialogAndRedirect(final Context context, String message) {
		// On a non-Activity context this becomes a toast, and the session is then left as it was.
		show(context, message, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The stored user and the cache are cleared first, so the login screen opens with
				// nobody logged in.
				Utility.clearUser(context);
				Intent login = new Intent(context, WelcomeScreenPagerActivity.class);
				// SINGLE_TOP reuses a login screen already on top. The redirect_login extra tells
				// it why it was opened.
				login.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				login.putExtra("redirect_login", true);
				context.startActivity(login);
				((Activity) context).finish();
				// The home screen is finished too, so back from the login screen cannot return to
				// it. The static instance is null once that screen is destroyed.
				if (HomeScreen.getInstance() != null) {
					HomeScreen.getInstance().finish();
				}
			}
		});
	}

	/**
	 * Asks with OK and Cancel; the activity, a dialogListener, gets the answer.
	 */
	public static void showOkCancelDialog(final Activity activity, String message) {
		// Unlike show, this builds the dialog without checking that the activity is still running.
		// Each button casts the activity to dialogListener when pressed, so an activity that does
		// not implement it fails at that moment.
		new AlertDialog.Builder(activity)
				.setTitle(R.string.s_dialog_title_message)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((dialogListener) activity).onDialogOK();
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((dialogListener) activity).onDialogCancel();
					}
				})
				.show();
	}

	/**
	 * A short toast, shown for any context, with no dialog.
	 */
	public static void showToastMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
