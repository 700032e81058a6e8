/*
 * Turns entities whose AgentType passes levelFilter(0) into AgentDriver objects and attaches each
 * driver to that entity's physics rigid body. Attachment can happen in either order: addObject
 * attaches to a body that already exists, and the dynamic initializer registered with the body
 * factory attaches the driver to bodies created later. initialize must run before start, because
 * it resolves the EntityData, the MPhysSystem and the physics space the container needs. Each
 * update hands entity changes to the container, which passes the current AgentType on to the
 * driver.
 */
package zenratia.sim.ai;

import com.google.common.base.Function;
import com.simsilica.es.Entity;
import com.simsilica.es.EntityContainer;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.ext.mphys.MPhysSystem;
import com.simsilica.mblock.phys.MBlockShape;
import com.simsilica.mphys.PhysicsSpace;
import com.simsilica.mphys.RigidBody;
import com.simsilica.net.server.ChatHostedService;
import com.simsilica.sim.AbstractGameSystem;
import com.simsilica.sim.SimTime;

import zenratia.es.AgentType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Handles the physics bits of AI agents and
 *  assists in passing along info to the Brain.
 */
public class AgentSystem extends AbstractGameSystem {
 
    static Logger log = LoggerFactory.getLogger(AgentSystem.class);
    
    private EntityData ed;
    private ChatHostedService chatService;
    private MPhysSystem<MBlockShape> physics;
    private AgentContainer agents;
    /**
     * Registered with the body factory in initialize and removed again in terminate, so it only
     * sees bodies created between those calls.
     */
    private AgentBodyInitializer initializer = new AgentBodyInitializer();
    private PhysicsSpace<EntityId, MBlockShape> space;
    
    public AgentSystem( ChatHostedService chatService ) {
        this.chatService = chatService;    
    }
 
    /**
     * Looks the body up by entity id in the space's bin index; space is only set once initialize
     * has run.
     */
    public RigidBody<EntityId, MBlockShape> getBody( EntityId id ) {
        return space.getBinIndex().getRigidBody(id);
    }
 
    /**
     * agents exists only between start and stop, so calling this outside that window dereferences
     * null.
     */
    public AgentDriver getAgentDriver( EntityId id ) {
        return agents.getObject(id);
    }
    
    @Override
    protected void initialize() {
        this.ed = getSystem( EntityData.class );
        if( ed == null ) {
            throw new RuntimeException( getClass().getName() 
                                        + " system requires an EntityData object." );
        }
        this.physics = getSystem( MPhysSystem.class );
        if( physics == null ) {
            throw new RuntimeException( getClass().getName() 
                                        + " system requires the MPhysSystem system." );
        }
        this.space = physics.getPhysicsSpace();
        // Makes each dynamic body built from now on pass through AgentBodyInitializer, which
        // covers entities whose driver was created before their body.
        physics.getBodyFactory().addDynamicInitializer(initializer);        
    }
 
    @Override
    protected void terminate() {
        physics.getBodyFactory().removeDynamicInitializer(initializer);
    }
 
    @Override
    public void start() {
        this.agents = new AgentContainer(ed);
        agents.start();
    }
 
    @Override
    public void update( SimTime time ) {
        // Applies entity additions, changes and removals seen since the last call; the drivers
        // themselves are stepped by physics through their control driver role.
        agents.update();
    }
 
    @Override
    public void stop() {
        agents.stop();
        agents = null;
    }
 
    private class AgentContainer extends EntityContainer<AgentDriver> {
        public AgentContainer( EntityData ed ) {
            super(ed, AgentType.class);
            setFilter(AgentType.levelFilter(0));
        }

        @Override
        public AgentDriver[] getArray() {
            return super.getArray();
        }
 
        @Override
        protected AgentDriver addObject( Entity e ) {
            log.info("addObject(" + e + ")");
            AgentDriver result 
                    = new AgentDriver( physics, new AgentChatProvider(e.getId(), chatService), e.getId() );
            // This is a chicken and the egg... the body might not
            // have been added yet and if so it will get copied then
            // but if it already exists we need to add ourselves.
            RigidBody<EntityId, MBlockShape> body = space.getBinIndex().getRigidBody(e.getId());
            log.info("existing body:" + body);
            if( body != null ) {
                body.setControlDriver(result);
                
                // Wake the body up so that the driver starts getting updates.
                body.wakeUp();
            }            
            // Runs the type update at once so the new driver already has its probe, animation
            // config and brain type before physics first updates it.
            updateObject(result, e);
            return result;
        }
        
        @Override
        protected void updateObject( AgentDriver driver, Entity e ) {
            if( log.isTraceEnabled() )
                log.trace("updateObject(" + e + ")");
            AgentType type = e.get(AgentType.class);
            // changeAgentType returns early when the type equals the current one, so repeated
            // updates with an unchanged AgentType do no work.
            driver.changeAgentType(type);
        }
         
        @Override
        protected void removeObject( AgentDriver driver, Entity e ) {
            log.info("removeObject(" + e + ")");
        }
 
    }
    
    private class AgentBodyInitializer implements Function<RigidBody<EntityId, MBlockShape>, Void> {
        
        @Override
        public Void apply( RigidBody<EntityId, MBlockShape> body ) {
            // A null driver means this body's entity is not tracked by the container, and the body
            // is left without an agent driver.
            AgentDriver driver = agents.getObject(body.id);
            log.info("AgentBodyInitializer.apply(" + body + ")  driver:" + driver);
            if( driver != null ) {
                body.setControlDriver(driver);
            }
            // The Function is declared with Void, so null is the only possible return value.
            return null;
        }
    }
}
