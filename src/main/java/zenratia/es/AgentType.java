/*
 * A component marking an entity as an agent. The type name goes through the EntityData's string
 * index, so the component holds only two ints. levelFilter matches on the level field by its name.
 * changeLevel returns a new instance rather than mutating this one, and equals and hashCode both
 * use both fields.
 */
package zenratia.es;

import com.simsilica.es.ComponentFilter;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityData;
import com.simsilica.es.Filters;

/**
 *  An agent's type name, kept as a string id, and its activation level: 0 is active and 2 is
 *  passive.
 */
public class AgentType implements EntityComponent {

    private int typeId;
    private int level;

    private AgentType( int typeId, int level ) {
        this.typeId = typeId;
        this.level = level;
    }

    public static AgentType create( String typeName, int level, EntityData ed ) {
        return new AgentType(ed.getStrings().getStringId(typeName), level);
    }

    public static ComponentFilter<AgentType> levelFilter( int level ) {
        // The filter names the field as a string, so renaming level would break every level query
        // without a compile error.
        return Filters.fieldEquals(AgentType.class, "level", level);
    }

    public String getTypeName( EntityData ed ) {
        return ed.getStrings().getString(typeId);
    }

    public int getLevel() {
        return level;
    }

    /**
     * A copy of this type at the given level.
     */
    public AgentType changeLevel( int level ) {
        return new AgentType(typeId, level);
    }

    @Override
    public boolean equals( Object o ) {
        if( !(o instanceof AgentType) ) {
            return false;
        }
        AgentType other = (AgentType)o;
        return other.typeId == typeId && other.level == level;
    }

    @Override
    public int hashCode() {
        // For example, typeId 5 and level 2 hash to 31 * 5 + 2 = 157.
        return 31 * typeId + level;
    }

    @Override
    public String toString() {
        return "AgentType[typeId=" + typeId + ", level=" + level + "]";
    }
}
