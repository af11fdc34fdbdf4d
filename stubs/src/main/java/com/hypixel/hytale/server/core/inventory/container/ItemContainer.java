// Stand-in for the game server, not the server.
package com.hypixel.hytale.server.core.inventory.container;

import com.hypixel.hytale.server.core.inventory.ItemStack;

import javax.annotation.Nullable;

public class ItemContainer {

    private final ItemStack[] slots;

    public ItemContainer(int capacity) {
        slots = new ItemStack[capacity];
    }

    public int getCapacity() {
        return slots.length;
    }

    @Nullable
    public ItemStack getItemStack(short slot) {
        return slots[slot];
    }

    /** Takes quantity from the slot's stack; the slot empties at 0. */
    public void removeItemStackFromSlot(short slot, int quantity) {
        ItemStack stack = slots[slot];
        if (stack == null) return;
        int left = stack.getQuantity() - quantity;
        slots[slot] = left > 0 ? stack.withQuantity(left) : null;
    }

    /** Host side: puts the stack into the first empty slot; false when there is none. */
    public boolean addItemStack(ItemStack stack) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) {
                slots[i] = stack;
                return true;
            }
        }
        return false;
    }
}
