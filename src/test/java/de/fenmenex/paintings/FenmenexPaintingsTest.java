/*
 * Tests the plugin's setup against a world, an entity store and one player entity standing at (0,
 * 64, 0), all built anew for each test instance. start() builds the plugin from the classpath
 * manifest and the temporary mods folder and runs only setup(). The tests then check one of three
 * things: the config file and recipe pack it writes, the packs listed in AssetModule, or the items
 * left after craft() fires a crafting event. AssetModule, EntityStore.REGISTRY and
 * FenmenexPaintings.config are static and outlive a test, so freshServer resets them before each
 * one.
 */
package de.fenmenex.paintings;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hypixel.hytale.assetstore.AssetPack;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.asset.AssetModule;
import com.hypixel.hytale.server.core.asset.type.item.config.CraftingRecipe;
import com.hypixel.hytale.server.core.entity.ItemUtils;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.event.events.ecs.CraftRecipeEvent;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.inventory.MaterialQuantity;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.entity.item.ItemComponent;
import com.hypixel.hytale.server.core.plugin.ExampleServer;
import com.hypixel.hytale.server.core.plugin.JavaPluginInit;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.joml.Vector3d;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static de.fenmenex.paintings.FenmenexPaintings.MYSTERY_LARGE;
import static de.fenmenex.paintings.FenmenexPaintings.MYSTERY_SMALL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FenmenexPaintingsTest {

    /**
     * JUnit gives each test a new empty directory, so one test's config and recipe pack never
     * reach another; it serves as the mods folder holding the data folder and the pack folder.
     */
    @TempDir
    Path mods;

    private final World world = new World();
    private final Store<EntityStore> store = world.getEntityStore().getStore();
    private final Player player = new Player();
    /**
     * The TransformComponent is needed because ItemUtils.dropItem reads the player's position, so
     * items dropped here lie at (0, 64, 0).
     */
    private final Ref<EntityStore> playerRef = store.addEntity(Map.of(Player.getComponentType(), player,
            TransformComponent.getComponentType(), new TransformComponent(new Vector3d(0, 64, 0))));

    /** Each test is a fresh server: no packs, no systems, and the plugin's class as newly loaded. */
    @BeforeEach
    void freshServer() {
        // AssetModule.get() returns one instance for the whole JVM, so packs registered in an
        // earlier test would otherwise still be listed.
        AssetModule.get().getAssetPacks().forEach(pack -> AssetModule.get().unregisterPack(pack.id()));
        // Without this, a crafting event would also reach the systems registered by earlier tests'
        // setups.
        EntityStore.REGISTRY.clear();
        FenmenexPaintings.config = new FenmenexPaintings.Config();
    }

    /** Sets the plugin up as the server does, its jar in the mods folder. */
    private void start() throws Exception {
        JsonObject manifest = JsonParser.parseString(
                new String(getClass().getResourceAsStream("/manifest.json").readAllBytes())).getAsJsonObject();
        // Unlike ExampleServer.main, only setup() is run, never start() or shutdown(); the data
        // folder follows the Group_Name pattern that main builds.
        new FenmenexPaintings(new JavaPluginInit(manifest, mods.resolve("FenmenexPaintings.jar"),
                mods.resolve("de.fenmenex_FenmenexPaintings"))).setup();
    }

    private Path configFile() {
        return mods.resolve("de.fenmenex_FenmenexPaintings/config.json");
    }

    /** A later start of the server, which registers the pack folders under their manifests' ids first. */
    private void restart(String config) throws Exception {
        // freshServer() resets only in-memory state, so this file is what the next setup() reads;
        // writing it needs the data folder to exist, which holds only after an earlier start() in
        // the same test.
        Files.writeString(configFile(), config);
        freshServer();
        // Registers the recipe pack folder left by the previous start(), as a later launch would
        // find it, so setup() meets its own pack already present.
        ExampleServer.registerPackFolders(mods);
        start();
    }

    private static JsonObject read(Path file) throws Exception {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    @Test
    void configIsWrittenOnceReadClampedAndFallsBackWhenBroken() throws Exception {
        // With no config file yet, setup writes the defaults, among them 20 small leather and 3.0
        // craft seconds.
        start();
        Path file = configFile();
        JsonObject defaults = read(file);
        assertEquals(20, defaults.get("smallLeather").getAsInt());
        assertEquals(3.0f, defaults.get("craftSeconds").getAsFloat());

        // smallLeather -5 and craftSeconds -1 must be clamped to 0, largeEssence 7 is kept, and
        // the absent smallEssence takes its default of 2.
        String edited = "{\"smallLeather\": -5, \"largeEssence\": 7, \"craftSeconds\": -1}";
        Files.writeString(file, edited);
        start();
        // Clamping changes only the loaded values; an existing config file is not rewritten.
        assertEquals(edited, Files.readString(file));
        assertEquals(0, FenmenexPaintings.config.smallLeather);
        assertEquals(7, FenmenexPaintings.config.largeEssence);
        assertEquals(0f, FenmenexPaintings.config.craftSeconds);
        assertEquals(2, FenmenexPaintings.config.smallEssence);

        // Unparseable JSON gives the defaults back rather than keeping the 0 loaded by the
        // previous start, and the broken file is left untouched.
        Files.writeString(file, "{broken");
        start();
        assertEquals(20, FenmenexPaintings.config.smallLeather);
        assertEquals("{broken", Files.readString(file));
    }

    @Test
    void recipePackIsWrittenFromConfigAndRegisteredOnce() throws Exception {
        start();
        // The pack folder lies beside the data folder under mods, so registerPackFolders finds it
        // on restart; each recipe file is named after its mystery item id.
        Path recipes = mods.resolve("FenmenexPaintingsRecipes/Server/Item/Recipes/FenmenexPaintings");
        JsonObject large = read(recipes.resolve(MYSTERY_LARGE + ".json"));
        // JsonParser.parseString is lenient, so the unquoted keys here parse, and JsonElement
        // equality compares structure, array order included.
        assertEquals(JsonParser.parseString("[{ItemId:Ingredient_Leather_Light,Quantity:30},"
                + "{ItemId:Ingredient_Life_Essence_Concentrated,Quantity:3}]"), large.get("Input"));
        assertEquals(JsonParser.parseString("[{Id:Furniture_Bench,Type:Crafting,Categories:[Furniture_Misc]}]"),
                large.get("BenchRequirement"));
        assertEquals(3.0f, large.get("TimeSeconds").getAsFloat());

        // smallLeather 0 must drop the leather entry instead of writing Quantity 0, and
        // craftSeconds 0 must leave TimeSeconds out.
        restart("{\"smallLeather\": 0, \"craftSeconds\": 0}");
        // The pack registered from its folder and whatever setup registers must end as exactly one
        // entry, under RECIPE_PACK_ID.
        assertEquals(List.of(FenmenexPaintings.RECIPE_PACK_ID),
                AssetModule.get().getAssetPacks().stream().map(AssetPack::id).toList());
        JsonObject small = read(recipes.resolve(MYSTERY_SMALL + ".json"));
        assertEquals(JsonParser.parseString("[{ItemId:Ingredient_Life_Essence_Concentrated,Quantity:2}]"),
                small.get("Input"));
        assertFalse(small.has("TimeSeconds"));
    }

    @Test
    void disabledRecipesUnregisterAndDeleteThePack() throws Exception {
        start();
        // restart() registers the pack from the first start's folder, so setup with recipes
        // disabled has to unregister it as well as delete the folder.
        restart("{\"recipesEnabled\": false}");
        assertTrue(AssetModule.get().getAssetPacks().isEmpty());
        assertFalse(Files.exists(mods.resolve("FenmenexPaintingsRecipes")));
    }

    /** The player crafts a recipe with this output, then the swap passes run out. */
    private void craft(String outputId, int crafted) throws Exception {
        // The recipe's single output is outputId; crafted is how many were made, and so how many
        // mysteries the swap should replace.
        store.invoke(playerRef, new CraftRecipeEvent.Post(new CraftingRecipe(new MaterialQuantity(outputId, 1)), crafted));
        // The tests assume the swap passes finish within this fixed 500 ms.
        Thread.sleep(500);
        // join() blocks until world::execute has run the empty task, so the checks follow work
        // already queued to the world ahead of it.
        CompletableFuture.runAsync(() -> {}, world::execute).join();
    }

    private List<ItemStack> inventory() {
        List<ItemStack> stacks = new ArrayList<>();
        for (ItemContainer c : List.of(player.getInventory().getHotbar(), player.getInventory().getStorage(),
                player.getInventory().getBackpack())) {
            for (short slot = 0; slot < c.getCapacity(); slot++) {
                if (c.getItemStack(slot) != null) stacks.add(c.getItemStack(slot));
            }
        }
        return stacks;
    }

    /**
     * An empty list passes these checks, so callers assert the count first; the last three
     * characters of the mystery id tie each painting to its size.
     */
    private void assertPaintings(String mystery, List<ItemStack> stacks) {
        for (ItemStack stack : stacks) {
            assertTrue(FenmenexPaintings.POOLS.get(mystery).contains(stack.getItemId()), stack.toString());
            assertTrue(stack.getItemId().endsWith(mystery.substring(mystery.length() - 3)), stack.toString());
            assertEquals(1, stack.getQuantity());
        }
    }

    @Test
    void craftedMysteriesInHotbarAndStorageBecomePaintingsOfTheirSize() throws Exception {
        start();
        // With one large mystery in the hotbar, one in storage and 2 crafted, both must be
        // replaced, leaving exactly two stacks of one painting each.
        player.getInventory().getHotbar().addItemStack(new ItemStack(MYSTERY_LARGE, 1));
        player.getInventory().getStorage().addItemStack(new ItemStack(MYSTERY_LARGE, 1));
        craft(MYSTERY_LARGE, 2);
        assertEquals(2, inventory().size());
        assertPaintings(MYSTERY_LARGE, inventory());
    }

    @Test
    void groundMysteriesAreSwappedAsWholeStackOrInPart() throws Exception {
        start();
        // With 3 crafted, the single small mystery is swapped whole and 2 are taken from the five,
        // which then reads 3x.
        ItemUtils.dropItem(playerRef, new ItemStack(MYSTERY_SMALL, 1), store);
        Ref<EntityStore> five = ItemUtils.dropItem(playerRef, new ItemStack(MYSTERY_SMALL, 5), store);
        craft(MYSTERY_SMALL, 3);
        List<ItemStack> ground = new ArrayList<>();
        // The entities other than the player and the five-stack must be three paintings, one for
        // each of the 1 + 2 mysteries replaced.
        for (Ref<EntityStore> ref : store.getRefs()) {
            if (ref != playerRef && ref != five) ground.add(store.getComponent(ref, ItemComponent.getComponentType()).getItemStack());
        }
        assertEquals(3, ground.size());
        assertPaintings(MYSTERY_SMALL, ground);
        assertEquals("3x " + MYSTERY_SMALL, store.getComponent(five, ItemComponent.getComponentType()).getItemStack().toString());
        // Mysteries on the ground are replaced on the ground, so no painting lands in the
        // inventory.
        assertTrue(inventory().isEmpty());
    }

    @Test
    void aRecipeWithoutMysteryOutputChangesNothing() throws Exception {
        start();
        player.getInventory().getHotbar().addItemStack(new ItemStack(MYSTERY_LARGE, 1));
        // A recipe without a mystery output leaves the hotbar as it was; the expected text is
        // List.toString over ItemStack's "quantity x id" form.
        craft("Furniture_Chair", 1);
        assertEquals("[1x " + MYSTERY_LARGE + "]", inventory().toString());
    }
}
