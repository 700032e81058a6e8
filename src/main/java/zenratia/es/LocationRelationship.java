/*
 * A component, kept on an entity of its own as main does it, that points from a source entity to a
 * location. sourceFilter finds the relationships of a given source.
 */
package zenratia.es;

import com.simsilica.es.ComponentFilter;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityId;
import com.simsilica.es.Filters;
import com.simsilica.mathd.Vec3d;

/**
 *  Relates a source entity to a location, such as an agent's home.
 */
public class LocationRelationship implements EntityComponent {

    private EntityId source;
    private Vec3d location;

    public LocationRelationship( EntityId source, Vec3d location ) {
        this.source = source;
        // The clone means a later change to the caller's vector leaves this one alone.
        // getLocation, however, hands out the stored vector itself.
        this.location = location.clone();
    }

    public static ComponentFilter<LocationRelationship> sourceFilter( EntityId source ) {
        // The string must match the field named source.
        return Filters.fieldEquals(LocationRelationship.class, "source", source);
    }

    public Vec3d getLocation() {
        return location;
    }

    @Override
    public String toString() {
        return "LocationRelationship[source=" + source + ", location=" + location + "]";
    }
}
