// Stand-in for the game server, not the server.
package com.hypixel.hytale.server.core.asset;

import com.google.gson.JsonObject;
import com.hypixel.hytale.assetstore.AssetPack;

import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class AssetModule {

    private static final AssetModule INSTANCE = new AssetModule();

    private final Map<String, AssetPack> packs = new LinkedHashMap<>();

    public static AssetModule get() {
        return INSTANCE;
    }

    @Nullable
    public AssetPack getAssetPack(String id) {
        return packs.get(id);
    }

    public void registerPack(String id, Path root, JsonObject manifest, AssetPack.PackSource source) {
        packs.put(id, new AssetPack(id, root, manifest, source));
    }

    public void unregisterPack(String id) {
        packs.remove(id);
    }

    public Collection<AssetPack> getAssetPacks() {
        return List.copyOf(packs.values());
    }
}
