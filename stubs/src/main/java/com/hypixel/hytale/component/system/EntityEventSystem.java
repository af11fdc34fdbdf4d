// Stand-in for the game server, not the server.
package com.hypixel.hytale.component.system;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.dependency.Dependency;
import com.hypixel.hytale.component.query.Query;

import java.util.Set;

import javax.annotation.Nullable;

public abstract class EntityEventSystem<ECS, E> {

    private final Class<E> eventType;

    protected EntityEventSystem(Class<E> eventType) {
        this.eventType = eventType;
    }

    public Class<E> getEventType() {
        return eventType;
    }

    /** Null matches every entity. */
    @Nullable
    public abstract Query<ECS> getQuery();

    public Set<Dependency<ECS>> getDependencies() {
        return Set.of();
    }

    public abstract void handle(int index, ArchetypeChunk<ECS> chunk, Store<ECS> store,
                                CommandBuffer<ECS> commandBuffer, E event);
}
