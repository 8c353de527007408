// Stand-in for Minecraft's LivingEntity: health; dead while health is 0. The stand-in applies no
// effects and shoots no arrows, so those counts are all that clearing them touches.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.world.damagesource.CombatTracker;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private final CombatTracker combatTracker = new CombatTracker();
    private float health = getMaxHealth();
    private int arrowCount;
    private int stingerCount;

    protected LivingEntity(UUID uuid, Level level) {
        super(uuid, level);
    }

    public float getHealth() { return health; }
    public float getMaxHealth() { return 20.0f; }

    public void setHealth(float health) {
        this.health = Math.max(0.0f, Math.min(health, getMaxHealth()));
    }

    @Override
    public boolean isAlive() {
        return health > 0.0f;
    }

    public CombatTracker getCombatTracker() { return combatTracker; }

    public boolean removeAllEffects() {
        return false;
    }

    public void setArrowCount(int count) { this.arrowCount = count; }
    public void setStingerCount(int count) { this.stingerCount = count; }
}
