package zenratia.sim.ai;

import com.simsilica.mathd.Quatd;
import com.simsilica.mathd.Vec3d;

/**
 *  Something that has a location and orientation.
 */
public interface Mob {

    /**
     * Read every frame while being followed, so it should reflect the current position.
     */
    public Vec3d getLocation();

    public Quatd getOrientation();
}
