// Stand-in for Minecraft's EntityArgument: players by name, or @a for all online players.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<EntityArgument.Selector> {
    /** The selector as typed; players are found when the command runs. */
    public record Selector(String text) {}

    public static EntityArgument players() {
        return new EntityArgument();
    }

    @Override
    public Selector parse(String word) {
        return new Selector(word);
    }

    public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String text = context.getArgument(name, Selector.class).text();
        List<ServerPlayer> online = context.getSource().getServer().getPlayerList().getPlayers();
        // Any text other than @a, @p and @s included, is matched as a player name in this stub,
        // unlike the game, which parses full selectors.
        List<ServerPlayer> found = text.equals("@a") ? List.copyOf(online)
                : online.stream().filter(p -> p.getScoreboardName().equals(text)).toList();
        if (found.isEmpty()) throw new CommandSyntaxException("No player was found");
        return found;
    }
}
