// Stand-in for Minecraft's ClientboundAddPlayerPacket (host stub, not the real class).
package net.minecraft.network.protocol.game;

import java.util.UUID;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.player.Player;

public record ClientboundAddPlayerPacket(int entityId, UUID playerId, double x, double y, double z) implements Packet<Object> {
    public ClientboundAddPlayerPacket(Player player) {
        this(player.m_19879_(), player.m_20148_(), player.m_20185_(), player.m_20186_(), player.m_20189_());
    }
}
