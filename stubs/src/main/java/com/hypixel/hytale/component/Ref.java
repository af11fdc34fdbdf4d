// Stand-in for the game server, not the server.
package com.hypixel.hytale.component;

public class Ref<ECS> {

    private final Store<ECS> store;

    Ref(Store<ECS> store) {
        this.store = store;
    }

    public boolean isValid() {
        return store.contains(this);
    }
}
