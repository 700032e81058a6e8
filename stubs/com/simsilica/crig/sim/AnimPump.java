/*
 * Plain stand-in for the engine's rig animation player (com.simsilica.crig.sim): it keeps the
 * rig's current action and logs each change of it. There are no bones to move here, so
 * update() has nothing to advance.
 */
package com.simsilica.crig.sim;

import com.simsilica.crig.RigShape;
import com.simsilica.crig.es.LayerConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnimPump {

    static Logger log = LoggerFactory.getLogger(AnimPump.class);

    private final RigShape rig;
    private String action;

    /**
     * Plays on the given layer, or on the whole rig for null.
     */
    public AnimPump( RigShape rig, LayerConfig layer ) {
        this.rig = rig;
    }

    public void setCurrentAction( String action, double speed ) {
        if( !action.equals(this.action) ) {
            log.info(rig + " action:" + this.action + " -> " + action);
            this.action = action;
        }
    }

    public void update( double step ) {
    }
}
