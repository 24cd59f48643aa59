package com.telbelia.j2em;

/**
 * Callbacks from Engine: onStart after each painted frame, onStop when the loop stops.
 */
public interface Lifecycle {

    public void onStart();
    
    public void onStop();
	
}
