// Stand-in for Minecraft's PlayerList (host stub, not the real class).
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    /** Host: a player joins. */
    public void add(ServerPlayer player) {
        players.add(player);
    }

    public List<ServerPlayer> m_11314_() {
        return List.copyOf(players);
    }

    @Nullable
    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer player : players) {
            if (player.m_20148_().equals(id)) {
                return player;
            }
        }
        return null;
    }

    /**
     * The overlay flag is ignored in this stub; in Minecraft, true shows the message above the
     * hotbar instead of in chat.
     */
    public void m_240416_(Component message, boolean overlay) {
        for (ServerPlayer player : m_11314_()) {
            player.m_213846_(message);
        }
    }
}
