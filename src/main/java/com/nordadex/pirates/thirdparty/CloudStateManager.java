/*
 * Loads game save slots as JSON through the app state service, behind a singleton bound to the
 * current activity. A load starts in loadSlot, which checks the network with NetworkManager and
 * then loads via the AppStateClient or starts sign-in. Results return to onStateLoaded or
 * onStateConflict. A slot list is consumed one slot per call of loadPendingSlots. Each result is
 * stored in savedData until the list is empty and onAllSlotsLoaded receives the map. A Timer
 * running CloudTimerTask aborts the load after timeoutMillis without progress, and the stopped
 * flag then drops late results.
 */
package com.nordadex.pirates.thirdparty;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;

import com.google.android.gms.appstate.AppStateClient;
import com.google.android.gms.appstate.OnStateLoadedListener;
import com.nordadex.pirates.R;

import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudStateManager implements OnStateLoadedListener, GameManager {
	
	private String[] scopes;
	/**
	 * Passed to the connector on connect and reselected when a reconnect is required.
	 */
	public int slot = 1;
	public String activityName = "BaseGameActivity";
	Activity activity;
	public boolean cloudEnabled = false;
	
	NetworkManager networkManager;
	public AppStateConnector connector;
	/**
	 * Maps a slot number as a string to its parsed JSON; it is rebuilt at the start of each list
	 * load.
	 */
	JSONObject savedData;
	/**
	 * This is the caller's own list, so entries are removed from its front as slots load.
	 */
	ArrayList<String> pendingSlots;
	boolean stopped;
	/**
	 * The timer fires first after this delay, then again every period; 30000 means 30 s.
	 */
	int timeoutMillis;
	Timer timer;
	/**
	 * Set when a list finishes, so an abort after that does not report onSyncTimeout.
	 */
	boolean loadComplete;
	
	private static CloudStateManager instance;
	CloudOperation operation;
	/**
	 * The slot to load after sign-in completes; SignInCallback sets it before signing in.
	 */
	int pendingSlot;
	SlotLoadState slotState;
	ProgressDialog progressDialog = null;
	/**
	 * True when no list load runs; only the idle-to-busy change resets savedData and starts the
	 * timer.
	 */
	boolean idle = true;
	/**
	 * overwrite and keepLocal are remembered so that dialog listeners and the sign-in path can
	 * continue a list with the same flags.
	 */
	boolean overwrite = false;
	boolean keepLocal = false;
	CloudListener callback;
	
	private CloudStateManager(){
	} 
	
	private CloudStateManager(Activity activity, CloudListener callback) {
		this.activity = activity;
		this.callback = callback;
		connector = new AppStateConnector(activity);
		networkManager = NetworkManager.getInstance(this.activity);
		
		operation = CloudOperation.NONE;
		pendingSlot = 0;
		
		slotState = SlotLoadState.NONE;
		
		savedData = new JSONObject();
		stopped = false;
		timeoutMillis = 30000;
		loadComplete = false;
		
	}

	/**
	 * Only the first call's slot is used; a later call, from a recreated activity, gets the same
	 * instance bound to its activity and callback.
	 */
	public static CloudStateManager getInstance(Activity pctx, int slot, CloudListener callback) {
		if(instance == null) {
			instance = new CloudStateManager(pctx, callback);
			instance.setSlot(slot);
		} else {
			instance.activity = pctx;
			instance.callback = callback;
		}
		
		return instance;
	}
	
	/**
	 * A new Timer calls CloudTimerTask after timeoutMillis and repeats at the same period until it
	 * is cancelled.
	 */
	final void startTimer(){
		timer = new Timer();
		CloudTimerTask timerTask = new CloudTimerTask(this);
		timer.schedule(timerTask, timeoutMillis, timeoutMillis);
	}
	
	/**
	 * This runs on the Timer thread, so onSyncTimeout is called off the UI thread. Setting stopped
	 * makes checkStopped drop results that arrive later.
	 */
	final void abortSync(){
		stopped = true;
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		
		idle = true;
		slotState = SlotLoadState.NONE;
		if(!loadComplete){
			callback.onSyncTimeout();
		}
	}
	
	/**
	 * Once a sync was aborted, late load results are dropped here and the state is reset to idle,
	 * until the next load starts.
	 */
	private boolean checkStopped() {
		if(stopped){
			idle = true;
			slotState = SlotLoadState.NONE;
			if(progressDialog != null){
				progressDialog.dismiss();
				keepLocal  = false;
			}
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * getInstance passes no scopes, so scopes becomes an empty array.
	 */
	private void setSlot(int slot, String... scopes) {
		this.slot = slot;
		this.scopes = scopes;
	}
	
	public void connect() {
		if(connector == null) {
			connector = new AppStateConnector(activity);
		}
		// The cloud setting reaches the connector before it connects, because enableCloud may have
		// been called before the connector existed.
		if(cloudEnabled) {
			connector.enableCloud(cloudEnabled, activityName);
		}
		connector.connect(this, slot, scopes);
	}
	
	public void start() {
		log("onStart");
		connector.init(activity);
		// The dialog is rebuilt for the current activity and cannot be cancelled, so it stays up
		// until a result, the end of a list, or stop dismisses it.
		progressDialog = new ProgressDialog(activity);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(activity.getString(R.string.loading_cloud));
	}
	
	public void stop() {
		connector.stop();
		if(progressDialog != null){
			progressDialog.dismiss();
			// keepLocal is cleared wherever the progress dialog is dismissed, so the next load
			// starts without it.
			keepLocal  = false;
			progressDialog = null;
		}
	}
	
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		connector.onActivityResult(requestCode, responseCode, intent);
	}
	
	@Override
	public void onSignInFailed() {
		callback.onSignInError();
		// A list load in progress is ended, because no slot can load without sign-in.
		finishPendingLoads();
	}

	@Override
	public void onSignInSucceeded() {
		// The load resumed after sign-in always passes overwrite as false.
		overwrite = false;
		if(operation == CloudOperation.LOAD_FROM_CLOUD) {
			operation = CloudOperation.NONE;
			// the connection is now successful and it wants to load the slot
			log("onSignInSucceeded");
			// loadSlot runs the network check again, and since the client is now connected,
			// SignInCallback loads the state.
			loadSlot(pendingSlot, overwrite, keepLocal);
			// The sign-in path cancelled the timer, so it is restarted, but only during a list
			// load.
			if(slotState == SlotLoadState.LOAD_NEXT_SLOT_IN_PENDING_SLOTS){
				startTimer();
			}
		}
		callback.onSignedIn();
	}

	@Override
	public void onStateLoaded(int statusCode, int stateKey, byte[] localData) {
		// If the sync was aborted, the result is dropped.
		if(!checkStopped()){
			// During a list load the dialog stays up across slots; loadPendingSlots dismisses it
			// when the list ends.
			if(progressDialog != null && slotState != SlotLoadState.LOAD_NEXT_SLOT_IN_PENDING_SLOTS){
				progressDialog.dismiss();
				keepLocal  = false;
			}
			// STATUS_OK delivers the data, a required reconnect reselects the current slot, and
			// stale or missing network data and an unknown key are ignored without any callback.
			switch(statusCode) {
				case AppStateClient.STATUS_OK:
					// state loaded successfully
					JSONObject objectFromCloud = parseState(localData);
					// For example, slot 2 is stored under the key "2".
					if(slotState == SlotLoadState.LOAD_NEXT_SLOT_IN_PENDING_SLOTS){
						try {
							savedData.put(Integer.toString(stateKey), objectFromCloud);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						callback.onSlotLoaded(stateKey, objectFromCloud);
					}
					break;
				case AppStateClient.STATUS_CLIENT_RECONNECT_REQUIRED:
					selectSlot(slot);
					break;
				case AppStateClient.STATUS_NETWORK_ERROR_STALE_DATA:
				case AppStateClient.STATUS_NETWORK_ERROR_NO_DATA:
				case AppStateClient.STATUS_STATE_KEY_NOT_FOUND:
					break;
				default:
					// any other status is reported as an error
					callback.onStateError();
			}
			// The list advances after every status, so a missing or failed slot is skipped rather
			// than stopping the load.
			if(slotState == SlotLoadState.LOAD_NEXT_SLOT_IN_PENDING_SLOTS){
				loadPendingSlots(pendingSlots, overwrite, keepLocal);
			}
			callback.onStateProcessed();
		}
	}
	
	@Override
	public void onStateConflict(int stateKey, String resolvedVersion, byte[] localData,
			byte[] serverData) {
		if(!checkStopped()){
			if(progressDialog != null && slotState != SlotLoadState.LOAD_NEXT_SLOT_IN_PENDING_SLOTS){
				progressDialog.dismiss();
				keepLocal  = false;
			}
			// Passing autoRevert as true makes the chosen copy answer the conflict through
			// resolveState.
			showConflictDialog(this, stateKey, resolvedVersion, localData, serverData, true);
		}
	}
	
	public void showConflictDialog(final OnStateLoadedListener listener, final int slot, final String version, final byte[] localData, final byte[] cloudData, boolean autoRevert){
		// stopped is cleared so the result that follows the user's choice is not dropped. The
		// timer is cancelled because the dialog can stay open any length of time, and the choice
		// listeners restart it.
		stopped = false;
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		String message = activity.getString(R.string.PLAYERPROFILE_ICLOUD_CONFLICT_MESSAGE);
		String chooseOne = activity.getString(R.string.PLAYER_PROFILE_CHOOSE_ONE_OPTION);
		// The placeholder "slotx" in the title becomes the slot number; for slot 3 it reads "3".
		message = message.replace("slotx", Integer.toString(slot));
		new AlertDialog.Builder(activity)                                                                                                                           
        .setTitle(message)
        .setMessage(chooseOne)
        .setCancelable(false)
        .setPositiveButton(activity.getString(R.string.local), new LocalChoiceListener(this, localData, slot, autoRevert, listener, version))
        .setNegativeButton(activity.getString(R.string.cloud), new CloudChoiceListener(this, cloudData, slot, autoRevert, listener, version))
        .create()
        .show();
	}
	
	/**
	 * Each call loads the first entry. For example, ["1","3"] loads slot 1 and leaves ["3"], the
	 * result handler calls again for slot 3, and a call on the now-empty list finishes. Entries
	 * must parse as ints. An empty list on the first call finishes at once with an empty
	 * savedData.
	 */
	public void loadPendingSlots(final ArrayList<String> pendingSlots, final boolean overwrite, final boolean keepLocal){
		this.overwrite = overwrite;
		this.keepLocal = keepLocal;
		if(idle){
			idle = false;
			savedData = new JSONObject();
			stopped = false;
			loadComplete = false;
			startTimer();
		}
		
		if(pendingSlots.size() > 0){
			// Load the next slot
			String slotStr = pendingSlots.get(0);
			final int slot = Integer.parseInt(slotStr);
			pendingSlots.remove(0);
			
			this.pendingSlots = pendingSlots;
			slotState = SlotLoadState.LOAD_NEXT_SLOT_IN_PENDING_SLOTS;
			log("loadSlotsFromCloud");
			loadSlot(slot, overwrite, this.keepLocal);
			
		}else{
			// Finishing cancels the timer and marks loadComplete, so no timeout follows the
			// onAllSlotsLoaded call.
			idle = true;
			loadComplete = true;
			if(timer != null){
				timer.cancel();
				timer = null;
			}
			// All slots loaded, hand the collected data to the callback
			callback.onAllSlotsLoaded(savedData);
			slotState = SlotLoadState.NONE;
			if(progressDialog != null){
				progressDialog.dismiss();
				this.keepLocal  = false;
			}
			
		}
	}
	
	/**
	 * Ends a list load early without calling onAllSlotsLoaded, so the slots collected so far are
	 * not delivered; nothing happens outside a list load.
	 */
	public void finishPendingLoads(){
		if(slotState == SlotLoadState.LOAD_NEXT_SLOT_IN_PENDING_SLOTS){
			callback.onLoadFinished();
			idle = true;
			slotState = SlotLoadState.NONE;
			if(timer != null){
				timer.cancel();
				timer = null;
			}
		}
	}
	
	private static void log(String aStr) {
	}
	
	/** Checks the network, then loads the given slot, even after a sync timed out */
	public void loadSlot(int slot, final boolean overwrite, boolean keepLocal) {
		stopped = false;
		this.overwrite = overwrite;
		this.keepLocal = keepLocal;
		// keepLocal becomes the callback's showProgress flag and overwrite becomes its autoSignIn
		// flag.
		networkManager.checkNetwork(new SignInCallback(this, keepLocal, slot, overwrite), false);
	}

	/** Saves the given state to the cloud if connected */
	public void saveSlot(int slot, byte[] data) {
		// Nothing is written when signed out, and no error is reported.
		if(isConnected()) {
			getAppStateClient().updateState(slot, data);
		}
	}
	
	public AppStateClient getAppStateClient() {
		return connector.getClient();
	}
	
	/** @return true if we're signed in */
	public boolean isConnected() {
		return connector.isSignedIn();
	}
	
	/** initiates sign-in */
	public void signIn() {
		connector.signIn();
	}
	
	public void enableCloud(boolean pEnable, String actionResponse) {
		cloudEnabled = pEnable;
		activityName = actionResponse;
		if(connector != null){
			connector.enableCloud(pEnable, actionResponse);
		}
	}
	
	public void selectSlot(int slot) {
		connector.selectSlot(slot);
	}
	
	/**
	 * The bytes are decoded with the platform default charset. Invalid JSON yields null; other
	 * exceptions are not caught here.
	 */
	public JSONObject parseState(byte[] localData) {
		JSONObject jsonState = null;
		try {
			String stateSerial  = new String(localData);
			jsonState = new JSONObject(stateSerial);
		} catch (JSONException e) {
			e.printStackTrace();
			jsonState = null;
		}
		return jsonState;
	}
}
