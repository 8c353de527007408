// Stand-in plumbing: the console's client lines (shared/console.md), for the client with its
// integrated server. A frame is drawn before each mouse input and for the screen line, as the game
// draws one every tick.
package net.minecraft.standin;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.server.MinecraftServer;

/**
 * Adds client lines to the console. key clicks a registered mapping, open shows the create-world
 * screen, and screen prints the open screen and one frame's drawing. click and scroll draw a frame
 * and then pass the input on, and esc closes the screen. Other words fall through to
 * Console.handle, and each tick adds the hooks' client tick.
 */
public class ClientConsole extends Console {
    private final Minecraft client = new Minecraft();
    private int mouseX;
    private int mouseY;

    public ClientConsole(MinecraftServer server) {
        super(server);
    }

    @Override
    protected void handle(String line, String[] w) {
        switch (w[0]) {
            case "key" -> {
                KeyMapping mapping = KeyMapping.ALL.get(w[1]);
                if (mapping == null) throw new IllegalArgumentException("No key mapping " + w[1] + " is registered");
                mapping.click();
            }
            case "open" -> {
                if (!w[1].equals("create_world")) throw new IllegalArgumentException("Unknown screen " + w[1]);
                client.setScreen(new CreateWorldScreen());
            }
            case "screen" -> {
                Screen screen = client.screen;
                if (screen == null) {
                    System.out.println("no screen");
                    return;
                }
                System.out.println("screen " + screen.getClass().getSimpleName() + " " + screen.width + "x" + screen.height);
                frame(screen).drawn.forEach(System.out::println);
            }
            case "click" -> {
                mouseX = Integer.parseInt(w[1]);
                mouseY = Integer.parseInt(w[2]);
                frame(current());
                current().mouseClicked(new MouseButtonEvent(mouseX, mouseY, 0), false);
            }
            case "scroll" -> {
                frame(current());
                // Scroll has no coordinates of its own and reuses the position of the last click,
                // or 0,0 before any click.
                current().mouseScrolled(mouseX, mouseY, 0, Double.parseDouble(w[1]));
            }
            case "esc" -> current().onClose();
            default -> super.handle(line, w);
        }
    }

    @Override
    protected void tick() {
        super.tick();
        server.getHooks().clientTick(client);
    }

    private Screen current() {
        if (client.screen == null) throw new IllegalArgumentException("No screen is open");
        return client.screen;
    }

    /** Draws the screen once and returns what the frame drew. */
    private GuiGraphicsExtractor frame(Screen screen) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        screen.extractRenderState(graphics, mouseX, mouseY, 0);
        return graphics;
    }
}
