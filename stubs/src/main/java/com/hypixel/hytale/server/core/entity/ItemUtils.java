// Stand-in for the game server, not the server.
package com.hypixel.hytale.server.core.entity;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.inventory.Inventory;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.entity.item.ItemComponent;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.Map;

import javax.annotation.Nullable;

import org.joml.Vector3d;

public final class ItemUtils {

    private ItemUtils() {}

    /** Into the hotbar, storage or backpack, else dropped at the player; origin plays no part here. */
    public static void interactivelyPickupItem(Ref<EntityStore> playerRef, ItemStack stack,
                                               @Nullable Vector3d origin, Store<EntityStore> store) {
        Inventory inv = store.getComponent(playerRef, Player.getComponentType()).getInventory();
        if (!inv.getHotbar().addItemStack(stack) && !inv.getStorage().addItemStack(stack)
                && !inv.getBackpack().addItemStack(stack)) {
            dropItem(playerRef, stack, store);
        }
    }

    public static Ref<EntityStore> dropItem(Ref<EntityStore> playerRef, ItemStack stack, Store<EntityStore> store) {
        Vector3d at = new Vector3d(store.getComponent(playerRef, TransformComponent.getComponentType()).getPosition());
        return store.addEntity(Map.of(ItemComponent.getComponentType(), new ItemComponent(stack),
                TransformComponent.getComponentType(), new TransformComponent(at)));
    }
}
