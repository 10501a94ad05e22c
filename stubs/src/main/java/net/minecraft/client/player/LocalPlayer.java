// Stand-in for Minecraft's LocalPlayer (host stub, not the real class).
package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class LocalPlayer {
    public final List<Component> chat = new ArrayList<>();

    public void m_5661_(Component message, boolean actionBar) {
        chat.add(message);
    }
}
