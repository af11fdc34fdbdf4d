// Stand-in for the game server, not the server.
package com.hypixel.hytale.server.core.modules.entity.item;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public class ItemComponent {

    private static final ComponentType<EntityStore, ItemComponent> COMPONENT_TYPE = new ComponentType<>();

    private ItemStack itemStack;

    public ItemComponent(ItemStack itemStack) {
        this.itemStack = itemStack;
    }

    public static ComponentType<EntityStore, ItemComponent> getComponentType() {
        return COMPONENT_TYPE;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    public void setItemStack(ItemStack itemStack) {
        this.itemStack = itemStack;
    }
}
