/*
 * Exposes a BodyPosition as a Mob, reporting its last location and orientation.
 */
package zenratia.sim.ai;

import com.simsilica.bpos.BodyPosition;
import com.simsilica.mathd.Quatd;
import com.simsilica.mathd.Vec3d;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Provides a light-weight mob interface around
 *  a BodyPosition.
 */
public class BodyPositionMob implements Mob {
 
    static Logger log = LoggerFactory.getLogger(BodyPositionMob.class);
    
    private BodyPosition bpos;
 
    public BodyPositionMob( BodyPosition bpos ) {
        this.bpos = bpos;
    }
    
    @Override
    public Vec3d getLocation() {
        // Returns the body's most recently recorded location rather than an interpolated one.
        return bpos.getLastLocation();
    }
 
    @Override
    public Quatd getOrientation() {
        return bpos.getLastOrientation();
    }
    
}
