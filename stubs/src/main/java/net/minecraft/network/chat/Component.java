// Stand-in for Minecraft's Component (host stub, not the real class).
package net.minecraft.network.chat;

public interface Component {
    /** The plain text, translations resolved. */
    String getString();

    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, null);
    }

    static MutableComponent m_237115_(String key) {
        return new MutableComponent(null, key);
    }
}
