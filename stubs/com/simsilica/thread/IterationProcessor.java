/*
 * Stand-in for the maker's threading library (com.simsilica.thread): work that an
 * IterationProcessorThread runs on its own thread.
 */
package com.simsilica.thread;

public interface IterationProcessor {

    public void onStart();

    public void onIterate();

    public void onStop();
}
