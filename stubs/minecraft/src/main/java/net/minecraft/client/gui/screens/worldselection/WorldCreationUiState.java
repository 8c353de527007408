// Stand-in for Minecraft's WorldCreationUiState: the settings of the world being created.
package net.minecraft.client.gui.screens.worldselection;

public class WorldCreationUiState {
    private SelectedGameMode gameMode = SelectedGameMode.SURVIVAL;

    public enum SelectedGameMode { SURVIVAL, HARDCORE, CREATIVE }

    public SelectedGameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(SelectedGameMode gameMode) {
        this.gameMode = gameMode;
    }
}
