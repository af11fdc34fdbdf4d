// Stand-in for the game server, not the server.
package com.hypixel.hytale.component;

import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.EntityEventSystem;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store<ECS> {

    private final ComponentRegistry<ECS> registry;
    private final ECS externalData;
    private final Map<Ref<ECS>, Map<ComponentType<ECS, ?>, Object>> entities = new LinkedHashMap<>();
    private final Map<ResourceType<ECS, ?>, Object> resources = new HashMap<>();

    public Store(ComponentRegistry<ECS> registry, ECS externalData) {
        this.registry = registry;
        this.externalData = externalData;
    }

    public ECS getExternalData() {
        return externalData;
    }

    @SuppressWarnings("unchecked")
    public <T> T getComponent(Ref<ECS> ref, ComponentType<ECS, T> type) {
        Map<ComponentType<ECS, ?>, Object> components = entities.get(ref);
        return components == null ? null : (T) components.get(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T getResource(ResourceType<ECS, T> type) {
        return (T) resources.get(type);
    }

    public <T> void putResource(ResourceType<ECS, T> type, T resource) {
        resources.put(type, resource);
    }

    public Ref<ECS> addEntity(Map<ComponentType<ECS, ?>, ?> components) {
        Ref<ECS> ref = new Ref<>(this);
        entities.put(ref, new HashMap<>(components));
        return ref;
    }

    public List<Ref<ECS>> getRefs() {
        return List.copyOf(entities.keySet());
    }

    boolean contains(Ref<ECS> ref) {
        return entities.containsKey(ref);
    }

    /** Hands the event on the entity to every registered system of its class whose query matches. */
    @SuppressWarnings("unchecked")
    public void invoke(Ref<ECS> ref, Object event) {
        Archetype<ECS> archetype = new Archetype<>(entities.get(ref).keySet());
        for (EntityEventSystem<ECS, ?> system : registry.getSystems()) {
            Query<ECS> query = system.getQuery();
            if (system.getEventType().isInstance(event) && (query == null || query.test(archetype))) {
                ((EntityEventSystem<ECS, Object>) system).handle(0, new ArchetypeChunk<>(this, List.of(ref)),
                        this, new CommandBuffer<>(), event);
            }
        }
    }
}
