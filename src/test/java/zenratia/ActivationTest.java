/*
 * Tests how agent levels follow players. An agent in a player's zone goes from level 2 to 0, and
 * it returns to 2 once every nearby player has left. Agents saved at other levels with no player
 * near come up passive. The checks poll with until, because activation needs time on another
 * thread.
 */
package zenratia;

import static org.junit.jupiter.api.Assertions.*;

import com.simsilica.es.EntityId;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ActivationTest {

    private final World world = new World();

    @AfterEach
    void stop() {
        world.stop();
    }

    @Test
    void agentNearPlayerIsActiveUntilThePlayerLeaves() throws Exception {
        EntityId player = world.player(16, 16);
        EntityId agent = world.agent("Gaefen", 2, 20, 16);
        world.start();
        assertTrue(world.until(10, () -> world.level(agent) == 0));

        // Ten columns away is past the zone radius
        world.location(player).x += 320;
        // Moving 320 units is 10 columns of 32, past the zone radius of 3.
        assertTrue(world.until(10, () -> world.level(agent) == 2));
    }

    @Test
    void agentsLeftActiveBeforeStartArePassive() {
        EntityId active = world.agent("Gaefen", 0, 1000, 1000);
        EntityId waking = world.agent("Basic NPC", 1, 1000, 1010);
        world.start();
        // Right after start, before any frame has run, both levels are expected to be 2 already.
        assertEquals(2, world.level(active));
        assertEquals(2, world.level(waking));
    }

    @Test
    void sharedColumnStaysActiveWhileOnePlayerLeaves() throws Exception {
        EntityId first = world.player(10, 10);
        EntityId second = world.player(20, 10);
        // Both players and the agent lie in column (0, 0), so the agent's column is in both zones.
        EntityId agent = world.agent("Gaefen", 2, 15, 20);
        world.start();
        assertTrue(world.until(10, () -> world.level(agent) == 0));

        world.location(first).x += 320;
        // If the level never leaves 0 for half a second, the second player alone keeps the agent
        // active.
        assertFalse(world.until(0.5, () -> world.level(agent) != 0));
        world.location(second).x += 320;
        assertTrue(world.until(10, () -> world.level(agent) == 2));
    }
}
