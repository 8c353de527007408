// Stand-in for Minecraft's AbstractWidget: a clickable box with a label.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    public boolean active = true;
    protected final int x;
    protected final int y;
    protected final int width;
    protected final int height;
    protected Component message;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public boolean isMouseOver(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    public Component getMessage() { return message; }
    public void setMessage(Component message) { this.message = message; }

    public abstract void onClick();

    /** How the console prints the widget: label, value where it has one, and whether it is active. */
    public String describe() {
        return "\"" + message.getString() + "\" at " + x + " " + y + " " + width + "x" + height + (active ? " active" : " inactive");
    }
}
