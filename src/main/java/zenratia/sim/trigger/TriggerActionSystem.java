/*
 * Turns TriggerActive component changes into named actions run in the activator's
 * ActionEnvironment. A listener queues every TriggerActive change. update drains that queue and
 * hands each change to processChange, which maps the component's type to an action name.
 * lastComponents keeps the newest component per entity, so a later removal can send the exit or
 * leaving actions that would otherwise be missed. The queue is concurrent, so listener callbacks
 * and update need not run on the same thread.
 */
package zenratia.sim.trigger;

import com.simsilica.action.ActionEnvironment;
import com.simsilica.es.EntityChange;
import com.simsilica.es.EntityComponentListener;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.es.ObservableEntityData;
import com.simsilica.sim.AbstractGameSystem;
import com.simsilica.sim.SimTime;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import zenratia.es.TriggerActive;
import zenratia.sim.Activator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Manages trigger actions on entities with TriggerActive components.
 *
 */
public class TriggerActionSystem extends AbstractGameSystem {
 
    static Logger log = LoggerFactory.getLogger(TriggerActionSystem.class);
        
    private ObservableEntityData ed;
    /**
     * Kept as a field so terminate removes the same listener instance that initialize added.
     */
    private EntityObserver entityObserver = new EntityObserver(); 
    
    /**
     * Keyed by activator entity; the map is held by reference, so entries added by the caller
     * later are seen here.
     */
    private Map<EntityId, ActionEnvironment<Activator, EntityId>> playerEnvs;    
    private ConcurrentLinkedQueue<EntityChange> pending = new ConcurrentLinkedQueue<EntityChange>();     
    /**
     * Last TriggerActive seen for each entity; used only when that entity's component is removed.
     */
    private Map<EntityId, TriggerActive> lastComponents = new HashMap<EntityId, TriggerActive>();
    
    public TriggerActionSystem( Map<EntityId, ActionEnvironment<Activator, EntityId>> playerEnvs ) {
        this.playerEnvs = playerEnvs;
    }
     
    @Override 
    protected void initialize() { 
        // The cast requires the registered EntityData to be observable, since the listener methods
        // exist only on ObservableEntityData.
        ed = (ObservableEntityData)getSystem( EntityData.class, true );
        ed.addEntityComponentListener(entityObserver);
    } 
 
    @Override
    protected void terminate() {          
        ed.removeEntityComponentListener(entityObserver);
    }
 
    @Override
    public void start() {    
    }
    
    @Override
    public void update( SimTime time ) {
        // Drains everything queued since the last frame, in arrival order.
        while( !pending.isEmpty() ) {
            EntityChange change = pending.poll();
            processChange(change);
        }
    }
    
    @Override
    public void stop() {
    }
     
    protected void runAction( EntityId activator, String action, EntityId trigger ) {
        ActionEnvironment<Activator, EntityId> env = playerEnvs.get(activator);
        // Without an environment the action is only logged and dropped; it is never retried.
        if( env == null ) {
            log.error("No action environment for:" + activator);
            return;
        }
        log.info("TRIGGER: " + activator + " " + action + " " + trigger);
        env.runAction(activator, action, trigger);          
    }
     
    protected void processChange( EntityChange change ) {
        log.info("change:" + change); 
         
        // A null component means the TriggerActive was removed, so the stored last component
        // decides what to send.
        if( change.getComponent() == null ) {
            // Then this entity has completely gone away
            TriggerActive last = lastComponents.remove(change.getEntityId());
            if( last == null ) {
                // Never saw a component for it so there is nothing to send
                return;
            }
            // For example, last type Entered sends onExitedTrigger then onLeavingTrigger,
            // Approaching sends only onLeavingTrigger, and Exited sends nothing.
            switch (last.getType()) {
            case Entered:
                // This is weird... the entity had just entered but now was
                // deleted.  Let's broadcast the exit event.
                log.warn("TriggerActive entity:" + change.getEntityId() 
                        + " was removed with no exit events, last event:" + last);
                runAction(last.getActivator(), "onExitedTrigger", last.getTrigger());
                runAction(last.getActivator(), "onLeavingTrigger", last.getTrigger());
                break;
            case Exited:
                // THen we've already sent the event
                break;
            default:
                // Otherwise, the last thing we did was approach so
                // at least send the exit
                runAction(last.getActivator(), "onLeavingTrigger", last.getTrigger());
                break;
            }
        } else {                                                                     
            TriggerActive active = (TriggerActive)change.getComponent();
            // Recorded before dispatch, so even an unknown type replaces the earlier entry.
            lastComponents.put(change.getEntityId(), active);
            switch( active.getType() ) {
            case Entered:
                runAction(active.getActivator(), "onEnteredTrigger", active.getTrigger());                        
                break;
            case Exited:
                runAction(active.getActivator(), "onExitedTrigger", active.getTrigger());                                        
                break;
            case Approaching:
                runAction(active.getActivator(), "onApproachingTrigger", active.getTrigger());                                        
                break;
            default:
                log.warn("Unknown trigger active type:" + active.getType());
            }
        }
    }
    
    private class EntityObserver implements EntityComponentListener {
        public void componentChange( EntityChange change ) {
          // Only TriggerActive changes are queued; all other component types are ignored.
          if( TriggerActive.class == change.getComponentType() ) {
              pending.add(change);
          }
        }   
    }
}
