// Stand-in for Minecraft's LivingEntity (host stub, not the real class): health out of 20.
package net.minecraft.world.entity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private float health = 20.0f;
    private float yHeadRot;
    private float yBodyRot;
    protected boolean sleeping;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    public float m_21223_() {
        return health;
    }

    public float m_21233_() {
        return 20.0f;
    }

    public void m_21153_(float health) {
        this.health = Math.max(0.0f, Math.min(m_21233_(), health));
    }

    /** Refused when the entity is invulnerable to the source; otherwise health drops. */
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source) || isInvulnerable()) {
            return false;
        }
        m_21153_(health - amount);
        return true;
    }

    public boolean m_5803_() {
        return sleeping;
    }

    public void m_5616_(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    public void m_5618_(float yBodyRot) {
        this.yBodyRot = yBodyRot;
    }
}
