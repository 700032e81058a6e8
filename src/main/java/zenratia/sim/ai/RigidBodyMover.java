package zenratia.sim.ai;

import com.simsilica.es.EntityId;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mblock.phys.MBlockShape;
import com.simsilica.mphys.RigidBody;

/**
 *  Turns an agent's movement input into its body's velocities while it stands on the ground.
 *  Off the ground the body keeps what it has.
 */
public class RigidBodyMover {

    /**
     * Full forward speed in units a second: under RigAnimator's walk thresholds, 0.7 for a
     * Gaefen and 1.8 for a person.
     */
    private static final double WALK_SPEED = 0.6;
    /**
     * Yaw rate at a full turn, in radians a second.
     */
    private static final double TURN_SPEED = 2;

    private RigidBody<EntityId, MBlockShape> body;
    private Vec3d facing = new Vec3d();

    public RigidBodyMover( RigidBody<EntityId, MBlockShape> body ) {
        this.body = body;
    }

    public void steer( AgentMovementInput input, Vec3d actualVelocity, boolean onGround, double step ) {
        if( !onGround ) {
            // A falling or jumping body can't be steered or turned.
            return;
        }
        // Positive x turns the facing toward the left
        Vec3d spin = body.getRotationalVelocity();
        // Only yaw is set; any spin about x and z is kept.
        spin.y = input.move.x * TURN_SPEED;
        body.setRotationalVelocity(spin);

        // Aim past the wanted velocity by what the last frame fell short of it, so damping
        // doesn't hold the agent back. Vertical velocity is left to gravity.
        body.orientation.mult(Vec3d.UNIT_Z, facing);
        double speed = input.move.z * WALK_SPEED;
        Vec3d v = body.getLinearVelocity();
        v.x = 2 * facing.x * speed - actualVelocity.x;
        // Facing +z at full input: wanted 0.6, last frame reached 0.5, so 1.2 - 0.5 = 0.7 is set.
        v.z = 2 * facing.z * speed - actualVelocity.z;
        body.setLinearVelocity(v);
    }
}
