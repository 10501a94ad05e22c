/*
 * Declares the server-side settings in four TOML sections and exposes each one through a static
 * getter. A static initializer builds the spec once: the builder runs the private constructor,
 * which defines every value. The resulting instance backs all the getters, while the spec is
 * handed to Forge for registration.
 */
package com.evraren.stay;

import net.minecraftforge.common.ForgeConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Server-side configuration. Defaults: a small anchor budget, only the anchor's own chunk
 * forceloaded, and a permission gate so strangers cannot stand up a dozen fake players.
 */
public final class StayConfig {

    public static final ForgeConfigSpec SPEC;
    private static final StayConfig INSTANCE;

    private final ForgeConfigSpec.IntValue maxAnchors;
    private final ForgeConfigSpec.IntValue chunkRadius;
    private final ForgeConfigSpec.BooleanValue tickingChunks;
    private final ForgeConfigSpec.IntValue permissionLevel;
    private final ForgeConfigSpec.BooleanValue showInTabList;
    private final ForgeConfigSpec.BooleanValue restoreOnStart;
    private final ForgeConfigSpec.BooleanValue allowNameLookup;
    private final ForgeConfigSpec.BooleanValue invulnerable;
    private final ForgeConfigSpec.BooleanValue announceToEveryone;

    static {
        // configure calls the constructor with the builder and returns both the populated instance
        // and the built spec, so INSTANCE and SPEC describe the same set of values.
        final Pair<StayConfig, ForgeConfigSpec> pair = new ForgeConfigSpec.Builder().configure(StayConfig::new);
        INSTANCE = pair.getLeft();
        SPEC = pair.getRight();
    }

    private StayConfig(final ForgeConfigSpec.Builder b) {
        // Each push opens a section that the matching pop must close before the next push,
        // otherwise later keys would nest inside it.
        b.comment("Stay - anchor behaviour").push("anchors");
        // A value outside 1..64 in the file fails the spec's range check and is replaced by the
        // default of 4.
        maxAnchors = b
                .comment("Maximum number of anchors that can exist at once across all dimensions.")
                .defineInRange("maxAnchors", 4, 1, 64);
        invulnerable = b
                .comment("Anchors ignore all damage and cannot be pushed. Turn off if you want them",
                        "to be killable by mobs or players (they still never move on their own).")
                .define("invulnerable", true);
        b.pop();

        b.comment("Chunk loading").push("chunks");
        // Forces a square of (2r+1)^2 chunks per anchor. For example, radius 4 gives 9x9 = 81
        // chunks, and with maxAnchors at 64 that is up to 5184 forced chunks.
        chunkRadius = b
                .comment("Chunks force-loaded around each anchor. 0 = only the chunk it stands in.",
                        "Radius 1 = 3x3, radius 2 = 5x5. Higher values cost server performance.")
                .defineInRange("chunkRadius", 0, 0, 4);
        // Passed as the ticking flag of each forced-chunk request.
        tickingChunks = b
                .comment("Force-loaded chunks tick fully (mobs spawn, spawners run, crops grow).",
                        "Turn off only if you want the chunks merely loaded, not simulated.")
                .define("tickingChunks", true);
        b.pop();

        b.comment("Commands and visibility").push("access");
        // The 0..4 range covers the vanilla permission levels.
        permissionLevel = b
                .comment("Vanilla permission level required to use /stay. 0 = everyone, 2 = ops.")
                .defineInRange("permissionLevel", 2, 0, 4);
        showInTabList = b
                .comment("Show anchors in the player list. Turning this off keeps the anchor working",
                        "but it will render with a default skin, since skins travel with the list entry.")
                .define("showInTabList", true);
        announceToEveryone = b
                .comment("Broadcast anchor placement/removal to all players instead of just the operator.")
                .define("announceToEveryone", false);
        b.pop();

        b.comment("Persistence").push("persistence");
        restoreOnStart = b
                .comment("Recreate saved anchors when the server finishes starting.")
                .define("restoreOnStart", true);
        allowNameLookup = b
                .comment("Allow '/stay here <name> as <player>' to resolve a username against Mojang.",
                        "Disable on offline-mode or air-gapped servers; UUIDs still work.")
                .define("allowNameLookup", true);
        b.pop();
    }

    /**
     * Each getter reads through INSTANCE at call time instead of caching a copy of the value.
     */
    public static int maxAnchors() {
        return INSTANCE.maxAnchors.get();
    }

    public static int chunkRadius() {
        return INSTANCE.chunkRadius.get();
    }

    public static boolean tickingChunks() {
        return INSTANCE.tickingChunks.get();
    }

    public static int permissionLevel() {
        return INSTANCE.permissionLevel.get();
    }

    public static boolean showInTabList() {
        return INSTANCE.showInTabList.get();
    }

    public static boolean restoreOnStart() {
        return INSTANCE.restoreOnStart.get();
    }

    public static boolean allowNameLookup() {
        return INSTANCE.allowNameLookup.get();
    }

    public static boolean invulnerable() {
        return INSTANCE.invulnerable.get();
    }

    /**
     * The getter name is shorter than the announceToEveryone key it reads.
     */
    public static boolean announce() {
        return INSTANCE.announceToEveryone.get();
    }
}
