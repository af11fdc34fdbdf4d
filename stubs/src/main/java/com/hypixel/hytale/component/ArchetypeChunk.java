// Stand-in for the game server, not the server.
package com.hypixel.hytale.component;

import java.util.List;

public class ArchetypeChunk<ECS> {

    private final Store<ECS> store;
    private final List<Ref<ECS>> refs;

    public ArchetypeChunk(Store<ECS> store, List<Ref<ECS>> refs) {
        this.store = store;
        this.refs = refs;
    }

    public <T> T getComponent(int index, ComponentType<ECS, T> type) {
        return store.getComponent(refs.get(index), type);
    }

    public Ref<ECS> getReferenceTo(int index) {
        return refs.get(index);
    }
}
