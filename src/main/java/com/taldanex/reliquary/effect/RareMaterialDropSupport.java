package com.taldanex.reliquary.effect;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Shared helpers for random rare material drops.
 */
public final class RareMaterialDropSupport {
    private RareMaterialDropSupport() {}

    /** Players and target dummies never qualify; enemies and mobs with a target do. */
    public static boolean qualifies(LivingEntity victim) {
        // Players and target dummies are rejected first, so a dummy that is also an Enemy never
        // qualifies.
        if (victim == null || victim instanceof Player || DummySupport.isTargetDummyEntity(victim)) {
            return false;
        }
        // A non-enemy mob qualifies only while m_5448_() returns non-null.
        return victim instanceof Enemy
                || (victim instanceof Mob mob && mob.m_5448_() != null);
    }

    /** Picks the drop chance for the dragon, the other bosses, or any other victim. */
    public static double chanceFor(LivingEntity victim, double normalPercent,
                                   double bossPercent, double dragonPercent) {
        // The dragon is checked first. Wither and Warden use the boss percent, and every other
        // victim uses the normal percent.
        if (victim instanceof EnderDragon) return dragonPercent;
        if (victim instanceof WitherBoss || victim instanceof Warden) return bossPercent;
        return normalPercent;
    }

    /** Spawns an invulnerable item stack at the victim; null off the server or for no count. */
    public static ItemEntity spawnProtected(LivingEntity victim, Item item, int count) {
        // A count of zero or less spawns nothing and returns null.
        if (!(victim.m_9236_() instanceof ServerLevel level) || count <= 0) return null;

        // The drop spawns 0.5 blocks above the victim's y position.
        ItemEntity drop = new ItemEntity(level, victim.m_20185_(), victim.m_20186_() + 0.5D,
                victim.m_20189_(), new ItemStack(item, count));
        drop.m_20331_(true);
        level.m_7967_(drop);
        return drop;
    }
}
