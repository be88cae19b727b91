// Stand-in for Forge's ExplosionEvent: Detonate carries the blocks and entities an explosion will affect.
package net.minecraftforge.event.level;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Event;

public class ExplosionEvent extends Event {
    private final Level level;
    private final Explosion explosion;

    public ExplosionEvent(Level level, Explosion explosion) {
        this.level = level;
        this.explosion = explosion;
    }

    public Level getLevel() {
        return level;
    }

    public Explosion getExplosion() {
        return explosion;
    }

    public static class Detonate extends ExplosionEvent {
        private final List<Entity> entities;
        private final List<BlockPos> blocks;

        public Detonate(Level level, Explosion explosion, List<Entity> entities, List<BlockPos> blocks) {
            super(level, explosion);
            this.entities = entities;
            this.blocks = blocks;
        }

        /**
         * This returns the list given to the constructor; Forge returns the explosion's own list
         * of blocks to destroy.
         */
        public List<BlockPos> getAffectedBlocks() {
            return blocks;
        }

        public List<Entity> getAffectedEntities() {
            return entities;
        }
    }
}
