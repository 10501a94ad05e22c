// Stand-in for Forge's DistExecutor (host stub, not the real class).
package net.minecraftforge.fml;

import java.util.function.Supplier;

import net.minecraftforge.api.distmarker.Dist;

public class DistExecutor {
    /** Host: the side this host is (the example is an integrated client). */
    public static Dist dist = Dist.CLIENT;

    public static void unsafeRunWhenOn(Dist side, Supplier<Runnable> toRun) {
        // Here the side can be reassigned, while Forge fixes it at launch.
        if (dist == side) {
            toRun.get().run();
        }
    }
}
