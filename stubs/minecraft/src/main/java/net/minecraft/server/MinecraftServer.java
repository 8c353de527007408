// Stand-in for Minecraft's MinecraftServer: reads run/server.properties, holds the world data, the
// overworld (with that primary level data) and the nether (with derived data), created at start
// after the about-to-start hook as in the game, the players, the game rules, the commands, and the
// task queue that each tick runs.
package net.minecraft.server;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Queue;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.standin.GameHooks;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DerivedLevelData;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.PrimaryLevelData;
import net.minecraft.world.level.storage.WorldData;

public class MinecraftServer {
    private final GameHooks hooks;
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final GameRules gameRules = new GameRules();
    private final Commands commands = new Commands();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final PrimaryLevelData worldData;
    private int tickCount;

    public MinecraftServer(Path runDir, GameHooks hooks) throws IOException {
        this.hooks = hooks;
        Properties properties = new Properties();
        Path file = runDir.resolve("server.properties");
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                properties.load(reader);
            }
        }
        // A missing hardcore key means hardcore in this stub, while a dedicated server defaults it
        // to false. The difficulty key is never read here: a world that is not hardcore is always
        // NORMAL, where the game reads the key and defaults to easy.
        boolean hardcore = Boolean.parseBoolean(properties.getProperty("hardcore", "true"));
        this.worldDir = runDir.resolve(properties.getProperty("level-name", "world"));
        Files.createDirectories(worldDir);
        this.worldData = new PrimaryLevelData(hardcore, hardcore ? Difficulty.HARD : Difficulty.NORMAL);
    }

    public GameHooks getHooks() { return hooks; }
    public PlayerList getPlayerList() { return playerList; }
    public GameRules getGameRules() { return gameRules; }
    public Commands getCommands() { return commands; }
    public WorldData getWorldData() { return worldData; }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }
    public int getPlayerCount() { return playerList.getPlayers().size(); }
    public int getTickCount() { return tickCount; }

    public Path getWorldPath(LevelResource resource) {
        return worldDir.resolve(resource.id());
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(overworld(), null, "Server");
    }

    /** Queues a task for the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void start() {
        hooks.serverAboutToStart(this);
        hooks.registerCommands(commands.getDispatcher());
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, worldData, -64));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER, new DerivedLevelData(worldData), 0));
        levels.values().forEach(hooks::levelLoad);
        hooks.serverStarted(this);
    }

    /** Runs the tasks queued before this tick, the tick hooks, and natural regeneration every 80 ticks. */
    public void tickServer() {
        tickCount++;
        List<Runnable> due = new ArrayList<>(tasks);
        tasks.clear();
        due.forEach(Runnable::run);
        hooks.serverTick(this);
        // In this stub each living player heals by 1 every 80 server ticks, whatever their hunger.
        // In the game, healing runs in each player's food data and needs a food level of 18 or
        // more.
        if (gameRules.getRule(GameRules.RULE_NATURAL_REGENERATION).get() && tickCount % 80 == 0) {
            for (ServerPlayer player : playerList.getPlayers()) {
                if (player.isAlive()) player.setHealth(player.getHealth() + 1);
            }
        }
    }

    public void stop() {
        hooks.serverStopping(this);
        hooks.serverStopped(this);
    }
}
