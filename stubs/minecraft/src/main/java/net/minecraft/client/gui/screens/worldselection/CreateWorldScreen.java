// Stand-in for Minecraft's CreateWorldScreen: the game mode lives in the screen's state and shows on
// a game-mode cycle button.
package net.minecraft.client.gui.screens.worldselection;

import java.util.List;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class CreateWorldScreen extends Screen {
    private final WorldCreationUiState uiState = new WorldCreationUiState();

    public CreateWorldScreen() {
        super(Component.literal("Create New World"));
    }

    @Override
    protected void init() {
        addRenderableWidget(new CycleButton<>(width / 2 - 105, 100, 210, 20, Component.literal("Game Mode"),
                List.of(WorldCreationUiState.SelectedGameMode.values()), uiState.getGameMode(), uiState::setGameMode));
    }
}
