// Stand-in for Minecraft's ResourceKey (host stub, not the real class).
package net.minecraft.resources;

import java.util.Objects;

import net.minecraft.core.Registry;

/**
 * Minecraft interns keys so that equal keys are one shared instance, but this stub builds a new
 * key on each call and compares by registry and location instead, so == between equal keys is
 * false.
 */
public final class ResourceKey<T> {
    private final ResourceLocation registry;
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation registry, ResourceLocation location) {
        this.registry = registry;
        this.location = location;
    }

    public static <T> ResourceKey<T> m_135785_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new ResourceKey<>(registry.location, location);
    }

    /** Host: the key naming a registry. */
    public static <T> ResourceKey<Registry<T>> createRegistryKey(ResourceLocation location) {
        return new ResourceKey<>(new ResourceLocation("root"), location);
    }

    public ResourceLocation m_135782_() {
        return location;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceKey<?> other && registry.equals(other.registry) && location.equals(other.location);
    }

    /**
     * No toString is given, so keys print in Object's default form and not in Minecraft's registry
     * and location form.
     */
    @Override
    public int hashCode() {
        return Objects.hash(registry, location);
    }
}
