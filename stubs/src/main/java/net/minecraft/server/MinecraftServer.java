// Stand-in for Minecraft's MinecraftServer (host stub, not the real class): three levels, a task queue and ticking.
package net.minecraft.server;

import com.mojang.authlib.minecraft.MinecraftSessionService;
import com.mojang.brigadier.CommandDispatcher;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class MinecraftServer implements Executor {
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final GameProfileCache profileCache;
    private final MinecraftSessionService sessionService = new MinecraftSessionService();
    /** Host: the command tree, filled at start. */
    public final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    boolean ready;

    MinecraftServer(StandInHost world) {
        // Only these three dimensions exist; Minecraft also creates levels for dimensions added by
        // datapacks or mods.
        for (ResourceKey<Level> dimension : new ResourceKey[] {Level.f_46428_, Level.f_46429_, Level.f_46430_}) {
            levels.put(dimension, new ServerLevel(this, dimension, world.savedData(dimension), world.tickets(dimension)));
        }
        profileCache = new GameProfileCache(world.runDir.resolve("usercache.json"));
    }

    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    @Nullable
    public ServerLevel m_129880_(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Iterable<ServerLevel> m_129785_() {
        return levels.values();
    }

    public boolean m_129920_() {
        return ready;
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    public GameProfileCache m_129927_() {
        return profileCache;
    }

    public MinecraftSessionService m_129925_() {
        return sessionService;
    }

    /** Queues work for the server thread; callable from any thread. */
    @Override
    public void execute(Runnable task) {
        // Always queues, even on the server thread, where Minecraft's server runs the task at
        // once; here it runs only at the next runTasks or tick.
        tasks.add(task);
    }

    /** Host: runs queued work until the queue is empty; whether it ran anything. */
    public boolean runTasks() {
        boolean ran = false;
        for (Runnable task; (task = tasks.poll()) != null; ran = true) {
            task.run();
        }
        return ran;
    }

    /** Host: one server tick. */
    public void tick() {
        runTasks();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerLevel level : levels.values()) {
            level.tick();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }
}
