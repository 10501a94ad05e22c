package com.evraren.stay.client.ui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Float-coordinate drawing helpers for the Stay screen, on top of {@link GuiGraphics}. Calls between
 * {@link #begin} and {@link #end} draw into that frame's graphics; outside a frame they draw nothing.
 */
public final class StayRender {
    private static GuiGraphics graphics;

    private StayRender() {
    }

    public static void begin(GuiGraphics target) {
        graphics = target;
    }

    public static void end() {
        graphics = null;
    }

    public static void rect(float x, float y, float w, float h, int color) {
        if (graphics == null) return;
        int x1 = Math.round(x);
        int y1 = Math.round(y);
        int x2 = Math.round(x + w);
        int y2 = Math.round(y + h);
        if (x2 <= x1 || y2 <= y1) return;
        graphics.m_280509_(x1, y1, x2, y2, color);
    }

    public static void border(float x, float y, float w, float h, float thickness, int color) {
        rect(x, y, w, thickness, color);
        rect(x, y + h - thickness, w, thickness, color);
        rect(x, y + thickness, thickness, h - thickness * 2, color);
        rect(x + w - thickness, y + thickness, thickness, h - thickness * 2, color);
    }

    /** An axis-aligned line: horizontal when y1 == y2, otherwise vertical at x1. Ends may come in either order. */
    public static void line(float x1, float y1, float x2, float y2, float thickness, int color) {
        if (y1 == y2) {
            rect(Math.min(x1, x2), y1, Math.abs(x2 - x1), thickness, color);
        } else {
            rect(x1, Math.min(y1, y2), thickness, Math.abs(y2 - y1), color);
        }
    }

    public static void text(String text, float x, float y, int color) {
        if (graphics == null) return;
        graphics.drawString(font(), text, x, y, color, false);
    }

    /** Text that ends at x. */
    public static void rightText(String text, float x, float y, int color) {
        text(text, x - textWidth(text), y, color);
    }

    /** Text centred on x. */
    public static void centeredText(String text, float x, float y, int color) {
        text(text, x - textWidth(text) / 2f, y, color);
    }

    public static float textWidth(String text) {
        return font().m_92895_(text);
    }

    private static Font font() {
        return Minecraft.m_91087_().f_91062_;
    }
}
