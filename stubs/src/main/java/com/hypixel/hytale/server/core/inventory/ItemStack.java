// Stand-in for the game server, not the server.
package com.hypixel.hytale.server.core.inventory;

public class ItemStack {

    private final String itemId;
    private final int quantity;

    public ItemStack(String itemId, int quantity) {
        this.itemId = itemId;
        this.quantity = quantity;
    }

    public String getItemId() {
        return itemId;
    }

    public int getQuantity() {
        return quantity;
    }

    public ItemStack withQuantity(int quantity) {
        return new ItemStack(itemId, quantity);
    }

    @Override
    public String toString() {
        return quantity + "x " + itemId;
    }
}
