// Stand-in for Minecraft's ServerGamePacketListenerImpl (host stub, not the real class): keeps what it was sent.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.Packet;

public class ServerGamePacketListenerImpl {
    /** Host: the vanilla packets sent to this player, in order. */
    public final List<Packet<?>> sent = new ArrayList<>();
    /** Host: the integrated client behind this connection; null for any other player. */
    @Nullable public Minecraft client;

    public void m_9829_(Packet<?> packet) {
        sent.add(packet);
    }
}
