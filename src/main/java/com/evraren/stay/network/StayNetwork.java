/*
 * Carries the anchor menu traffic between server and client over one channel with three packet
 * types. The server opens the client screen, then sends a snapshot of every stored anchor with
 * live entity counts; the client answers with ActionPacket codes, which the server checks against
 * a permission level and applies through StayData and StayManager, mostly replying with a fresh
 * snapshot. Each packet's encode and decode must handle the same fields in the same order.
 */
package com.evraren.stay.network;

import com.evraren.stay.Stay;
import com.evraren.stay.StayConfig;
import com.evraren.stay.anchor.StayAnchor;
import com.evraren.stay.anchor.StayManager;
import com.evraren.stay.client.StayClient;
import com.evraren.stay.data.AnchorRecord;
import com.evraren.stay.data.StayData;
import com.evraren.stay.util.ProfileResolver;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class StayNetwork {
    /**
     * Both acceptance checks compare against this string, so peers must report exactly the same
     * value.
     */
    private static final String PROTOCOL = "1";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(Stay.MOD_ID, "network"),
            () -> PROTOCOL,
            version -> PROTOCOL.equals(version),
            version -> PROTOCOL.equals(version));

    /**
     * Ids follow registration order, so both sides must call register in the same order.
     */
    private static int packetId = 0;

    private StayNetwork() {
    }

    public static void register() {
        CHANNEL.registerMessage(packetId++, OpenScreenPacket.class, OpenScreenPacket::encode, OpenScreenPacket::decode, OpenScreenPacket::handle);
        CHANNEL.registerMessage(packetId++, ActionPacket.class, ActionPacket::encode, ActionPacket::decode, ActionPacket::handle);
        CHANNEL.registerMessage(packetId++, SnapshotPacket.class, SnapshotPacket::encode, SnapshotPacket::decode, SnapshotPacket::handle);
    }

    public static void open(ServerPlayer player) {
        // The screen packet is sent first and the snapshot right after, so the client gets the
        // open request before its data.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new OpenScreenPacket());
        sendSnapshot(player);
    }

    public static void sendSnapshot(ServerPlayer player) {
        MinecraftServer server = player.m_20194_();
        if (server == null) {
            return;
        }

        List<SnapshotAnchor> anchors = new ArrayList<>();
        for (AnchorRecord record : StayData.get(server).all()) {
            // Live state comes from StayManager by name; an anchor with no live entity, or one
            // that m_213877_ flags, reports zero counts and is not loaded.
            StayAnchor live = StayManager.getLive(record.name());
            int total = 0;
            int hostile = 0;
            int passive = 0;
            int players = 0;
            int items = 0;
            boolean loaded = false;
            if (live != null && !live.m_213877_()) {
                ServerLevel level = live.m_284548_();
                loaded = true;
                int chunkX = live.m_146902_().f_45578_;
                int chunkZ = live.m_146902_().f_45579_;
                // Count the entities sharing the anchor's chunk, excluding anchors themselves.
                for (Entity entity : level.m_142646_().m_142273_()) {
                    // Counting uses the live entity's current chunk, while the chunkX and chunkZ
                    // sent later are computed from the stored record, so the two can differ.
                    if (entity.m_146902_().f_45578_ != chunkX || entity.m_146902_().f_45579_ != chunkZ || entity instanceof StayAnchor) {
                        continue;
                    }
                    total++;
                    // Items and players are tested before category, so they never count as hostile
                    // or passive.
                    if (entity instanceof ItemEntity) {
                        items++;
                    } else if (entity instanceof ServerPlayer) {
                        players++;
                    } else {
                        // Categories not listed add only to total.
                        switch (entity.m_6095_().m_20674_()) {
                            case MONSTER -> hostile++;
                            case CREATURE, AMBIENT, AXOLOTLS, WATER_AMBIENT, WATER_CREATURE, UNDERGROUND_WATER_CREATURE, MISC -> passive++;
                        }
                    }
                }
            }
            // Flooring before the shift gives the chunk coordinate: x = -0.5 floors to -1 and
            // lands in chunk -1, while x = 37.9 gives 37 and chunk 2.
            int chunkX = (int) Math.floor(record.x()) >> 4;
            int chunkZ = (int) Math.floor(record.z()) >> 4;
            int radius = StayConfig.chunkRadius();
            // The forced area is a square of side 2r+1, so a radius of 2 gives 5 x 5 = 25 chunks;
            // it comes from config and is the same for every anchor.
            int forcedChunks = (radius * 2 + 1) * (radius * 2 + 1);
            anchors.add(new SnapshotAnchor(record.name(), record.displayName(), record.dimension().toString(),
                    record.x(), record.y(), record.z(), chunkX, chunkZ, loaded, StayConfig.tickingChunks(), total, hostile, passive, players, items, forcedChunks, live != null && !live.m_213877_()));
        }
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new SnapshotPacket(StayConfig.maxAnchors(), anchors));
    }

    public static class OpenScreenPacket {
        public static void encode(OpenScreenPacket packet, FriendlyByteBuf buf) {
        }

        public static OpenScreenPacket decode(FriendlyByteBuf buf) {
            return new OpenScreenPacket();
        }

        /**
         * The work is queued onto the main thread and runs only on the client dist.
         */
        public static void handle(OpenScreenPacket packet, Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context context = supplier.get();
            context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> StayClient.open()));
            context.setPacketHandled(true);
        }
    }

    public static class ActionPacket {
        public static final int ADD = 0;
        public static final int REMOVE = 1;
        public static final int REMOVE_ALL = 2;
        public static final int REFRESH = 3;
        public static final int RENAME = 4;
        public static final int TP = 5;

        private final int action;
        private final String name;
        private final String target;

        /**
         * name and target mean different things per action: the anchor name and profile lookup for
         * ADD, old and new names for RENAME, and only name for REMOVE and TP.
         */
        public ActionPacket(int action, String name, String target) {
            this.action = action;
            this.name = name;
            this.target = target;
        }

        public static void encode(ActionPacket packet, FriendlyByteBuf buf) {
            buf.writeInt(packet.action);
            // Null strings are written as empty ones, so the handler sees blank values rather than
            // null.
            buf.m_130070_(packet.name == null ? "" : packet.name);
            buf.m_130070_(packet.target == null ? "" : packet.target);
        }

        public static ActionPacket decode(FriendlyByteBuf buf) {
            // The action int is read first to match encode, and each string is limited to 64
            // characters.
            return new ActionPacket(buf.readInt(), buf.m_130136_(64), buf.m_130136_(64));
        }

        public static void handle(ActionPacket packet, Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context context = supplier.get();
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                if (player == null) {
                    return;
                }
                MinecraftServer server = player.m_20194_();
                if (server == null) {
                    return;
                }
                // Players below the configured permission level are ignored without any message.
                if (!player.m_20310_(StayConfig.permissionLevel())) {
                    return;
                }
                // A code outside 0 to 5 matches no case and gets no reply.
                switch (packet.action) {
                    case ADD -> add(player, server, packet.name, packet.target);
                    case REMOVE -> {
                        if (packet.name != null && !packet.name.isBlank()) {
                            StayManager.remove(server, packet.name);
                        }
                        sendSnapshot(player);
                    }
                    case REMOVE_ALL -> {
                        StayManager.removeAll(server);
                        sendSnapshot(player);
                    }
                    case REFRESH -> sendSnapshot(player);
                    case RENAME -> rename(player, server, packet.name, packet.target);
                    case TP -> teleport(player, server, packet.name);
                }
            });
            context.setPacketHandled(true);
        }

        private static void add(ServerPlayer player, MinecraftServer server, String name, String target) {
            if (!validName(name)) {
                player.m_213846_(Component.m_237113_("Invalid anchor name."));
                return;
            }
            StayData data = StayData.get(server);
            // Re-adding an existing name is not limited by the cap: with a cap of 3 and three
            // anchors, re-adding one of them proceeds, while a fourth new name is refused.
            boolean replacing = data.has(name);
            if (!replacing && data.count() >= StayConfig.maxAnchors()) {
                player.m_213846_(Component.m_237113_("Stay anchor limit reached."));
                return;
            }

            // Level, position and rotation are read now, so the anchor is placed where the player
            // stood when the request arrived, even if the callback runs later.
            ServerLevel level = player.m_284548_();
            double x = player.m_20185_();
            double y = player.m_20186_();
            double z = player.m_20189_();
            float yaw = player.m_146908_();
            float pitch = player.m_146909_();
            // A blank target becomes null before ProfileResolver.resolve is called, and
            // defaultDisplayName(name) is passed along with it.
            String lookup = target == null || target.isBlank() ? null : target;
            ProfileResolver.resolve(server, name, lookup, defaultDisplayName(name), profile -> {
                StayManager.place(server, level, name, profile, x, y, z, yaw, pitch, player.m_20148_());
                sendSnapshot(player);
            }, errorKey -> {
                player.m_213846_(Component.m_237115_(errorKey));
                sendSnapshot(player);
            });
        }

        private static void rename(ServerPlayer player, MinecraftServer server, String oldName, String newName) {
            // A missing old name is dropped silently, unlike the failures below, which message the
            // player and resend the snapshot.
            if (oldName == null || oldName.isBlank()) {
                return;
            }
            if (!validName(newName)) {
                player.m_213846_(Component.m_237113_("Invalid anchor name."));
                return;
            }
            StayData data = StayData.get(server);
            if (!data.has(oldName)) {
                player.m_213846_(Component.m_237113_("Anchor not found."));
                sendSnapshot(player);
                return;
            }
            // A change of case only, such as farm to Farm, skips the taken-name check.
            if (!oldName.equalsIgnoreCase(newName) && data.has(newName)) {
                player.m_213846_(Component.m_237113_("An anchor with that name already exists."));
                sendSnapshot(player);
                return;
            }
            boolean renamed = StayManager.rename(server, oldName, newName);
            if (renamed) {
                player.m_213846_(Component.m_237113_("Anchor renamed to " + newName + "."));
            } else {
                player.m_213846_(Component.m_237113_("Unable to rename anchor."));
            }
            sendSnapshot(player);
        }

        private static void teleport(ServerPlayer player, MinecraftServer server, String name) {
            if (name == null || name.isBlank()) {
                return;
            }
            AnchorRecord record = StayData.get(server).get(name);
            if (record == null) {
                player.m_213846_(Component.m_237113_("Anchor not found."));
                sendSnapshot(player);
                return;
            }
            // The lookup gives null when the server has no level for the stored dimension, and
            // that is reported instead of moving the player.
            ServerLevel destination = server.m_129880_(record.dimensionKey());
            if (destination == null) {
                player.m_213846_(Component.m_237113_("Anchor dimension is unavailable."));
                sendSnapshot(player);
                return;
            }
            player.m_8999_(destination, record.x(), record.y(), record.z(), record.yaw(), record.pitch());
            player.m_213846_(Component.m_237113_("Teleported to " + record.name() + "."));
            sendSnapshot(player);
        }

        public static boolean validName(String name) {
            // At most 24 characters from letters, digits, underscore and hyphen, so "my farm" or a
            // 25-character name is rejected.
            return name != null && !name.isBlank() && name.length() <= 24 && name.matches("[A-Za-z0-9_-]+");
        }

        public static String defaultDisplayName(String name) {
            String value = "Stay_" + name;
            // The prefixed name is cut to 16 characters, so "longanchorname" gives
            // "Stay_longanchorn".
            return value.length() <= 16 ? value : value.substring(0, 16);
        }
    }

    public static class SnapshotPacket {
        private final int maxAnchors;
        private final List<SnapshotAnchor> anchors;

        public SnapshotPacket(int maxAnchors, List<SnapshotAnchor> anchors) {
            this.maxAnchors = maxAnchors;
            this.anchors = anchors;
        }

        /**
         * The maxAnchors and count ints come first, then each anchor's fields in exactly the order
         * decode reads them.
         */
        public static void encode(SnapshotPacket packet, FriendlyByteBuf buf) {
            buf.writeInt(packet.maxAnchors);
            buf.writeInt(packet.anchors.size());
            for (SnapshotAnchor anchor : packet.anchors) {
                buf.m_130070_(anchor.name);
                buf.m_130070_(anchor.displayName);
                buf.m_130070_(anchor.dimension);
                buf.writeDouble(anchor.x);
                buf.writeDouble(anchor.y);
                buf.writeDouble(anchor.z);
                buf.writeInt(anchor.chunkX);
                buf.writeInt(anchor.chunkZ);
                buf.writeBoolean(anchor.loaded);
                buf.writeBoolean(anchor.ticking);
                buf.writeInt(anchor.total);
                buf.writeInt(anchor.hostile);
                buf.writeInt(anchor.passive);
                buf.writeInt(anchor.players);
                buf.writeInt(anchor.items);
                buf.writeInt(anchor.forcedChunks);
                buf.writeBoolean(anchor.active);
            }
        }

        public static SnapshotPacket decode(FriendlyByteBuf buf) {
            int max = buf.readInt();
            int count = buf.readInt();
            List<SnapshotAnchor> anchors = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                // Name and display name are limited to 64 characters and the dimension to 128; the
                // count written by the sender sets how many entries are read.
                anchors.add(new SnapshotAnchor(buf.m_130136_(64), buf.m_130136_(64), buf.m_130136_(128),
                        buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readInt(), buf.readInt(), buf.readBoolean(),
                        buf.readBoolean(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readBoolean()));
            }
            return new SnapshotPacket(max, anchors);
        }

        public static void handle(SnapshotPacket packet, Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context context = supplier.get();
            // The snapshot is handed to StayClient on the main thread, only on the client dist.
            context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> StayClient.snapshot(packet.maxAnchors, packet.anchors)));
            context.setPacketHandled(true);
        }
    }

    /**
     * Plain value holder for one snapshot row; loaded and active are both set from whether a live
     * anchor exists that m_213877_ does not flag, and ticking comes from config.
     */
    public static class SnapshotAnchor {
        public final String name;
        public final String displayName;
        public final String dimension;
        public final double x;
        public final double y;
        public final double z;
        public final int chunkX;
        public final int chunkZ;
        public final boolean loaded;
        public final boolean ticking;
        public final int total;
        public final int hostile;
        public final int passive;
        public final int players;
        public final int items;
        public final int forcedChunks;
        public final boolean active;

        public SnapshotAnchor(String name, String displayName, String dimension, double x, double y, double z, int chunkX, int chunkZ,
                              boolean loaded, boolean ticking, int total, int hostile, int passive, int players, int items,
                              int forcedChunks, boolean active) {
            this.name = name;
            this.displayName = displayName;
            this.dimension = dimension;
            this.x = x;
            this.y = y;
            this.z = z;
            this.chunkX = chunkX;
            this.chunkZ = chunkZ;
            this.loaded = loaded;
            this.ticking = ticking;
            this.total = total;
            this.hostile = hostile;
            this.passive = passive;
            this.players = players;
            this.items = items;
            this.forcedChunks = forcedChunks;
            this.active = active;
        }
    }
}
