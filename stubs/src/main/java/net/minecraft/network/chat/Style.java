// Stand-in for Minecraft's Style (host stub, not the real class): only the colour.
package net.minecraft.network.chat;

import javax.annotation.Nullable;

public final class Style {
    public static final Style EMPTY = new Style(null);

    @Nullable private final Integer color;

    private Style(@Nullable Integer color) {
        this.color = color;
    }

    public Style m_178520_(int rgb) {
        return new Style(rgb);
    }
}
