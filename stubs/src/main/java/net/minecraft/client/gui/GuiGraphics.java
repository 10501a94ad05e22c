// Stand-in for Minecraft's GuiGraphics (host stub, not the real class).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

public class GuiGraphics {
    /** One string drawn: its text, position and colour. */
    public record TextDraw(String text, float x, float y, int color) {
    }

    public final List<TextDraw> texts = new ArrayList<>();
    public int fills;

    public GuiGraphics() {
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int argb) {
        fills++;
    }

    public int drawString(Font font, String text, float x, float y, int color, boolean shadow) {
        texts.add(new TextDraw(text, x, y, color));
        return (int) (x + font.m_92895_(text));
    }
}
