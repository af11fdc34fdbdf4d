// Stand-in for the game server, not the server.
package com.hypixel.hytale.component.dependency;

public abstract class Dependency<ECS> {
}
