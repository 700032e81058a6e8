/*
 * Tests brain signals and behaviors on active agents. Pet should make a Gaefen follow its petter,
 * and Talking should turn an NPC toward the player. Done Talking should set a quoted status text
 * and end the talk. The debug text should show behavior, action, hunger and loneliness, and a
 * TalkBehavior should give up after its wait when no new converser joins.
 */
package zenratia;

import static org.junit.jupiter.api.Assertions.*;

import com.simsilica.es.EntityId;
import com.simsilica.mathd.Vec3d;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import zenratia.es.DebugText;
import zenratia.es.StatusText;
import zenratia.sim.ai.AgentDriver;
import zenratia.sim.ai.Brain;
import zenratia.sim.ai.FollowBehavior;
import zenratia.sim.ai.TalkBehavior;

class BrainTest {

    private final World world = new World();

    @AfterEach
    void stop() {
        world.stop();
    }

    @Test
    void gaefenFollowsItsPetterAndEatsWhenHungry() throws Exception {
        AgentDriver gaefen = world.activeAgent("Gaefen", 20, 16);
        EntityId player = world.player(23, 16);
        // One frame lets the systems pick up the player added after start, before any signal
        // refers to it.
        world.frames(1);
        Brain brain = gaefen.getBrain();
        brain.signal("Pet", player);
        // Nine seconds lets the follower close the 3-unit gap to within 2.
        world.frames(60 * 9);
        assertTrue(brain.getCurrentBehavior() instanceof FollowBehavior);
        assertTrue(gaefen.getLocation().distanceSq(world.location(player)) < 2 * 2,
                   "at " + gaefen.getLocation());

        // Following gives up after 20 seconds; by then hunger is past 10
        world.frames(60 * 12);
        assertEquals("Eat", gaefen.getDefaultAction());
    }

    @Test
    void npcTalksFacingThePlayerAndSaysWhatItIsTold() throws Exception {
        AgentDriver npc = world.activeAgent("Basic NPC", 16, 19);
        EntityId player = world.player(13, 17);
        world.frames(1);
        Brain brain = npc.getBrain();
        brain.signal("Talking", player);
        world.frames(60 * 4);
        assertTrue(brain.getCurrentBehavior() instanceof TalkBehavior);
        Vec3d facing = npc.getOrientation().mult(Vec3d.UNIT_Z);
        Vec3d toPlayer = world.location(player).subtract(npc.getLocation()).normalizeLocal();
        // A dot product above 0.95 means the facing is within about 18 degrees of the player.
        assertTrue(facing.dot(toPlayer) > 0.95, "facing " + facing);

        brain.signal("Done Talking", player, "Welcome to the village");
        // The status is read with no frame in between, so the signal itself is expected to set it.
        StatusText status = world.ed.getComponent(npc.getEntityId(), StatusText.class);
        assertTrue(status.toString().contains("\"Welcome to the village\""), status.toString());
        world.frames(1);
        assertFalse(brain.getCurrentBehavior() instanceof TalkBehavior);
    }

    @Test
    void debugTextShowsBehaviorActionHungerAndLoneliness() throws Exception {
        // A basic NPC begins with a two-second stand still; only a Gaefen gets hungry
        AgentDriver npc = world.activeAgent("Basic NPC", 16, 19);
        world.frames(60);
        String text = world.ed.getComponent(npc.getEntityId(), DebugText.class).toString();
        // The text takes the form behavior:action:H:hunger L:loneliness, with both values to two
        // decimals.
        assertEquals("DebugText[text=Stand Still:Idle:H:0.00 L:0.00]", text);
    }

    @Test
    void talkGivesUpAfterMaxWaitWithNoNewConverser() throws Exception {
        AgentDriver npc = world.activeAgent("Basic NPC", 16, 19);
        EntityId player = world.player(13, 17);
        EntityId other = world.player(13, 21);
        world.frames(1);
        // The last argument is the wait limit: 1 second with no new converser.
        TalkBehavior talk = new TalkBehavior(world.ed, npc.getBrain(), "Idle", 1);
        talk.addConverser(player);
        talk.start();
        assertTrue(talk.update(0, 0.6));
        // A new converser restarts the wait
        talk.addConverser(other);
        assertTrue(talk.update(0, 0.6));
        assertTrue(talk.update(0, 0.3));
        // The waits run 0.6, then reset by the new converser, 0.6, 0.9, and finally 1.2. That
        // passes the 1-second limit, so the update returns false and the conversers are cleared.
        assertFalse(talk.update(0, 0.3));
        assertFalse(talk.hasConversers());
    }

}
