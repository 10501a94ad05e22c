/*
 * These tests drive the /stay commands as the joined player. Each reads the outcome from the saved
 * records in data(), the live anchors in StayManager and the last chat reply. They cover the
 * config file in the run folder, opening the screen, and placing with a default, UUID or
 * cached-name skin. They also cover the refusals of bad targets, and removal with and without
 * announcements to other players.
 */
package com.evraren.stay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evraren.stay.anchor.StayManager;
import com.evraren.stay.client.StayScreen;
import com.evraren.stay.data.AnchorRecord;

import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class StayCommandsTest extends StayTestBase {
    /**
     * Written into usercache.json under a capitalised name, so the lowercase "as notch" in the
     * placement test must resolve to this UUID.
     */
    private static final UUID NOTCH = UUID.fromString("069a79f4-44e9-4726-a5be-fca90e38aaf5");

    @Test
    void configFileInTheRunFolderTakesEffect() throws Exception {
        Files.createDirectories(runDir.resolve("serverconfig"));
        // Written before the restart so the server reads it at start; with maxAnchors 1, the
        // second placement is refused and not saved.
        Files.writeString(runDir.resolve("serverconfig/stay-server.toml"), "[anchors]\nmaxAnchors = 1\n");
        restart();
        command("stay here one");
        command("stay here two");
        assertTrue(data().has("one"));
        assertFalse(data().has("two"));
        assertEquals("Stay anchor limit reached.", lastChat());
    }

    @Test
    void stayOpensTheScreenFilledFromTheSnapshot() {
        command("stay here base");
        command("stay");
        assertInstanceOf(StayScreen.class, host.client.f_91080_);
        String text = rendered();
        // The display name must be followed directly by the ACTIVE status, and the header shows
        // the anchor count beside the limit.
        assertTrue(text.contains("Stay_base\nACTIVE"), text);
        assertTrue(text.contains("1 / 4"), text);
    }

    @Test
    void herePlacesWithEachKindOfTargetAndRefusesBadOnes() throws Exception {
        // Loaded only at start, hence the restart right after writing it.
        Files.writeString(runDir.resolve("usercache.json"), "[{\"name\":\"Notch\",\"uuid\":\"" + NOTCH + "\"}]");
        restart();
        // The record keeps 100.5, -40.5, yaw 90 and pitch 10 exactly, while the chat message shows
        // 100, 70, -40.
        dev.m_7678_(100.5, 70, -40.5, 90f, 10f);
        command("stay here plain");
        command("stay here byid as 11111111-2222-3333-4444-555555555555");
        command("stay here byname as notch");

        AnchorRecord plain = data().get("plain");
        assertEquals(StayManager.defaultSkinId("plain"), plain.skinId());
        assertEquals("Stay_plain", plain.displayName());
        assertEquals(List.of(100.5, 70.0, -40.5, 90f, 10f), List.of(plain.x(), plain.y(), plain.z(), plain.yaw(), plain.pitch()));
        assertEquals(dev.m_20148_(), plain.owner());
        assertTrue(StayManager.isLive("plain"));
        assertTrue(dev.m_284548_().entities.contains(StayManager.getLive("plain")));
        assertEquals("Anchor plain placed at 100, 70, -40 in minecraft:overworld.", host.client.f_91074_.chat.get(0).getString());
        assertEquals(UUID.fromString("11111111-2222-3333-4444-555555555555"), data().get("byid").skinId());
        assertEquals(NOTCH, data().get("byname").skinId());

        // An online player cannot be the skin, whether named or given by UUID; a dot makes a name
        // invalid, an uncached name is unknown and a 26-letter anchor name is rejected.
        ServerPlayer alex = host.join("Alex", 0, false);
        command("stay here x as Alex");
        assertEquals("That player is online right now.", lastChat());
        command("stay here x as " + alex.m_20148_());
        assertEquals("That player is online right now.", lastChat());
        command("stay here x as bad.name");
        assertEquals("Not a valid player name or UUID.", lastChat());
        command("stay here x as Nobody");
        assertEquals("Unknown player.", lastChat());
        command("stay here abcdefghijklmnopqrstuvwxyz");
        assertEquals("Invalid anchor name.", lastChat());
        config("persistence.allowNameLookup", false);
        command("stay here x as Notch");
        assertEquals("Name lookups are disabled. Use a UUID.", lastChat());
        // At level 1 the command is not even known to the player, and none of the refused attempts
        // saved "x".
        dev.permissionLevel = 1;
        command("stay here x");
        assertEquals("Unknown or incomplete command", lastChat());
        assertFalse(data().has("x"));
    }

    @Test
    void removeAndAnnouncements() {
        ServerPlayer alex = host.join("Alex", 0, false);
        command("stay here base");
        assertTrue(lastChat().startsWith("Anchor base placed at"));
        assertTrue(alex.messages.isEmpty());
        command("stay remove base");
        assertEquals("Anchor base removed.", lastChat());
        assertFalse(StayManager.isLive("base"));
        assertFalse(data().has("base"));
        command("stay remove base");
        assertEquals("Anchor not found.", lastChat());

        // With announcements on, the other player gets both the placement and the removal message,
        // in that order.
        config("access.announceToEveryone", true);
        command("stay here base");
        command("stay remove base");
        assertEquals(List.of("Anchor base placed at 0, 64, 0 in minecraft:overworld.", "Anchor base removed."),
                alex.messages.stream().map(Component::getString).toList());
    }
}
