// Stand-in for the game server, not the server.
package com.hypixel.hytale.component.spatial;

import org.joml.Vector3d;

import java.util.List;

public class SpatialResource<T, ECS> {

    public interface SpatialStructure<T> {
        /** Adds every entry whose position lies in the box from min to max. */
        void collectBox(Vector3d min, Vector3d max, List<T> results);
    }

    private final SpatialStructure<T> spatialStructure;

    public SpatialResource(SpatialStructure<T> spatialStructure) {
        this.spatialStructure = spatialStructure;
    }

    public SpatialStructure<T> getSpatialStructure() {
        return spatialStructure;
    }
}
