package zenratia.sim.ai;

import com.simsilica.mathd.Vec3d;

/**
 *  The movement an agent's steering asks for: move.x is the turn, positive toward the agent's
 *  left (orientation x UNIT_X), and move.z the forward speed, 1 being full speed.
 */
public class AgentMovementInput {

    public Vec3d move = new Vec3d();

    public void clear() {
        // Zeroed in place, so code holding this move vector keeps seeing it.
        move.set(0, 0, 0);
    }
}
