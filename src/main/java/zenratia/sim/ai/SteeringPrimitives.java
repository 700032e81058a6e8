/*
 * Builds small steering primitives, each writing turn into move.x and forward speed into move.z of
 * an AgentMovementInput and returning whether it produced steering. ScaleSpeed wraps another
 * primitive and scales only its forward speed, so wrappers can be stacked on Arrive or Wander.
 * Arrive is public so callers such as FollowBehavior can retarget it.
 */
package zenratia.sim.ai;

import com.simsilica.mathd.Vec3d;

import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  A fixed set of steering primitives.
 */
public class SteeringPrimitives {

    static Logger log = LoggerFactory.getLogger(SteeringPrimitives.class);

    private static final double TWO_PI = Math.PI * 2; 

    public static SteeringPrimitive constant( double x, double y, double z ) {
        return new Constant(x, y, z);
    }

    /**
     * Without a Random instance, Wander falls back to Math.random.
     */
    public static SteeringPrimitive wander( double distance, double radius, double rate ) {
        return wander( null, distance, radius, rate );    
    }
    
    public static SteeringPrimitive wander( Random rand, double distance, double radius, double rate ) {
        return new Wander( rand, distance, radius, rate );    
    }
    
    public static Arrive arrive( AgentDriver agent, Vec3d location, double distance ) {
        return new Arrive( agent, location, distance );
    }
    
    public static SteeringPrimitive scaleSpeed( SteeringPrimitive delegate, double scale ) {
        return new ScaleSpeed( delegate, scale );        
    }
    
    public static SteeringPrimitive faceLocation( AgentDriver agent, Vec3d location ) {
        return new Face( agent, location );
    }
  
    /**
     * Turns toward a location without moving: move.z is always 0 and move.x is the target
     * direction's component along the agent's left axis.
     */
    private static class Face implements SteeringPrimitive {

        private AgentDriver agent;
        private Vec3d target;
        
        public Face( AgentDriver agent, Vec3d location ) {
            this.agent = agent;
            this.target = location;
        }
        
        @Override
        public boolean calculateSteering( AgentMovementInput movement ) {
            Vec3d dir = agent.getOrientation().mult(Vec3d.UNIT_Z); // forward
            Vec3d left = agent.getOrientation().mult(Vec3d.UNIT_X); // left
            Vec3d loc = agent.getLocation();
            
            Vec3d targetDir = target.subtract(loc).normalizeLocal();
            
            movement.move.z = 0;
            
            double fwd = dir.dot(targetDir);
            double turn = left.dot(targetDir);
            // When the target is behind, the turn is pushed to full strength of 1 or -1, and a
            // dead-behind target turns toward +1.
            if( fwd < 0 ) {
                if( turn != 0 ) { 
                    turn = Math.signum(turn);
                } else {
                    // Once we're pointed away from the necessary direction, we
                    // always arbitrarily pick a turn direction.
                    turn = 1;
                }
            }
                       
            movement.move.x = turn;
            return true;        
        } 
    }
    
    public static class Arrive implements SteeringPrimitive {
    
        private AgentDriver agent;
        private Vec3d target;
        private double distance;
        /**
         * Precomputed so the per-frame "already there" test needs no square root.
         */
        private double distanceSq;
        
        public Arrive( AgentDriver agent, Vec3d location, double distance ) {
            this.agent = agent;
            this.target = location;
            this.distance = distance;
            this.distanceSq = distance * distance;
        }
        
        public void setTarget( Vec3d target ) {
            this.target = target;
        }
        
        public Vec3d getTarget() {
            return target;
        }
        
        @Override
        public boolean calculateSteering( AgentMovementInput movement ) {
            Vec3d dir = agent.getOrientation().mult(Vec3d.UNIT_Z); // forward
            Vec3d left = agent.getOrientation().mult(Vec3d.UNIT_X); // left
            Vec3d loc = agent.getLocation();
 
            Vec3d relative = target.subtract(loc);
            // Inside the arrival radius it returns false and leaves the movement untouched;
            // ScaleSpeed passes the false through.
            if( relative.lengthSq() < distanceSq ) {
                return false;
            }
            double targetDistance = relative.length();            
            Vec3d targetDir = relative.mult(1 / targetDistance);
            
            // Speed ramps linearly from 0.25 at the radius up to 1 at twice the radius. Example:
            // with distance 1 and the target 1.5 away, scale is 0.5 and z = 0.25 + 0.5 * 0.75 =
            // 0.625.
            if( targetDistance < 2 * distance ) {
                double scale = (targetDistance - distance) / distance;
                movement.move.z = 0.25 + scale * (1 - 0.25);
            } else { 
                movement.move.z = 1;
            }
            
            double fwd = dir.dot(targetDir);
            double turn = left.dot(targetDir);
            if( fwd < 0 ) {
                if( turn != 0 ) { 
                    turn = Math.signum(turn);
                } else {
                    // Once we're pointed away from the necessary direction, we
                    // always arbitrarily pick a turn direction.
                    turn = 1;
                }
                // Facing away, forward speed drops to a quarter so the agent mostly turns in
                // place.
                movement.move.z *= 0.25;
            }
                       
            movement.move.x = turn;
            return true;        
        }
    }
 
    /**
     * Scales only forward speed, so a 0.25 scale turns an Arrive's z of 1 into 0.25 while the turn
     * stays the same.
     */
    private static class ScaleSpeed implements SteeringPrimitive {
        private SteeringPrimitive delegate;
        private double scale;
        
        public ScaleSpeed( SteeringPrimitive delegate, double scale ) {
            this.delegate = delegate;
            this.scale = scale;
        }
        
        @Override
        public boolean calculateSteering( AgentMovementInput target ) {
            if( delegate.calculateSteering(target) ) {
                target.move.z *= scale;
                return true;
            }
            return false;
        }
    }
    
    /**
     * Overwrites the whole move vector on every call and always reports steering.
     */
    private static class Constant implements SteeringPrimitive {
        
        private double x;
        private double y;
        private double z;
    
        public Constant( double x, double y, double z )  {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    
        @Override
        public boolean calculateSteering( AgentMovementInput target ) {
            target.move.set(x,y,z);
            return true;
        }
    }

    /**
     * Wander keeps a point on a circle of the given radius centred the given distance ahead, and
     * nudges that point's angle randomly on each call.
     */
    private static class Wander implements SteeringPrimitive {

        private Random rand;
        private double distance;
        private double radius;
        private double rate;
        
        private double angle = 0;
        private Vec3d seekTarget = new Vec3d();

        public Wander( Random rand, double distance, double radius, double rate ) {
            this.rand = rand;
            this.distance = distance;
            this.radius = radius;
            this.rate = rate;
        }

        protected void resetSeekTarget() {

            double cos = Math.cos(angle);
            double sin = Math.sin(angle);
        
            // With distance 4, radius 1 and angle pi/2 the seek point is (1, 0, 4), which
            // normalizes to a turn of about 0.243.
            seekTarget.set(0, 0, distance);
            seekTarget.addLocal(sin * radius, 0, cos * radius);
        }
        
        @Override
        public boolean calculateSteering( AgentMovementInput target ) {

            // Seek the target            
            double r = rand != null ? rand.nextDouble() : Math.random();            
            // Centres the random value on zero, so with rate 0.5 the angle moves by less than 0.25
            // radians per call.
            r = r - 0.5;
            angle += r * rate;   
            // Keeps the angle within 0 to 2*pi so it cannot grow without bound.
            if( angle < 0 ) {
                angle += TWO_PI;
            } else if( angle > TWO_PI ) {
                angle -= TWO_PI;
            }
            
            resetSeekTarget();

            Vec3d dir = seekTarget.normalize();
            double turn = dir.x;
            if( dir.z < 0 ) {
                // Flip
                turn = Math.signum(dir.x);
            }
            
            // Only writes a changed turn, forcing forward speed to 1; if the turn moved by 0.001
            // or less it returns false and leaves move as it was.
            if( Math.abs(turn - target.move.x) > 0.001 ) {
                target.move.x = turn;
                target.move.z = 1;
                return true;
            }
            return false;
        }
    }    
}
