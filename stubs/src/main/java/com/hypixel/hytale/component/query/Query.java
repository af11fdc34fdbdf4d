// Stand-in for the game server, not the server.
package com.hypixel.hytale.component.query;

import com.hypixel.hytale.component.Archetype;

public interface Query<ECS> {

    boolean test(Archetype<ECS> archetype);
}
