// Stand-in for Minecraft's DimensionDataStorage (host stub, not the real class): one instance per id, over the world's stored tags.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, CompoundTag> stored;
    private final Map<String, SavedData> cache = new HashMap<>();

    public DimensionDataStorage(Map<String, CompoundTag> stored) {
        this.stored = stored;
    }

    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> loader, Supplier<T> factory, String id) {
        T data = m_164858_(loader, id);
        if (data == null) {
            data = factory.get();
            cache.put(id, data);
        }
        return data;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164858_(Function<CompoundTag, T> loader, String id) {
        SavedData data = cache.get(id);
        if (data == null && stored.containsKey(id)) {
            data = loader.apply(stored.get(id));
            cache.put(id, data);
        }
        return (T) data;
    }

    /** Host: writes every instance back into the world's tags. */
    public void save() {
        cache.forEach((id, data) -> stored.put(id, data.m_7176_(new CompoundTag())));
    }
}
