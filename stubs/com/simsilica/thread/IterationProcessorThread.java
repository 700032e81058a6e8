/*
 * Stand-in for the maker's threading library (com.simsilica.thread), written from this
 * project's call sites: runs an IterationProcessor on its own thread, one onIterate() for each
 * iterate() call. Calls made while one runs don't pile up more than one more.
 */
package com.simsilica.thread;

public class IterationProcessorThread {

    private final Thread thread;
    private final IterationProcessor processor;
    private boolean pending;
    private boolean closing;

    public IterationProcessorThread( String name, IterationProcessor processor ) {
        this.processor = processor;
        this.thread = new Thread(this::run, name);
        thread.setDaemon(true);
    }

    public void start() {
        thread.start();
    }

    public synchronized void iterate() {
        pending = true;
        notifyAll();
    }

    /**
     * Ends the thread after its onStop(), and waits for it.
     */
    public void close() {
        synchronized( this ) {
            closing = true;
            notifyAll();
        }
        try {
            thread.join();
        } catch( InterruptedException e ) {
            Thread.currentThread().interrupt();
        }
    }

    private void run() {
        processor.onStart();
        while( next() ) {
            processor.onIterate();
        }
        processor.onStop();
    }

    private synchronized boolean next() {
        while( !pending && !closing ) {
            try {
                wait();
            } catch( InterruptedException e ) {
                return false;
            }
        }
        pending = false;
        return !closing;
    }
}
