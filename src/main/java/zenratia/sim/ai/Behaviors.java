/*
 * Static factories that build Behavior objects for a Brain. Limited wraps another behavior and
 * reports it finished once its accumulated step time reaches a timeout. Constant sets the agent's
 * default action and steering once when it starts, and from then on reports itself as still
 * running.
 */
package zenratia.sim.ai;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Static methods for creating various behaviors.
 */
public class Behaviors {

    static Logger log = LoggerFactory.getLogger(Behaviors.class);
 
    public static Behavior constant(Brain brain, String defaultAction, SteeringPrimitive steering) {
        return new Constant(brain, defaultAction, steering);
    }
    
    public static Behavior limited(Behavior delegate, double timeout) {
        return new Limited(delegate, timeout);
    }

    /**
     *  Automatically turns off a delegate behavior after
     *  some amount of game time.    
     */
    private static class Limited implements Behavior {
        
        private Behavior delegate;
        private double timeout;
        /**
         * Game time, in the same units as step, accumulated since the last start.
         */
        private double time;
        
        public Limited(Behavior delegate, double timeout) {
            this.delegate = delegate;
            this.timeout = timeout;
        }
        
        @Override
        public void start() {
            time = 0;
            delegate.start();
        }
        
        @Override
        public boolean isRunning() {
            // Reports the delegate's state only; an expired timeout does not change this value.
            return delegate.isRunning();
        }
        
        @Override
        public boolean update( long frameTime, double step ) {
            time += step;
            boolean result = delegate.update(frameTime, step);
            // The delegate is updated even on the call that expires the timeout. Example: timeout
            // 2 and step 0.5 give time 0.5, 1, 1.5, 2, so the fourth update returns false.
            return time < timeout && result;
        }
        
        @Override
        public void stop() {
            delegate.stop();
        }
        
        @Override        
        public String toString() {
            return getClass().getSimpleName() + "[timeout:" + timeout 
                   + ", delegate:" + delegate + "]";
        }
    }
 
    private static class Constant extends AbstractBehavior {
 
        private String defaultAction;
        private SteeringPrimitive steering;
        
        public Constant( Brain brain, String defaultAction, SteeringPrimitive steering ) {
            super(brain);
            this.defaultAction = defaultAction;
            this.steering = steering;
        }
 
        @Override
        protected void onStart() {
            // Action and steering are set once here, not per frame, so they remain in effect until
            // some other code changes them.
            getBrain().getAgent().setDefaultAction(defaultAction);
            getBrain().getAgent().setSteering(steering);
        }
        
        @Override
        public boolean update( long frameTime, double step ) {
            // Never finishes by itself; it ends only when stopped or when a wrapper such as
            // Limited reports it done.
            return true;
        }
    
    }
    
}
