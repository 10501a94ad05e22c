// The example start (not part of the mod jar): does the host's part through the stand-in in stubs/. It starts
// the integrated server in run/ with Stay loaded, joins the local player Dev and reads console lines from stdin.
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.StandInHost;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import org.lwjgl.glfw.GLFW;

/**
 * Console harness around StandInHost. `main` starts the server, joins one player and then feeds
 * each non-blank stdin line to `run`. After each line it advances exactly one tick and prints
 * whatever chat, sounds and packets appeared since the last print. All state is static and shared
 * by these steps.
 */
public final class StayExample {
    /**
     * Printed for unrecognised input, for a `key` name not in KEYS and for any number that fails
     * to parse.
     */
    private static final String USAGE = "usage: /<command> | key <NAME> [ctrl] [shift] | type <text> | click <x> <y> | screen"
            + " | tick [n] | tp <x> <y> <z> [dimension] | summon <type> <x> <y> <z> | op <level> | restart";
    /**
     * Named keys for the `key` command. A single letter or digit skips this map, because GLFW
     * codes for A-Z and 0-9 equal their uppercase ASCII values, so "key k" sends 75.
     */
    private static final Map<String, Integer> KEYS = Map.ofEntries(Map.entry("ENTER", GLFW.GLFW_KEY_ENTER),
            Map.entry("ESCAPE", GLFW.GLFW_KEY_ESCAPE), Map.entry("TAB", GLFW.GLFW_KEY_TAB),
            Map.entry("BACKSPACE", GLFW.GLFW_KEY_BACKSPACE), Map.entry("DELETE", GLFW.GLFW_KEY_DELETE),
            Map.entry("UP", GLFW.GLFW_KEY_UP), Map.entry("DOWN", GLFW.GLFW_KEY_DOWN), Map.entry("LEFT", GLFW.GLFW_KEY_LEFT),
            Map.entry("RIGHT", GLFW.GLFW_KEY_RIGHT), Map.entry("HOME", GLFW.GLFW_KEY_HOME), Map.entry("END", GLFW.GLFW_KEY_END),
            Map.entry("SLASH", GLFW.GLFW_KEY_SLASH), Map.entry("SPACE", GLFW.GLFW_KEY_SPACE), Map.entry("F5", GLFW.GLFW_KEY_F5));

    private static StandInHost host;
    private static ServerPlayer dev;
    /**
     * Read positions into the growing chat, sound and packet lists; `print` moves them forward so
     * each entry is shown once, and `join` resets them.
     */
    private static int chatSeen;
    private static int soundsSeen;
    private static int packetsSeen;

    public static void main(String[] args) throws Exception {
        StandInHost.loadMod("com.evraren.stay.Stay");
        // createDirectories returns the run path and does not fail when the folder already exists.
        host = new StandInHost(Files.createDirectories(Path.of("run")));
        host.start();
        // Level 4 is the top of the range that the `op` command clamps to.
        join(4);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // The loop ends only at end of input (readLine returns null); then the host is stopped.
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.isBlank()) {
                run(line.trim());
                // Every handled line costs one tick, so its effects are visible before `print`;
                // the `tick` command relies on this extra tick.
                host.tick(1);
                print();
            }
        }
        host.stop();
    }

    /**
     * Called at start and after every restart with the permission level to keep.
     */
    private static void join(int permissionLevel) {
        dev = host.join("Dev", permissionLevel, true);
        chatSeen = 0;
        // Chat and packets are printed from their first entry, but sounds already in the played
        // list are skipped.
        soundsSeen = host.client.m_91106_().played.size();
        packetsSeen = 0;
        host.drain();
        print();
    }

    private static void run(String line) {
        // Splitting on runs of spaces lets "tp  1 2 3" still give four words.
        String[] words = line.split(" +");
        // Read once before dispatch; `key`, `type` and `click` need it non-null, otherwise they
        // fall to the final branch, which reports that no screen is open.
        Screen screen = host.client.f_91080_;
        try {
            if (line.startsWith("/")) {
                host.command(dev, line.substring(1));
            } else if (words[0].equals("key") && words.length >= 2 && screen != null) {
                String name = words[1].toUpperCase();
                // Modifiers are found anywhere in the line, so "key k ctrl shift" gives CONTROL |
                // SHIFT; a name like "F1" maps to -1 and prints USAGE.
                int modifiers = (line.contains(" ctrl") ? GLFW.GLFW_MOD_CONTROL : 0) | (line.contains(" shift") ? GLFW.GLFW_MOD_SHIFT : 0);
                int key = name.length() == 1 && Character.isLetterOrDigit(name.charAt(0)) ? name.charAt(0) : KEYS.getOrDefault(name, -1);
                if (key < 0) {
                    System.out.println(USAGE);
                } else {
                    host.key(key, modifiers);
                }
            } else if (words[0].equals("type") && screen != null) {
                // substring(4) drops "type" and trim drops the separating space; each remaining
                // char goes to the screen with modifiers 0, and a bare "type" sends nothing.
                line.substring(4).trim().chars().forEach(c -> screen.m_5534_((char) c, 0));
            } else if (words[0].equals("click") && words.length == 3 && screen != null) {
                double x = Double.parseDouble(words[1]);
                double y = Double.parseDouble(words[2]);
                // The mouse position is set before the click so a later `screen` render uses the
                // same coordinates.
                host.client.f_91067_.setPos(x, y);
                screen.m_6375_(x, y, 0);
            } else if (line.equals("screen")) {
                render(screen);
            } else if (words[0].equals("tick") && words.length <= 2) {
                // Passes n - 1 because the loop adds one tick: "tick 20" runs 20 ticks and a bare
                // "tick" runs 1.
                host.tick(words.length == 2 ? Integer.parseInt(words[1]) - 1 : 0);
            } else if (words[0].equals("tp") && (words.length == 4 || words.length == 5)) {
                // An unknown dimension name makes the lookup return null, which is reported
                // instead of teleporting; without a fifth word the player stays in the current
                // level.
                ServerLevel level = words.length == 5
                        ? host.server().m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(words[4])))
                        : dev.m_284548_();
                if (level == null) {
                    System.out.println("Unknown dimension " + words[4]);
                } else {
                    // The current yaw and pitch are passed back so only the position changes.
                    dev.m_8999_(level, Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                            dev.m_146908_(), dev.m_146909_());
                }
            } else if (words[0].equals("summon") && words.length == 5 && EntityType.byId(words[1]) != null) {
                Entity entity = EntityType.byId(words[1]).m_20615_(dev.m_284548_());
                entity.m_6034_(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
                dev.m_284548_().m_7967_(entity);
            } else if (words[0].equals("op") && words.length == 2) {
                // Clamped to 0..4: "op 9" gives 4 and "op -2" gives 0.
                dev.permissionLevel = Math.max(0, Math.min(4, Integer.parseInt(words[1])));
            } else if (line.equals("restart")) {
                // Saved before the restart because `join` creates a new player object, which then
                // receives this level.
                int permissionLevel = dev.permissionLevel;
                host.restart();
                join(permissionLevel);
            } else {
                System.out.println(screen == null && words[0].matches("key|type|click") ? "No screen is open." : USAGE);
            }
        } catch (NumberFormatException e) {
            System.out.println(USAGE);
        }
    }

    private static void render(Screen screen) {
        if (screen == null) {
            System.out.println("No screen is open.");
            return;
        }
        GuiGraphics graphics = new GuiGraphics();
        // Mouse coordinates are truncated to int; partial tick 0.
        screen.m_88315_(graphics, (int) host.client.f_91067_.m_91589_(), (int) host.client.f_91067_.m_91594_(), 0);
        for (GuiGraphics.TextDraw text : graphics.texts) {
            // x padded to 5 and y to 4 characters with no decimals, then the drawn string.
            System.out.printf("%5.0f %4.0f  %s%n", text.x(), text.y(), text.text());
        }
    }

    /** Chat shown to Dev, sounds played for Dev and vanilla packets sent to Dev since the last line. */
    private static void print() {
        var chat = host.client.f_91074_.chat;
        for (; chatSeen < chat.size(); chatSeen++) {
            System.out.println("[chat] " + chat.get(chatSeen).getString());
        }
        var sounds = host.client.m_91106_().played;
        for (; soundsSeen < sounds.size(); soundsSeen++) {
            System.out.println("[sound] " + sounds.get(soundsSeen).getLocation() + " pitch " + sounds.get(soundsSeen).getPitch()
                    + " volume " + sounds.get(soundsSeen).getVolume());
        }
        // Packets recorded on the player's connection, read the same way as chat and sounds.
        var packets = dev.f_8906_.sent;
        for (; packetsSeen < packets.size(); packetsSeen++) {
            System.out.println("[packet] " + packets.get(packetsSeen));
        }
    }
}
