package zenratia.es;

import com.simsilica.es.EntityComponent;

/**
 *  Text shown over an entity for debugging.
 */
public class DebugText implements EntityComponent {

    private String text;

    public DebugText( String text ) {
        this.text = text;
    }

    @Override
    public String toString() {
        // BrainTest compares this string whole, so its format is part of that test.
        return "DebugText[text=" + text + "]";
    }
}
