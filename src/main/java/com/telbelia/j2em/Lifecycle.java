package com.telbelia.j2em;

/**
 * Callbacks from Engine: onFrame after each painted frame, onStop when the loop stops.
 */
public interface Lifecycle {

    public void onFrame();
    
    public void onStop();
	
}
