/*
 * These tests exercise live anchor entities through the StayTestBase helpers. They check the
 * entity counts shown on the screen, the upkeep of food and health, invulnerability, and dropping
 * an anchor whose ticks keep throwing. They also check forced-chunk tickets, both per anchor and
 * after a restart. A static listener on the global event bus turns ticks of the anchor held in
 * `poisoned` into failures.
 */
package com.evraren.stay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evraren.stay.anchor.StayAnchor;
import com.evraren.stay.anchor.StayManager;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.world.ForgeChunkManager;
import net.minecraftforge.event.TickEvent;

import org.junit.jupiter.api.Test;

class StayAnchorTest extends StayTestBase {
    /**
     * Volatile because it is read from the tick listener; while null, no tick fails.
     */
    private static volatile StayAnchor poisoned;

    static {
        MinecraftForge.EVENT_BUS.addListener((TickEvent.PlayerTickEvent event) -> {
            if (event.player == poisoned) {
                throw new IllegalStateException("broken tick");
            }
        });
    }

    /**
     * Returns the text drawn right after the one equal to `label`, which is the value drawn next
     * to that label, or null if the label is missing or drawn last.
     */
    private String stat(List<GuiGraphics.TextDraw> texts, String label) {
        for (int i = 0; i < texts.size() - 1; i++) {
            if (texts.get(i).text().equals(label)) {
                return texts.get(i + 1).text();
            }
        }
        return null;
    }

    @Test
    void snapshotCountsTheAnchorsChunkButNotAnchors() {
        command("stay here base");
        command("stay here second");
        // The first three summons are at x, z 3..7, inside chunk (0, 0) with the anchors; the one
        // at 40, 40 falls in chunk (2, 2) and is not counted.
        summon(EntityType.f_20501_, 3, 3);
        summon(EntityType.f_20557_, 5, 5);
        summon(EntityType.f_20461_, 7, 7);
        summon(EntityType.f_20501_, 40, 40);
        command("stay");
        List<GuiGraphics.TextDraw> texts = render();
        assertEquals(List.of("1", "1", "1", "4"),
                List.of(stat(texts, "HOSTILE"), stat(texts, "PASSIVE"), stat(texts, "ITEMS"), stat(texts, "ENTITIES")));
    }

    @Test
    void anchorIsUpkeptStillAndDroppedAfterFiveFailingTicks() {
        command("stay here base");
        StayAnchor anchor = StayManager.getLive("base");
        // Food 3 and health 5 are both back to 20 after 20 ticks; while invulnerable, the 4-point
        // hit is refused and health stays 20.
        anchor.m_36324_().m_38705_(3);
        anchor.m_21153_(5f);
        host.tick(20);
        assertEquals(20, anchor.m_36324_().getFoodLevel());
        assertEquals(20f, anchor.m_21223_());
        assertFalse(anchor.m_6469_(new DamageSource("mob"), 4f));
        assertEquals(20f, anchor.m_21223_());

        config("anchors.invulnerable", false);
        command("stay here soft");
        StayAnchor soft = StayManager.getLive("soft");
        // With invulnerability off, a new anchor takes the hit: 20 - 4 = 16.
        assertTrue(soft.m_6469_(new DamageSource("mob"), 4f));
        assertEquals(16f, soft.m_21223_());

        anchor.m_7334_(summon(EntityType.f_20501_, 0.6, 0.6));
        anchor.m_5997_(1, 0, 1);
        host.tick(1);
        // After the two calls above and one tick, the anchor is still at 0.5, 64, 0.5.
        assertEquals(List.of(0.5, 64.0, 0.5), List.of(anchor.m_20185_(), anchor.m_20186_(), anchor.m_20189_()));

        poisoned = anchor;
        // Four throwing ticks leave the anchor live; the fifth removes the entity and its saved
        // record but leaves the other anchor running.
        host.tick(4);
        assertTrue(StayManager.isLive("base"));
        host.tick(1);
        assertTrue(anchor.m_213877_());
        assertFalse(StayManager.isLive("base"));
        assertFalse(data().has("base"));
        assertTrue(StayManager.isLive("soft"));
    }

    @Test
    void forcedChunksPerAnchorReleasedOnRemoveAndOrphansDroppedAtStart() {
        // Radius 1 forces a 3 x 3 square. The player at x 40, z -12 is in chunk (2, -1), so the
        // tickets cover x 1..3 and z -2..0, nine in all.
        config("chunks.chunkRadius", 1);
        dev.m_7678_(40, 64, -12, 0, 0);
        command("stay here base");
        Set<ForgeChunkManager.Ticket> tickets = server().m_129783_().forcedTickets;
        assertEquals(9, tickets.size());
        assertTrue(tickets.stream().allMatch(t -> t.ticking() && t.owner().equals(StayManager.ticketId("base"))));
        assertEquals(Set.of(1, 2, 3), tickets.stream().map(t -> t.pos().f_45578_).collect(Collectors.toSet()));
        assertEquals(Set.of(-2, -1, 0), tickets.stream().map(t -> t.pos().f_45579_).collect(Collectors.toSet()));
        command("stay remove base");
        // The set is the level's live ticket set, so removing the anchor empties it in place.
        assertTrue(tickets.isEmpty());

        ServerLevel nether = server().m_129880_(net.minecraft.world.level.Level.f_46429_);
        // A ticket under the mod's id with a random owner that matches no anchor; after the
        // restart, the nether has none and the overworld holds only the kept anchor's tickets.
        ForgeChunkManager.forceChunk(nether, "stay", UUID.randomUUID(), 9, 9, true, true);
        command("stay here kept");
        restart();
        assertTrue(server().m_129880_(net.minecraft.world.level.Level.f_46429_).forcedTickets.isEmpty());
        assertEquals(Set.of(StayManager.ticketId("kept")),
                server().m_129783_().forcedTickets.stream().map(ForgeChunkManager.Ticket::owner).collect(Collectors.toSet()));
    }
}
