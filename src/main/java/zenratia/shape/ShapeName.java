/*
 * Removes the last dot and everything after it from a shape name.
 */
package zenratia.shape;

/**
 *  A shape's name without its type: "gaefen.rig" is named "gaefen".
 */
public class ShapeName {

    private String name;

    private ShapeName( String name ) {
        this.name = name;
    }

    public static ShapeName parse( String shapeName ) {
        int dot = shapeName.lastIndexOf('.');
        // Only the final suffix is removed: "a.b.rig" gives "a.b", a name with no dot stays whole,
        // and ".rig" gives the empty string.
        return new ShapeName(dot < 0 ? shapeName : shapeName.substring(0, dot));
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "ShapeName[" + name + "]";
    }
}
