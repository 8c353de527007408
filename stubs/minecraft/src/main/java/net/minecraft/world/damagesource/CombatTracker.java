// Stand-in for Minecraft's CombatTracker. The stand-in keeps no combat history, so there is
// nothing to recheck.
package net.minecraft.world.damagesource;

public class CombatTracker {
    public void recheckStatus() {}
}
