// Stand-in for the game server, not the server.
package com.hypixel.hytale.component;

public class ComponentType<ECS, T> {
}
