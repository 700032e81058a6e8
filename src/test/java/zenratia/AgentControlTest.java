/*
 * Tests an active agent's driver. It should share its physics body with AgentSystem, have an
 * AnimationConfig, arrive near a target, and turn away from a contact. The arrive test checks the
 * steering primitive directly, one call at a time. steer swaps the brain's behavior for a constant
 * one around the chosen primitive, so only that steering moves the agent. ahead gives points along
 * the agent's facing.
 */
package zenratia;

import static org.junit.jupiter.api.Assertions.*;

import com.simsilica.crig.es.AnimationConfig;
import com.simsilica.es.EntityId;
import com.simsilica.es.Filters;
import com.simsilica.ext.mphys.MPhysSystem;
import com.simsilica.mathd.Vec3d;
import com.simsilica.sim.SimTime;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import zenratia.sim.ai.AgentDriver;
import zenratia.sim.ai.AgentMovementInput;
import zenratia.sim.ai.Behaviors;
import zenratia.sim.ai.Brain;
import zenratia.sim.ai.SteeringPrimitive;
import zenratia.sim.ai.SteeringPrimitives;

class AgentControlTest {

    private final World world = new World();

    @AfterEach
    void stop() {
        world.stop();
    }

    private void steer( AgentDriver agent, SteeringPrimitive steering ) {
        Brain brain = agent.getBrain();
        brain.setCurrentBehavior(Behaviors.constant(brain, "Idle", steering));
    }

    private Vec3d ahead( AgentDriver agent, double distance ) {
        // Forward is orientation times UNIT_Z, the same axis RigidBodyMover uses for the facing.
        Vec3d forward = agent.getOrientation().mult(Vec3d.UNIT_Z).multLocal(distance);
        return forward.addLocal(agent.getLocation());
    }

    @Test
    void activeAgentIsDrivenAnimatedAndArrives() throws Exception {
        AgentDriver agent = world.activeAgent("Gaefen", 20, 20);
        EntityId id = agent.getEntityId();
        assertSame(world.agents().getBody(id), agent.getBody());
        assertNotNull(world.ed.findEntity(Filters.fieldEquals(AnimationConfig.class, "target", id),
                                          AnimationConfig.class));

        // The target lies 3 units back along x and 2 along z, about 3.6 units away.
        Vec3d target = world.location(id).clone().addLocal(-3, 0, 2);
        steer(agent, SteeringPrimitives.arrive(agent, target, 1));
        world.frames(60 * 15);
        // Arrive at distance 1 stops inside 1 unit, so a 1.2 bound leaves some margin.
        assertTrue(agent.getLocation().distanceSq(target) < 1.2 * 1.2, "at " + agent.getLocation());
    }

    @Test
    void physicsRunningOnAfterTheAgentSystemEndsStillMakesBodies() throws Exception {
        world.activeAgent("Gaefen", 20, 20);
        // Stopping the whole world and then starting physics alone checks that physics still
        // creates bodies after AgentSystem has ended.
        world.stop();
        MPhysSystem<?> physics = world.systems.get(MPhysSystem.class);
        physics.start();
        EntityId rock = world.rock(18, 18);
        // One update of 1/60 s is enough for the physics system to create the rock's body.
        physics.update(new SimTime(0, 1 / 60.0));
        assertNotNull(world.agents().getBody(rock));
        physics.stop();
        world.start(); // for the stop after each test
    }

    @Test
    void arriveSlowsInsideTwiceItsDistanceAndStopsInsideIt() throws Exception {
        AgentDriver agent = world.activeAgent("Basic NPC", 20, 20);
        AgentMovementInput input = new AgentMovementInput();

        // At 3 units, which is outside twice the arrive distance of 1, the forward speed is full.
        assertTrue(SteeringPrimitives.arrive(agent, ahead(agent, 3), 1).calculateSteering(input));
        assertEquals(1, input.move.z, 1e-9);
        assertTrue(SteeringPrimitives.arrive(agent, ahead(agent, 1.5), 1).calculateSteering(input));
        // At 1.5 units, inside twice the distance, the speed drops to 0.625. The turn is 0 because
        // the target is straight ahead.
        assertEquals(0.625, input.move.z, 1e-9);
        assertEquals(0, input.move.x, 1e-9);
        // The input is cleared first, so the zero below shows that arrive wrote nothing once it
        // returned false.
        input.clear();
        assertFalse(SteeringPrimitives.arrive(agent, ahead(agent, 0.5), 1).calculateSteering(input));
        assertEquals(0, input.move.z);
    }

    @Test
    void contactAvoidanceSteersAwayFromTheSideOfTheContact() throws Exception {
        AgentDriver agent = world.activeAgent("Basic NPC", 20, 20);
        double yaw = yaw(agent);
        // A rock ahead, a little to the agent's left
        Vec3d rock = ahead(agent, 1.6).addLocal(agent.getOrientation().mult(Vec3d.UNIT_X).multLocal(0.3));
        world.rock(rock.x, rock.z);
        steer(agent, SteeringPrimitives.constant(0, 0, 1));
        world.frames(60 * 4);
        // AgentMovementInput treats orientation times UNIT_X as the left side, so steering away
        // from a rock on the left must lower the yaw by more than 0.2 radians.
        assertTrue(yaw(agent) < yaw - 0.2, "turned to " + yaw(agent));
    }

    private double yaw( AgentDriver agent ) {
        // Index 1 of toAngles is the angle about y, which is the yaw.
        return agent.getOrientation().toAngles(new double[3])[1];
    }
}
