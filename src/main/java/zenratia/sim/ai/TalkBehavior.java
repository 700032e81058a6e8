package zenratia.sim.ai;

import com.simsilica.bpos.BodyPosition;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.mathd.Vec3d;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Keeps the agent facing the center of its current conversers until
 *  they have all left or no new converser arrives within maxWait.
 */
public class TalkBehavior extends AbstractBehavior {

    static Logger log = LoggerFactory.getLogger(TalkBehavior.class);
 
    private EntityData ed;
    private Brain brain;
    private String defaultAction;
    private Set<EntityId> conversers = new HashSet<EntityId>();
    private boolean resetFacing = false;
    private double maxWait;
    private double timeout;
     
    public TalkBehavior( EntityData ed, Brain brain, 
                         String defaultAction, double maxWait ) {
        super( brain );       
        this.ed = ed;
        this.brain = brain;
        this.defaultAction = defaultAction;
        this.maxWait = maxWait;
    }
    
    public void addConverser( EntityId id ) {
        log.info("addConverser(" + id + ")");
        conversers.add(id);
        // Facing is recomputed on the next update rather than here, so several adds in one frame
        // cost a single steering change.
        resetFacing = true;
        // Each new converser restarts the full maxWait countdown; removing one does not, so the
        // agent keeps waiting only while people keep arriving.
        timeout = maxWait;
    }
    
    public void removeConverser( EntityId id ) {
        log.info("removeConverser(" + id + ")");
        conversers.remove(id);
        resetFacing = true;
    }
    
    public boolean hasConversers() {
        return !conversers.isEmpty();
    }
 
    @Override
    protected void onStart() {
        log.info("onStart()");
        resetFacing = true;
        brain.getAgent().setDefaultAction(defaultAction);    
    }
     
    @Override
    public boolean update( long time, double tpf ) {
 
        if( conversers.isEmpty() ) {
            // We are done with this behavior now
            log.info("Done talking");
            return false;
        }
        
        // timeout counts down in seconds of tpf and is never set before the first addConverser, so
        // it starts at zero and the first update with conversers ends the behavior unless someone
        // was added first.
        timeout -= tpf;
        if( timeout < 0 ) {
            // We are done with this behavior now
            log.info("Got tired of waiting for more conversation.");
            // Clearing the set here keeps hasConversers() false after giving up, so callers do not
            // restart talking to the same stale group.
            conversers.clear();
            return false;
        }
 
        // Steering is only replaced when the converser set or start state changed; otherwise the
        // last facing steering keeps running.
        if( !resetFacing )
            return true;
 
        resetFacing = false;
 
        // Don't really have to over think this right now,
        // we just want to keep facing at least one converser.     
        // We'll face toward the center of all our conversers
        Vec3d center = new Vec3d();
        int count = 0;
        for( EntityId id : conversers ) {
             BodyPosition bPos = ed.getComponent(id, BodyPosition.class);
             // Conversers without a BodyPosition are skipped and not counted, so they do not pull
             // the average toward the origin.
             if( bPos == null )
                 continue;
             center.addLocal(bPos.getLastLocation());
             count++;
        }
 
        if( count > 0 ) {   
            // Average of the known positions, e.g. two conversers at x=2 and x=6 give a center at
            // x=4.
            center.divideLocal(count);
            log.info("Want to look at:" + center); 
           brain.getAgent().setSteering(SteeringPrimitives.faceLocation(brain.getAgent(), center));
        } else {
           // Something odd happened.  The conversers don't seem to have body positions
           log.warn("Somehow we found no locations for:" + conversers);
           // With no position to face, a zero constant steering stops any earlier turning instead
           // of leaving it running.
           brain.getAgent().setSteering(SteeringPrimitives.constant(0.0, 0.0, 0.0));
        }                        
 
        return true;
    }   
 
    @Override
    protected void onStop() {
        log.info("onStop()"); 
    }  
     
}
