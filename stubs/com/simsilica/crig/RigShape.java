/*
 * Plain stand-in for the engine's rigged (animated) shapes (com.simsilica.crig): a sphere like
 * any MBlockShape. There are no bones to pose here, so update() has nothing to do.
 */
package com.simsilica.crig;

import com.simsilica.mblock.phys.MBlockShape;

public class RigShape extends MBlockShape {

    public RigShape( double radius ) {
        super(radius);
    }

    public void update() {
    }
}
