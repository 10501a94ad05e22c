package com.evraren.stay.client.ui;

import net.minecraft.Util;
import org.lwjgl.glfw.GLFW;

/**
 * A one-line text field for the Stay screen: value, cursor and focus, no rendering of its own.
 * Values stay within {@link #MAX_LENGTH} characters, the most the server reads from an action.
 */
public final class StayTextInput {
    public static final int MAX_LENGTH = 64;

    private String value = "";
    private int cursor = 0;
    private boolean focused = false;
    private long focusedAt = 0L;

    public String getValue() {
        return value;
    }

    public void clear() {
        value = "";
        cursor = 0;
    }

    public boolean isFocused() {
        return focused;
    }

    public void setFocused(boolean focused) {
        if (focused && !this.focused) focusedAt = Util.m_137550_();
        this.focused = focused;
    }

    public int getCursor() {
        return cursor;
    }

    /** Blinks while focused: half a second on, half a second off, starting on. */
    public boolean shouldRenderCursor() {
        return focused && (Util.m_137550_() - focusedAt) / 500 % 2 == 0;
    }

    public boolean charTyped(char c, int modifiers) {
        if (!focused || Character.isISOControl(c) || c == '\u00a7' || value.length() >= MAX_LENGTH) return false;
        value = value.substring(0, cursor) + c + value.substring(cursor);
        cursor++;
        return true;
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!focused) return false;
        switch (keyCode) {
            case GLFW.GLFW_KEY_BACKSPACE -> {
                if (cursor > 0) {
                    value = value.substring(0, cursor - 1) + value.substring(cursor);
                    cursor--;
                }
            }
            case GLFW.GLFW_KEY_DELETE -> {
                if (cursor < value.length()) value = value.substring(0, cursor) + value.substring(cursor + 1);
            }
            case GLFW.GLFW_KEY_LEFT -> cursor = Math.max(0, cursor - 1);
            case GLFW.GLFW_KEY_RIGHT -> cursor = Math.min(value.length(), cursor + 1);
            case GLFW.GLFW_KEY_HOME -> cursor = 0;
            case GLFW.GLFW_KEY_END -> cursor = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }
}
