/*
 * Each iteration refreshes the player container and lets every player recompute the columns around
 * its position. It then rebuilds the agent filter if the zone set changed, and finally refreshes
 * the agent container. Zones are use-counted per column, so overlapping player neighborhoods share
 * one entry, and filterInvalid carries zone changes over to the filter rebuild. Agents entering
 * the filtered set are raised to level 0 and those leaving it are set to level 2. onStart must run
 * before onIterate, because the containers are created there.
 */
package zenratia.sim.ai;

import com.simsilica.bpos.BodyPosition;
import com.simsilica.es.ComponentFilter;
import com.simsilica.es.Entity;
import com.simsilica.es.EntityContainer;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.es.Filters;
import com.simsilica.ext.mphys.SpawnPosition;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mathd.Vec3i;
import com.simsilica.mworld.ColumnId;
import com.simsilica.thread.IterationProcessor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import zenratia.GameConstants;
import zenratia.es.AgentType;
import zenratia.es.ObjectTypeInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Tracks player positions and keeps a set of zones (columns) around
 *  them.  Agents whose spawn position lies in one of those zones are
 *  made active, and set back to passive when they leave the set.
 */
public class AgentActivationProcessor implements IterationProcessor {
    static Logger log = LoggerFactory.getLogger(AgentActivationProcessor.class);

    private EntityData ed;
    private PlayerContainer players;
    private AgentContainer agents;

    private boolean filterInvalid = true;  // flagged when the zoneIndex changes
    /**
     * Radius handed to visitNeighbors; it is one more than the x part of ZONE_RADIUS.
     */
    private int xzRadius = GameConstants.ZONE_RADIUS.x+1;

    /**
     * Columns that at least one player currently holds; its keys become the SpawnPosition bin
     * filters for the agent container.
     */
    private Map<ColumnId, Zone> zoneIndex = new HashMap<>();
 
    public AgentActivationProcessor( EntityData ed ) {
        this.ed = ed;
    }

    public void onStart() {
        players = new PlayerContainer(ed);
        players.start();
        agents = new AgentContainer(ed);
        agents.start();
     }

    /**
     * Runtime errors are logged here instead of being thrown out of onIterate.
     */
    public void onIterate() {
        try {
            iterate();
        } catch( RuntimeException e ) {
            log.error("Error during iteration", e);
        }
    }

    /**
     * Both containers are stopped and dropped, so onStart must run again before the next
     * iteration.
     */
    public void onStop() {
        players.stop();
        players = null;
        agents.stop();
        agents = null;
    }

    protected void iterate() {
        
        // Update which players we care about
        players.update();

        // Update which agent zones are most pertinent based on
        // the current player positions
        for( Player player : players.getArray() ) {
            player.update();
        }

        if( filterInvalid ) {
            // Need to change the filter to show all of the columns
            // that are of interest
            resetZoneFilter();
        }

        // Refreshing after any filter reset lets the container pick up agents that the new filter
        // now matches or no longer matches.
        agents.update();    
    }

    /**
     * The flag is cleared first, then one bin filter is built per column id in zoneIndex and they
     * are OR-ed together; for example, three held columns give a three-term OR on SpawnPosition.
     */
    protected void resetZoneFilter() {
        filterInvalid = false;        
        if( zoneIndex.isEmpty() ) {
            // No zones: a bin can't be both 0 and 1, so this matches nothing
            agents.setFilter(Filters.and(SpawnPosition.class, 
                                         SpawnPosition.binFilter(0L),
                                         SpawnPosition.binFilter(1L)));
            return;
        }
                                     
        ComponentFilter[] zoneFilters = new ComponentFilter[zoneIndex.size()];
        int index = 0;
        for( ColumnId id : zoneIndex.keySet() ) {
            zoneFilters[index++] = SpawnPosition.binFilter(id.getId());
        }

        agents.setFilter(Filters.or(SpawnPosition.class, zoneFilters));
    }

    /**
     * Returns null for an unknown column when create is false; with create true, a new zone with a
     * use count of zero is stored and returned.
     */
    protected Zone getZone( ColumnId columnId, boolean create ) {
        Zone result = zoneIndex.get(columnId);
        if( result == null && create ) {
            result = new Zone(columnId);
            zoneIndex.put(columnId, result);
        }
        return result;
    }

    protected void acquireZone( ColumnId columnId ) {
        if( log.isTraceEnabled() )
            log.trace("acquireZone(" + columnId + ")");
        Zone zone = getZone(columnId, true);
        // Only the first acquire of a column adds to the zone set, so only then does the filter
        // need rebuilding.
        if( zone.acquire() ) {
            filterInvalid = true;
        }
    }

    protected void releaseZone( ColumnId columnId ) {
        if( log.isTraceEnabled() )
            log.trace("releaseZone(" + columnId + ")");
        Zone zone = getZone(columnId, false);
        if( zone == null ) {
            log.warn( "deactivating non-existent zone:" + columnId );
            return;
        }
        
        // release reports true once the count drops to zero or below. For example, with two
        // players sharing a column, the first release leaves 1 and keeps the zone, and the second
        // reaches 0 and removes it.
        if( zone.release() ) {            
            // Zone was removed
            zoneIndex.remove(columnId);
            filterInvalid = true;
        }
    }

    /**
     * Use count for one column, raised once for each player whose neighborhood includes that
     * column.
     */
    private class Zone {
        private ColumnId id;
        private int useCount = 0;

        public Zone( ColumnId id ) {
            this.id = id;
        }

        public boolean acquire() {
            useCount++;
            return useCount == 1; // ie: first time it's been acquired            
        }

        public boolean release() {
            useCount--;
            return useCount <= 0;
        }
    }

    /**
     * Holds agents that have AgentType and SpawnPosition and pass the current zone filter; its add
     * and remove callbacks change the agent's level.
     */
    private class AgentContainer extends EntityContainer<AgentType> {
        public AgentContainer( EntityData ed ) {
            super( ed, AgentType.class, SpawnPosition.class );       
        }

        @Override
        public void setFilter( ComponentFilter filter ) {
            if( log.isTraceEnabled() )
                log.trace("AgentContainer.setFilter(" + filter + ")"); 
            super.setFilter(filter);
        }

        @Override
        protected AgentType addObject( Entity e ) {
            
            log.info("AgentContainer.addObject(" + e.getId() + ")"); 

            // The type read here is what the container stores, and removeObject later derives
            // level 2 from this stored value.
            AgentType type = e.get(AgentType.class);

            // For now, we also want to make them active
            if( type.getLevel() != 0 ) {
                // Change to active for now...
                e.set(type.changeLevel(0));
            }                     
            return type;            
        }

        @Override
        protected void updateObject( AgentType type, Entity e ) {
            if( log.isTraceEnabled() )
                log.trace("updateObject(" + e + ")");        
        }
                
        @Override
        protected void removeObject( AgentType type, Entity e ) {
       
            // The agent went out of visibility so we should probably move
            // it back to passive
            log.info("AgentContainer.removeObject(" + e.getId() + ")"); 
            
            // But only if it still exists   
            if( ed.getComponent(e.getId(), AgentType.class) != null ) {
                // The level is written back only while the entity still has an AgentType
                // component.
                ed.setComponent(e.getId(), type.changeLevel(2));
            }
        }
    }

    /**
     * Per-player state: the body position read each iteration, the current column, and the set of
     * columns this player has acquired, each of which must be released once.
     */
    private class Player {

        private EntityId entityId;
        private BodyPosition pos;
        private Vec3i loc;
        private ColumnId columnId;
        private Set<ColumnId> zoneIds = new HashSet<>();

        public Player( Entity entity ) {
            this.entityId = entity.getId();
            this.pos = entity.get(BodyPosition.class);
        }

        /**
         * Ignores null and any column with the same id as the current one. Otherwise it visits the
         * neighbors within xzRadius: each one not already in zoneIds is acquired, and each one
         * already held is taken out of zoneIds. What remains are the columns left behind, and
         * those are released before the new set replaces zoneIds. A move therefore acquires only
         * columns entering the neighborhood and releases only those leaving it, while shared
         * columns keep their count.
         */
        protected void updateColumnId( ColumnId columnId ) {
            if( columnId == null ) {
                return;
            }
            if( this.columnId != null && this.columnId.getId() == columnId.getId() )
                return;

            ColumnId oldColumnId = this.columnId;
            this.columnId = columnId;
            log.info( "updateColumnId(" + columnId + ")" );
                
            // Collect all of the neighbors and look for ones we need to activate
            Set<ColumnId> newZones = new HashSet<>();   
            columnId.visitNeighbors(xzRadius, (neighborId)->{
                newZones.add(neighborId); 
                if( !zoneIds.remove(neighborId) ) {
                    // Means it didn't previously contain it and we need 
                    // to activate it
                    acquireZone(neighborId);   
                }             
            });
            
            // Now anything left in 'zoneIds' should be locations that are no longer
            // needed.
            for( ColumnId id : zoneIds ) {
                releaseZone(id);
            }   
            zoneIds = newZones;
        }

        /**
         * Does nothing until the body has a last location; the column is computed from the double
         * location itself, not from the floored value.
         */
        public void update() {
            Vec3d loc = pos.getLastLocation();
            if( loc == null ) 
                return;
            Vec3i newLoc = loc.floor();
            if( newLoc.equals(loc) )
                return;
            this.loc = newLoc;    
            updateColumnId(ColumnId.fromWorld(loc.x, loc.y, loc.z));       
        }

        /**
         * Runs when the player leaves the container, so every column it held loses one use;
         * columns nobody else holds are dropped and the filter is flagged.
         */
        public void release() {
            for( ColumnId columnId : zoneIds ) {
                releaseZone(columnId);
            }
        }
    }

    /**
     * Entities with ObjectTypeInfo and BodyPosition, narrowed by the type filter to
     * "PlayerCharacter" objects.
     */
    private class PlayerContainer extends EntityContainer<Player> {
        public PlayerContainer( EntityData ed ) {
            super( ed, ObjectTypeInfo.class, BodyPosition.class );       
            setFilter(ObjectTypeInfo.typeFilter("PlayerCharacter", ed));            
        }

        @Override
        public Player[] getArray() {
            return super.getArray();
        }

        @Override
        protected Player addObject( Entity e ) {
            log.info("PlayerContainer.addObject(" + e.getId() + ")");
            Player player = new Player(e);
            updateObject(player, e);
            return player;            
        }

        @Override
        protected void updateObject( Player player, Entity e ) {
            if( log.isTraceEnabled() )
                log.trace("updateObject(" + e + ")");        
        }
                
        @Override
        protected void removeObject( Player player, Entity e ) {
            log.info("PlayerContainer.removeObject(" + e.getId() + ")");
            player.release();
        }
    }
}
