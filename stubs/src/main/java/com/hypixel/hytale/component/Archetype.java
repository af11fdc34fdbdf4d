// Stand-in for the game server, not the server.
package com.hypixel.hytale.component;

import com.hypixel.hytale.component.query.Query;

import java.util.Set;

/** The set of component types of an entity; as a query it matches every archetype holding them all. */
public class Archetype<ECS> implements Query<ECS> {

    private final Set<ComponentType<ECS, ?>> types;

    public Archetype(Set<ComponentType<ECS, ?>> types) {
        this.types = Set.copyOf(types);
    }

    public static <ECS> Archetype<ECS> empty() {
        return new Archetype<>(Set.of());
    }

    @Override
    public boolean test(Archetype<ECS> archetype) {
        return archetype.types.containsAll(types);
    }
}
