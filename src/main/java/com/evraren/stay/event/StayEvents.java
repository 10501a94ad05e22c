/*
 * Waits after server start, then restores saved anchors once through StayManager.restoreAll, and
 * sends list entries to each logged-in player that is not itself an anchor. ticksWaited is -1
 * while idle and counts end-phase ticks from 0 after start; it returns to -1 on restore and on
 * stopping, which also clears live anchors.
 */
package com.evraren.stay.event;

import com.evraren.stay.Stay;
import com.evraren.stay.anchor.StayAnchor;
import com.evraren.stay.anchor.StayManager;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class StayEvents {
    private static final int MIN_DELAY_TICKS = 20;
    private static final int MAX_DELAY_TICKS = 600;

    private int ticksWaited = -1;

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        ticksWaited = 0;
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || ticksWaited < 0) {
            return;
        }

        ticksWaited++;
        // The restore never runs before tick 20; it then waits for m_129920_ to report true, but
        // stops waiting once the count reaches 600.
        if (ticksWaited < MIN_DELAY_TICKS) {
            return;
        }

        MinecraftServer server = event.getServer();
        if (!server.m_129920_() && ticksWaited < MAX_DELAY_TICKS) {
            return;
        }

        // Reset before restoring, so a restore that throws is logged once and not retried on every
        // tick.
        ticksWaited = -1;
        try {
            StayManager.restoreAll(server);
        } catch (Exception e) {
            Stay.LOGGER.error("Anchor restore failed.", e);
        }
    }

    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && !(player instanceof StayAnchor)) {
            StayManager.sendListEntries(player);
        }
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        StayManager.clearLive();
        ticksWaited = -1;
    }
}
