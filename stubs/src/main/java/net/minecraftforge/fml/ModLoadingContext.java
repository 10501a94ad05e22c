// Stand-in for Forge's ModLoadingContext (host stub, not the real class).
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    /** Host: a registered config and its file name. */
    public record Registered(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
    }

    private final List<Registered> configs = new ArrayList<>();

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        configs.add(new Registered(type, spec, fileName));
    }

    public List<Registered> configs() {
        return List.copyOf(configs);
    }
}
