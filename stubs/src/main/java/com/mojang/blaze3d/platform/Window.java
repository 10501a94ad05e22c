// Stand-in for Minecraft's Window (host stub, not the real class).
package com.mojang.blaze3d.platform;

public class Window {
    private final int width = 1280;
    private final int height = 720;
    private final int guiScale = 1;

    public int m_85443_() {
        return width;
    }

    public int m_85444_() {
        return height;
    }

    public int getGuiScaledWidth() {
        return width / guiScale;
    }

    public int getGuiScaledHeight() {
        return height / guiScale;
    }
}
