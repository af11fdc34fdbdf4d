// Stand-in for the game server, not the server.
package com.hypixel.hytale.server.core.plugin;

import com.google.gson.JsonObject;
import com.hypixel.hytale.component.ComponentRegistry;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.nio.file.Path;

public abstract class JavaPlugin {

    private final JavaPluginInit init;

    protected JavaPlugin(JavaPluginInit init) {
        this.init = init;
    }

    protected void setup() {}

    protected void start() {}

    protected void shutdown() {}

    public Path getDataDirectory() {
        return init.dataDirectory();
    }

    public Path getFile() {
        return init.file();
    }

    public JsonObject getManifest() {
        return init.manifest();
    }

    public ComponentRegistry<EntityStore> getEntityStoreRegistry() {
        return EntityStore.REGISTRY;
    }
}
