// Stand-in for Minecraft's NBT Tag (host stub, not the real class).
package net.minecraft.nbt;

public interface Tag {
    /** The tag type id: 9 list, 10 compound. */
    byte m_7060_();
}
