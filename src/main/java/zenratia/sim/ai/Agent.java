/*
 * A Mob that also exposes a double-precision location, orientation and linear velocity.
 */
package zenratia.sim.ai;

import com.simsilica.mathd.Quatd;
import com.simsilica.mathd.Vec3d;

public interface Agent extends Mob {

    public Vec3d getLocation();
    public Quatd getOrientation();
    public Vec3d getLinearVelocity();

}
