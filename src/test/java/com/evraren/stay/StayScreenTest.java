/*
 * These tests drive the Stay screen with clicks, keys and typed text, and they send action packets
 * directly. The outcome is read from saved records, live anchors, chat, played sounds and forced
 * tickets. Creation and renaming are covered, as are teleporting across dimensions, single and
 * bulk removal, the command palette, and the anchor limit. The last test checks StayTextInput
 * editing rules on their own.
 */
package com.evraren.stay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_BACKSPACE;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_DELETE;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_E;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_END;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_ENTER;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_HOME;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_K;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_LEFT;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_N;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_SLASH;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_T;
import static org.lwjgl.glfw.GLFW.GLFW_MOD_CONTROL;

import com.evraren.stay.anchor.StayManager;
import com.evraren.stay.client.ui.StayTextInput;
import com.evraren.stay.data.AnchorRecord;
import com.evraren.stay.network.StayNetwork.ActionPacket;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.world.ForgeChunkManager;

import org.junit.jupiter.api.Test;

class StayScreenTest extends StayTestBase {

    @Test
    void createModalPlacesTheAnchorWithMessageAndDing() {
        command("stay");
        // The button is found by its drawn label; the click lands 10 right and 4 below the text
        // origin to fall inside it.
        GuiGraphics.TextDraw button = render().stream().filter(t -> t.text().equals("+  CREATE ANCHOR")).findFirst().orElseThrow();
        screen().m_6375_(button.x() + 10, button.y() + 4, 0);
        type("base");
        key(GLFW_KEY_ENTER, 0);
        assertTrue(StayManager.isLive("base"));
        assertEquals("STAY  \u203a  Anchor \"Stay_base\" created at 1, 64, 1  (OVERWORLD)", lastChat());
        // The confirmation comes with the experience orb pickup sound.
        assertTrue(host.client.m_91106_().played.stream()
                .anyMatch(s -> s.getLocation().toString().equals("minecraft:entity.experience_orb.pickup")));
        // N reopens the create dialog for a second anchor without clicking.
        key(GLFW_KEY_N, 0);
        type("farm");
        key(GLFW_KEY_ENTER, 0);
        assertTrue(StayManager.isLive("farm"));
    }

    @Test
    void renameKeepsTheAnchorAndMovesItsTickets() {
        // x 40.5, z -12.5 lies in chunk (2, -1), where the renamed anchor's ticket must now sit
        // under the new name's id.
        dev.m_7678_(40.5, 70, -12.5, 0, 0);
        command("stay here old as 11111111-2222-3333-4444-555555555555");
        command("stay here other");
        AnchorRecord before = data().get("old");
        command("stay");
        key(GLFW_KEY_E, 0);
        type("new");
        key(GLFW_KEY_ENTER, 0);

        AnchorRecord after = data().get("new");
        assertNull(data().get("old"));
        assertFalse(StayManager.isLive("old"));
        assertTrue(StayManager.isLive("new"));
        // Renaming keeps skin, owner, creation time and position; only the name and ticket owner
        // change.
        assertEquals(List.of(before.skinId(), before.owner(), before.createdAt(), before.x()),
                List.of(after.skinId(), after.owner(), after.createdAt(), after.x()));
        assertEquals(40.5, StayManager.getLive("new").m_20185_());
        assertTrue(server().m_129783_().forcedTickets.contains(
                new ForgeChunkManager.Ticket("stay", StayManager.ticketId("new"), new ChunkPos(2, -1), true)));
        assertTrue(server().m_129783_().forcedTickets.stream().noneMatch(t -> t.owner().equals(StayManager.ticketId("old"))));

        // Sent straight to the server: renaming onto an existing name or renaming a missing anchor
        // is refused with a chat reply.
        send(ActionPacket.RENAME, "new", "other");
        assertEquals("An anchor with that name already exists.", lastChat());
        send(ActionPacket.RENAME, "ghost", "spirit");
        assertEquals("Anchor not found.", lastChat());
    }

    @Test
    void teleportIntoAnotherDimension() {
        ServerLevel nether = server().m_129880_(Level.f_46429_);
        // The anchor is placed in the nether, and the player goes back to the overworld before
        // opening the screen, so T must change the player's level.
        dev.m_8999_(nether, 10.5, 40, 20.5, 0, 0);
        command("stay here deep");
        dev.m_8999_(server().m_129783_(), 0.5, 64, 0.5, 0, 0);
        command("stay");
        key(GLFW_KEY_T, 0);
        assertSame(nether, dev.m_9236_());
        assertEquals(20.5, dev.m_20189_());
        assertEquals("Teleported to deep.", lastChat());
    }

    @Test
    void removeFromTheScreenAndRemoveAll() {
        command("stay here a");
        command("stay here b");
        command("stay here c");
        command("stay");
        // DELETE removes the selected anchor, which is "a" here, leaving "b" and "c".
        key(GLFW_KEY_DELETE, 0);
        assertFalse(data().has("a"));
        assertFalse(StayManager.isLive("a"));
        assertTrue(data().has("b"));
        // REMOVE_ALL with empty names clears the saved records, the live anchors and every forced
        // ticket.
        send(ActionPacket.REMOVE_ALL, "", "");
        assertEquals(0, data().count());
        assertTrue(StayManager.live().isEmpty());
        assertTrue(server().m_129783_().forcedTickets.isEmpty());
    }

    @Test
    void paletteRunsTheFilteredEntryAndNShowsTheLimit() {
        command("stay here base");
        command("stay");
        key(GLFW_KEY_K, GLFW_MOD_CONTROL);
        // Typing filters the palette, so "remove" hides Create Anchor and Enter runs the remaining
        // entry on the selected anchor.
        type("remove");
        String palette = rendered();
        assertTrue(palette.contains("Remove Anchor"), palette);
        assertFalse(palette.contains("Create Anchor"), palette);
        key(GLFW_KEY_ENTER, 0);
        assertFalse(data().has("base"));
        key(GLFW_KEY_SLASH, 0);
        type("create");
        assertTrue(rendered().contains("Create Anchor"));

        config("anchors.maxAnchors", 1);
        command("stay here one");
        command("stay");
        // At the limit of 1, N shows the limit notice instead of the new-anchor form.
        key(GLFW_KEY_N, 0);
        String text = rendered();
        assertTrue(text.contains("ANCHOR LIMIT REACHED"), text);
        assertFalse(text.contains("NEW ANCHOR"), text);
    }

    @Test
    void textInputEditingRules() {
        StayTextInput input = new StayTextInput();
        input.setFocused(true);
        "abc".chars().forEach(c -> input.charTyped((char) c, 0));
        // "abc", then LEFT and X gives "abXc"; HOME DELETE gives "bXc", END BACKSPACE gives "bX"
        // with the cursor at 2.
        input.keyPressed(GLFW_KEY_LEFT, 0, 0);
        input.charTyped('X', 0);
        assertEquals("abXc", input.getValue());
        input.keyPressed(GLFW_KEY_HOME, 0, 0);
        input.keyPressed(GLFW_KEY_DELETE, 0, 0);
        input.keyPressed(GLFW_KEY_END, 0, 0);
        input.keyPressed(GLFW_KEY_BACKSPACE, 0, 0);
        assertEquals("bX", input.getValue());
        assertEquals(2, input.getCursor());
        assertFalse(input.keyPressed(GLFW_KEY_N, 0, 0));
        // Three UUID strings give 108 chars, but typing stops at MAX_LENGTH, 64.
        UUID.randomUUID().toString().repeat(3).chars().forEach(c -> input.charTyped((char) c, 0));
        assertEquals(64, input.getValue().length());
    }
}
