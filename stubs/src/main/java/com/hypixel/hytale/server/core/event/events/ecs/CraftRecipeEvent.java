// Stand-in for the game server, not the server.
package com.hypixel.hytale.server.core.event.events.ecs;

import com.hypixel.hytale.server.core.asset.type.item.config.CraftingRecipe;

public abstract class CraftRecipeEvent {

    private final CraftingRecipe craftedRecipe;
    private final int quantity;

    protected CraftRecipeEvent(CraftingRecipe craftedRecipe, int quantity) {
        this.craftedRecipe = craftedRecipe;
        this.quantity = quantity;
    }

    public CraftingRecipe getCraftedRecipe() {
        return craftedRecipe;
    }

    public int getQuantity() {
        return quantity;
    }

    /** Invoked once the crafted outputs are in the crafter's inventory. */
    public static class Post extends CraftRecipeEvent {

        public Post(CraftingRecipe craftedRecipe, int quantity) {
            super(craftedRecipe, quantity);
        }
    }
}
