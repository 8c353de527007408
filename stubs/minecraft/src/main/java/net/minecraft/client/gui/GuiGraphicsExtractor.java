// Stand-in for Minecraft's GuiGraphicsExtractor: records the texts and widgets a screen draws, so
// that the console's screen line can print them. Text outside an enabled scissor area is dropped;
// fills are only shapes, and not recorded.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public class GuiGraphicsExtractor {
    public final List<String> drawn = new ArrayList<>();
    private int[] scissor;

    public void text(Font font, String text, int x, int y, int color) {
        if (scissor == null || (x >= scissor[0] && y >= scissor[1] && x < scissor[2] && y < scissor[3])) {
            drawn.add("text " + x + " " + y + " " + text);
        }
    }

    public void text(Font font, Component text, int x, int y, int color) {
        text(font, text.getString(), x, y, color);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        text(font, text.getString(), x - font.width(text.getString()) / 2, y, color);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {}

    public void enableScissor(int x1, int y1, int x2, int y2) {
        scissor = new int[] {x1, y1, x2, y2};
    }

    public void disableScissor() {
        scissor = null;
    }

    public void widget(AbstractWidget widget) {
        drawn.add("widget " + widget.describe());
    }
}
