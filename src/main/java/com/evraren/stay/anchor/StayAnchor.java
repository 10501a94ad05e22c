package com.evraren.stay.anchor;

import com.mojang.authlib.GameProfile;
import com.evraren.stay.Stay;
import com.evraren.stay.StayConfig;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;

/**
 * A persistent player-entity anchor, constructed through {@link FakePlayer}.
 *
 * <p>The tick is wrapped in a failure budget: an exception while the fake player ticks must not
 * be able to take the server tick loop down. After a small number of consecutive failures the anchor
 * is removed and dropped from the save.
 */
public class StayAnchor extends FakePlayer {

    /** Ticks between upkeep passes (food refill, removing illegal states). ~1s. */
    private static final int UPKEEP_INTERVAL = 20;

    /** Consecutive broken ticks tolerated before the anchor is considered poisoned and removed. */
    private static final int FAILURE_BUDGET = 5;

    private final String anchorName;
    private int upkeepCounter = 0;
    private int failures = 0;
    private boolean loggedFailure = false;

    public StayAnchor(final ServerLevel level, final GameProfile profile, final String anchorName) {
        super(level, profile);
        this.anchorName = anchorName;
        this.m_20331_(StayConfig.invulnerable());
        this.m_21153_(this.m_21233_());
        this.m_36324_().m_38705_(20);
        this.m_36324_().m_38717_(20.0f);
        this.m_20256_(Vec3.f_82478_);
        this.m_20225_(true);
        this.m_20242_(false);
    }

    public String getAnchorName() {
        return anchorName;
    }

    @Override
    public void m_8119_() {
        try {
            super.m_8119_();

            // Keep the anchor standing still: drop any velocity gained during the tick.
            this.m_20256_(Vec3.f_82478_);
            this.f_19864_ = false;

            if (++upkeepCounter >= UPKEEP_INTERVAL) {
                upkeepCounter = 0;
                this.upkeep();
            }

            failures = 0;
        } catch (final Throwable t) {
            this.handleTickFailure(t);
        }
    }

    /** Keeps the anchor a pure statue: fed, healed, awake, and with its movement states cleared. */
    private void upkeep() {
        this.m_36324_().m_38705_(20);
        this.m_36324_().m_38717_(20.0f);
        if (this.m_21223_() < this.m_21233_()) {
            this.m_21153_(this.m_21233_());
        }
        if (this.m_5803_()) {
            this.m_5796_();
        }
        this.m_6858_(false);
        this.m_20282_(false);
        this.m_20260_(false);
        this.m_20095_();
    }

    private void handleTickFailure(final Throwable t) {
        failures++;
        if (!loggedFailure) {
            loggedFailure = true;
            Stay.LOGGER.error("Anchor '{}' threw while ticking. Further identical errors are suppressed.", anchorName, t);
        }
        if (failures >= FAILURE_BUDGET) {
            Stay.LOGGER.error("Anchor '{}' failed {} ticks in a row - removing it to protect the server tick loop.",
                    anchorName, FAILURE_BUDGET);
            StayManager.remove(this.m_20194_(), anchorName);
        }
    }

    // --------------------------------------------------------------------------------------------
    // Hardening - the anchor should never be moved, shoved or damaged by anything.
    // --------------------------------------------------------------------------------------------

    @Override
    public boolean m_6469_(final DamageSource source, final float amount) {
        if (StayConfig.invulnerable()) {
            return false;
        }
        return super.m_6469_(source, amount);
    }

    @Override
    public boolean m_6673_(final DamageSource source) {
        // Returning true means "immune to this damage source".
        return StayConfig.invulnerable() || super.m_6673_(source);
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public void m_7334_(final Entity passenger) {
        // Other entities cannot push the anchor.
    }

    @Override
    public void m_5997_(double x, double y, double z) {
        // Ignores pushes that would add velocity.
    }

    @Override
    public boolean m_7099_(final Player player) {
        return false;
    }

    @Override
    public boolean m_5833_() {
        return false;
    }

    @Override
    public boolean m_7500_() {
        return false;
    }
}
