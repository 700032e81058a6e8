/*
 * Tests that TriggerActive changes run actions in the activator's environment. Each state runs its
 * own action, and removing the entity runs the closing actions not yet run. The environment
 * records each action name and appends "?" when the activator or parameter is not the expected
 * player and trigger.
 */
package zenratia;

import static org.junit.jupiter.api.Assertions.*;

import com.simsilica.action.ActionEnvironment;
import com.simsilica.es.EntityId;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import zenratia.es.TriggerActive;
import zenratia.es.TriggerActive.Type;
import zenratia.sim.Activator;

class TriggerActionTest {

    private final World world = new World();
    private final List<String> runs = new ArrayList<>();
    private EntityId player;
    private EntityId trigger;

    @BeforeEach
    void start() {
        player = world.ed.createEntity();
        trigger = world.ed.createEntity();
        // The environment is registered before start, keyed by the player's id.
        world.playerEnvs.put(player, new ActionEnvironment<Activator, EntityId>() {
            @Override
            public void runAction( EntityId activator, String action, EntityId parameter ) {
                runs.add(action + (activator.equals(player) && parameter.equals(trigger) ? "" : "?"));
            }
        });
        world.start();
    }

    @AfterEach
    void stop() {
        world.stop();
    }

    private EntityId activate( EntityId activator, Type type ) {
        EntityId id = world.ed.createEntity();
        world.ed.setComponent(id, new TriggerActive(activator, trigger, type));
        return id;
    }

    @Test
    void triggerChangesRunTheActivatorsActions() {
        // This activator has no environment, and the expected list has no entry for it.
        activate(world.ed.createEntity(), Type.Entered);
        EntityId active = activate(player, Type.Entered);
        world.frames(1);
        // Replacing the component with an Exited state runs onExitedTrigger.
        world.ed.setComponent(active, new TriggerActive(player, trigger, Type.Exited));
        activate(player, Type.Approaching);
        world.frames(1);
        // An Entered state created and removed within one frame still runs onEnteredTrigger, then
        // onExitedTrigger, then onLeavingTrigger, which are the last three entries expected.
        world.ed.removeEntity(activate(player, Type.Entered));
        world.frames(1);
        assertEquals(List.of("onEnteredTrigger", "onExitedTrigger", "onApproachingTrigger",
                             "onEnteredTrigger", "onExitedTrigger", "onLeavingTrigger"), runs);
    }

    @Test
    void removalRunsOnlyTheClosingActionsNotYetRun() {
        EntityId exited = activate(player, Type.Exited);
        EntityId approaching = activate(player, Type.Approaching);
        world.frames(1);
        // Clearing keeps only what the removals run.
        runs.clear();
        world.ed.removeEntity(exited);
        world.ed.removeEntity(approaching);
        world.frames(1);
        // Removing both states runs one onLeavingTrigger and no second onExitedTrigger, because
        // the Exited state already ran it.
        assertEquals(List.of("onLeavingTrigger"), runs);
    }
}
