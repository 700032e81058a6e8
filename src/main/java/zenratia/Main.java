/*
 * Builds the game's systems around one in-memory EntityData, seeds it with a player and two
 * agents, and runs the systems in a fixed-rate loop. createSystems is also used by the test World,
 * so tests run the same set of systems that main does. main fills the playerEnvs map after handing
 * it to createSystems, and it creates every entity before initialize and start. The loop never
 * exits, so the process runs until it is stopped from outside.
 */
package zenratia;

import com.simsilica.action.ActionEnvironment;
import com.simsilica.bpos.BodyPosition;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.es.MemoryEntityData;
import com.simsilica.ext.mphys.MPhysSystem;
import com.simsilica.ext.mphys.ShapeInfo;
import com.simsilica.ext.mphys.SpawnPosition;
import com.simsilica.mathd.Quatd;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mblock.phys.MBlockShape;
import com.simsilica.net.server.ChatHostedService;
import com.simsilica.sim.GameSystemManager;

import java.util.HashMap;
import java.util.Map;

import zenratia.es.AgentType;
import zenratia.es.LocationRelationship;
import zenratia.es.ObjectTypeInfo;
import zenratia.sim.Activator;
import zenratia.sim.ai.AgentActivationSystem;
import zenratia.sim.ai.AgentSystem;
import zenratia.sim.trigger.TriggerActionSystem;

/**
 *  Starts the agent and trigger systems with a player and two agents near it, and runs them
 *  60 frames a second until stopped.
 */
public class Main {

    /**
     * The systems with an in-memory EntityData, not yet initialized.
     */
    public static GameSystemManager createSystems( Map<EntityId, ActionEnvironment<Activator, EntityId>> playerEnvs ) {
        GameSystemManager systems = new GameSystemManager();
        // Registering EntityData under its class is what lets main and World fetch it back with
        // systems.get(EntityData.class).
        systems.register(EntityData.class, new MemoryEntityData());
        systems.addSystem(new MPhysSystem<MBlockShape>());
        systems.addSystem(new AgentSystem(new ChatHostedService()));
        systems.addSystem(new AgentActivationSystem());
        systems.addSystem(new TriggerActionSystem(playerEnvs));
        return systems;
    }

    public static void main( String... args ) throws InterruptedException {
        Map<EntityId, ActionEnvironment<Activator, EntityId>> playerEnvs = new HashMap<>();
        GameSystemManager systems = createSystems(playerEnvs);
        EntityData ed = systems.get(EntityData.class);

        EntityId player = ed.createEntity();
        ed.setComponents(player, ObjectTypeInfo.create("PlayerCharacter", ed), new BodyPosition(),
                         spawnAt(16, 0.5, 16), ShapeInfo.create("player.rig", 0.5, ed));
        // The player's action environment is keyed by its entity id; TriggerActionTest shows an
        // environment stored this way receiving runAction calls for that activator.
        playerEnvs.put(player, new ActionEnvironment<>());

        EntityId gaefen = ed.createEntity();
        ed.setComponents(gaefen, AgentType.create("Gaefen", 2, ed), spawnAt(19, 0.4, 16),
                         ShapeInfo.create("gaefen.rig", 0.4, ed));

        EntityId npc = ed.createEntity();
        ed.setComponents(npc, AgentType.create("Basic NPC", 2, ed), spawnAt(16, 0.5, 20),
                         ShapeInfo.create("npc.rig", 0.5, ed));
        // The relationship goes on an entity of its own, with the NPC as its source; the point is
        // 3 units further along both x and z than the NPC's spawn at (16, 0.5, 20).
        ed.setComponent(ed.createEntity(), new LocationRelationship(npc, new Vec3d(19, 0.5, 23)));

        systems.initialize();
        systems.start();
        // Nanoseconds per frame at 60 frames a second: 1,000,000,000 / 60 = 16,666,666.
        long frame = 1_000_000_000L / 60;
        // next advances by a fixed frame whether or not a frame ran late, so a slow frame shortens
        // the sleeps that follow and the average rate holds.
        for( long next = System.nanoTime(); ; next += frame ) {
            systems.update();
            // The wait runs up to the end of this frame, converted to whole milliseconds. If an
            // update took 5 ms, the sleep is 11 ms, because the division truncates 11.67. Math.max
            // keeps a late frame from passing a negative time to sleep.
            Thread.sleep(Math.max(0, (next + frame - System.nanoTime()) / 1_000_000));
        }
    }

    static SpawnPosition spawnAt( double x, double y, double z ) {
        // Spawns use PHYSICS_GRID, so each spawn is binned by its 32 x 32 column, and they start
        // with a default Quatd orientation.
        return new SpawnPosition(GameConstants.PHYSICS_GRID, new Vec3d(x, y, z), new Quatd());
    }
}
