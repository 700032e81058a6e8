package zenratia.es;

import com.simsilica.es.EntityComponent;

/**
 *  Text shown over an entity from startTime, in frame time, for duration seconds.
 */
public class StatusText implements EntityComponent {

    private int type;
    private String text;
    /**
     * In frame time, unlike duration, which is in seconds.
     */
    private long startTime;
    private double duration;

    public StatusText( int type, String text, long startTime, double duration ) {
        this.type = type;
        this.text = text;
        this.startTime = startTime;
        this.duration = duration;
    }

    @Override
    public String toString() {
        // BrainTest looks for the spoken text, in quotes, inside this string.
        return "StatusText[type=" + type + ", text=" + text + ", startTime=" + startTime
               + ", duration=" + duration + "]";
    }
}
