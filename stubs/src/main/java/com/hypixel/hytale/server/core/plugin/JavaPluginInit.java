// Stand-in for the game server, not the server.
package com.hypixel.hytale.server.core.plugin;

import com.google.gson.JsonObject;

import java.nio.file.Path;

/** The jar's manifest.json, the jar's path and the plugin's data directory. */
public record JavaPluginInit(JsonObject manifest, Path file, Path dataDirectory) {
}
