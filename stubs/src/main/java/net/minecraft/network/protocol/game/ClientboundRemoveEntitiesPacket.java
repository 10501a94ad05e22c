// Stand-in for Minecraft's ClientboundRemoveEntitiesPacket (host stub, not the real class).
package net.minecraft.network.protocol.game;

import java.util.Arrays;
import java.util.List;

import net.minecraft.network.protocol.Packet;

public record ClientboundRemoveEntitiesPacket(List<Integer> entityIds) implements Packet<Object> {
    public ClientboundRemoveEntitiesPacket(int... entityIds) {
        this(Arrays.stream(entityIds).boxed().toList());
    }
}
