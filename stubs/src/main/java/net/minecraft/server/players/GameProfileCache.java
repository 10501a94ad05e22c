// Stand-in for Minecraft's GameProfileCache (host stub, not the real class): joined players and usercache.json.
package net.minecraft.server.players;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.Util;

public class GameProfileCache {
    private final Map<String, GameProfile> byName = new ConcurrentHashMap<>();

    /** Reads the JSON array of {"name", "uuid"} objects in the file, when there is one. */
    public GameProfileCache(Path file) {
        if (!Files.exists(file)) {
            return;
        }
        try (Reader reader = Files.newBufferedReader(file)) {
            for (JsonElement element : JsonParser.parseReader(reader).getAsJsonArray()) {
                JsonObject entry = element.getAsJsonObject();
                add(new GameProfile(UUID.fromString(entry.get("uuid").getAsString()), entry.get("name").getAsString()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void add(GameProfile profile) {
        byName.put(profile.getName().toLowerCase(Locale.ROOT), profile);
    }

    /** Looks the name up, case-insensitively, and answers off the server thread. */
    public void m_143967_(String name, Consumer<Optional<GameProfile>> callback) {
        Util.m_183991_().execute(() -> callback.accept(Optional.ofNullable(byName.get(name.toLowerCase(Locale.ROOT)))));
    }
}
