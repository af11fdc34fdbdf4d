// Stand-in for the game server, not the server.
package com.hypixel.hytale.server.core.inventory;

import com.hypixel.hytale.server.core.inventory.container.ItemContainer;

public class Inventory {

    private final ItemContainer hotbar = new ItemContainer(9);
    private final ItemContainer storage = new ItemContainer(36);
    private final ItemContainer backpack = new ItemContainer(9);

    public ItemContainer getHotbar() {
        return hotbar;
    }

    public ItemContainer getStorage() {
        return storage;
    }

    public ItemContainer getBackpack() {
        return backpack;
    }
}
