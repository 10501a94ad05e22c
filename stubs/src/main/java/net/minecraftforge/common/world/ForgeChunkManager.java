// Stand-in for Forge's ForgeChunkManager (host stub, not the real class): tickets kept per level by the world.
package net.minecraftforge.common.world;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

public class ForgeChunkManager {
    private static final Map<String, LoadingValidationCallback> CALLBACKS = new LinkedHashMap<>();

    /** One forced chunk of a mod, owned by an entity UUID. */
    public record Ticket(String modId, UUID owner, ChunkPos pos, boolean ticking) {
    }

    public static void setForcedChunkLoadingCallback(String modId, LoadingValidationCallback callback) {
        CALLBACKS.put(modId, callback);
    }

    /** Adds or removes the ticket; whether the level's tickets changed. */
    public static boolean forceChunk(ServerLevel level, String modId, UUID owner, int chunkX, int chunkZ, boolean add, boolean ticking) {
        Ticket ticket = new Ticket(modId, owner, new ChunkPos(chunkX, chunkZ), ticking);
        return add ? level.forcedTickets.add(ticket) : level.forcedTickets.remove(ticket);
    }

    /** Host: hands each mod's callback the level's tickets from the last run. */
    public static void validate(ServerLevel level) {
        CALLBACKS.forEach((modId, callback) -> callback.validateTickets(level, new TicketHelper(level, modId)));
    }

    @FunctionalInterface
    public interface LoadingValidationCallback {
        void validateTickets(ServerLevel level, TicketHelper helper);
    }

    public static class TicketHelper {
        private final ServerLevel level;
        private final String modId;

        TicketHelper(ServerLevel level, String modId) {
            this.level = level;
            this.modId = modId;
        }

        /** Each owner UUID with its forced chunks. */
        public Map<UUID, List<ChunkPos>> getEntityTickets() {
            Map<UUID, List<ChunkPos>> tickets = new LinkedHashMap<>();
            for (Ticket ticket : level.forcedTickets) {
                if (ticket.modId().equals(modId)) {
                    tickets.computeIfAbsent(ticket.owner(), owner -> new ArrayList<>()).add(ticket.pos());
                }
            }
            return tickets;
        }

        public void removeAllTickets(UUID owner) {
            level.forcedTickets.removeIf(ticket -> ticket.modId().equals(modId) && ticket.owner().equals(owner));
        }
    }
}
