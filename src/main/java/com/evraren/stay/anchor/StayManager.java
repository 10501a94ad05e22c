package com.evraren.stay.anchor;

import com.mojang.authlib.GameProfile;
import com.evraren.stay.Stay;
import com.evraren.stay.StayConfig;
import com.evraren.stay.data.AnchorRecord;
import com.evraren.stay.data.StayData;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.protocol.game.ClientboundAddPlayerPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.common.world.ForgeChunkManager;

/**
 * Owns the live anchor entities and mirrors the saved registry.
 *
 * <p>Handles the anchors' forced-chunk tickets and their sync to clients. The map is a plain
 * {@link LinkedHashMap}, not a concurrent one.
 */
public final class StayManager {

    /** Live anchors, keyed by lowercased name. Insertion ordered so listing is stable. */
    private static final Map<String, StayAnchor> LIVE = new LinkedHashMap<>();

    private StayManager() {
    }

    // --------------------------------------------------------------------------------------------
    // Identity
    // --------------------------------------------------------------------------------------------

    /** The ticket owner id for an anchor. Deterministic, so tickets can be found again after a reload. */
    public static UUID ticketId(final String anchorName) {
        return UUID.nameUUIDFromBytes(("stay-anchor:" + anchorName.toLowerCase()).getBytes(StandardCharsets.UTF_8));
    }

    /** The placeholder skin id used for an anchor with no explicit skin. */
    public static UUID defaultSkinId(final String anchorName) {
        return UUID.nameUUIDFromBytes(("stay-default:" + anchorName.toLowerCase()).getBytes(StandardCharsets.UTF_8));
    }

    // --------------------------------------------------------------------------------------------
    // Queries
    // --------------------------------------------------------------------------------------------

    public static boolean isLive(final String name) {
        final StayAnchor a = LIVE.get(name.toLowerCase());
        return a != null && !a.m_213877_();
    }

    @Nullable
    public static StayAnchor getLive(final String name) {
        return LIVE.get(name.toLowerCase());
    }

    public static Collection<StayAnchor> live() {
        return List.copyOf(LIVE.values());
    }

    // --------------------------------------------------------------------------------------------
    // Lifecycle
    // --------------------------------------------------------------------------------------------

    /**
     * Places (or moves) an anchor. If one with the same name already exists it is removed first.
     */
    public static StayAnchor place(final MinecraftServer server, final ServerLevel level, final String name,
            final GameProfile profile, final double x, final double y, final double z,
            final float yaw, final float pitch, @Nullable final UUID owner) {
        remove(server, name);

        final AnchorRecord record = new AnchorRecord(
                name,
                profile.getId(),
                profile.getName(),
                level.m_46472_().m_135782_(),
                x, y, z, yaw, pitch,
                owner,
                System.currentTimeMillis());

        final StayAnchor anchor = spawnEntity(server, level, record, profile);
        StayData.get(server).put(record);
        return anchor;
    }

    private static StayAnchor spawnEntity(final MinecraftServer server, final ServerLevel level,
            final AnchorRecord record, final GameProfile profile) {
        final StayAnchor anchor = new StayAnchor(level, profile, record.name());
        anchor.m_7678_(record.x(), record.y(), record.z(), record.yaw(), record.pitch());
        anchor.m_5616_(record.yaw());
        anchor.m_5618_(record.yaw());

        level.m_8834_(anchor);
        LIVE.put(record.name().toLowerCase(), anchor);

        forceChunks(level, record.name(), anchor.m_146902_(), true);
        broadcastAdd(server, anchor);

        Stay.LOGGER.info("Anchor '{}' placed at {} {} {} in {}", record.name(),
                (int) record.x(), (int) record.y(), (int) record.z(), record.dimension());
        return anchor;
    }

    /**
     * Renames a saved anchor, keeping its skin, position, owner and {@code createdAt}. Returns false
     * if the old name is unknown, the new name is already taken, or the anchor could not be respawned.
     */
    public static boolean rename(final MinecraftServer server, final String oldName, final String newName) {
        if (oldName == null || newName == null || oldName.isBlank() || newName.isBlank()) {
            return false;
        }
        final String oldKey = oldName.toLowerCase();
        final String newKey = newName.toLowerCase();

        // Names differ only in case: both lead to the same record, so there is nothing to move.
        if (oldKey.equals(newKey)) {
            return StayData.get(server).get(oldKey) != null;
        }

        final StayData data = StayData.get(server);
        final AnchorRecord oldRecord = data.get(oldKey);
        if (oldRecord == null) {
            return false;
        }
        if (data.has(newKey)) {
            return false;
        }

        final StayAnchor oldAnchor = LIVE.get(oldKey);
        if (oldAnchor != null && !oldAnchor.m_213877_()) {
            despawnEntity(server, oldAnchor);
            LIVE.remove(oldKey);
            final ServerLevel oldLevel = oldAnchor.m_284548_();
            forceChunks(oldLevel, oldKey, oldAnchor.m_146902_(), false);
        } else {
            // Anchor is saved but not live - still release the tickets held at its saved position,
            // the same way remove(String) does.
            final ServerLevel oldLevel = server.m_129880_(oldRecord.dimensionKey());
            if (oldLevel != null) {
                forceChunks(oldLevel, oldKey, new ChunkPos((int) Math.floor(oldRecord.x()) >> 4, (int) Math.floor(oldRecord.z()) >> 4), false);
            }
        }

        final AnchorRecord newRecord = new AnchorRecord(newName, oldRecord.skinId(), oldRecord.displayName(), oldRecord.dimension(),
                oldRecord.x(), oldRecord.y(), oldRecord.z(), oldRecord.yaw(), oldRecord.pitch(), oldRecord.owner(), oldRecord.createdAt());
        data.remove(oldKey);
        data.put(newRecord);

        final ServerLevel level = server.m_129880_(newRecord.dimensionKey());
        if (level == null) {
            Stay.LOGGER.warn("Renamed anchor '{}' to '{}', but its dimension {} is unavailable.", oldName, newName, newRecord.dimension());
            return true;
        }
        final GameProfile profile = new GameProfile(newRecord.skinId(), newRecord.displayName());
        try {
            spawnEntity(server, level, newRecord, profile);
        } catch (final Exception e) {
            // Record is still saved; restoreAll() can bring it back later.
            Stay.LOGGER.error("Failed to recreate renamed anchor '{}'.", newName, e);
            return false;
        }
        Stay.LOGGER.info("Anchor '{}' renamed to '{}'.", oldName, newName);
        return true;
    }

    /** Removes an anchor by name. Returns true if one existed. */
    public static boolean remove(final MinecraftServer server, final String name) {
        final String key = name.toLowerCase();
        boolean existed = false;

        final StayAnchor anchor = LIVE.remove(key);
        if (anchor != null) {
            existed = true;
            despawnEntity(server, anchor);
        }

        final StayData data = StayData.get(server);
        final AnchorRecord record = data.get(key);
        if (record != null) {
            existed = true;
            // The anchor may not be live, but its tickets still exist.
            final ServerLevel level = server.m_129880_(record.dimensionKey());
            if (level != null) {
                forceChunks(level, key, new ChunkPos((int) Math.floor(record.x()) >> 4, (int) Math.floor(record.z()) >> 4), false);
            }
            data.remove(key);
        }
        return existed;
    }

    /** Removes every anchor. Returns how many were removed. */
    public static int removeAll(final MinecraftServer server) {
        final List<String> names = new ArrayList<>();
        names.addAll(LIVE.keySet());
        for (final AnchorRecord r : StayData.get(server).all()) {
            names.add(r.name().toLowerCase());
        }
        int removed = 0;
        for (final String name : new HashSet<>(names)) {
            if (remove(server, name)) {
                removed++;
            }
        }
        return removed;
    }

    /** Clean teardown of a live entity - tab list entry, network-visible entity, and the level slot. */
    private static void despawnEntity(final MinecraftServer server, final StayAnchor anchor) {
        if (anchor.m_213877_()) {
            return;
        }
        final ServerLevel level = anchor.m_284548_();
        final ClientboundPlayerInfoRemovePacket infoRemove = new ClientboundPlayerInfoRemovePacket(List.of(anchor.m_20148_()));
        final ClientboundRemoveEntitiesPacket entityRemove = new ClientboundRemoveEntitiesPacket(anchor.m_19879_());
        for (final ServerPlayer p : server.m_6846_().m_11314_()) {
            if (p.m_9236_() != level) {
                continue;
            }
            p.f_8906_.m_9829_(infoRemove);
            p.f_8906_.m_9829_(entityRemove);
        }
        level.m_143261_(anchor, Entity.RemovalReason.DISCARDED);
    }

    /** Brings every saved anchor that is not yet live back into the world, if restoreOnStart is on. */
    public static void restoreAll(final MinecraftServer server) {
        if (!StayConfig.restoreOnStart()) {
            return;
        }
        final StayData data = StayData.get(server);
        if (data.count() == 0) {
            return;
        }
        int restored = 0;
        for (final AnchorRecord record : data.all()) {
            if (isLive(record.name())) {
                continue;
            }
            final ServerLevel level = server.m_129880_(record.dimensionKey());
            if (level == null) {
                Stay.LOGGER.warn("Anchor '{}' references missing dimension {} - leaving it saved but unplaced.",
                        record.name(), record.dimension());
                continue;
            }
            final GameProfile profile = new GameProfile(record.skinId(), record.displayName());
            try {
                spawnEntity(server, level, record, profile);
                restored++;
            } catch (final Exception e) {
                Stay.LOGGER.error("Failed to restore anchor '{}'.", record.name(), e);
            }
        }
        if (restored > 0) {
            Stay.LOGGER.info("Restored {} anchor(s).", restored);
        }
    }

    // --------------------------------------------------------------------------------------------
    // Chunk loading
    // --------------------------------------------------------------------------------------------

    /** Forces (or releases) the chunks around an anchor. */
    private static void forceChunks(final ServerLevel level, final String name, final ChunkPos center, final boolean add) {
        final int radius = StayConfig.chunkRadius();
        final boolean ticking = StayConfig.tickingChunks();
        final UUID owner = ticketId(name);
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                ForgeChunkManager.forceChunk(level, Stay.MOD_ID, owner, center.f_45578_ + dx, center.f_45579_ + dz, add, ticking);
            }
        }
    }

    /** Drops any forced-chunk tickets left behind by a previous run that no longer have an anchor. */
    public static void validateTickets(final ServerLevel level, final ForgeChunkManager.TicketHelper helper) {
        final MinecraftServer server = level.m_7654_();
        final Set<UUID> expected = new HashSet<>();
        for (final AnchorRecord r : StayData.get(server).all()) {
            expected.add(ticketId(r.name()));
        }
        helper.getEntityTickets().forEach((owner, tickets) -> {
            if (!expected.contains(owner)) {
                Stay.LOGGER.info("Dropping orphaned chunk ticket {} in {}.", owner, level.m_46472_().m_135782_());
                helper.removeAllTickets(owner);
            }
        });
    }

    // --------------------------------------------------------------------------------------------
    // Tab list
    // --------------------------------------------------------------------------------------------

    /** Sends a new anchor to every player in its dimension; the tab list entry only if {@code showInTabList}. */
    private static void broadcastAdd(final MinecraftServer server, final StayAnchor anchor) {
        final ClientboundPlayerInfoUpdatePacket infoPacket =
                ClientboundPlayerInfoUpdatePacket.m_247122_(List.of(anchor));
        final ClientboundAddPlayerPacket spawnPacket = new ClientboundAddPlayerPacket(anchor);
        for (final ServerPlayer p : server.m_6846_().m_11314_()) {
            // Only players in the anchor's dimension get it.
            if (p.m_9236_() != anchor.m_9236_()) {
                continue;
            }
            if (StayConfig.showInTabList()) {
                p.f_8906_.m_9829_(infoPacket);
            }
            p.f_8906_.m_9829_(spawnPacket);
        }
    }

    /** Sends every live anchor in the target's dimension to that player, with tab list entries if enabled. */
    public static void sendListEntries(final ServerPlayer target) {
        if (LIVE.isEmpty()) {
            return;
        }
        for (final StayAnchor anchor : LIVE.values()) {
            if (anchor.m_213877_() || target.m_9236_() != anchor.m_9236_()) {
                continue;
            }
            if (StayConfig.showInTabList()) {
                target.f_8906_.m_9829_(ClientboundPlayerInfoUpdatePacket.m_247122_(List.of(anchor)));
            }
            target.f_8906_.m_9829_(new ClientboundAddPlayerPacket(anchor));
        }
    }

    /** Forgets all live anchors without despawning them. */
    public static void clearLive() {
        LIVE.clear();
    }
}
