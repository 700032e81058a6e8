/*
 * Plain stand-in for the engine's physics (com.simsilica.mphys): hears of contacts.
 */
package com.simsilica.mphys;

public interface ContactListener<K, S> {

    public void newContact( Contact<K, S> contact );
}
