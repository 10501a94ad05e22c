// Stand-in for Minecraft's DamageSource (host stub, not the real class).
package net.minecraft.world.damagesource;

public class DamageSource {
    private final String type;

    public DamageSource(String type) {
        this.type = type;
    }
}
