/*
 * Stand-in for the engine's rig animation components (com.simsilica.crig.es): the animation
 * layers of the target entity's rig, on an entity of its own.
 */
package com.simsilica.crig.es;

import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityId;

import java.util.Arrays;

public class AnimationConfig implements EntityComponent {

    private final EntityId target;
    private final LayerConfig[] layers;

    public AnimationConfig( EntityId target, LayerConfig... layers ) {
        this.target = target;
        this.layers = layers;
    }

    @Override
    public String toString() {
        return "AnimationConfig[target=" + target + ", layers=" + Arrays.toString(layers) + "]";
    }
}
