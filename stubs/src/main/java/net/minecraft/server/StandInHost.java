// The stand-in host's boot sequence (host stub, not a Minecraft class): a world in a run folder,
// the integrated client, and its server started, stopped and restarted on that world.
package net.minecraft.server;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.locale.Language;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.world.ForgeChunkManager;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import org.lwjgl.glfw.GLFW;

public final class StandInHost {
    private static String loadedModId;

    /** The run folder: usercache.json and serverconfig/ are read from it. */
    public final Path runDir;
    /** The integrated client. */
    public final Minecraft client = new Minecraft();
    private final Map<ResourceKey<Level>, Map<String, CompoundTag>> savedData = new HashMap<>();
    private final Map<ResourceKey<Level>, Set<ForgeChunkManager.Ticket>> tickets = new HashMap<>();
    private MinecraftServer server;

    public StandInHost(Path runDir) {
        this.runDir = runDir;
    }

    /**
     * Loads the mod once per process, as FML does: reads META-INF/mods.toml, checks its modId against the
     * class's @Mod, constructs the class with its mod bus, then posts common setup and runs its queued work.
     */
    public static synchronized void loadMod(String modClassName) throws ReflectiveOperationException, IOException {
        if (loadedModId != null) {
            return;
        }
        Config modsToml;
        try (Reader reader = new InputStreamReader(StandInHost.class.getResourceAsStream("/META-INF/mods.toml"), StandardCharsets.UTF_8)) {
            modsToml = new TomlParser().parse(reader);
        }
        List<Config> mods = modsToml.get("mods");
        // Only the first [[mods]] entry is read, whereas FML loads every entry.
        String modId = mods.get(0).get("modId");
        Class<?> modClass = Class.forName(modClassName);
        Mod mod = modClass.getAnnotation(Mod.class);
        if (mod == null || !mod.value().equals(modId)) {
            throw new IllegalStateException("mods.toml declares '" + modId + "', which is not the @Mod of " + modClassName);
        }
        EventBus modBus = new EventBus();
        new FMLJavaModLoadingContext(modBus);
        modClass.getConstructor().newInstance();
        FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
        modBus.post(setup);
        setup.runWork();
        Language.load(modId);
        loadedModId = modId;
    }

    Map<String, CompoundTag> savedData(ResourceKey<Level> dimension) {
        return savedData.computeIfAbsent(dimension, key -> new HashMap<>());
    }

    Set<ForgeChunkManager.Ticket> tickets(ResourceKey<Level> dimension) {
        return tickets.computeIfAbsent(dimension, key -> Collections.synchronizedSet(new LinkedHashSet<>()));
    }

    /** Hands the world a saved-data tag before start (an old save, say). */
    public void putSavedData(String id, CompoundTag tag) {
        savedData(Level.f_46428_).put(id, tag);
    }

    public MinecraftServer server() {
        return server;
    }

    /** Starts a server on this world: config, commands, ticket validation, then started and ready. */
    public MinecraftServer start() {
        server = new MinecraftServer(this);
        for (ModLoadingContext.Registered config : ModLoadingContext.get().configs()) {
            if (config.type() == ModConfig.Type.SERVER) {
                config.spec().load(runDir.resolve("serverconfig").resolve(config.fileName()));
            }
        }
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.commands));
        for (ServerLevel level : server.m_129785_()) {
            ForgeChunkManager.validate(level);
        }
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        server.ready = true;
        return server;
    }

    /** Stops the server and saves every saved data into the world. Entities are not kept. */
    public void stop() {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        for (ServerLevel level : server.m_129785_()) {
            level.m_8895_().save();
        }
        client.m_91152_(null);
        client.f_91074_ = null;
        client.serverPlayer = null;
        server = null;
    }

    public MinecraftServer restart() {
        stop();
        return start();
    }

    /**
     * A player joins the overworld at 0.5 64 0.5 with an offline-mode UUID; with {@code withClient} it is this
     * host's integrated client's player.
     */
    public ServerPlayer join(String name, int permissionLevel, boolean withClient) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        ServerPlayer player = new ServerPlayer(server, server.m_129783_(), profile);
        player.permissionLevel = permissionLevel;
        player.m_7678_(0.5, 64, 0.5, 0, 0);
        if (withClient) {
            player.f_8906_.client = client;
            client.serverPlayer = player;
            client.f_91074_ = new LocalPlayer();
        }
        server.m_129927_().add(profile);
        server.m_6846_().add(player);
        server.m_129783_().m_8834_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** A command typed by the player (without the slash); a syntax error answers as a failure. */
    public void command(ServerPlayer player, String input) {
        CommandSourceStack source = new CommandSourceStack(player);
        try {
            server.commands.execute(input, source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getMessage()));
        }
    }

    /** A key pressed in the open screen as the keyboard delivers it: the key, then its character unless Ctrl is held. */
    public void key(int key, int modifiers) {
        client.f_91080_.m_7933_(key, 0, modifiers);
        Screen screen = client.f_91080_;
        if (screen != null && key >= GLFW.GLFW_KEY_SPACE && key <= GLFW.GLFW_KEY_GRAVE_ACCENT && (modifiers & GLFW.GLFW_MOD_CONTROL) == 0) {
            // With Shift the key code itself is the character, so Shift+1 gives '1', not the '!' a
            // US keyboard gives.
            screen.m_5534_((char) ((modifiers & GLFW.GLFW_MOD_SHIFT) != 0 ? key : Character.toLowerCase(key)), modifiers);
        }
    }

    /** Background lookups finish and the server's and the client's queues run, until all is quiet. */
    public void drain() {
        do {
            Util.awaitBackground();
        } while (server.runTasks() | client.runTasks());
    }

    /** Lets work settle, then n server ticks pass, work settling after each. */
    public void tick(int n) {
        drain();
        for (int i = 0; i < n; i++) {
            server.tick();
            drain();
        }
    }
}
