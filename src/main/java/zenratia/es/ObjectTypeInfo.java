/*
 * A component naming an object's type by its string id. create and typeFilter both look the name
 * up in the same EntityData's string index. That is why a filter built from "PlayerCharacter"
 * matches components created from that name.
 */
package zenratia.es;

import com.simsilica.es.ComponentFilter;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityData;
import com.simsilica.es.Filters;

/**
 *  The type of a game object, such as "PlayerCharacter", kept as a string id.
 */
public class ObjectTypeInfo implements EntityComponent {

    private int typeId;

    private ObjectTypeInfo( int typeId ) {
        this.typeId = typeId;
    }

    public static ObjectTypeInfo create( String typeName, EntityData ed ) {
        return new ObjectTypeInfo(ed.getStrings().getStringId(typeName));
    }

    public static ComponentFilter<ObjectTypeInfo> typeFilter( String typeName, EntityData ed ) {
        // The string must match the field named typeId, which holds the id rather than the name.
        return Filters.fieldEquals(ObjectTypeInfo.class, "typeId",
                                   ed.getStrings().getStringId(typeName));
    }

    @Override
    public String toString() {
        return "ObjectTypeInfo[typeId=" + typeId + "]";
    }
}
