package com.evraren.stay.util;

import com.mojang.authlib.GameProfile;
import com.evraren.stay.Stay;
import com.evraren.stay.StayConfig;
import com.evraren.stay.anchor.StayManager;

import java.util.UUID;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ProfileResolver {
    private ProfileResolver() {}

    /**
     * Resolves a create/edit "target" to a {@link GameProfile} with skin textures filled, then reports
     * it on the server thread. Handles the ways a target can be given:
     * <ul>
     *   <li>empty → use this anchor's own UUID from {@link StayManager#defaultSkinId}.</li>
     *   <li>a UUID → used directly. Rejected if a player with that UUID is currently online.</li>
     *   <li>a name → looked up through the server's profile cache to get its UUID, if name lookups are
     *       enabled in the config. Rejected when it is not a plausible username, is unknown, or belongs to
     *       a player who is currently online.</li>
     * </ul>
     * Failures are reported to {@code onFailed} as a translation key.
     */
    public static void resolve(MinecraftServer server, String anchorName, @Nullable String input,
                               String fallbackDisplayName,
                               Consumer<GameProfile> onResolved, Consumer<String> onFailed) {
        if (input == null || input.isBlank()) {
            // The default ID skips the online-player check.
            fillTextures(server, new GameProfile(defaultId(anchorName), fallbackDisplayName), onResolved);
            return;
        }

        UUID parsed = tryParseUuid(input);
        if (parsed != null) {
            // A UUID must not belong to a player who is currently logged in.
            ServerPlayer online = server.m_6846_().m_11259_(parsed);
            if (online != null) {
                onFailed.accept("stay.error.uuid_in_use");
                return;
            }
            fillTextures(server, new GameProfile(parsed, fallbackDisplayName), onResolved);
            return;
        }

        // This is checked before plausibility, so malformed names report lookup_disabled when
        // lookups are off.
        if (!StayConfig.allowNameLookup()) {
            onFailed.accept("stay.error.lookup_disabled");
            return;
        }
        if (!isPlausibleUsername(input)) {
            onFailed.accept("stay.error.bad_target");
            return;
        }
        // The lookup callback may run off the server thread, so the result is handed back through
        // execute. The online check can only happen here, once the name has given a UUID.
        server.m_129927_().m_143967_(input, found -> server.execute(() -> {
            if (found.isEmpty()) {
                onFailed.accept("stay.error.unknown_player");
                return;
            }
            GameProfile resolved = found.get();
            // Refuse a name whose player is currently logged in.
            if (server.m_6846_().m_11259_(resolved.getId()) != null) {
                onFailed.accept("stay.error.uuid_in_use");
                return;
            }
            fillTextures(server, resolved, onResolved);
        }));
    }

    /**
     * Fills the profile's textures through the session service on a background thread and hands the
     * result to {@code onResolved} on the server thread. If the lookup fails, the profile is passed on
     * unchanged, so the default skin is used.
     */
    private static void fillTextures(MinecraftServer server, GameProfile profile, Consumer<GameProfile> onResolved) {
        // Profiles that already carry textures skip the network hop.
        if (profile.getProperties().containsKey("textures")) {
            // Still queued through execute, so callers get the callback on the server thread just
            // as on the async path.
            server.execute(() -> onResolved.accept(profile));
            return;
        }
        java.util.concurrent.CompletableFuture
                .supplyAsync(() -> {
                    try {
                        return server.m_129925_().fillProfileProperties(profile, true);
                    } catch (Exception e) {
                        Stay.LOGGER.debug("Texture lookup failed for {}; using default skin.", profile.getId(), e);
                        // A failed texture lookup still reports success with the bare profile.
                        // onFailed is never called from this method.
                        return profile;
                    }
                }, net.minecraft.Util.m_183991_())
                .thenAccept(filled -> server.execute(() -> onResolved.accept(filled)));
    }

    @Nullable
    private static UUID tryParseUuid(String input) {
        try {
            // A hyphenless 32-hex UUID is not parsed here. It falls through to the name path and
            // is rejected as bad_target, since it is longer than 16 characters.
            return UUID.fromString(input);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    private static boolean isPlausibleUsername(String input) {
        // Accepts 1 to 16 letters, digits or underscores. "Steve_01" passes, while "a b" and "x-y"
        // fail. Blank input never reaches here.
        return input.length() <= 16 && input.matches("[A-Za-z0-9_]+");
    }

    /**
     * UUID used when no target is given: the anchor's own UUID from {@link StayManager#defaultSkinId}.
     */
    private static UUID defaultId(String anchorName) {
        return StayManager.defaultSkinId(anchorName);
    }
}
