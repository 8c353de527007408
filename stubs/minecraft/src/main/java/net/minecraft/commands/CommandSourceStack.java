// Stand-in for Minecraft's CommandSourceStack: who runs a command. The console and every player are
// operators of level 4; results print as [feedback] and [error] lines.
package net.minecraft.commands;

import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final ServerLevel level;
    private final Entity entity;
    private final String textName;

    public CommandSourceStack(ServerLevel level, Entity entity, String textName) {
        this.level = level;
        this.entity = entity;
        this.textName = textName;
    }

    public ServerLevel getLevel() { return level; }
    public MinecraftServer getServer() { return level.getServer(); }
    public Entity getEntity() { return entity; }
    public String getTextName() { return textName; }

    public boolean hasPermission(int level) {
        return level <= 4;
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        System.out.println("[feedback] " + message.get().getString());
    }

    public void sendFailure(Component message) {
        System.out.println("[error] " + message.getString());
    }
}
