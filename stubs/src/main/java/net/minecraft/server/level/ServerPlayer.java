// Stand-in for Minecraft's ServerPlayer (host stub, not the real class).
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl();
    /** Host: the vanilla permission level (0-4). */
    public int permissionLevel;
    /** Host: the system messages this player was sent. */
    public final List<Component> messages = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
    }

    /** A player's tick posts the player tick events around the entity's own tick. */
    @Override
    public void m_8119_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.m_8119_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    @Override
    public boolean m_20310_(int level) {
        return permissionLevel >= level;
    }

    /** Kept, and shown in the chat of this player's client if it has one. */
    public void m_213846_(Component message) {
        messages.add(message);
        if (f_8906_.client != null) {
            LocalPlayer shown = f_8906_.client.f_91074_;
            f_8906_.client.execute(() -> shown.m_5661_(message, false));
        }
    }

    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level != m_9236_()) {
            m_9236_().entities.remove(this);
            setLevel(level);
            level.m_8834_(this);
        }
        m_7678_(x, y, z, yRot, xRot);
    }
}
