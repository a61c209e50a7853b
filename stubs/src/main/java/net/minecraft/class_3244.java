// Stand-in for Minecraft's ServerPlayNetworkHandler (class_3244): the player's end of the loopback connection.
package net.minecraft;

import java.util.function.BiConsumer;

public class class_3244 implements class_5629 {
    private final class_3222 player;
    public final BiConsumer<class_2960, class_9129> connection;

    public class_3244(class_3222 player, BiConsumer<class_2960, class_9129> connection) {
        this.player = player;
        this.connection = connection;
    }

    @Override
    public class_3222 method_32311() {
        return player;
    }
}
