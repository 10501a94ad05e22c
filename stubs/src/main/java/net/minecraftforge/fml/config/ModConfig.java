// Stand-in for Forge's ModConfig (host stub, not the real class).
package net.minecraftforge.fml.config;

public class ModConfig {
    public enum Type {
        COMMON, CLIENT, SERVER
    }
}
