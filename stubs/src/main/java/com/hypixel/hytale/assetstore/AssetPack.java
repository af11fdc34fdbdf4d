// Stand-in for the game server, not the server.
package com.hypixel.hytale.assetstore;

import com.google.gson.JsonObject;

import java.nio.file.Path;

public record AssetPack(String id, Path root, JsonObject manifest, PackSource source) {

    public enum PackSource { MODS }
}
