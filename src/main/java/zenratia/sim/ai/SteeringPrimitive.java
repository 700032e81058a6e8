package zenratia.sim.ai;

/**
 *  Produces the movement an agent wants this frame.
 */
public interface SteeringPrimitive {

    /**
     * Returns false when it has nothing to ask for.
     */
    public boolean calculateSteering( AgentMovementInput movement );
}
