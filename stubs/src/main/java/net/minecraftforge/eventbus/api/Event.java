// Stand-in for Forge's Event (host stub, not the real class).
package net.minecraftforge.eventbus.api;

public class Event {
}
