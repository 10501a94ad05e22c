/*
 * Holds one saved anchor's name, skin id, display name, dimension, position, rotation, owner and
 * creation time, and converts it to and from a CompoundTag. save writes each field under a fixed
 * key, and load reads those keys back, returning null when the Name or SkinId check fails and
 * filling defaults for other missing keys.
 */
package com.evraren.stay.data;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public record AnchorRecord(String name, UUID skinId, String displayName, ResourceLocation dimension, double x, double y, double z, float yaw, float pitch, UUID owner, long createdAt) {
    public ResourceKey<Level> dimensionKey() {
        return ResourceKey.m_135785_(Registries.f_256858_, dimension);
    }

    /**
     * Returns a copy with only position and rotation replaced; identity, owner and creation time
     * carry over.
     */
    public AnchorRecord withPosition(double nx, double ny, double nz, float nyaw, float npitch) {
        return new AnchorRecord(name, skinId, displayName, dimension, nx, ny, nz, nyaw, npitch, owner, createdAt);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", name);
        tag.m_128362_("SkinId", skinId);
        tag.m_128359_("DisplayName", displayName);
        tag.m_128359_("Dimension", dimension.toString());
        tag.m_128347_("X", x);
        tag.m_128347_("Y", y);
        tag.m_128347_("Z", z);
        tag.m_128350_("Yaw", yaw);
        tag.m_128350_("Pitch", pitch);
        // Owner is optional, so it is written only when set, and load turns its absence back into
        // null.
        if (owner != null) tag.m_128362_("Owner", owner);
        tag.m_128356_("CreatedAt", createdAt);
        return tag;
    }

    public static @Nullable AnchorRecord load(CompoundTag tag) {
        if (!tag.m_128441_("Name") || !tag.m_128403_("SkinId")) {
            return null;
        }
        // A dimension string that yields null here sends the anchor to the overworld instead.
        ResourceLocation dimension = ResourceLocation.m_135820_(tag.m_128461_("Dimension"));
        if (dimension == null) {
            dimension = new ResourceLocation("minecraft", "overworld");
        }

        String name = tag.m_128461_("Name");
        // A missing display name falls back to the anchor name, and a missing creation time
        // becomes 0.
        String displayName = tag.m_128441_("DisplayName") ? tag.m_128461_("DisplayName") : name;
        UUID owner = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
        return new AnchorRecord(name, tag.m_128342_("SkinId"), displayName, dimension,
                tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z"),
                tag.m_128457_("Yaw"), tag.m_128457_("Pitch"), owner,
                tag.m_128441_("CreatedAt") ? tag.m_128454_("CreatedAt") : 0L);
    }
}
