/*
 * Keeps all of a server's anchors in one saved-data file, keyed by lower-cased name so lookups
 * ignore case. get loads that file and pulls in anchors from the legacy file the first time the
 * current one is empty, and load also converts an older single-anchor layout. Each mutating method
 * calls m_77762_ only when the map actually changed, and m_7176_ writes all anchors back as one
 * list.
 */
package com.evraren.stay.data;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public class StayData extends SavedData {
    private static final String FILE_ID = "stay_anchors";
    private static final String LEGACY_FILE_ID = "grinderplayer_data";

    /**
     * Insertion order is the order anchors are saved and listed; replacing an existing key keeps
     * its place.
     */
    private final Map<String, AnchorRecord> anchors = new LinkedHashMap<>();

    public static StayData create() {
        return new StayData();
    }

    public static StayData load(CompoundTag tag) {
        StayData data = new StayData();
        // Type 9 is the NBT list type and 10 the compound type, so a tag with an Anchors list
        // returns here without checking the older layout. Records that AnchorRecord.load rejects
        // are skipped, and two names differing only in case collapse to the later one.
        if (tag.m_128425_("Anchors", 9)) {
            ListTag list = tag.m_128437_("Anchors", 10);
            for (int i = 0; i < list.size(); i++) {
                AnchorRecord record = AnchorRecord.load(list.m_128728_(i));
                if (record != null) {
                    data.anchors.put(record.name().toLowerCase(), record);
                }
            }
            return data;
        }
        // Older format held a single anchor; convert it into one named "main".
        if (tag.m_128471_("Active") && tag.m_128403_("PlayerUUID")) {
            CompoundTag migrated = new CompoundTag();
            migrated.m_128359_("Name", "main");
            migrated.m_128362_("SkinId", tag.m_128342_("PlayerUUID"));
            migrated.m_128359_("DisplayName", "Stay");
            migrated.m_128359_("Dimension", tag.m_128441_("Dimension") ? tag.m_128461_("Dimension") : "minecraft:overworld");
            migrated.m_128347_("X", tag.m_128459_("X"));
            migrated.m_128347_("Y", tag.m_128459_("Y"));
            migrated.m_128347_("Z", tag.m_128459_("Z"));
            migrated.m_128350_("Yaw", tag.m_128457_("Yaw"));
            migrated.m_128350_("Pitch", tag.m_128457_("Pitch"));
            AnchorRecord record = AnchorRecord.load(migrated);
            if (record != null) {
                data.anchors.put(record.name().toLowerCase(), record);
            }
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (AnchorRecord record : anchors.values()) {
            list.add(record.save());
        }
        tag.m_128365_("Anchors", list);
        return tag;
    }

    public static StayData get(MinecraftServer server) {
        // The current file is loaded or created; only when it holds no anchors is the legacy file
        // consulted, and that lookup may give null.
        StayData data = server.m_129783_().m_8895_().m_164861_(StayData::load, StayData::create, FILE_ID);
        if (data.anchors.isEmpty()) {
            StayData legacy = server.m_129783_().m_8895_().m_164858_(StayData::load, LEGACY_FILE_ID);
            if (legacy != null && !legacy.anchors.isEmpty()) {
                // Anchors are copied in and the legacy copy is cleared, so a later call finds it
                // empty and does not import the same anchors again.
                data.anchors.putAll(legacy.anchors);
                data.m_77762_();
                legacy.clear();
            }
        }
        return data;
    }

    public Collection<AnchorRecord> all() {
        // Returns an unmodifiable copy, so callers can iterate while anchors are added or removed.
        return List.copyOf(anchors.values());
    }

    public int count() {
        return anchors.size();
    }

    public @Nullable AnchorRecord get(String name) {
        if (name == null) return null;
        return anchors.get(name.toLowerCase());
    }

    public boolean has(String name) {
        if (name == null) return false;
        return anchors.containsKey(name.toLowerCase());
    }

    public void put(AnchorRecord record) {
        anchors.put(record.name().toLowerCase(), record);
        m_77762_();
    }

    public boolean remove(String name) {
        if (name == null) return false;
        boolean removed = anchors.remove(name.toLowerCase()) != null;
        if (removed) {
            m_77762_();
        }
        return removed;
    }

    public boolean rename(String oldName, String newName) {
        if (oldName == null || newName == null || oldName.isBlank() || newName.isBlank()) {
            return false;
        }

        String oldKey = oldName.toLowerCase();
        String newKey = newName.toLowerCase();
        AnchorRecord existing = anchors.get(oldKey);
        if (existing == null) {
            return false;
        }
        // A case-only rename such as farm to Farm maps to the same key and is allowed; any other
        // key already in use refuses the rename.
        if (!oldKey.equals(newKey) && anchors.containsKey(newKey)) {
            return false;
        }

        AnchorRecord renamed = new AnchorRecord(newName, existing.skinId(), existing.displayName(), existing.dimension(),
                existing.x(), existing.y(), existing.z(), existing.yaw(), existing.pitch(), existing.owner(), existing.createdAt());
        // Removing before putting moves the renamed anchor to the end of the saved order.
        anchors.remove(oldKey);
        anchors.put(newKey, renamed);
        m_77762_();
        return true;
    }

    public void clear() {
        if (!anchors.isEmpty()) {
            anchors.clear();
            m_77762_();
        }
    }
}
