// Stand-in for Forge's IEventBus (host stub, not the real class).
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** Registers the object's public @SubscribeEvent instance methods that take one event. */
    void register(Object target);

    <T extends Event> void addListener(Consumer<T> listener);

    /** Host: calls each listener whose event type accepts the event. */
    void post(Event event);
}
