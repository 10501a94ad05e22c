/*
 * Before each test the mod is loaded, which the host does only once per process, a host is started
 * on a fresh temporary run folder, and Dev joins with queued work drained; after each test the
 * server is stopped if one is still running. Tests drive it through helpers: command, send and key
 * each let one server tick pass afterwards, while type does not tick. The screen helpers read
 * whatever screen the client has open, so one must be open.
 */
package com.evraren.stay;

import com.evraren.stay.client.StayScreen;
import com.evraren.stay.data.StayData;
import com.evraren.stay.network.StayNetwork;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.StandInHost;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Boots the stand-in server with Stay loaded and the local player Dev (level 4) on its integrated client. */
abstract class StayTestBase {
    @TempDir
    Path runDir;
    StandInHost host;
    ServerPlayer dev;

    @BeforeEach
    void boot() throws Exception {
        StandInHost.loadMod("com.evraren.stay.Stay");
        host = new StandInHost(runDir);
        host.start();
        join();
    }

    @AfterEach
    void shutdown() {
        // A test that stopped the host itself leaves no server, and stopping a second time would
        // fail.
        if (host.server() != null) {
            host.stop();
        }
    }

    void join() {
        dev = host.join("Dev", 4, true);
        host.drain();
    }

    void restart() {
        host.restart();
        // Stopping drops the client's player, and the new server starts with no players, so Dev
        // joins again and dev then points at the new player.
        join();
    }

    MinecraftServer server() {
        return host.server();
    }

    StayData data() {
        return StayData.get(server());
    }

    static void config(String path, Object value) {
        StayConfig.SPEC.set(path, value);
    }

    void command(String input) {
        host.command(dev, input);
        host.tick(1);
    }

    void send(int action, String name, String target) {
        StayNetwork.CHANNEL.sendToServer(new StayNetwork.ActionPacket(action, name, target));
        host.tick(1);
    }

    <T extends Entity> T summon(EntityType<T> type, double x, double z) {
        T entity = type.m_20615_(dev.m_284548_());
        entity.m_6034_(x, 64, z);
        dev.m_284548_().m_7967_(entity);
        return entity;
    }

    String lastChat() {
        List<Component> chat = host.client.f_91074_.chat;
        // An empty chat gives an empty string instead of throwing.
        return chat.isEmpty() ? "" : chat.get(chat.size() - 1).getString();
    }

    StayScreen screen() {
        // Null when no screen is open.
        return (StayScreen) host.client.f_91080_;
    }

    void key(int key, int modifiers) {
        host.key(key, modifiers);
        host.tick(1);
    }

    void type(String text) {
        // Characters go straight to the screen, without key events and without a tick.
        text.chars().forEach(c -> screen().m_5534_((char) c, 0));
    }

    List<GuiGraphics.TextDraw> render() {
        GuiGraphics graphics = new GuiGraphics();
        screen().m_88315_(graphics, 0, 0, 0);
        return graphics.texts;
    }

    String rendered() {
        return render().stream().map(GuiGraphics.TextDraw::text).collect(Collectors.joining("\n"));
    }
}
