package de.fenmenex.paintings;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hypixel.hytale.server.core.asset.AssetModule;
import com.hypixel.hytale.server.core.plugin.JavaPluginInit;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;

class FenmenexPaintingsTest {

    @TempDir
    Path mods;

    /** Each test is a fresh server: no packs, no systems, and the plugin's class as newly loaded. */
    @BeforeEach
    void freshServer() {
        AssetModule.get().getAssetPacks().forEach(pack -> AssetModule.get().unregisterPack(pack.id()));
        EntityStore.REGISTRY.clear();
        FenmenexPaintings.config = new FenmenexPaintings.Config();
    }

    /** Sets the plugin up as the server does, its jar in the mods folder. */
    private void start() throws Exception {
        JsonObject manifest = JsonParser.parseString(
                new String(getClass().getResourceAsStream("/manifest.json").readAllBytes())).getAsJsonObject();
        new FenmenexPaintings(new JavaPluginInit(manifest, mods.resolve("FenmenexPaintings.jar"),
                mods.resolve("de.fenmenex_FenmenexPaintings"))).setup();
    }

    private static JsonObject read(Path file) throws Exception {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    @Test
    void configIsWrittenOnceReadClampedAndFallsBackWhenBroken() throws Exception {
        start();
        Path file = mods.resolve("de.fenmenex_FenmenexPaintings/config.json");
        JsonObject defaults = read(file);
        assertEquals(20, defaults.get("smallLeather").getAsInt());
        assertEquals(3.0f, defaults.get("craftSeconds").getAsFloat());

        String edited = "{\"smallLeather\": -5, \"largeEssence\": 7, \"craftSeconds\": -1}";
        Files.writeString(file, edited);
        start();
        assertEquals(edited, Files.readString(file));
        assertEquals(0, FenmenexPaintings.config.smallLeather);
        assertEquals(7, FenmenexPaintings.config.largeEssence);
        assertEquals(0f, FenmenexPaintings.config.craftSeconds);
        assertEquals(2, FenmenexPaintings.config.smallEssence);

        Files.writeString(file, "{broken");
        start();
        assertEquals(20, FenmenexPaintings.config.smallLeather);
        assertEquals("{broken", Files.readString(file));
    }
}
