// Stand-in for Fabric API's ServerPlayNetworking: encodes a registered payload and hands it to the player's connection.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {
    }

    @SuppressWarnings("unchecked")
    public static void send(class_3222 player, class_8710 payload) {
        class_2960 id = payload.method_56479().id();
        class_9139<class_9129, class_8710> codec = (class_9139<class_9129, class_8710>) PayloadTypeRegistry.playS2C().codec(id);
        if (codec == null) {
            throw new IllegalArgumentException("Payload " + id + " is not registered for play S2C");
        }
        class_9129 buf = new class_9129();
        // Encodes synchronously here; the game encodes sent packets later, in its network
        // pipeline.
        codec.encode(buf, payload);
        player.networkHandler.connection.accept(id, buf);
    }
}
