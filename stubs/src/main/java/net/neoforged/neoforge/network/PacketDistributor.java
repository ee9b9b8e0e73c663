// Stand-in for NeoForge (the host program): sends payloads between the server and the one client
// that runs in this process. Each payload is encoded with the registered codec into real bytes,
// decoded again, and handed to the handler that the receiving side registered.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private static PayloadRegistrar serverSide;
    private static PayloadRegistrar clientSide;
    private static Supplier<ServerPlayer> localPlayer;

    private PacketDistributor() {
    }

    public static void connect(PayloadRegistrar server, PayloadRegistrar client, Supplier<ServerPlayer> clientPlayer) {
        serverSide = server;
        clientSide = client;
        localPlayer = clientPlayer;
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (player != localPlayer.get()) {
            return; // That player's client is another program, not run here.
        }
        // Each payload is handled before this call returns, whereas NeoForge only queues it on the
        // connection for later delivery.
        Stream.concat(Stream.of(payload), Stream.of(payloads)).forEach(each -> deliver(
                clientSide.clientbound(each.type().id()), each, new Context(player, PacketDistributor::sendToServer)));
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        ServerPlayer player = localPlayer.get();
        Stream.concat(Stream.of(payload), Stream.of(payloads)).forEach(each -> deliver(
                serverSide.serverbound(each.type().id()), each, new Context(player, reply -> sendToPlayer(player, reply))));
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(
            PayloadRegistrar.Registration<T> registration,
            CustomPacketPayload payload,
            IPayloadContext context
    ) {
        if (registration == null) {
            throw new IllegalStateException("No handler is registered for payload " + payload.type().id());
        }
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        registration.codec().encode(buffer, (T) payload);
        registration.handler().handle(registration.codec().decode(buffer), context);
    }

    private record Context(ServerPlayer player, Consumer<CustomPacketPayload> replies) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            try {
                // Runs the work at once on the calling thread, whereas NeoForge queues it for the
                // main thread of the receiving side.
                work.run();
                return CompletableFuture.completedFuture(null);
            } catch (RuntimeException exception) {
                return CompletableFuture.failedFuture(exception);
            }
        }

        @Override
        public void reply(CustomPacketPayload payload) {
            replies.accept(payload);
        }
    }
}
