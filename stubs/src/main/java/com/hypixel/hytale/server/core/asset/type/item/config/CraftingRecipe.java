// Stand-in for the game server, not the server.
package com.hypixel.hytale.server.core.asset.type.item.config;

import com.hypixel.hytale.server.core.inventory.MaterialQuantity;

/** Read from a recipe file, whose "Output" key holds the outputs. */
public class CraftingRecipe {

    private final MaterialQuantity[] output;

    public CraftingRecipe(MaterialQuantity... output) {
        this.output = output;
    }

    public MaterialQuantity[] getOutputs() {
        return output;
    }
}
