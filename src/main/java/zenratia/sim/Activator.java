package zenratia.sim;

/**
 *  What sets off a trigger action: the source type of the players' action environments.
 */
public interface Activator {
}
