// Stand-in plumbing: the console of shared/console.md. Each line read stands for what a player or
// an operator does in the game; the server and the loader's hooks do the rest.
package net.minecraft.standin;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Set;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RespawnAnchorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Reads lines until stop or the end of input, trims them, skips empty ones and splits each on
 * whitespace before dispatching it. A leading slash runs a server command, and other first words
 * drive players, blocks and ticks through the loader's hooks. A RuntimeException from one line
 * prints as [error] and reading goes on, and the server stops once the loop ends.
 */
public class Console {
    protected final MinecraftServer server;

    public Console(MinecraftServer server) {
        this.server = server;
    }

    /** Starts a server in runDir (with a client, on the client side) and reads lines until stop or the end of input. */
    public static void run(GameHooks hooks, Path runDir, InputStream in, boolean client) throws Exception {
        MinecraftServer server = new MinecraftServer(runDir, hooks);
        (client ? new ClientConsole(server) : new Console(server)).loop(in);
    }

    public void loop(InputStream in) throws Exception {
        server.start();
        System.out.println("Done! Type a console line, or stop.");
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) continue;
            if (line.equals("stop")) break;
            try {
                handle(line, line.split("\\s+"));
            } catch (RuntimeException e) {
                System.out.println("[error] " + e.getMessage());
            }
        }
        server.stop();
    }

    /** Handles one line; a subclass handles more lines and passes the rest here. */
    protected void handle(String line, String[] w) {
        if (line.startsWith("/")) {
            server.getCommands().performCommand(server.createCommandSourceStack(), line.substring(1));
            return;
        }
        switch (w[0]) {
            case "as" -> {
                ServerPlayer player = player(w[1]);
                // Takes everything after the first slash, so "as Steve /kill" runs "kill"; with no
                // slash, indexOf gives -1 and the whole line is run.
                String command = line.substring(line.indexOf('/') + 1);
                server.getCommands().performCommand(new CommandSourceStack(player.level(), player, player.getScoreboardName()), command);
            }
            case "join" -> {
                if (server.getPlayerList().getPlayerByName(w[1]) != null) throw new IllegalArgumentException(w[1] + " is already online");
                server.getHooks().playerLoggedIn(server.getPlayerList().placeNewPlayer(server.overworld(), w[1]));
            }
            case "leave" -> {
                ServerPlayer player = player(w[1]);
                server.getPlayerList().remove(player);
                server.getHooks().playerLoggedOut(player);
            }
            case "hurt" -> hurt(player(w[1]), Float.parseFloat(w[2]));
            case "respawn" -> respawn(player(w[1]));
            case "gamemode" -> player(w[2]).setGameMode(GameType.valueOf(w[1].toUpperCase()));
            case "tp" -> {
                ServerLevel level = w.length > 5 && w[5].equals("the_nether") ? server.getLevel(Level.NETHER) : server.overworld();
                player(w[1]).teleportTo(level, Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]), Set.of(), 0, 0, false);
            }
            case "setblock" -> {
                Block block = Blocks.BY_NAME.get(w[4]);
                if (block == null) throw new IllegalArgumentException("Unknown block " + w[4]);
                BlockState state = block.defaultBlockState();
                if (w.length > 5) state = state.setValue(RespawnAnchorBlock.CHARGE, Integer.parseInt(w[5]));
                server.overworld().setBlock(pos(w, 1), state, 3);
            }
            case "spawnpoint" -> player(w[1]).setRespawnPosition(new ServerPlayer.RespawnConfig(new LevelData.RespawnData(Level.OVERWORLD, pos(w, 2)), false));
            case "use" -> {
                ServerPlayer player = player(w[1]);
                BlockPos pos = pos(w, 2);
                BlockState state = server.overworld().getBlockState(pos);
                state.getBlock().useWithoutItem(state, server.overworld(), pos, player, new BlockHitResult(pos));
            }
            case "tick" -> {
                // Without a count one tick runs, and a count of 0 or less runs none.
                for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) tick();
            }
            case "info" -> {
                ServerPlayer p = player(w[1]);
                System.out.printf("%s: %s, health %.1f, at %.1f %.1f %.1f in %s, %s%n", p.getScoreboardName(),
                        p.gameMode.getGameModeForPlayer().getName(), p.getHealth(), p.getX(), p.getY(), p.getZ(),
                        p.level().dimension(), p.isAlive() ? "alive" : "dead");
            }
            default -> throw new IllegalArgumentException("Unknown console line: " + line);
        }
    }

    protected void tick() {
        server.tickServer();
    }

    private void hurt(ServerPlayer player, float amount) {
        if (!player.isAlive()) throw new IllegalArgumentException(player.getScoreboardName() + " is dead");
        if (!server.getHooks().allowDamage(player, DamageSource.GENERIC, amount)) return;
        player.setHealth(player.getHealth() - amount);
        // Health is already clamped at 0 when the hook is asked, so a refused death only skips the
        // message.
        if (!player.isAlive() && server.getHooks().allowDeath(player, DamageSource.GENERIC, amount)) {
            System.out.println(player.getScoreboardName() + " died");
        }
    }

    /** In a hardcore world the game first switches the player to spectator, as vanilla does. */
    private void respawn(ServerPlayer player) {
        if (player.isAlive()) throw new IllegalArgumentException(player.getScoreboardName() + " is not dead");
        if (player.level().getLevelData().isHardcore()) player.setGameMode(GameType.SPECTATOR);
        BlockPos spawn = server.overworld().getSharedSpawnPos();
        player.teleportTo(server.overworld(), spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, Set.of(), 0, 0, false);
        player.setHealth(player.getMaxHealth());
        server.getHooks().playerRespawned(player);
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) throw new IllegalArgumentException("No player named " + name + " is online");
        return player;
    }

    private static BlockPos pos(String[] w, int from) {
        return new BlockPos(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }
}
