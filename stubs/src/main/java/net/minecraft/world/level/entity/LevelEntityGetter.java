// Stand-in for Minecraft's LevelEntityGetter (host stub, not the real class).
package net.minecraft.world.level.entity;

public interface LevelEntityGetter<T> {
    Iterable<T> m_142273_();
}
