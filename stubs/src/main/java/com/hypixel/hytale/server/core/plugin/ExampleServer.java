// Stand-in for the game server, not the server: an example that does the server's part.
package com.hypixel.hytale.server.core.plugin;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import org.joml.Vector3d;

/** Usage: ExampleServer modsDir outputId crafted inInventory onGround */
public class ExampleServer {

    public static void main(String[] args) throws Exception {
        Path mods = Path.of(args[0]);
        registerPackFolders(mods);
        // Each jar's Main class, created through a class loader of its own.
        for (Path jar : list(mods)) {
            if (!jar.toString().endsWith(".jar")) continue;
            URLClassLoader loader = new URLClassLoader(new URL[]{jar.toUri().toURL()}, ExampleServer.class.getClassLoader());
            JsonObject manifest = JsonParser.parseString(new String(
                    loader.findResource("manifest.json").openStream().readAllBytes())).getAsJsonObject();
            JavaPlugin plugin = (JavaPlugin) loader.loadClass(manifest.get("Main").getAsString())
                    .getConstructor(JavaPluginInit.class)
                    .newInstance(new JavaPluginInit(manifest, jar, mods.resolve(id(manifest, "_"))));
            plugin.setup();
            plugin.start();
            System.out.println("Loaded plugin " + id(manifest, ":") + " from " + jar);
            Runtime.getRuntime().addShutdownHook(new Thread(plugin::shutdown));
        }
        for (AssetPack pack : AssetModule.get().getAssetPacks()) {
            System.out.println("Registered asset pack " + pack.id() + " at " + pack.root());
        }
        craft(args[1], Integer.parseInt(args[2]), Integer.parseInt(args[3]), Integer.parseInt(args[4]));
        System.exit(0);
    }

    /** Registers every folder of modsDir that holds a manifest.json under that manifest's Group:Name. */
    public static void registerPackFolders(Path modsDir) throws Exception {
        for (Path dir : list(modsDir)) {
            if (!Files.exists(dir.resolve("manifest.json"))) continue;
            JsonObject manifest = JsonParser.parseString(Files.readString(dir.resolve("manifest.json"))).getAsJsonObject();
            AssetModule.get().registerPack(id(manifest, ":"), dir, manifest, AssetPack.PackSource.MODS);
        }
    }

    /** A player crafts outputId with inInventory of it in the hotbar and a stack of onGround beside them. */
    private static void craft(String outputId, int crafted, int inInventory, int onGround) throws Exception {
        CraftingRecipe recipe = null;
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
        for (AssetPack pack : AssetModule.get().getAssetPacks()) {
            Path recipes = pack.root().resolve("Server/Item/Recipes");
            try (Stream<Path> files = Files.exists(recipes) ? Files.walk(recipes) : Stream.empty()) {
                for (Path file : files.filter(f -> f.toString().endsWith(".json")).toList()) {
                    CraftingRecipe read = gson.fromJson(Files.readString(file), CraftingRecipe.class);
                    for (MaterialQuantity output : read.getOutputs()) {
                        if (outputId.equals(output.getItemId())) recipe = read;
                    }
                }
            }
        }
        if (recipe == null) {
            System.out.println("No registered pack has a recipe for " + outputId);
            return;
        }
        World world = new World();
        Store<EntityStore> store = world.getEntityStore().getStore();
        Player player = new Player();
        Ref<EntityStore> playerRef = store.addEntity(Map.of(Player.getComponentType(), player,
                TransformComponent.getComponentType(), new TransformComponent(new Vector3d(0, 64, 0))));
        if (inInventory > 0) player.getInventory().getHotbar().addItemStack(new ItemStack(outputId, inInventory));
        if (onGround > 0) ItemUtils.dropItem(playerRef, new ItemStack(outputId, onGround), store);
        System.out.println("Crafted " + crafted + "x " + outputId + ", with " + inInventory
                + " in the inventory and " + onGround + " on the ground");
        store.invoke(playerRef, new CraftRecipeEvent.Post(recipe, crafted));

        // The plugin's swap passes are over within a second; the result is read on the world's thread.
        Thread.sleep(1000);
        CompletableFuture.runAsync(() -> {
            print("hotbar", player.getInventory().getHotbar());
            print("storage", player.getInventory().getStorage());
            print("backpack", player.getInventory().getBackpack());
            for (Ref<EntityStore> ref : store.getRefs()) {
                ItemComponent item = store.getComponent(ref, ItemComponent.getComponentType());
                if (item != null) System.out.println("ground: " + item.getItemStack());
            }
        }, world::execute).join();
    }

    private static void print(String name, ItemContainer container) {
        for (short slot = 0; slot < container.getCapacity(); slot++) {
            if (container.getItemStack(slot) != null) System.out.println(name + "[" + slot + "]: " + container.getItemStack(slot));
        }
    }

    private static List<Path> list(Path dir) throws Exception {
        try (Stream<Path> entries = Files.list(dir)) {
            return entries.sorted().toList();
        }
    }

    private static String id(JsonObject manifest, String separator) {
        return manifest.get("Group").getAsString() + separator + manifest.get("Name").getAsString();
    }
}
