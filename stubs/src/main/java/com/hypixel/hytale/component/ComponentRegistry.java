// Stand-in for the game server, not the server.
package com.hypixel.hytale.component;

import com.hypixel.hytale.component.dependency.RootDependency;
import com.hypixel.hytale.component.system.EntityEventSystem;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ComponentRegistry<ECS> {

    private final List<EntityEventSystem<ECS, ?>> systems = new CopyOnWriteArrayList<>();

    public void registerSystem(EntityEventSystem<ECS, ?> system) {
        systems.add(system);
        // Systems that depend on the root's last set handle an event after all others.
        systems.sort(Comparator.comparing(s -> s.getDependencies().equals(RootDependency.lastSet())));
    }

    public List<EntityEventSystem<ECS, ?>> getSystems() {
        return systems;
    }

    /** Host side: drops every registered system, as when the plugins are unloaded. */
    public void clear() {
        systems.clear();
    }
}
