// Stand-in for the game server, not the server.
package com.hypixel.hytale.server.core.universe.world.storage;

import com.hypixel.hytale.component.ComponentRegistry;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.spatial.SpatialResource;
import com.hypixel.hytale.server.core.modules.entity.EntityModule;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.entity.item.ItemComponent;
import com.hypixel.hytale.server.core.universe.world.World;

import java.util.List;

import org.joml.Vector3d;

public class EntityStore {

    /** The systems that plugins register; events invoked on any entity store reach them. */
    public static final ComponentRegistry<EntityStore> REGISTRY = new ComponentRegistry<>();

    private final World world;
    private final Store<EntityStore> store;

    public EntityStore(World world) {
        this.world = world;
        this.store = new Store<>(REGISTRY, this);
        store.putResource(EntityModule.get().getItemSpatialResourceType(), new SpatialResource<>(this::collectItems));
    }

    public World getWorld() {
        return world;
    }

    public Store<EntityStore> getStore() {
        return store;
    }

    /** Adds every item entity whose position lies in the box from min to max. */
    private void collectItems(Vector3d min, Vector3d max, List<Ref<EntityStore>> results) {
        for (Ref<EntityStore> ref : store.getRefs()) {
            TransformComponent transform = store.getComponent(ref, TransformComponent.getComponentType());
            if (transform == null || store.getComponent(ref, ItemComponent.getComponentType()) == null) continue;
            Vector3d p = transform.getPosition();
            if (p.x >= min.x && p.y >= min.y && p.z >= min.z && p.x <= max.x && p.y <= max.y && p.z <= max.z) {
                results.add(ref);
            }
        }
    }
}
