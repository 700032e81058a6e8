/*
 * Runs one agent's AI by layering a per-type "global" behavior over a single current behavior. The
 * constructor builds every behavior up front; setAgentType then picks the gaefen or basic NPC
 * global behavior, installs a matching default behavior and starts the global one. Each update
 * runs the global behavior first, which may swap the current behavior through setCurrentBehavior,
 * then runs the current behavior and falls back to the default when it returns false. The inner
 * behaviors share the hunger, lonely, home and behaviorName fields, and signal() feeds talk and
 * follow requests from outside into talkBehavior and followBehavior.
 */
package zenratia.sim.ai;

import com.simsilica.bpos.BodyPosition;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.ext.mphys.ShapeInfo;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mblock.phys.MBlockShape;
import com.simsilica.mphys.RigidBody;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import zenratia.es.DebugText;
import zenratia.es.LocationRelationship;
import zenratia.es.StatusText;
import zenratia.shape.ShapeName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  A shared class for processing various AI behaviors.
 */
public class Brain {

    static Logger log = LoggerFactory.getLogger(Brain.class);

    private EntityData ed;
    private AgentDriver agent;

    // Some from the outside needs to know what time we are currently working with
    // for things like status text.  Not clear there that we need it but...
    private long lastFrameTime;

    /**
     * Used until setAgentType replaces it; setCurrentBehavior(null) falls back to whatever
     * instance this field holds at the time of the call.
     */
    private Behavior defaultBehavior = Behaviors.constant( this, "Idle", SteeringPrimitives.constant(0,0,0) );
    private Behavior globalBehavior;
    private Behavior currentBehavior;
 
    /**
     * Grows by step on every gaefen update and drops by 5 per step while eat runs; gaefen compares
     * it against 60 and 10.
     */
    private double hunger = 0;
    /**
     * Incremented once per five-second near check that finds nobody and reset to 0 as soon as
     * anyone is near; above 5 the gaefen starts flocking.
     */
    private double lonely = 0;
    
    /**
     * Filled by setAgentType from the agent's LocationRelationship; while null the basic NPC only
     * stands still.
     */
    private Vec3d home;
 
    /**
     * Last text written as a DebugText component, kept so identical text is not written again
     * every frame.
     */
    private String debugText;
    /**
     * Label for the debug text; set by whichever behavior is started and reset to "default" when
     * setCurrentBehavior receives null.
     */
    private String behaviorName;
    
    private Behavior gaefen;
    private Behavior basicNpc;

    /**
     * A single instance shared by every stand-still choice; callers wrap it in Behaviors.limited
     * because its own update never ends it.
     */
    private final Behavior standStill;
    
    private TalkBehavior talkBehavior;
    private FollowBehavior followBehavior;
    
    public Brain( EntityData ed, AgentDriver agent ) {
        this.ed = ed;
        this.agent = agent;
        
        // Set up some basic perception... just what we use.
        agent.setNearPerception(new Vec3d(0,0.25,1), 3);
        agent.setFarPerception(new Vec3d(0,0.25,2), 6);
        
        // Both the gaefen hunger check and idle eating reuse this one instance. Because the global
        // behavior adds step before the current behavior subtracts 5 * step, hunger falls by a net
        // 4 * step per frame, so eating that starts at 61 ends after about 15.25 units of step.
        Behavior eat = new AbstractBehavior(this) {                        
                        @Override
                        protected void onStart() {
                            behaviorName = "Eat";
                            agent.setDefaultAction("Eat");
                            agent.setSteering(SteeringPrimitives.constant(0,0,0));
                        }
                        @Override
                        public boolean update( long frameTime, double step ) {
                            hunger -= (5 * step);
                            return hunger > 0;
                        }
                    };
                    
        // The stand-still behavior only ends when Brain stops it or when a Behaviors.limited
        // wrapper runs out of time.
        standStill = new AbstractBehavior( this ) {
                        @Override
                        protected void onStart() {
                            behaviorName = "Stand Still";
                            agent.setSteering(SteeringPrimitives.constant(0,0,0));
                            agent.setDefaultAction("Idle");
                        }
                        @Override
                        public boolean update( long frameTime, double step ) {
                            // We never end... we'll be stopped if we need to be done
                            return true;
                        }
                    };

        // Set up the various behaviors that we need
        talkBehavior = new TalkBehavior(ed, this, "Idle", 20);
        // Talk and follow both use "Idle" as their default action and 20 as their max wait; only
        // the gaefen global behavior ever starts followBehavior.
        followBehavior = new FollowBehavior(ed, this, "Idle", 20);
        
        // Gaefen keep an internal state of needs (hunger, loneliness) and
        // pick eating, following or flocking based on it.
        gaefen = new Behavior() {
                     // Accumulates step so the costly near-body query runs only once per five
                     // units of time and not every frame.
                     private double flockCheck = 0;
                     // Identity of the flock behavior this gaefen last started, compared with the
                     // current behavior to tell whether flocking is in progress.
                     private Behavior lastFlock;
                     private boolean running;
                     
                     @Override
                     public void start() {
                         running = true;
                     }
 
                     @Override
                     public boolean isRunning() {
                         return running;
                     }
                    
                     @Override
                     public boolean update( long frameTime, double step ) {
                         // In addition to the persistent needs, a couple of things we do are 
                         // flocking related
                         hunger += step;
                         flockCheck += step;
                         // Resetting to 0 rather than subtracting 5 drops any overshoot, so checks
                         // are at least five units apart.
                         if( flockCheck > 5 ) {
                             flockCheck = 0;
                             List<RigidBody<EntityId,MBlockShape>> bodies = agent.queryNearBodies();
                             if( bodies.isEmpty() ) {
                                 // Nobody around us
                                 log.info(agent.getEntityId() + " is getting lonelier.");
                                 lonely++;
                             } else {
                                 lonely = 0;
                                 // Only a flock that is still current gets cancelled; passing null
                                 // stops it and starts the default behavior.
                                 if( lastFlock == getCurrentBehavior() ) {
                                     // Somebody is near now so flocking is no longer needed.
                                     log.info(agent.getEntityId() + " canceling flock.");
                                     setCurrentBehavior(null);
                                 }
                             }
                         }
                         
                         // Repeating setCurrentBehavior(eat) while eat already runs is a no-op, so
                         // eating is not restarted each frame while hunger stays above 60.
                         if( hunger > 60 ) {
                             log.info("Eating");
                             setCurrentBehavior(eat);
                             return true;
                         } else if( !followBehavior.isRunning() 
                                    && followBehavior.getFollow() != null ) {
                             // FollowBehavior clears its target when it times out, which stops
                             // this branch from restarting it forever.
                             log.info("Start following:" + followBehavior.getFollow());
                             // Set here because FollowBehavior's onStart leaves behaviorName
                             // alone.
                             behaviorName = "Follow";
                             setCurrentBehavior( followBehavior );
                             return true;
                         } else if( lonely > 5 ) {
                             log.info(agent.getEntityId() + " is very lonely:" + lonely);
                             // Allows one flock at a time. Once the 30-unit limited flock ends and
                             // the default takes over, a still-lonely gaefen searches again on the
                             // next frame.
                             if( lastFlock != getCurrentBehavior() ) {
                                 log.info(agent.getEntityId() + ":************** I'm lonely....");
                                 // Will attempt to flock w/ a far away another critter.
                                 List<RigidBody<EntityId,MBlockShape>> bodies = agent.queryFarBodies();
                                 RigidBody<EntityId,MBlockShape> found = null;
                                 // Prefers the nearest critter with the same shape id, else the
                                 // nearest critter of any shape. Example: a body of another shape
                                 // at squared distance 4 and one of our shape at 9 give nearest=4
                                 // and nearestUs=9, and the one at 9 is chosen.
                                 if( !bodies.isEmpty() ) {
                                     // Prefer the nearest critter of our own shape, else the nearest one at all
                                     RigidBody<EntityId,MBlockShape> nearest = null;
                                     double minDist = Double.POSITIVE_INFINITY;
                                     RigidBody<EntityId,MBlockShape> nearestUs = null;
                                     double minDistUs = Double.POSITIVE_INFINITY;
                                     
                                     // We need the shape id of this guy..
                                     ShapeInfo ourShape = ed.getComponent(agent.getEntityId(), ShapeInfo.class);
                                     Vec3d ourLoc = agent.getLocation();
                                     for( RigidBody<EntityId,MBlockShape> b : bodies ) {                                         
                                         // Squared distances are enough for ordering, so no square
                                         // root is taken.
                                         double d1 = ourLoc.distanceSq(b.position);
                                         if( d1 < minDist ) {
                                             nearest = b;
                                             minDist = d1;
                                         }
                                         // The shape lookup runs only for bodies closer than the
                                         // best same-shape match so far.
                                         if( d1 < minDistUs ) {
                                             ShapeInfo shape = ed.getComponent(b.id, ShapeInfo.class);
                                             if( shape != null && shape.getShapeId() == ourShape.getShapeId() ) { 
                                                 nearestUs = b;
                                                 minDistUs = d1;
                                            }
                                        }
                                     }
                                     log.info("Nearest:" + nearest + "  nearestUs:" + nearestUs);
                                     if( nearestUs != null ) {
                                        found = nearestUs;
                                     } else {
                                        found = nearest;
                                     }
                                 }
                                 log.info("------------------------Found:" + found);
                                 if( found != null ) {
                                     // Arrives within 1 unit of the target's position at half
                                     // speed, with a 30-unit cap so a flock that never arrives
                                     // still ends.
                                     SteeringPrimitive go = SteeringPrimitives.arrive(agent, found.position, 1);
                                     go = SteeringPrimitives.scaleSpeed( go, 0.5 );
                                     Behavior flock = Behaviors.constant( Brain.this, "Idle", go );
                                     flock = Behaviors.limited( flock, 30 );
                                     ShapeInfo shape = ed.getComponent(found.id, ShapeInfo.class);
                                     if( shape != null ) {
                                         // The label uses the target's parsed shape name when it
                                         // has a ShapeInfo, otherwise its raw entity id.
                                         ShapeName shapeName = ShapeName.parse(shape.getShapeName(ed));
                                         behaviorName = "flock:" + shapeName.getName();
                                     } else {
                                         behaviorName = "flock:" + found.id.getId();
                                     }
                                     // Recorded before starting so that later near checks and the
                                     // lonely branch recognise this flock as current.
                                     lastFlock = flock;
                                     setCurrentBehavior(flock);
                                 } 
                             } else {
                                 log.info(agent.getEntityId() + ":is already flocking");
                             }
                         }

                         // Leave any non-default behavior running
                         if( currentBehavior != defaultBehavior ) { 
                             return true;
                         }
                         if( hunger > 10 ) {
                             // Just wander around casually eating.
                             log.info("Idle eating");
                             setCurrentBehavior(eat);
                             return true;
                         } 
                         return true;
                     }
                    
                     @Override
                     public void stop() {
                         running = false;
                     }        
                 };

        // Talking wins over everything. Otherwise any non-default behavior is left alone; with no
        // home the NPC stands still for 0 to 2 units; with a home a random roll picks between
        // standing still, walking home and wandering.
        basicNpc = new Behavior() {
                     private boolean running;
                     
                     @Override
                     public void start() {
                         running = true;
                         // setAgentType calls start, so a basic NPC begins every session standing
                         // still for 2 units before the first roll.
                         setCurrentBehavior( Behaviors.limited(standStill, 2) );
                     }
 
                     @Override
                     public boolean isRunning() {
                         return running;
                     }
                    
                     @Override
                     public boolean update( long frameTime, double step ) {
                         // only things we really do for now are idle and go to the home location.
                         // And only if the talkBehavior is not running and there is no converser.
                         if( !talkBehavior.isRunning() 
                             && talkBehavior.hasConversers() ) {
                             // Talk preempts even a running walk or wander, because this check
                             // comes before the non-default test.
                             log.info("Turning on talk behavior...");
                             behaviorName = "Talking";
                             setCurrentBehavior(talkBehavior);
                             return true;
                         }
    
                         if( currentBehavior != defaultBehavior ) {
                             return true;
                         }
                         if( home == null ) {
                             // We have nothing to do so we'll stand still
                             double idleTime = Math.random() * 2;
                             setCurrentBehavior( Behaviors.limited(standStill, idleTime) );
                             behaviorName = "No home";
                             return true;
                         }
                         // A roll below 0.5 stands still for 0 to 2 units. From 0.5 to 0.75 the
                         // NPC heads home, but only when more than 1 unit away (squared distance
                         // over 1). All other rolls wander for 2 to 4 units, so a roll of 0.6 next
                         // to home also wanders.
                         double roll = Math.random();
                         if( roll < 0.5 ) {
                             // Stand still
                             double idleTime = Math.random() * 2;
                             behaviorName = "Idle:" + idleTime;
                             setCurrentBehavior( Behaviors.limited(standStill, idleTime) );
                         } else if( home != null 
                                    && roll < 0.75 
                                    && home.distanceSq(agent.getLocation()) > 1 ) { 
                             behaviorName = "Heading home:" + home;
                             // Arrives within 0.5 of home at quarter speed and gives up after 10
                             // units.
                             setCurrentBehavior( Behaviors.limited( Behaviors.constant( Brain.this, "Idle", 
                                                    SteeringPrimitives.scaleSpeed(SteeringPrimitives.arrive(agent, home, 0.5), 0.25)),
                                                                    10 ) );    
                         } else {
                             // Wander
                             double idleTime = 2 + Math.random() * 2;
                             behaviorName = "Wandering for:" + idleTime;
                             // Uses the same wander settings as the gaefen default behavior, also
                             // at quarter speed.
                             setCurrentBehavior( Behaviors.limited( Behaviors.constant( Brain.this, "Idle", 
                                                        SteeringPrimitives.scaleSpeed(SteeringPrimitives.wander(4,1,0.5), 0.25)), 
                                                    idleTime));
                         }
                         return true;
                     }
                    
                     @Override
                     public void stop() {
                         running = false;
                     }        
                 };
                 
    }

    public AgentDriver getAgent() {
        return agent;
    }
    
    /**
     * Dispatches on the signal name with positional args. For "Talking", "Done Talking" and "Pet",
     * args[0] must be an EntityId, so an empty array throws; any other name is only logged.
     */
    public void signal( String signal, Object... args ) {
        log.info("signal(" + signal + ", " + Arrays.asList(args) + ")");
        
        if( "Talking".equals(signal) ) {
            // First arg is who is talking to us and we are expected to
            // stand still facing that direction
            EntityId converser = (EntityId)args[0];
            log.info("Stand still and face:" + converser);
            talkBehavior.addConverser(converser);
        } else if( "Done Talking".equals(signal) ) {
            // first arg is still the converser
            
            // Maybe they gave us some info
            if( args.length > 1 ) {
                log.info("Saying:" + args[1]);
                // Any text from the converser is spoken before the converser is removed from
                // talkBehavior.
                say( String.valueOf(args[1]) );
            }
            
            EntityId converser = (EntityId)args[0];
            log.info("Done talking to:" + converser);
            talkBehavior.removeConverser(converser);
        } else if( "Pet".equals(signal) ) {
            // Arg is who is petting us
            EntityId petter = (EntityId)args[0];
            BodyPosition bPos = ed.getComponent(petter, BodyPosition.class);
            if( bPos != null ) {
                log.info("Will follow:" + petter);
                // setFollow resets the follow timeout; a gaefen starts following on its next
                // update, while a basic NPC never acts on this.
                followBehavior.setFollow(new BodyPositionMob(bPos));
            }
        } else {        
            log.info("Unhandled signal:" + signal);
        }
    }
    
    /**
     * Must be called before update() does anything type-specific. It starts the global behavior
     * it picks, so a basic NPC begins with its two-second stand still.
     */
    public void setAgentType( String type, int level ) {
        
        log.info("setAgentType(" + type + ", " + level + ")");
        
        // Pick a "global" behavior based on the type of critter
        if( "Gaefen".equals(type) ) {
            // Only the exact string "Gaefen" selects the gaefen behavior; any other type, null
            // included, gets the basic NPC. level is only logged.
            this.globalBehavior = gaefen;
            // The default is replaced before globalBehavior.start, so the stand-still that
            // basicNpc starts falls back to the new default when it ends.
            this.defaultBehavior = Behaviors.constant( Brain.this, "Idle", 
                                                        SteeringPrimitives.scaleSpeed(SteeringPrimitives.wander(4,1,0.5), 0.25));
        } else {
            this.globalBehavior = basicNpc;
            this.defaultBehavior = Behaviors.constant( Brain.this, "Idle", SteeringPrimitives.constant(0,0,0) );
        }
        // Started before the home lookup, so the first stand-still is chosen without a home and
        // later updates see whatever home is found below.
        globalBehavior.start();
  
        // Check to see if we have a home
        EntityId agentId = agent.getEntityId();
        // Looks up the LocationRelationship whose source is this agent; when none exists, home
        // keeps its previous value.
        EntityId homeId = ed.findEntity(LocationRelationship.sourceFilter(agentId), LocationRelationship.class);
        if( homeId != null ) {
           home = ed.getComponent(homeId, LocationRelationship.class).getLocation();
           log.info("Setting home to:" + home);
        }
    }
 
    /**
     * Objects.equals makes null compare equal to null, so the component is written only when the
     * text actually changes.
     */
    protected void setDebugText( String debugText ) {
        if( Objects.equals(this.debugText, debugText) ) {
            return;
        }
        this.debugText = debugText;
        ed.setComponent(agent.getEntityId(), new DebugText(debugText));
    }
    
    /**
     * Also shows the text as a 4-unit status stamped with lastFrameTime, which is 0 until the
     * first update.
     */
    public void say( String text ) {
        agent.getChatProvider().say(text);
        say( text, lastFrameTime, 4 );   
    }
    
    /**
     * Status type 0 carries spoken text, wrapped in quotes.
     */
    protected void say( String text, long startTime, double duration ) {
        // In case the chat provider is not handling
        setStatusText( 0, "\"" + text + "\"", startTime, duration );   
    }
 
    protected void setStatusText( int type, String text, long startTime, double duration ) {
        log.info(agent.getEntityId() + " - setStatusText(" + type + ", " + text + ", " + startTime + ", " + duration + ")");
        ed.setComponent(agent.getEntityId(), new StatusText(type, text, startTime, duration));
    } 
 
    /**
     * Passing the behavior that is already current does nothing, so it is not restarted. Otherwise
     * the old behavior is stopped, and null becomes the default behavior with the name "default".
     * Passing null while the default is current stops and restarts the default.
     */
    public void setCurrentBehavior( Behavior currentBehavior ) {
        if( this.currentBehavior != null && this.currentBehavior == currentBehavior ) {
            return;
        } 
    
        if( this.currentBehavior != null ) {
            this.currentBehavior.stop();
        }
        if( currentBehavior == null ) {
            behaviorName = "default";
        }
        this.currentBehavior = currentBehavior == null ? defaultBehavior : currentBehavior;
        if( this.currentBehavior != null ) {
            this.currentBehavior.start();
        }
    }
    
    public Behavior getCurrentBehavior() {
        return currentBehavior;
    }
    
    private Vec3d lastPos = new Vec3d();
    
    /**
     *  Runs the global behavior and then the current behavior, falling
     *  back to the default behavior when the current one ends.
     */
    public void update( long frameTime, double step ) {
        // Stored first so any say() made by behaviors during this frame is stamped with this
        // frame's time.
        this.lastFrameTime = frameTime;
        
        if( globalBehavior != null ) {
            // Runs before the current behavior so that a behavior it switches to is updated in
            // this same frame.
            globalBehavior.update(frameTime, step);
        }
    
        // Only true on the first update after construction; it installs the default behavior.
        if( currentBehavior == null ) {
            setCurrentBehavior(null);
        }
        // When a behavior reports it is finished, the default takes over and is first updated on
        // the next frame.
        if( !currentBehavior.update(frameTime, step) ) {
            setCurrentBehavior(null);
        }
        
        // Produces text like "Eat:Eat:H:12.50 L:0.00" from the behavior name, the agent's default
        // action and the two needs.
        String s = String.format("H:%.02f L:%.02f", hunger, lonely);        
        setDebugText(behaviorName + ":" + agent.getDefaultAction() + ":" + s);
    }

}
