package zenratia;

import com.simsilica.mathd.Grid;
import com.simsilica.mathd.Vec3i;

/**
 *  Constants shared across the game's systems.
 */
public class GameConstants {

    /**
     * How many columns around a player, in x and z, are kept active for agents. Columns span
     * the world's whole height, so y is 0.
     */
    public static final Vec3i ZONE_RADIUS = new Vec3i(3, 0, 3);

    /**
     * The grid of spawn positions: one cell for each 32 x 32 world column, so a spawn
     * position's bin id is the id of its ColumnId.
     */
    public static final Grid PHYSICS_GRID = new Grid(32, 0, 32);
}
