/*
 * Owns the activation processor and the thread that drives it. initialize builds both from the
 * registered EntityData, and start resets agent levels before starting the thread. After that,
 * each update asks the thread to iterate, and stop closes it.
 */
package zenratia.sim.ai;

import com.simsilica.es.ComponentFilter;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.es.Filters;
import com.simsilica.sim.AbstractGameSystem;
import com.simsilica.sim.SimTime;
import com.simsilica.thread.IterationProcessorThread;

import zenratia.es.AgentType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Runs the AgentActivationProcessor on its own thread.
 */
public class AgentActivationSystem extends AbstractGameSystem {
    static Logger log = LoggerFactory.getLogger(AgentActivationSystem.class);

    private EntityData ed;
    private IterationProcessorThread thread;
    private AgentActivationProcessor processor;
     
    /**
     * Fails fast when no EntityData system is registered, since the processor cannot be built
     * without one.
     */
    protected void initialize() {
        ed = getSystem(EntityData.class);
        if( ed == null ) {
            throw new RuntimeException(getClass().getName() + " system requires an EntityData object.");
        } 
        processor = new AgentActivationProcessor(ed);
        thread = new IterationProcessorThread("agentActivationSystem", processor); 
    }
 
    protected void terminate() {
    }
 
    public void start() {
        initializeAgentLevels();
        thread.start();
    }
 
    public void update( SimTime time ) {
        thread.iterate();
    }
 
    public void stop() {
        thread.close();
    }
    
    /**
     * Every agent found at level 0 or 1 is set to level 2 and logged with a warning, so all agents
     * start passive before activation begins.
     */
    protected void initializeAgentLevels() {
        // Make sure all agents are still at level 2
        ComponentFilter highFilter = AgentType.levelFilter(0);
        ComponentFilter lowFilter = AgentType.levelFilter(1);
        ComponentFilter filter = Filters.or(AgentType.class, highFilter, lowFilter);
        for( EntityId id : ed.findEntities(filter, AgentType.class) ) {
            log.warn( "Fixing agent:" + id + " to be passive." );
            AgentType type = ed.getComponent(id, AgentType.class); 
            ed.setComponent(id, type.changeLevel(2));           
        }
    }

}
