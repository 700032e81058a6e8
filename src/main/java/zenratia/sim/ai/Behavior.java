package zenratia.sim.ai;

/**
 *  A thing that the brain does.
 */
public interface Behavior {
 
    public void start();
    
    public boolean isRunning();
    
    /**
     * Returns false once the behavior has finished.
     */
    public boolean update( long frameTime, double step );    
    
    public void stop();
    
}
