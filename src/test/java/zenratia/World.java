/*
 * A test harness over the same systems Main.createSystems builds. It creates players, agents and
 * rocks before or after start, and steps frames either a set number of times or until a condition
 * holds. It reads levels and body positions through AgentSystem. A test calls start before
 * stepping frames and stop afterward; activeAgent calls start itself.
 */
package zenratia;

import com.simsilica.action.ActionEnvironment;
import com.simsilica.bpos.BodyPosition;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.ext.mphys.ShapeInfo;
import com.simsilica.ext.mphys.SpawnPosition;
import com.simsilica.mathd.Vec3d;
import com.simsilica.sim.GameSystemManager;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import zenratia.es.AgentType;
import zenratia.es.ObjectTypeInfo;
import zenratia.sim.Activator;
import zenratia.sim.ai.AgentDriver;
import zenratia.sim.ai.AgentSystem;

/**
 *  The program as Main.createSystems builds it, stepped frame by frame by a test.
 */
class World {

    final Map<EntityId, ActionEnvironment<Activator, EntityId>> playerEnvs = new HashMap<>();
    /**
     * Fields initialize in order, so playerEnvs exists when createSystems receives it, and ed is
     * then read back from the systems.
     */
    final GameSystemManager systems = Main.createSystems(playerEnvs);
    final EntityData ed = systems.get(EntityData.class);

    EntityId player( double x, double z ) {
        EntityId id = ed.createEntity();
        ed.setComponents(id, ObjectTypeInfo.create("PlayerCharacter", ed), new BodyPosition(),
                         spawn(x, z), ShapeInfo.create("player", 0.5, ed));
        return id;
    }

    EntityId agent( String type, int level, double x, double z ) {
        EntityId id = ed.createEntity();
        // The shape is named after the type, such as "Gaefen.rig", which ShapeName would turn back
        // into "Gaefen".
        ed.setComponents(id, AgentType.create(type, level, ed), spawn(x, z),
                         ShapeInfo.create(type + ".rig", 0.5, ed));
        return id;
    }

    EntityId rock( double x, double z ) {
        EntityId id = ed.createEntity();
        ed.setComponents(id, spawn(x, z), ShapeInfo.create("rock", 0.5, ed));
        return id;
    }

    private SpawnPosition spawn( double x, double z ) {
        // Every spawn in the tests sits at height 0.5.
        return Main.spawnAt(x, 0.5, z);
    }

    void start() {
        systems.initialize();
        systems.start();
    }

    void stop() {
        // Stop runs before terminate, the reverse of start's initialize then start.
        systems.stop();
        systems.terminate();
    }

    void frames( int count ) {
        for( int i = 0; i < count; i++ ) {
            systems.update();
        }
    }

    /**
     * Steps frames until the condition holds, giving the activation thread time, for at most
     * the given seconds.
     */
    boolean until( double seconds, BooleanSupplier condition ) throws InterruptedException {
        // The deadline is set once; 10 seconds is 10,000,000,000 ns. Zero seconds runs no frame
        // and returns false.
        for( long end = System.nanoTime() + (long)(seconds * 1e9); System.nanoTime() < end; ) {
            systems.update();
            // The condition is checked after each update, so until returns on the first frame that
            // meets it.
            if( condition.getAsBoolean() ) {
                return true;
            }
            Thread.sleep(1);
        }
        return false;
    }

    int level( EntityId agent ) {
        return ed.getComponent(agent, AgentType.class).getLevel();
    }

    AgentSystem agents() {
        return systems.get(AgentSystem.class);
    }

    Vec3d location( EntityId id ) {
        // This is the body's own position vector, so a test that adds to it, such as x += 320,
        // moves the body directly.
        return agents().getBody(id).position;
    }

    /**
     * Starts the world with a player at (16, 16) and the agent, and waits for its driver.
     */
    AgentDriver activeAgent( String type, double x, double z ) throws InterruptedException {
        // The player at (16, 16) keeps the agent's column in its zone; the agent starts passive at
        // level 2.
        player(16, 16);
        EntityId id = agent(type, 2, x, z);
        start();
        // The driver appears only once activation has made the agent active, so this polls for up
        // to 10 seconds.
        if( !until(10, () -> agents().getAgentDriver(id) != null) ) {
            throw new AssertionError("The agent never became active");
        }
        return agents().getAgentDriver(id);
    }
}
