/*
 * Steers the agent toward a followed Mob by retargeting one Arrive primitive at the Mob's location
 * each update, until a wait budget of maxWait runs out. setFollow installs the target, builds the
 * Arrive and refills the budget; update spends the budget by step and clears the target once it is
 * used up, which ends the behavior and keeps Brain from restarting it.
 */
package zenratia.sim.ai;

import com.simsilica.es.EntityData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Just follows something around.
 */
public class FollowBehavior extends AbstractBehavior {

    static Logger log = LoggerFactory.getLogger(FollowBehavior.class);
    
    private EntityData ed;
    private Brain brain;
    private String defaultAction;
    /**
     * Set by setFollow, which dereferences it, so it must not be null there; cleared when the
     * timeout expires.
     */
    private Mob follow;
    private double maxWait;
    
    /**
     * Counts down from maxWait by step while following and is refilled only by setFollow, so
     * following ends after maxWait units whether or not the target was reached.
     */
    private double timeout;
    
    private SteeringPrimitives.Arrive arrive;
    
    public FollowBehavior( EntityData ed, Brain brain, String defaultAction, double maxWait ) {
        super(brain);
        this.ed = ed;
        this.brain = brain;
        this.defaultAction = defaultAction;
        this.maxWait = maxWait;
    }

    public void setFollow( Mob follow ) { 
        this.follow = follow;
        this.arrive = SteeringPrimitives.arrive( brain.getAgent(), follow.getLocation(), 1 );
        this.timeout = maxWait;
        // Swaps steering right away only if already running; otherwise onStart applies it.
        if( isRunning() ) {        
            brain.getAgent().setSteering(arrive);
        }
    }
    
    public Mob getFollow() {
        return follow;
    }
     
    @Override
    protected void onStart() {
        log.info("onStart()");
        brain.getAgent().setDefaultAction(defaultAction);
        // Without a prior setFollow there is no Arrive yet, so the agent holds still.
        if( arrive == null ) {
            brain.getAgent().setSteering(SteeringPrimitives.constant(0,0,0));
        } else {
            brain.getAgent().setSteering(arrive);
        }
    }
    
    @Override
    public boolean update( long frameTime, double step ) {
        if( follow == null ) {
            return false;
        }
        timeout -= step;
        if( timeout < 0 ) {
            log.info("Got tired of following.");
            follow = null;
            return false;
        }
        
        // Reapplied every frame and then retargeted to where the Mob is now, so the Arrive chases
        // a moving target.
        brain.getAgent().setSteering(arrive);
        arrive.setTarget( follow.getLocation() );
       
        return true;
    }
 
    @Override
    protected void onStop() {
        log.info("onStop()");
    }        
}
