// Stand-in for Minecraft's Screen: a title, widgets laid out at init, drawing and mouse input.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<AbstractWidget> children = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        children.clear();
        init();
    }

    protected void init() {}

    public List<AbstractWidget> children() {
        return children;
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        children.add(widget);
        return widget;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        children.forEach(graphics::widget);
    }

    /** The first active widget under the mouse takes the click. */
    public boolean mouseClicked(MouseButtonEvent event, boolean isRepeat) {
        for (AbstractWidget widget : List.copyOf(children)) {
            // In this stub any mouse button clicks a widget, while the game's widgets answer only
            // the left button unless they allow others.
            if (widget.active && widget.isMouseOver(event.x(), event.y())) {
                widget.onClick();
                return true;
            }
        }
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Always false in this stub, while the game's screen passes the scroll to the widget under
        // the mouse.
        return false;
    }

    public void onClose() {
        minecraft.setScreen(null);
    }
}
