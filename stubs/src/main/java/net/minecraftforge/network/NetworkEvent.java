// Stand-in for Forge's NetworkEvent (host stub, not the real class).
package net.minecraftforge.network;

import java.util.concurrent.Executor;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    public static class Context {
        @Nullable private final ServerPlayer sender;
        private final Executor receiver;
        private boolean packetHandled;

        /** Host: a message arriving from the sender (null when it comes from the server), handled on the receiver's thread. */
        public Context(@Nullable ServerPlayer sender, Executor receiver) {
            this.sender = sender;
            this.receiver = receiver;
        }

        /**
         * Returns nothing here, while Forge returns a CompletableFuture.
         */
        public void enqueueWork(Runnable work) {
            receiver.execute(work);
        }

        @Nullable
        public ServerPlayer getSender() {
            return sender;
        }

        public void setPacketHandled(boolean handled) {
            packetHandled = handled;
        }
    }
}
