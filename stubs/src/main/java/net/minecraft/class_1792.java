// Stand-in for Minecraft's Item (class_1792) and its Settings.
package net.minecraft;

public class class_1792 implements class_1935 {
    protected final class_1793 settings;

    /**
     * Unlike the game, missing registry keys pass.
     */
    public class_1792(class_1793 settings) {
        this.settings = settings;
    }

    public static class class_1793 {
        class_5321<class_1792> registryKey;

        public class_1793 method_63686(class_5321<class_1792> key) {
            this.registryKey = key;
            return this;
        }
    }
}
