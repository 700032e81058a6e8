/*
 * Checks that limited ends its wrapped behavior on the update where the time it was given runs
 * out.
 */
package zenratia;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import zenratia.sim.ai.Behavior;
import zenratia.sim.ai.Behaviors;

class BehaviorsTest {

    @Test
    void limitedEndsOnTheFrameItsTimeRunsOut() {
        Behavior limited = Behaviors.limited(Behaviors.constant(null, "Idle", null), 2.0);
        assertTrue(limited.update(0, 0.5));
        assertTrue(limited.update(0, 0.5));
        assertTrue(limited.update(0, 0.5));
        // With 0.5 s steps, three updates use 1.5 s of the 2.0. The fourth reaches 2.0 and returns
        // false.
        assertFalse(limited.update(0, 0.5));
    }
}
