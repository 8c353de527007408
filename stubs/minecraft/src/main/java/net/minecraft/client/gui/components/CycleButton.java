// Stand-in for Minecraft's CycleButton: each click moves to the next value and reports it.
package net.minecraft.client.gui.components;

import java.util.List;
import java.util.function.Consumer;
import net.minecraft.network.chat.Component;

public class CycleButton<T> extends AbstractWidget {
    private final List<T> values;
    private final Consumer<T> onValueChange;
    private T value;

    public CycleButton(int x, int y, int width, int height, Component message, List<T> values, T value, Consumer<T> onValueChange) {
        super(x, y, width, height, message);
        this.values = values;
        this.value = value;
        this.onValueChange = onValueChange;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    @Override
    public void onClick() {
        // Each click steps forward in this stub, while the game's cycle button steps back on a
        // shift-click.
        value = values.get((values.indexOf(value) + 1) % values.size());
        onValueChange.accept(value);
    }

    @Override
    public String describe() {
        return super.describe().replaceFirst("\" at", "\" = " + value + " at");
    }
}
