// Stand-in for Minecraft's Registry (host stub, not the real class): only used as a key type.
package net.minecraft.core;

public interface Registry<T> {
}
