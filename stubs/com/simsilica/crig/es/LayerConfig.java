/*
 * Stand-in for the engine's rig animation components (com.simsilica.crig.es): the actions
 * that one layer of a rig can play, over the bones under the mask (null for all).
 */
package com.simsilica.crig.es;

import java.util.Arrays;

public class LayerConfig {

    private final String mask;
    private final String[] actions;

    public LayerConfig( String mask, String... actions ) {
        this.mask = mask;
        this.actions = actions;
    }

    @Override
    public String toString() {
        return "LayerConfig[mask=" + mask + ", actions=" + Arrays.toString(actions) + "]";
    }
}
