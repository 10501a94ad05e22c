// Stand-in for Forge's FMLCommonSetupEvent (host stub, not the real class).
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.eventbus.api.Event;

public class FMLCommonSetupEvent extends Event {
    private final List<Runnable> work = new ArrayList<>();

    /**
     * Returns nothing here, while Forge returns a CompletableFuture.
     */
    public void enqueueWork(Runnable task) {
        work.add(task);
    }

    /** Host: runs the queued work, after the event was posted. */
    public void runWork() {
        work.forEach(Runnable::run);
    }
}
