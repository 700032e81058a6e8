/*
 * Stand-in for the maker's game systems library (com.simsilica.sim): the game time of a frame,
 * in nanoseconds, and the frame's length in seconds.
 */
package com.simsilica.sim;

public class SimTime {

    private final long time;
    private final double tpf;

    public SimTime( long time, double tpf ) {
        this.time = time;
        this.tpf = tpf;
    }

    public long getTime() {
        return time;
    }

    public double getTpf() {
        return tpf;
    }
}
