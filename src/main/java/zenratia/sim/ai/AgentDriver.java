package zenratia.sim.ai;

import com.simsilica.crig.RigShape;
import com.simsilica.crig.es.AnimationConfig;
import com.simsilica.crig.es.LayerConfig;
import com.simsilica.es.ComponentFilter;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.es.Filters;
import com.simsilica.ext.mphys.MPhysSystem;
import com.simsilica.ext.mphys.SpawnPosition;
import com.simsilica.mathd.Quatd;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mblock.phys.MBlockShape;
import com.simsilica.mphys.AbstractControlDriver;
import com.simsilica.mphys.Contact;
import com.simsilica.mphys.ContactListener;
import com.simsilica.mphys.QueryFilter;
import com.simsilica.mphys.RigidBody;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import zenratia.GameConstants;
import zenratia.es.AgentType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Implements a basic agent controller for physics
 *  bodies and drives the agent's brain.
 */
public class AgentDriver extends AbstractControlDriver<EntityId, MBlockShape>
                         implements Agent {

    static Logger log = LoggerFactory.getLogger(AgentDriver.class);

    private MPhysSystem<MBlockShape> physics;
    private EntityData ed;
    private EntityId agent;
    private AgentType type;
    private AgentChatProvider chatProvider;

    /**
     * Contacts whose normal has a Y component below this count as walls, not ground. 0.7 allows
     * slopes up to about 45 degrees from level.
     */
    private double upThreshold = 0.7;
    private boolean enabled = true;
    
    /**
     * Per-frame contact state. It is collected in newContact between updates and cleared at the
     * end of each update by invalidateCollisionData.
     */
    private int groundContactCount = 0;
    private Vec3d groundVelocity = new Vec3d();
    private EntityId groundEntity;
    private boolean onGround = false;
    private boolean blocked = true;

    /**
     * Position at the end of the previous update. It is used to measure the distance actually
     * moved.
     */
    private Vec3d lastPosition = new Vec3d();    
    private Vec3d actualVelocity = new Vec3d();
    private double[] angles = new double[3];
    
    // Some primitive steering around contacts
    private ContactAvoidance nearContactSteering;
    
    private Brain brain;

    // A collider for detecting immediate impasses
    private Probe probe; 

    private SteeringPrimitive steer;
    private RigidBodyMover mover;
    private AgentMovementInput movementInput = new AgentMovementInput();
    private AgentMovementInput probeMovementInput = new AgentMovementInput();
    private RigAnimator rigAnimator;

    private MBlockShape nearPerception;
    private MBlockShape farPerception;
    
    public AgentDriver( MPhysSystem<MBlockShape> physics, AgentChatProvider chatProvider,
                        EntityId entityId ) {
        this.physics = physics;
        this.ed = physics.getEntityData();
        this.agent = entityId;
        this.chatProvider = chatProvider;
        
        this.brain = new Brain(ed, this);
    }
 
    public Brain getBrain() {
        return brain;
    }
 
    public EntityId getEntityId() {
        return agent;
    }
 
    public AgentChatProvider getChatProvider() {
        return chatProvider;
    }
 
    public void setEnabled( boolean enabled ) {
        this.enabled = enabled;
    }
    
    public boolean isEnabled() {
        return enabled;
    }
    
    @Override
    public Vec3d getLocation() {
        return getBody().position;
    }
 
    @Override
    public Quatd getOrientation() {
        return getBody().orientation;
    }
 
    @Override
   public Vec3d getLinearVelocity() {
        // Report the velocity relative to the ground we are standing on
        return getBody().getLinearVelocity().subtract(groundVelocity);
    }
    
    /**
     * probe stays null until changeAgentType sees a "Gaefen" or "Basic NPC" type.
     */
    public Vec3d getProbeOffset() {
        return probe.offset;
    }
    
    public double getProbeRadius() {
        return probe.radius;
    }
    
    /**
     * Must be called before queryNearBodies, which queries with this ghost shape.
     */
    public void setNearPerception( Vec3d offset, double radius ) {
        this.nearPerception = MBlockShape.createGhost(radius);
        nearPerception.getPart().setLocalPosition(offset);
    }
    
    public void setFarPerception( Vec3d offset, double radius ) {
        this.farPerception = MBlockShape.createGhost(radius);
        farPerception.getPart().setLocalPosition(offset);
    }
    
    /**
     * Each contact adds at most one body, preferring body1. Bodies with a null id and the agent's
     * own body are skipped. A body touched by several contacts appears several times.
     */
    public List<RigidBody<EntityId, MBlockShape>> queryNearBodies() {
        RigidBody<EntityId, MBlockShape> body = getBody();
        QueryFilter filter = new QueryFilter(12);
        ContactResults contacts = new ContactResults();
        physics.getPhysicsSpace().queryContacts(body.position, body.orientation, 
                                                nearPerception, filter, contacts);
        List<RigidBody<EntityId, MBlockShape>> bodies = new ArrayList<>();
        for( Contact<EntityId, MBlockShape> c : contacts ) {
            if( c.body1 != body && c.body1 != null && c.body1.id != null ) {
                if( c.body1 instanceof RigidBody ) {
                    bodies.add(c.body1);
                    continue;
                }
            }
            if( c.body2 != body && c.body2 != null && c.body2.id != null ) {
                if( c.body2 instanceof RigidBody ) {
                    bodies.add( (RigidBody)c.body2 );                
                }
            }
        }
        return bodies;
    }
    
    public List<RigidBody<EntityId, MBlockShape>> queryFarBodies() {
        RigidBody<EntityId, MBlockShape> body = getBody();
        QueryFilter filter = new QueryFilter(12);
        ContactResults contacts = new ContactResults();
        physics.getPhysicsSpace().queryContacts(body.position, body.orientation, 
                                                farPerception, filter, contacts);
        List<RigidBody<EntityId, MBlockShape>> bodies = new ArrayList<>();
        for( Contact<EntityId, MBlockShape> c : contacts ) {
            if( c.body1 != body && c.body1 != null && c.body1.id != null ) {
                if( c.body1 instanceof RigidBody ) {
                    bodies.add(c.body1);
                    continue;
                }
            }
            if( c.body2 != body && c.body2 != null && c.body2.id != null ) {
                if( c.body2 instanceof RigidBody ) {
                    bodies.add( (RigidBody)c.body2 );                
                }
            }
        }
        return bodies;
    }    

    @Override
    public void initialize( RigidBody<EntityId, MBlockShape> body ) {
        super.initialize(body);
 
        log.info("initialize(" + body + ")");
        
        // Heavily damp the body's linear velocity
        body.setLinearDamping(0.999);
 
        if( body.shape instanceof RigShape ) {
            RigShape rig = (RigShape)body.shape; 
            this.rigAnimator = new RigAnimator(rig);
            log.info("rig shape:" + rig);
            
            if( type != null ) {
                String typeString = type.getTypeName(ed);
                this.rigAnimator.human = !"Gaefen".equals(typeString);
                log.info("init: set human to:" + rigAnimator.human);
            }
        }
        // Seed lastPosition so the first velocity estimate isn't measured from the origin.
        lastPosition.set(body.position);
        
        // Zero steering until the brain assigns some, so update always has a primitive to call.
        this.steer = SteeringPrimitives.constant(0, 0, 0);
        
        this.mover = new RigidBodyMover(body);
        
        // Must exist before the first newContact or invalidateCollisionData call, which both use
        // it.
        this.nearContactSteering = new ContactAvoidance();
    }

    public void setSteering( SteeringPrimitive steer ) {
        this.steer = steer;
    }

    public void setDefaultAction( String action ) {
        if( rigAnimator == null ) {
            log.warn("No rigAnimator found, not setting default action");
            return;
        }
        rigAnimator.setDefaultAction(action);        
    }
    
    public String getDefaultAction() {
        return rigAnimator == null ? null : rigAnimator.getDefaultAction();
    }
 
    /**
     * Setting an equal type does nothing. Types other than the two named ones leave the animation
     * config and probe unchanged.
     */
    public void changeAgentType( AgentType type ) {
        if( log.isTraceEnabled() )
            log.trace("changeAgentType(" + type + ")");
        log.info("changeAgentType(" + type + ")");
        if( Objects.equals(this.type, type) )
            return;
        this.type = type;

        // Let's try to update the animation config for this agent        
        ComponentFilter<AnimationConfig> filter = Filters.fieldEquals(AnimationConfig.class, 
                                                                      "target", agent);
        // Reuse the AnimationConfig entity that already targets this agent so repeated type
        // changes don't create duplicates.
        EntityId anim = ed.findEntity(filter, AnimationConfig.class);
        if( anim == null ) {
            log.info("Creating new anim entity...");
            anim = ed.createEntity();
        }
 
        String typeString = type.getTypeName(ed);               
        if( "Gaefen".equals(typeString) ) {
            log.info("setting up gaefen animation config for:" + agent);
            ed.setComponents(anim, new AnimationConfig(agent, new LayerConfig(null, "Eat", "Idle", "Walk", "Run") ));
            this.probe = new Probe(new Vec3d(0, 0.25, 0.5), 0.25);
            if( rigAnimator != null ) {
                rigAnimator.human = false;
                log.info("set human to:" + rigAnimator.human);
            }
            
        } else if( "Basic NPC".equals(typeString) ) {
            log.info("setting up basic NPC animation config for:" + agent);
            ed.setComponents(anim, new AnimationConfig(agent, new LayerConfig(null, "Idle", "Walk", "Jog") ));
            this.probe = new Probe(new Vec3d(0, 0.5, 0.5), 0.25);
            if( rigAnimator != null ) {
                rigAnimator.human = true;
                log.info("set human to:" + rigAnimator.human);
            }
        }
 
        if( brain != null ) {
            brain.setAgentType(typeString, type.getLevel());
        }
    }
    
    @Override    
    public void newContact( Contact<EntityId, MBlockShape> contact ) {
 
        RigidBody<EntityId, MBlockShape> body = getBody();
        // Every contact gets very low friction, so movement comes from the mover and not from
        // surface drag.
        contact.friction = 0.01;
 
        // Cosine of the angle between the contact normal and straight up. 1 is flat ground and 0
        // is a vertical wall.
        double upness = Vec3d.UNIT_Y.dot(contact.contactNormal);
        if( upness < upThreshold ) {
        	// If it's not vertical enough then let's just stop
        	// moving forward... we'll have to deal with the other
        	// directions later.
            // Essentially this catches all of our full-on side collisions
            // so that the probe doesn't have to deal with everything.
            // This unfortunately also catches perpendicular contacts but
            // we don't have anywhere else to detect them.
            Vec3d dir = body.orientation.mult(Vec3d.UNIT_Z);

            // Only contacts whose normal opposes the facing direction mark us blocked and feed the
            // avoidance steering.
            double front = dir.dot(contact.contactNormal);
            if( front < 0 ) {
                blocked = true;
                nearContactSteering.newContact(contact);
            }
        	return;
        }
        
    	// Ground contacts set onGround even when the other object is not a RigidBody. In that case
    	// groundContactCount stays 0 and groundVelocity stays zero.
    	onGround = true;
 
        // We are only interested in objects that are mostly
        // vertical
        RigidBody<EntityId, MBlockShape> other = null;
        if( contact.body1 == body ) {
            // then the 'other' body is body2
            if( contact.body2 instanceof RigidBody )
                other = (RigidBody<EntityId, MBlockShape>)contact.body2;
        } else if( contact.body2 == body ) {
            // Then the 'other' body is body1
            if( contact.body1 instanceof RigidBody )
                other = contact.body1;
        }
        
        if( other != null ) {
            // For now, we'll just add the other velocity that
            // we touched... and average it later
            groundVelocity.addLocal(other.getLinearVelocity());
            groundContactCount++;
            groundEntity = other.id;
        }
    }
    
    /**
     * Turns the summed ground velocities into an average. Two contacts moving at (2,0,0) and
     * (0,0,0) give (1,0,0).
     */
    protected void calculateCollisionData() {
        if( groundContactCount > 0 ) {
            groundVelocity.multLocal(1.0 / groundContactCount);
            
            if( log.isDebugEnabled() )
                log.debug("walk: groundVelocity:" + groundVelocity);
        }        
    }
    
    /**
     * Called at the end of update, so contacts reported before the next update start from a clean
     * slate. lastPosition is taken here so the next displacement covers exactly one update.
     */
    protected void invalidateCollisionData() {
        groundEntity = null;
        groundContactCount = 0;
        groundVelocity.set(0, 0, 0);
        onGround = false;
        blocked = false;
        lastPosition.set(getBody().position);
        nearContactSteering.reset();
    }
    
    /**
     * Keeps only yaw (angles[1]) and yaw spin so the agent always stays upright.
     */
    protected void killVerticalRotation( RigidBody<EntityId, MBlockShape> body ) {
        // Check for and remove any vertical rotation for consistency
        body.orientation.toAngles(angles);
        if( angles[0] != 0 || angles[2] != 0 ) {
            angles[0] = 0;
            angles[2] = 0;
            body.orientation.fromAngles(angles);
        }
        Vec3d rot = body.getRotationalVelocity();
        if( rot.x != 0 || rot.z != 0 ) {
            rot.x = 0;
            rot.z = 0;
            body.setRotationalVelocity(rot);
        }
        
        // Bodies that fell below the world get moved back up
        if( body.position.y < 0 ) {
            // A body below y 0 is placed back at y 700 with its x and z kept.
            body.position.y = 700;
        }
    }
   
    /**
     * The first update with a positive frameTime writes a spawn position. After that one is
     * written every updateInterval, in frameTime units.
     */
    private long nextSpawnUpdateTime = 0;
    private long updateInterval = 5_000_000_000L;
    
    @Override
    public void update( long frameTime, double step ) {
 
        if( !enabled )
            return;
 
        // Get the current body state
        RigidBody<EntityId, MBlockShape> body = getBody();
 
        if( log.isTraceEnabled() )
            log.trace( "update(" + step + ")  temperature:" + body.getTemperature() );

        calculateCollisionData();
        
        killVerticalRotation(body);
 
        // With no step there is nothing to divide by, so the body's own velocity is used instead.
        if( step > 0 ) {
            // Remember our 'actual' current velocity
            actualVelocity.set(body.position).subtractLocal(lastPosition);
            // Movement under 0.002 units (0.000004 squared) counts as standing still. This keeps
            // jitter from reading as walking.
            if( actualVelocity.lengthSq() < .000004 )
                actualVelocity.set(0, 0, 0);
            actualVelocity.multLocal(1/step);
        } else {
            actualVelocity.set(body.getLinearVelocity());
        }
        
        // Make the velocity relative to the ground we are standing on
        actualVelocity.subtractLocal(groundVelocity);
        
        // The brain runs before steering so any steering it sets takes effect this same frame.
        brain.update(frameTime, step);

        // Let the steering engine adjust in a minor way first
        movementInput.clear();
        probeMovementInput.clear();
        steer.calculateSteering(movementInput);
        
        // Then let the contact steering work it's magic
        if( nearContactSteering.calculateSteering(probeMovementInput) ) {                                         
            // Then it prevailed
            // Though we can look at the non-primary values and possibly do good things
            // with that.
            Vec3d s = movementInput.move;
            Vec3d p = probeMovementInput.move;
            // Sideways input of the same sign keeps the larger magnitude, otherwise a non-zero
            // avoidance value wins. Steering -0.3 with avoidance -0.6 gives -0.6. Steering 0.3
            // with avoidance -0.6 gives -0.6.
            if( s.x < 0 && p.x < 0 ) {
                movementInput.move.x = Math.min(s.x, p.x);
            } else if( s.x > 0 && p.x > 0 ) {
                movementInput.move.x = Math.max(s.x, p.x);
            } else if( p.x != 0 ) {
                movementInput.move.x = p.x;            
            }
            
            // Scale the forward movement by the avoidance's forward factor
            if( Math.abs(probeMovementInput.move.z) > 0 ) {
                // Forward input is scaled by the avoidance forward factor. 1.0 times 0.8 gives
                // 0.8.
                movementInput.move.z = s.z * p.z;
            }
            
        } else if( probe != null ) {
            // We might still need to adjust directions
            probe.reset();
            
            // The probe's ghost shape is queried at its offset in front of the body. Contacts go
            // to Probe.newContact.
            physics.getPhysicsSpace().queryContacts( probe.position, probe.orientation, 
                                                     probe.shape, probe.filter, 
                                                     probe );
                   
            if( probe.calculateSteering(probeMovementInput) ) {                                         
                // Then it prevailed
                // Though we can look at the non-primary values and possibly do good things
                // with that.
                Vec3d s = movementInput.move;
                Vec3d p = probeMovementInput.move;
                if( s.x < 0 && p.x < 0 ) {
                    movementInput.move.x = Math.min(s.x, p.x);
                } else if( s.x > 0 && p.x > 0 ) {
                    movementInput.move.x = Math.max(s.x, p.x);
                } else if( p.x != 0 ) {
                    movementInput.move.x = p.x;            
                }
                
                // Scale the forward movement by the avoidance's forward factor
                if( Math.abs(probeMovementInput.move.z) > 0 ) {
                    movementInput.move.z = s.z * p.z;
                }
            }
        }
 
        if( blocked ) {
        }
        
        // Set the body velocity based on the actual and steering input
        mover.steer(movementInput, actualVelocity, onGround, step);
        
        // Animate the rig
        if( rigAnimator != null ) {
            rigAnimator.update(movementInput, actualVelocity, onGround, step);
        }
 
        // Keep the body awake so that it keeps getting updated
        body.wakeUp(true);
        
        // Invalidate the feet data in preparation for the next cycle
        invalidateCollisionData();
        
        // Periodically update the agent's spawn position
        if( frameTime > nextSpawnUpdateTime ) {
            nextSpawnUpdateTime = frameTime + updateInterval;
            
            // Stored with the shape origin in world space and the current orientation.
            Vec3d wPos = body.shape.getWorldShapeOrigin(body);
            ed.setComponent(agent, new SpawnPosition( GameConstants.PHYSICS_GRID, wPos, body.orientation ));
        }
    }
    
    /**
     * Steers away from the closest contact point ahead of the body. It is fed either by the body's
     * own contacts or by the probe's query.
     */
    private class ContactAvoidance implements SteeringPrimitive, ContactListener<EntityId, MBlockShape> {
        private Vec3d dir = new Vec3d();
        private Vec3d left = new Vec3d();
        private double minDistanceSq;
        private Contact<EntityId, MBlockShape> closest;
        private double forward;
        private double side;
        private Vec3d relative = new Vec3d();

        private List<Contact<EntityId, MBlockShape>> contacts = new ArrayList<>();
        
        public ContactAvoidance() {
        }

        /**
         * Must run before each batch of contacts because dir and left come from the current
         * orientation.
         */
        public void reset() {
            minDistanceSq = Double.POSITIVE_INFINITY;
            closest = null;
            getBody().orientation.mult(Vec3d.UNIT_Z, dir);
            getBody().orientation.mult(Vec3d.UNIT_X, left);
            side = 0;
            forward = 0;
            contacts.clear();
        }
 
        @Override
        public void newContact( Contact<EntityId, MBlockShape> contact ) {
            contacts.add(contact);
            relative.set(contact.contactPoint).subtractLocal(AgentDriver.this.getBody().position);
            
            // Skip contacts whose normals point away from us
            double facing = contact.contactNormal.dot(relative);
            // Normals with a positive dot against the offset to the contact point are ignored.
            if( facing > 0 )
                return; // It's pointing away from us anyway
                
            // A probe at the feet can pick up contact points
            // even if they are so on the side that they
            // would make us bounce off rather than push us out.  So
            // we filter those we are on or to the side of after we transform
            // them relative to us.
            double fwd = relative.dot(dir);
            // Contacts behind the facing direction are ignored, so forward stays 0 when nothing is
            // ahead.
            if( fwd < 0 )
                return; // it's behind us
 
            // Only the nearest remaining contact sets side and forward.
            double distSq = contact.contactPoint.distanceSq(getBody().position);
            if( distSq < minDistanceSq ) {
                closest = contact;
                minDistanceSq = distSq;
                side = relative.dot(left);
                forward = fwd; 
            }                        
        }
 
        @Override
        public boolean calculateSteering( AgentMovementInput target ) {
            // forward is only positive after a contact ahead was recorded since the last reset.
            if( forward > 0 ) {
                // Contacts nearer the center line steer harder. A side of 0.3 gives 0.7 and a side
                // of 0 gives 1.
                double steer = Math.min(1, 1-Math.abs(side));
                // The steering sign is the opposite of side's sign.
                if( side > 0 )
                    steer *= -1;
                // Forward is fixed at 0.8, which update multiplies into the steering forward
                // value.
                target.move.set( steer, 0, 0.8 );
                return true;
            }
            return false;
        }
    }
    
    /**
     * Collects every reported contact in arrival order for later iteration.
     */
    private static class ContactResults implements ContactListener<EntityId, MBlockShape>, Iterable<Contact<EntityId, MBlockShape>> {
    
        private List<Contact<EntityId, MBlockShape>> results = new ArrayList<>();
        
        public ContactResults() {
        }
        
        @Override
        public Iterator<Contact<EntityId, MBlockShape>> iterator() {
            return results.iterator();
        }
        
        @Override
        public void newContact( Contact<EntityId, MBlockShape> contact ) {
            results.add(contact);
        }
    
    }
    
    // A collider for detecting broad contacts near the floor
    private class Probe implements ContactListener<EntityId, MBlockShape> {
        private MBlockShape shape;
        private double radius;
        private Vec3d offset;
        private Quatd orientation = new Quatd();
        private QueryFilter filter = new QueryFilter(0xff);
        private Vec3d position = new Vec3d();
        private ContactAvoidance avoidance = new ContactAvoidance();
 
        public Probe( Vec3d offset, double radius ) {
            this.radius = radius;
            this.shape = MBlockShape.createGhost(radius);
            this.offset = offset;   
        }
 
        public boolean calculateSteering( AgentMovementInput target ) {
            return avoidance.calculateSteering(target);
        }
        
        /**
         * Converts the local offset to a world position using the current body pose, before each
         * query.
         */
        public void reset() {
            if( offset != null )
                getBody().localToWorld(offset, position);
                
            // We need to clear the contact avoidance object for the next cycle                
            avoidance.reset();            
        }
 
        @Override
        public void newContact( Contact<EntityId, MBlockShape> contact ) {
 
            // Contacts with the agent's own body would always register as ahead, so they are
            // dropped.
            if( contact.body1 == getBody() || contact.body2 == getBody() )
                return;
            
            avoidance.newContact(contact);
        }
        
    }
}
