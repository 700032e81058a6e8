package zenratia.sim.ai;

import com.simsilica.crig.RigShape;
import com.simsilica.crig.sim.AnimPump;
import com.simsilica.mathd.Vec3d;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RigAnimator {
    
    static Logger log = LoggerFactory.getLogger(RigAnimator.class);
 
    private RigShape rigShape;
    private AnimPump animPump;
    
    private double averageWalkSpeed = 0;
    private String defaultAction = "Idle";

    public boolean human = false;
 
    public RigAnimator( RigShape rigShape ) {
        this.rigShape = rigShape;
        this.animPump = new AnimPump(rigShape, null); 
        animPump.setCurrentAction("Idle", 1);
        rigShape.update();   
    }
    
    public void setDefaultAction( String defaultAction ) {
        this.defaultAction = defaultAction;
    }
    
    public String getDefaultAction() {
        return defaultAction;
    }
 
    public void update( AgentMovementInput input, Vec3d actualVelocity, boolean onGround, double step ) {
        // Fix the animation
        if( step <= 0.0 ) {
            // No animation change for no progress
            return;
        }
        
        // The default action is used whenever speed stays under the walk thresholds.
        String action = defaultAction;
        double animSpeed = 1;

        // Must have velocity to animate        
        double effectiveSpeed;
        // Airborne speed counts as zero, so the average decays while the jump or run animation
        // plays at half speed.
        if( !onGround ) {
            // Actual speed looks wonky but we want to look like we are moving
            // forward if we're still approximately going in that direction
            // when leaping
            effectiveSpeed = 0;
            if( human ) {
                // Simulate jogging
                action = "Jog";
            } else {
                // Simulate running
                action = "Run";
            }
            animSpeed = 0.5;
        } else {
        
            Vec3d walkVelocity = actualVelocity.clone();
            walkVelocity.y = 0;
            effectiveSpeed = walkVelocity.length();
        } 
        
        // Can't use instantaneous speed because steering primitives don't
        // produce instantaneous velocity.  They will briefly reverse very fast
        // and the animation bounces.
        if( effectiveSpeed != 0  && averageWalkSpeed == 0 ) {
            averageWalkSpeed = effectiveSpeed;
        } else { 
            averageWalkSpeed = (averageWalkSpeed * 4 + effectiveSpeed) / 5;
        }
        
        if( log.isTraceEnabled() ) {
            log.trace( String.format("averageWalkSpeed: %.04f  effectiveSpeed: %.04f", averageWalkSpeed, effectiveSpeed) );
        }
        
        // Speeds are all a function of the average walk speed so we need
        // to be using that
        double moveThreshold = Math.abs(averageWalkSpeed);
        if( !human ) {  
            if( moveThreshold < 0.01 ) {
                // We've already set default animation so no need to adjust
            } else if( moveThreshold <= 0.7 ) {   // target walk speed
                // Walking
                action = "Walk";
                // Walk speed is scaled so 0.7 plays at double speed, for example 0.35 gives 1.0.
                animSpeed = 2 * (averageWalkSpeed / 0.7);
            } else if( moveThreshold < 5 ) {
                // Running
                action = "Run";
                // An average of 5 or more in the non-human case keeps the earlier action and speed
                // instead of choosing Run.
                animSpeed = averageWalkSpeed / 0.7;
            }
        } else {
            if( moveThreshold < 0.001 ) {
                // We've already set the default action so no need to adjust
            } else if( moveThreshold < 1.8 ) {
                // Walking
                action = "Walk";
                // Walk speed reaches 8.1 as the average reaches 1.8, just before switching to Jog.
                animSpeed = 9 * (averageWalkSpeed / 2);
            } else {
                // Running
                action = "Jog";
                animSpeed = averageWalkSpeed;
            }
        }
        
        if( log.isTraceEnabled() ) {
            log.trace("     action:" + action + "   animSpeed:" + animSpeed);
        }
 
        if( action != null ) {
            animPump.setCurrentAction(action, animSpeed);
            animPump.update( step );           
            rigShape.update();
        }
    }
}
