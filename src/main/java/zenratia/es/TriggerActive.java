/*
 * A component, on an entity of its own, that ties an activator to a trigger in one of three
 * states. TriggerActionTest changes the state by replacing the component and ends it by removing
 * the entity.
 */
package zenratia.es;

import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityId;

/**
 *  The state of an activator (a player) against a trigger: entered, exited or approaching it.
 */
public class TriggerActive implements EntityComponent {

    /**
     * TriggerActionTest expects these states to run onEnteredTrigger, onExitedTrigger and
     * onApproachingTrigger.
     */
    public enum Type { Entered, Exited, Approaching }

    private EntityId activator;
    private EntityId trigger;
    private Type type;

    public TriggerActive( EntityId activator, EntityId trigger, Type type ) {
        this.activator = activator;
        this.trigger = trigger;
        this.type = type;
    }

    public EntityId getActivator() {
        return activator;
    }

    public EntityId getTrigger() {
        return trigger;
    }

    public Type getType() {
        return type;
    }

    @Override
    public String toString() {
        return "TriggerActive[activator=" + activator + ", trigger=" + trigger
               + ", type=" + type + "]";
    }
}
