// Stand-in for Forge's SimpleChannel (host stub, not the real class): messages go through their bytes.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private record Codec<M>(BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
    }

    private final Map<Integer, Codec<?>> byIndex = new HashMap<>();
    private final Map<Class<?>, Integer> indexOf = new HashMap<>();

    /** Registering a class again gives it the new index; both indices still decode. */
    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        byIndex.put(index, new Codec<>(encoder, decoder, handler));
        indexOf.put(type, index);
    }

    /** From the integrated client to its player on the server. */
    public <M> void sendToServer(M message) {
        ServerPlayer sender = Minecraft.m_91087_().serverPlayer;
        deliver(encode(message), new NetworkEvent.Context(sender, sender.m_20194_()));
    }

    /** To a player's client; a player with no client gets the bytes dropped. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        FriendlyByteBuf buf = encode(message);
        Minecraft client = target.player().f_8906_.client;
        if (client != null) {
            deliver(buf, new NetworkEvent.Context(null, client::execute));
        }
    }

    @SuppressWarnings("unchecked")
    private <M> FriendlyByteBuf encode(M message) {
        Integer index = indexOf.get(message.getClass());
        if (index == null) {
            throw new IllegalArgumentException("Unregistered message " + message.getClass());
        }
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.writeInt(index);
        ((Codec<M>) byIndex.get(index)).encoder().accept(message, buf);
        return buf;
    }

    @SuppressWarnings("unchecked")
    private void deliver(FriendlyByteBuf buf, NetworkEvent.Context context) {
        Codec<Object> codec = (Codec<Object>) byIndex.get(buf.readInt());
        codec.handler().accept(codec.decoder().apply(buf), () -> context);
    }
}
