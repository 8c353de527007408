// Stand-in for Minecraft's WorldData: the saved world's data, as the server holds it.
package net.minecraft.world.level.storage;

public interface WorldData {
}
