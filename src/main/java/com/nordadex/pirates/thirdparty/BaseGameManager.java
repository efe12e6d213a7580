package com.nordadex.pirates.thirdparty;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import com.google.android.gms.games.GamesClient;
import com.nordadex.pirates.R;

/**
 * Base of a manager of Google Play games services: it signs in through its helper and follows the
 * activity's start, stop and results.
 */
public abstract class BaseGameManager implements GameManager {
    protected Activity activity;
    protected ProgressDialog progressDialog;
    protected int clientFlags;
    protected AppStateConnector gamesHelper;

    /**
     * Leaves gamesHelper, activity and the dialog null. Lifecycle calls need them set first, apart
     * from onDestroy's dialog.
     */
    protected BaseGameManager() {
    }

    protected BaseGameManager(Activity activity, int clientFlags) {
        this.clientFlags = clientFlags;
        gamesHelper = new AppStateConnector(activity);
        gamesHelper.connect(this, clientFlags);
        setActivity(activity);
    }

    /**
     * Binds the manager to the activity, with a loading dialog on it
     */
    protected void setActivity(Activity activity) {
        this.activity = activity;
        // Each activity gets its own dialog, so loading shows on the current screen. The previous
        // dialog is not dismissed here.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.loading));
        // Cannot be cancelled by the user, so it stays up until code dismisses it.
        progressDialog.setCancelable(false);
    }

    public boolean isSignedIn() {
        return gamesHelper.isSignedIn();
    }

    public GamesClient getGamesClient() {
        return gamesHelper.getGamesClient();
    }

    /**
     * Connects the clients again, as Play asks with status 2 (client reconnect required)
     */
    public void setPopupGravity(int clients) {
        gamesHelper.selectSlot(clients);
    }

    public void onStart() {
        // With auto sign-in on, the outcome reaches onSignInSucceeded or onSignInFailed before
        // this returns.
        gamesHelper.init(activity);
    }

    public void onStop() {
        gamesHelper.stop();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        gamesHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Disconnects without telling anyone
     */
    public void onDestroy() {
        gamesHelper.stop();
        // Null when the no-argument constructor was used and setActivity never ran.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onSignInSucceeded() {
        onConnected();
    }

    public abstract void onConnected();
}
