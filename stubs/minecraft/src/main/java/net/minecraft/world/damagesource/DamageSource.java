// Stand-in for Minecraft's DamageSource: the console deals generic damage only.
package net.minecraft.world.damagesource;

public record DamageSource(String type) {
    public static final DamageSource GENERIC = new DamageSource("generic");
}
