/*
 * Adds two crafting recipes for mystery paintings through an asset pack generated at setup, then
 * swaps every crafted mystery for a random painting from the pool of its size. setup loads
 * config.json into the shared static config, loads the pools into POOLS from a jar resource,
 * writes or removes the recipe pack from that config, and last registers MysteryCraftSystem. That
 * system reads POOLS and RNG when a craft completes and schedules the swap onto the world thread.
 * Config must be loaded before the pack is written because writeRecipe reads it.
 */
package de.fenmenex.paintings;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.hypixel.hytale.assetstore.AssetPack;
import com.hypixel.hytale.component.Archetype;
import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.dependency.Dependency;
import com.hypixel.hytale.component.dependency.RootDependency;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.spatial.SpatialResource;
import com.hypixel.hytale.component.system.EntityEventSystem;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.asset.AssetModule;
import com.hypixel.hytale.server.core.asset.type.item.config.CraftingRecipe;
import com.hypixel.hytale.server.core.entity.ItemUtils;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.event.events.ecs.CraftRecipeEvent;
import com.hypixel.hytale.server.core.inventory.Inventory;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.inventory.MaterialQuantity;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.hypixel.hytale.server.core.modules.entity.EntityModule;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.entity.item.ItemComponent;
import com.hypixel.hytale.server.core.plugin.JavaPlugin;
import com.hypixel.hytale.server.core.plugin.JavaPluginInit;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joml.Vector3d;

/**
 * FenmenexPaintings - adds "Mystery Painting" recipes (2x2/3x3) for the Furniture Bench through a
 * generated asset pack. Each crafted mystery painting is swapped for a random painting from the
 * pool of its size, in the crafting player's inventory or dropped near them.
 *
 * <p>Data: de/fenmenex/paintings/pool.json maps recipe output id ("GP_Mystery_3x3"/"GP_Mystery_2x2")
 * to the painting asset ids of that pool. On setup, writes the recipe pack next to the plugin file
 * and registers it via AssetModule.
 */
public class FenmenexPaintings extends JavaPlugin {

    /**
     * Serves both as the pack folder name next to the plugin file and as the manifest Name.
     */
    static final String RECIPE_PACK = "FenmenexPaintingsRecipes";
    static final String RECIPE_PACK_ID = "de.fenmenex:FenmenexPaintingsRecipes";
    /**
     * These two ids are the only recipe outputs handle reacts to; they also key POOLS and name the
     * written recipe files.
     */
    static final String MYSTERY_LARGE = "GP_Mystery_3x3";
    static final String MYSTERY_SMALL = "GP_Mystery_2x2";

    /**
     * One generator shared by every swap; randomId draws a uniform index from it.
     */
    static final Random RNG = new Random();

    /** output id -> pool of painting asset ids. */
    static final Map<String, List<String>> POOLS = new HashMap<>();

    /**
     * Replaced whole by loadConfig; since Gson builds Config through its no-arg constructor, keys
     * missing from config.json keep the defaults below.
     */
    static Config config = new Config();

    /**
     * Recipe tuning, read from config.json in the plugin's data directory (written with the
     * defaults when missing). "recipesEnabled": false unregisters the recipe pack and deletes
     * its files. Negative quantities and times are clamped to 0.
     */
    public static class Config {
        /**
         * Written into config.json only as an explanation for whoever edits it; no code reads it
         * back.
         */
        public String _info = "recipesEnabled=false removes both Mystery Painting recipes at the next server start. "
                + "Ingredients: leatherItemId/essenceItemId with the quantities below; "
                + "bench = Furniture Bench, tab benchCategory.";
        public boolean recipesEnabled = true;
        public String leatherItemId = "Ingredient_Leather_Light";
        public String essenceItemId = "Ingredient_Life_Essence_Concentrated";
        /**
         * A quantity of 0 leaves that ingredient out of the recipe input entirely, because
         * writeRecipe skips values that are not positive.
         */
        public int smallLeather = 20;
        public int smallEssence = 2;
        public int largeLeather = 30;
        public int largeEssence = 3;
        /**
         * Bench id and category go into the recipe's BenchRequirement as written, with no check
         * that they exist.
         */
        public String benchId = "Furniture_Bench";
        public String benchCategory = "Furniture_Misc";
        /** Crafting time for both recipes (seconds). 0 = no time set. */
        public float craftSeconds = 3.0f;
    }

    public FenmenexPaintings(@Nonnull JavaPluginInit init) {
        super(init);
    }

    @Override
    protected void setup() {
        // Must run before applyRecipePack, which writes recipes from config, and the system is
        // registered last so pools are already loaded when a craft event arrives.
        loadConfig();
        loadPools();
        applyRecipePack();
        getEntityStoreRegistry().registerSystem(new MysteryCraftSystem());
    }

    @Override
    protected void start() {}

    @Override
    protected void shutdown() {}

    // --- config -----------------------------------------------------------

    private void loadConfig() {
        // Any I/O or parse failure falls back to a fresh default Config; no file is written in
        // that case.
        try {
            Path dir = getDataDirectory();
            Files.createDirectories(dir);
            Path file = dir.resolve("config.json");
            Gson gson = new GsonBuilder()
                    .setPrettyPrinting().disableHtmlEscaping().create();
            if (Files.exists(file)) {
                String json = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
                Config parsed = gson.fromJson(json, Config.class);
                // Gson yields null for an empty file, so the current config (the defaults) is
                // kept.
                if (parsed != null) config = parsed;
            } else {
                // A missing file is created with the defaults so they can be edited before the
                // next start.
                Files.write(file, gson.toJson(config).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            config = new Config();
        }
        // Clamping runs after every path, including the fallback; e.g. smallLeather -5 becomes 0
        // and the leather entry is dropped from the small recipe.
        if (config.smallLeather < 0) config.smallLeather = 0;
        if (config.largeLeather < 0) config.largeLeather = 0;
        if (config.smallEssence < 0) config.smallEssence = 0;
        if (config.largeEssence < 0) config.largeEssence = 0;
        if (config.craftSeconds < 0) config.craftSeconds = 0;
    }

    // --- pool ---------------------------------------------------------------

    /** Loads the pools from pool.json inside the plugin jar; missing or broken data leaves them empty. */
    private void loadPools() {
        // Cleared first so a repeated setup does not keep entries from an earlier load.
        POOLS.clear();
        try (InputStream poolIn = getClass().getClassLoader()
                .getResourceAsStream("de/fenmenex/paintings/pool.json")) {
            // Without the resource POOLS stays empty, and handle then returns early on every
            // craft, leaving mysteries as crafted.
            if (poolIn == null) return;
            String poolJson = new String(poolIn.readAllBytes(), StandardCharsets.UTF_8);
            Map<String, List<String>> pools = new Gson().fromJson(poolJson,
                    new TypeToken<Map<String, List<String>>>() {}.getType());
            // Only keys equal to MYSTERY_LARGE or MYSTERY_SMALL are ever looked up; other keys are
            // held but unused.
            if (pools != null) POOLS.putAll(pools);
        } catch (Exception ignored) {}
    }

    // --- recipes ------------------------------------------------------------

    private Path recipePackDir() {
        // The pack directory sits beside the plugin file, not in the data directory.
        return getFile().getParent().resolve(RECIPE_PACK);
    }

    private void applyRecipePack() {
        // When enabled, the files are rewritten on every start so config changes reach the
        // recipes; when disabled, the pack is unregistered and its folder deleted. Any exception
        // is only logged, so setup continues.
        Path dir = recipePackDir();
        AssetModule assets = AssetModule.get();
        try {
            if (config.recipesEnabled) {
                Path recipeDir = dir.resolve("Server/Item/Recipes/FenmenexPaintings");
                Files.createDirectories(recipeDir);
                // An empty Common folder is created beside Server.
                Files.createDirectories(dir.resolve("Common"));
                // The manifest Group and Name must combine to RECIPE_PACK_ID,
                // "de.fenmenex:FenmenexPaintingsRecipes".
                Files.writeString(dir.resolve("manifest.json"),
                        "{\"Group\":\"de.fenmenex\",\"Name\":\"" + RECIPE_PACK
                                + "\",\"Version\":\"1.0.0\",\"ServerVersion\":\"*\"}");
                // Each call writes one JSON file named after the output id, replacing the previous
                // one.
                writeRecipe(dir, MYSTERY_SMALL, config.smallLeather, config.smallEssence);
                writeRecipe(dir, MYSTERY_LARGE, config.largeLeather, config.largeEssence);
                // registerPack only when not already registered.
                if (assets.getAssetPack(RECIPE_PACK_ID) == null) {
                    // Registers with the plugin's own manifest object, not the manifest.json
                    // written above.
                    assets.registerPack(RECIPE_PACK_ID, dir, getManifest(), AssetPack.PackSource.MODS);
                }
            } else {
                if (assets.getAssetPack(RECIPE_PACK_ID) != null) {
                    assets.unregisterPack(RECIPE_PACK_ID);
                }
                // Deletion follows unregistering so the removed folder is no longer the source of
                // a registered pack.
                deleteTree(dir);
            }
        } catch (Exception e) {
            System.out.println("[FenmenexPaintings] WARNING: recipe pack not applied: " + e);
        }
    }

    /**
     * With defaults the small recipe gets Input [leather x20, essence x2], one mystery as primary
     * and sole output, and TimeSeconds 3.0; if both quantities are 0 the Input array is empty.
     */
    private void writeRecipe(Path dir, String outputId, int leather, int essence) throws Exception {
        JsonObject recipe = new JsonObject();
        JsonArray input = new JsonArray();
        if (leather > 0) input.add(materialQuantity(config.leatherItemId, leather));
        if (essence > 0) input.add(materialQuantity(config.essenceItemId, essence));
        recipe.add("Input", input);
        recipe.add("PrimaryOutput", materialQuantity(outputId, 1));
        JsonArray output = new JsonArray();
        output.add(materialQuantity(outputId, 1));
        recipe.add("Output", output);
        JsonObject bench = new JsonObject();
        bench.addProperty("Id", config.benchId);
        bench.addProperty("Type", "Crafting");
        JsonArray categories = new JsonArray();
        categories.add(config.benchCategory);
        bench.add("Categories", categories);
        JsonArray benchReq = new JsonArray();
        benchReq.add(bench);
        recipe.add("BenchRequirement", benchReq);
        // craftSeconds of 0 omits TimeSeconds altogether instead of writing 0.
        if (config.craftSeconds > 0) recipe.addProperty("TimeSeconds", config.craftSeconds);
        recipe.addProperty("KnowledgeRequired", false);
        // The path must match recipeDir in applyRecipePack, which creates the folder before this
        // write.
        Files.writeString(dir.resolve("Server/Item/Recipes/FenmenexPaintings/" + outputId + ".json"),
                new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create()
                        .toJson(recipe));
    }

    private static JsonObject materialQuantity(String itemId, int quantity) {
        JsonObject m = new JsonObject();
        m.addProperty("ItemId", itemId);
        m.addProperty("Quantity", quantity);
        return m;
    }

    private static void deleteTree(Path dir) {
        // A missing folder is a no-op, so disabling on every start stays quiet.
        if (!Files.exists(dir)) return;
        try (Stream<Path> walk = Files.walk(dir)) {
            // Reverse path order puts each child before its parent (a child path has its parent as
            // prefix and sorts after it), so files go before their folders; a failed delete is
            // ignored and leaves its parents in place.
            walk.sorted(Comparator.reverseOrder()).forEach(p -> {
                try { Files.deleteIfExists(p); } catch (Exception ignored) {}
            });
        } catch (Exception ignored) {}
    }

    // --- runtime swap -------------------------------------------------------

    /**
     * After a mystery painting recipe completes, replaces each crafted mystery of that style in
     * the crafting player's inventory, or dropped near them, with its own random pick from the
     * pool. The swap runs later on the world thread and retries while mysteries are still missing.
     */
    public static class MysteryCraftSystem extends EntityEventSystem<EntityStore, CraftRecipeEvent.Post> {

        public MysteryCraftSystem() {
            // Binds the system to the post-craft event, so handle sees only completed crafts.
            super(CraftRecipeEvent.Post.class);
        }

        @Nullable
        @Override
        public Query<EntityStore> getQuery() {
            return Archetype.empty();
        }

        @Nonnull
        @Override
        public Set<Dependency<EntityStore>> getDependencies() {
            return RootDependency.lastSet();
        }

        @Override
        public void handle(int index, @Nonnull ArchetypeChunk<EntityStore> chunk,
                           @Nonnull Store<EntityStore> store,
                           @Nonnull CommandBuffer<EntityStore> cb,
                           @Nonnull CraftRecipeEvent.Post event) {
            // The first output matching either mystery id picks the pool; recipes without a
            // mystery output are ignored.
            CraftingRecipe recipe = event.getCraftedRecipe();
            if (recipe == null) return;
            MaterialQuantity[] outputs = recipe.getOutputs();
            if (outputs == null) return;
            String output = null;
            for (MaterialQuantity mq : outputs) {
                if (mq == null) continue;
                String id = mq.getItemId();
                if (MYSTERY_LARGE.equals(id) || MYSTERY_SMALL.equals(id)) {
                    output = id;
                    break;
                }
            }
            if (output == null) return;
            final List<String> pool = POOLS.get(output);
            // An empty or missing pool means nothing to roll, so the crafted mysteries stay.
            if (pool == null || pool.isEmpty()) return;

            // Crafts by an entity without a Player component are skipped.
            Player player = chunk.getComponent(index, Player.getComponentType());
            if (player == null) return;
            // Floors the count at 1, so a craft reporting 0 still swaps one mystery.
            int crafted = Math.max(1, event.getQuantity());
            World world = store.getExternalData().getWorld();
            if (world == null) return;
            // The reference is kept for pickup, drop and position lookups in later passes on the
            // world thread.
            Ref<EntityStore> playerRef = chunk.getReferenceTo(index);

            // First attempt after 50ms, then up to five retries 150ms apart while crafted
            // mysteries are not found yet.
            scheduleSwap(world, player, playerRef, output, pool, crafted, 6);
        }

        /**
         * One swap pass on the world thread; re-schedules itself up to attemptsLeft-1 times
         * while mysteries remain unswapped.
         */
        private void scheduleSwap(World world, Player player, Ref<EntityStore> playerRef,
                                  String output, List<String> pool, int pending, int attemptsLeft) {
            // The scheduled executor only times the delay; world.execute moves the pass onto the
            // world thread where the store is touched. With six attempts the last pass starts
            // about 50 + 5 × 150 = 800 ms after the craft.
            HytaleServer.SCHEDULED_EXECUTOR.schedule(() ->
                world.execute(() -> {
                    // Each pass counts down its own copy; pending itself is never changed.
                    int remaining = pending;
                    try {
                        Store<EntityStore> s = world.getEntityStore().getStore();
                        Inventory inv = player.getInventory();
                        // Each iteration removes one mystery, trying hotbar, then storage, then
                        // backpack; the || short-circuits so only one container loses an item per
                        // step, and every removal hands the player a freshly rolled painting.
                        while (remaining > 0 && inv != null
                                && (removeFirstStack(inv.getHotbar(), output, 1)
                                    || removeFirstStack(inv.getStorage(), output, 1)
                                    || removeFirstStack(inv.getBackpack(), output, 1))) {
                            ItemUtils.interactivelyPickupItem(playerRef,
                                    new ItemStack(randomId(pool), 1), null, s);
                            remaining--;
                        }
                        // Already-dropped mysteries near the crafter use the same random pool.
                        if (remaining > 0) {
                            // Ground swaps only cover what the inventory search left over.
                            remaining -= swapGroundMystery(s, playerRef, output, pool, remaining);
                        }
                    } catch (Throwable t) {
                        // Catching Throwable lets the retry logic below still run with the count
                        // reached before the failure.
                        System.out.println("[FenmenexPaintings] WARNING: mystery swap failed: " + t);
                    }
                    // Retries carry the leftover count: 3 crafted, 2 swapped now, so the next pass
                    // looks for 1 with attemptsLeft 5.
                    if (remaining > 0 && attemptsLeft > 1) {
                        scheduleSwap(world, player, playerRef, output, pool, remaining, attemptsLeft - 1);
                    } else if (remaining > 0) {
                        System.out.println("[FenmenexPaintings] WARNING: " + remaining + "x "
                                + output + " not found for the painting swap (inventory + ground)");
                    }
                }), attemptsLeft == 6 ? 50 : 150, TimeUnit.MILLISECONDS);
        }

        private static String randomId(List<String> pool) {
            // Callers only reach this after handle has rejected a null or empty pool, so nextInt
            // gets a positive bound.
            return pool.get(RNG.nextInt(pool.size()));
        }

        /**
         * Swaps up to `pending` dropped mysteries within 4 blocks of the player, one roll per unit;
         * returns how many were swapped.
         */
        private static int swapGroundMystery(Store<EntityStore> store, Ref<EntityStore> playerRef,
                                             String output, List<String> pool, int pending) {
            int used = 0;
            // Without the player's transform there is no center for the search, so nothing is
            // swapped.
            TransformComponent t = store.getComponent(playerRef, TransformComponent.getComponentType());
            if (t == null) return 0;
            SpatialResource<Ref<EntityStore>, EntityStore> spatial = store.getResource(
                    EntityModule.get().getItemSpatialResourceType());
            if (spatial == null) return 0;
            Vector3d pos = t.getPosition();
            // collectBox searches an axis-aligned cube 8 blocks wide, so corner items up to about
            // 6.9 blocks away still count.
            double r = 4.0;
            List<Ref<EntityStore>> nearby = new ArrayList<>();
            spatial.getSpatialStructure().collectBox(
                    new Vector3d(pos.x - r, pos.y - r, pos.z - r),
                    new Vector3d(pos.x + r, pos.y + r, pos.z + r), nearby);
            for (Ref<EntityStore> ref : nearby) {
                // Stops once enough units are swapped, even if more matching stacks lie nearby.
                if (used >= pending) break;
                if (ref == null || !ref.isValid()) continue;
                ItemComponent ic = store.getComponent(ref, ItemComponent.getComponentType());
                if (ic == null) continue;
                ItemStack stack = ic.getItemStack();
                if (stack == null || !output.equals(stack.getItemId())) continue;
                int qty = stack.getQuantity();
                // Example: a ground stack of 5 with 2 pending takes 2, leaving 3 on the ground and
                // dropping 2 rolls at the player; a stack of 2 with 3 pending takes both, the
                // stack becomes one roll and one more is dropped.
                int take = Math.min(qty, pending - used);
                // Roll every unit independently. A fully taken stack turns into the first roll,
                // the other rolls are dropped at the player.
                if (take >= qty) {
                    ic.setItemStack(new ItemStack(randomId(pool), 1));
                    for (int roll = 1; roll < take; roll++) {
                        ItemUtils.dropItem(playerRef, new ItemStack(randomId(pool), 1), store);
                    }
                } else {
                    // The partly taken stack keeps its item and position with a smaller quantity.
                    ic.setItemStack(stack.withQuantity(qty - take));
                    for (int roll = 0; roll < take; roll++) {
                        ItemUtils.dropItem(playerRef, new ItemStack(randomId(pool), 1), store);
                    }
                }
                used += take;
            }
            return used;
        }

        /** Consumes `amount` from the first matching slot; false when the container has none. */
        private static boolean removeFirstStack(ItemContainer c, String itemId, int amount) {
            if (c == null) return false;
            // The capacity is cast to short because slots are addressed by short; slots 0 to cap-1
            // are scanned.
            short cap = (short) c.getCapacity();
            for (short slot = 0; slot < cap; slot++) {
                ItemStack st = c.getItemStack(slot);
                if (st != null && itemId.equals(st.getItemId())) {
                    // Only the first matching slot is touched, and true is returned as soon as it
                    // is found.
                    c.removeItemStackFromSlot(slot, amount);
                    return true;
                }
            }
            return false;
        }
    }
}
