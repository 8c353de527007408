// Stand-in for Minecraft's PlayerList: online players, and every player seen, who keep their state
// (a dead player stays dead) across a logout.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<String, ServerPlayer> known = new HashMap<>();

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayer(UUID uuid) {
        return players.stream().filter(p -> p.getUUID().equals(uuid)).findFirst().orElse(null);
    }

    /**
     * Matches the name exactly, unlike the game, which ignores case.
     */
    public ServerPlayer getPlayerByName(String name) {
        return players.stream().filter(p -> p.getScoreboardName().equals(name)).findFirst().orElse(null);
    }

    public ServerPlayer placeNewPlayer(ServerLevel overworld, String name) {
        // One object per name is kept across logouts, where the game builds a new player on each
        // login.
        ServerPlayer player = known.computeIfAbsent(name, n -> new ServerPlayer(overworld, n));
        player.setDisconnected(false);
        players.add(player);
        return player;
    }

    public void remove(ServerPlayer player) {
        players.remove(player);
        player.setDisconnected(true);
    }
}
