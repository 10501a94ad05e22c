// Stand-in for Minecraft's ServerLevel (host stub, not the real class).
package net.minecraft.server.level;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.world.ForgeChunkManager;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    /** Host: this level's forced-chunk tickets, kept by the world across restarts. */
    public final Set<ForgeChunkManager.Ticket> forcedTickets;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Map<String, CompoundTag> savedData,
            Set<ForgeChunkManager.Ticket> forcedTickets) {
        super(dimension);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(savedData);
        this.forcedTickets = forcedTickets;
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    public void m_8834_(ServerPlayer player) {
        m_7967_(player);
    }

    public void m_143261_(ServerPlayer player, Entity.RemovalReason reason) {
        player.m_142687_(reason);
    }

    /** Host: ticks every entity that is not removed, over a copy (a tick may remove entities). */
    public void tick() {
        for (Entity entity : List.copyOf(entities)) {
            if (!entity.m_213877_()) {
                entity.m_8119_();
            }
        }
    }
}
