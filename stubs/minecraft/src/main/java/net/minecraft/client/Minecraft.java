// Stand-in for Minecraft's client: a 427x240 (scaled) window showing the current screen.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;

public class Minecraft {
    public static final int WIDTH = 427;
    public static final int HEIGHT = 240;
    public final Font font = new Font();
    public Screen screen;

    /** Opens the screen (null for none), laid out for the window. */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(this, WIDTH, HEIGHT);
    }
}
