// Stand-in for Minecraft's ResourceKey: a typed id, here only for dimensions.
package net.minecraft.resources;

public record ResourceKey<T>(Identifier location) {
    @Override
    public String toString() {
        return location.toString();
    }
}
