// Stand-in for Minecraft's Player: name, inventory, item cooldowns, attack strength, open menu and chat messages.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    public record Message(Component text, boolean actionBar) {}

    private final String name;
    private final Inventory inventory = new Inventory(this);
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    public AbstractContainerMenu f_36096_ = new AbstractContainerMenu(0) {};
    public final List<Message> messages = new ArrayList<>();
    private boolean spectator;
    private int attackStrengthTicker;

    public Player(Level level, UUID id, String name) {
        super(EntityType.PLAYER, level);
        if (id != null) setUUID(id);
        this.name = name;
        m_21051_(Attributes.f_22281_).setBaseValue(1.0);
        m_21051_(Attributes.f_22279_).setBaseValue(0.1);
    }

    @Override public Component m_7755_() { return Component.m_237113_(name); }
    @Override public float getEyeHeight() { return 1.62F; }

    public Inventory m_150109_() { return inventory; }
    public ItemCooldowns m_36335_() { return cooldowns; }
    public float m_36336_() { return (float) m_21133_(Attributes.f_22286_); }
    public boolean m_5833_() { return spectator; }
    public void setSpectator(boolean spectator) { this.spectator = spectator; }
    public void m_5661_(Component message, boolean actionBar) { messages.add(new Message(message, actionBar)); }

    @Override public ItemStack getItemInHand(boolean mainHand) {
        return mainHand ? inventory.f_35974_.get(inventory.selected) : inventory.f_35976_.get(0);
    }
    @Override public void setItemInHand(boolean mainHand, ItemStack stack) {
        if (mainHand) inventory.f_35974_.set(inventory.selected, stack);
        else inventory.f_35976_.set(0, stack);
    }
    @Override public Iterable<ItemStack> m_6168_() { return inventory.f_35975_; }
    @Override public void setArmor(int slot, ItemStack stack) { inventory.f_35975_.set(slot, stack); }

    public float m_36403_(float adjustTicks) {
        float delay = (float) (1.0 / m_21133_(Attributes.f_22283_) * 20.0);
        return Mth.m_14036_((attackStrengthTicker + adjustTicks) / delay, 0.0F, 1.0F);
    }
    public void resetAttackStrengthTicker() { attackStrengthTicker = 0; }

    /**
     * A melee hit scaled by the attack strength; as Forge patches it, the strength is reset after
     * the hit, so the hurt events still read it.
     */
    public boolean attack(Entity target) {
        // No critical, enchantment, knockback or sweep bonus applies here, unlike Minecraft's
        // attack.
        float scale = m_36403_(0.5F);
        float damage = (float) m_21133_(Attributes.f_22281_) * (0.2F + scale * scale * 0.8F);
        swing();
        boolean hurt = target.m_6469_(level.m_269111_().playerAttack(this), damage);
        resetAttackStrengthTicker();
        return hurt;
    }

    /**
     * The randomly flag is ignored and the drop gets no motion, where Minecraft throws it forward
     * or scatters it at random.
     */
    public ItemEntity m_36176_(ItemStack stack, boolean randomly) {
        if (stack.m_41619_()) return null;
        ItemEntity drop = new ItemEntity(level, m_20185_(), m_20186_() + getEyeHeight() - 0.3, m_20189_(), stack);
        drop.m_32010_(40);
        level.m_7967_(drop);
        return drop;
    }

    @Override public boolean m_6469_(DamageSource source, float amount) { return amount != 0.0F && super.m_6469_(source, amount); }

    @Override public void tick() {
        super.tick();
        attackStrengthTicker++;
        cooldowns.tick();
    }

    @Override protected void dropEquipment(List<ItemEntity> drops) {
        List<ItemStack> stacks = new ArrayList<>();
        // Every stack drops here, while Minecraft skips this under the keepInventory rule and
        // first destroys items with Curse of Vanishing.
        inventory.dropAll(stacks);
        for (ItemStack stack : stacks) drops.add(dropAt(stack));
    }
}
