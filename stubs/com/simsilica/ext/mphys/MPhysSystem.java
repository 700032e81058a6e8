/*
 * Plain stand-in for the engine's physics system (com.simsilica.ext.mphys), written from this
 * project's call sites: makes a body where each entity with a SpawnPosition and a ShapeInfo
 * spawns (a ".rig" shape gets a RigShape), steps the PhysicsSpace each frame and copies each
 * body's place into its entity's BodyPosition, where it has one.
 */
package com.simsilica.ext.mphys;

import com.google.common.base.Function;
import com.simsilica.bpos.BodyPosition;
import com.simsilica.crig.RigShape;
import com.simsilica.es.Entity;
import com.simsilica.es.EntityContainer;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.mblock.phys.MBlockShape;
import com.simsilica.mphys.PhysicsSpace;
import com.simsilica.mphys.RigidBody;
import com.simsilica.sim.AbstractGameSystem;
import com.simsilica.sim.SimTime;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MPhysSystem<S extends MBlockShape> extends AbstractGameSystem {

    private EntityData ed;
    private final PhysicsSpace<EntityId, S> space = new PhysicsSpace<>();
    private final BodyFactory<S> bodyFactory = new BodyFactory<>();
    private BodyContainer bodies;

    public EntityData getEntityData() {
        return ed;
    }

    public PhysicsSpace<EntityId, S> getPhysicsSpace() {
        return space;
    }

    public BodyFactory<S> getBodyFactory() {
        return bodyFactory;
    }

    @Override
    protected void initialize() {
        ed = getSystem(EntityData.class, true);
    }

    @Override
    protected void terminate() {
    }

    @Override
    public void start() {
        bodies = new BodyContainer();
        bodies.start();
    }

    @Override
    public void update( SimTime time ) {
        bodies.update();
        space.update(time.getTime(), time.getTpf());
        for( RigidBody<EntityId, S> body : bodies.getArray() ) {
            BodyPosition pos = ed.getComponent(body.id, BodyPosition.class);
            if( pos != null ) {
                pos.setPosition(body.position, body.orientation);
            }
        }
    }

    @Override
    public void stop() {
        bodies.stop();
    }

    public static class BodyFactory<S> {
        private final List<Function<RigidBody<EntityId, S>, Void>> initializers
                = new CopyOnWriteArrayList<>();

        /**
         * Runs on each body made from now on.
         */
        public void addDynamicInitializer( Function<RigidBody<EntityId, S>, Void> initializer ) {
            initializers.add(initializer);
        }

        public void removeDynamicInitializer( Function<RigidBody<EntityId, S>, Void> initializer ) {
            initializers.remove(initializer);
        }
    }

    private class BodyContainer extends EntityContainer<RigidBody> {
        public BodyContainer() {
            super(ed, SpawnPosition.class, ShapeInfo.class);
        }

        @Override
        @SuppressWarnings("unchecked")
        protected RigidBody addObject( Entity e ) {
            ShapeInfo info = e.get(ShapeInfo.class);
            SpawnPosition spawn = e.get(SpawnPosition.class);
            MBlockShape shape = info.getShapeName(ed).endsWith(".rig")
                                ? new RigShape(info.getRadius())
                                : new MBlockShape(info.getRadius());
            RigidBody<EntityId, S> body = new RigidBody<>(e.getId(), (S)shape,
                                                          spawn.getLocation().clone(),
                                                          spawn.getOrientation().clone());
            space.addBody(body);
            for( Function<RigidBody<EntityId, S>, Void> initializer : bodyFactory.initializers ) {
                initializer.apply(body);
            }
            return body;
        }

        /**
         * A later SpawnPosition, as agents write, doesn't move the body.
         */
        @Override
        protected void updateObject( RigidBody body, Entity e ) {
        }

        @Override
        protected void removeObject( RigidBody body, Entity e ) {
            space.removeBody(body);
        }
    }
}
