/*
 * Base for behaviors that keeps a running flag, so start and stop only fire their hooks on a real
 * state change. Subclasses supply update and may override onStart and onStop.
 */
package zenratia.sim.ai;

public abstract class AbstractBehavior implements Behavior {

    private Brain brain;
    private boolean running;

    protected AbstractBehavior( Brain brain ) {
        this.brain = brain;
    }

    protected Brain getBrain() {
        return brain;
    }

    /**
     * A repeated start while already running returns early, so onStart runs once per start and
     * stop cycle.
     */
    public final void start() {
        if( running ) {
            return;
        }
        this.running = true;
        onStart();
    }
    
    protected void onStart() {
    }

    public boolean isRunning() {
        return running;
    }
    
    public abstract boolean update( long time, double tpf );

    public final void stop() {
        if( !running ) {
            return;
        }
        this.running = false;
        onStop();
    }

    protected void onStop() {
    }
}
