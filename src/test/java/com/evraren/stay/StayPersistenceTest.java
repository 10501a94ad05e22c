/*
 * These tests cover persistence across restarts. Saved anchors come back 20 ticks after start
 * unless restore is off, and two older saved-data layouts are converted into anchor records. A
 * joining player is sent add-player packets for anchors in their dimension, plus tab-list updates
 * only while that option is on.
 */
package com.evraren.stay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evraren.stay.anchor.StayManager;
import com.evraren.stay.data.AnchorRecord;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundAddPlayerPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.StandInHost;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class StayPersistenceTest extends StayTestBase {

    @Test
    void anchorsComeBackTwentyTicksAfterStartUnlessRestoreIsOff() {
        command("stay here base");
        restart();
        assertTrue(data().has("base"));
        host.tick(19);
        assertFalse(StayManager.isLive("base"));
        host.tick(1);
        assertTrue(StayManager.isLive("base"));

        restart();
        // Set after the restart but before the ticks, so the setting is read at restore time; the
        // record stays saved even though no anchor spawns.
        config("persistence.restoreOnStart", false);
        host.tick(40);
        assertFalse(StayManager.isLive("base"));
        assertTrue(data().has("base"));
    }

    /**
     * Starts a fresh world in its own folder under the run directory. The saved data under `id` is
     * put in before start so the mod finds it while loading.
     */
    private void startWorld(String id, CompoundTag saved) throws Exception {
        host.stop();
        host = new StandInHost(runDir.resolve(id));
        host.putSavedData(id, saved);
        host.start();
        join();
    }

    @Test
    void oldSavesBecomeAnchors() throws Exception {
        UUID skin = UUID.randomUUID();
        CompoundTag single = new CompoundTag();
        // A single-anchor layout with flat keys becomes one record named "main" that keeps the
        // skin, dimension and x.
        single.m_128379_("Active", true);
        single.m_128362_("PlayerUUID", skin);
        single.m_128359_("Dimension", "minecraft:the_nether");
        single.m_128347_("X", 12.5);
        startWorld("stay_anchors", single);
        AnchorRecord main = data().get("main");
        assertEquals(skin, main.skinId());
        assertEquals(new ResourceLocation("minecraft:the_nether"), main.dimension());
        assertEquals(12.5, main.x());

        CompoundTag legacy = new CompoundTag();
        ListTag list = new ListTag();
        list.add(new AnchorRecord("farm", skin, "Stay_farm", new ResourceLocation("minecraft:overworld"),
                1, 64, 2, 0, 0, null, 5L).save());
        // A list under "Anchors" stored under another data name is read back as the same anchors;
        // after the anchor is removed and the server restarted, none return.
        legacy.m_128365_("Anchors", list);
        startWorld("grinderplayer_data", legacy);
        assertEquals(List.of("farm"), data().all().stream().map(AnchorRecord::name).toList());
        host.tick(20);
        assertTrue(StayManager.isLive("farm"));
        command("stay remove farm");
        restart();
        assertEquals(0, data().count());
    }

    /**
     * Scans every packet sent to the player for one of exactly `type` (getClass, not subclasses)
     * that names the anchor, either as the added player or among the info-update entries.
     */
    private static boolean told(ServerPlayer player, Class<?> type, UUID anchor) {
        for (Packet<?> packet : player.f_8906_.sent) {
            if (packet instanceof ClientboundAddPlayerPacket add && type == add.getClass() && add.playerId().equals(anchor)
                    || packet instanceof ClientboundPlayerInfoUpdatePacket info && type == info.getClass()
                    && info.entries().stream().anyMatch(p -> p.getId().equals(anchor))) {
                return true;
            }
        }
        return false;
    }

    @Test
    void loginTellsAboutAnchorsOfThePlayersDimension() {
        command("stay here home");
        // "home" is placed in the overworld and "deep" after moving to the nether, so a player
        // joining in the overworld gets packets for "home" only.
        dev.m_8999_(server().m_129880_(Level.f_46429_), 0.5, 64, 0.5, 0, 0);
        command("stay here deep");
        UUID home = StayManager.defaultSkinId("home");
        UUID deep = StayManager.defaultSkinId("deep");

        ServerPlayer alex = host.join("Alex", 0, false);
        assertTrue(told(alex, ClientboundAddPlayerPacket.class, home));
        assertTrue(told(alex, ClientboundPlayerInfoUpdatePacket.class, home));
        assertFalse(told(alex, ClientboundAddPlayerPacket.class, deep));

        // With the tab list off, the add-player packet is still sent, but the info update is not.
        config("access.showInTabList", false);
        ServerPlayer steve = host.join("Steve", 0, false);
        assertTrue(told(steve, ClientboundAddPlayerPacket.class, home));
        assertFalse(told(steve, ClientboundPlayerInfoUpdatePacket.class, home));
    }
}
