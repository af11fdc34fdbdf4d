// Stand-in for the game server, not the server.
package com.hypixel.hytale.server.core.universe.world;

import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class World {

    private final ExecutorService thread = Executors.newSingleThreadExecutor(r -> {
        Thread worldThread = new Thread(r, "world");
        worldThread.setDaemon(true);
        return worldThread;
    });
    private final EntityStore entityStore = new EntityStore(this);

    public void execute(Runnable task) {
        thread.execute(task);
    }

    public EntityStore getEntityStore() {
        return entityStore;
    }
}
