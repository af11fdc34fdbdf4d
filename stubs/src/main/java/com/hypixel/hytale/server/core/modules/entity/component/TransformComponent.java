// Stand-in for the game server, not the server.
package com.hypixel.hytale.server.core.modules.entity.component;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import org.joml.Vector3d;

public class TransformComponent {

    private static final ComponentType<EntityStore, TransformComponent> COMPONENT_TYPE = new ComponentType<>();

    private final Vector3d position;

    public TransformComponent(Vector3d position) {
        this.position = position;
    }

    public static ComponentType<EntityStore, TransformComponent> getComponentType() {
        return COMPONENT_TYPE;
    }

    public Vector3d getPosition() {
        return position;
    }
}
