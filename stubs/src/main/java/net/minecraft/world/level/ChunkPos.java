// Stand-in for Minecraft's ChunkPos (host stub, not the real class).
package net.minecraft.world.level;

public class ChunkPos {
    public final int f_45578_;
    public final int f_45579_;

    public ChunkPos(int x, int z) {
        this.f_45578_ = x;
        this.f_45579_ = z;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChunkPos other && other.f_45578_ == f_45578_ && other.f_45579_ == f_45579_;
    }

    @Override
    public int hashCode() {
        // This hash differs from the one in Minecraft's ChunkPos.
        return 31 * f_45578_ + f_45579_;
    }
}
