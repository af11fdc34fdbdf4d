// Stand-in for the game server, not the server.
package com.hypixel.hytale.component.dependency;

import java.util.Set;

public class RootDependency<ECS> extends Dependency<ECS> {

    private static final RootDependency<?> LAST = new RootDependency<>();

    /** Runs the system after the root systems. */
    @SuppressWarnings("unchecked")
    public static <ECS> Set<Dependency<ECS>> lastSet() {
        return Set.of((Dependency<ECS>) LAST);
    }
}
