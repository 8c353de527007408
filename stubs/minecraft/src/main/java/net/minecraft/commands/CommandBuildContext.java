// Stand-in for Minecraft's CommandBuildContext: the registries commands are built against. The
// stand-in's commands need none.
package net.minecraft.commands;

public interface CommandBuildContext {}
