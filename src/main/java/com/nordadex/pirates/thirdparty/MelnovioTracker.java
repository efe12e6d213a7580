/*
 * A lazily created singleton that wraps the com.melnovio.tracking tracker. init must run with the
 * game before any record, pause or resume call, because those calls use the tracker it sets.
 */
package com.nordadex.pirates.thirdparty;

import com.nordadex.pirates.GoPirates;

public class MelnovioTracker {

	private com.melnovio.tracking.a.Tracker tracker;
	
	private static MelnovioTracker instance;
	private GoPirates game;
	
	public static MelnovioTracker getInstance(){
		if(instance == null){
			instance = new MelnovioTracker();
		}
		
		return instance;
	}
	
	public void init(GoPirates aGame){
		
		game = aGame;
		// The wrapped tracker is itself a singleton, which init prepares with the game.
		tracker = com.melnovio.tracking.a.Tracker.getInstance();
		tracker.init(game);
		
	}
	
	public void recordEvent(String aEventName, int aValue, String aLabel){
		tracker.trackEvent(aEventName, aValue, aLabel);
	}
	
	public void recordSecondary(String aEventName, int aValue, String aLabel){
		tracker.trackSecondaryEvent(aEventName, aValue, aLabel);
	}
	
	public void pauseTracking(){
		tracker.pause();
	}
	
	public void resumeTracking(){
		tracker.resume();
	}
	
}
