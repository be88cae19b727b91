/*
 * Shared setup for the reliquary tests. The mod is loaded once per test class, and before each
 * test a new server, its overworld and one player are created, with the client's local player
 * sharing that player's UUID and name. Subclasses give, wear, flag and spawn through the helpers,
 * then advance time with tick.
 */
package com.taldanex.reliquary;

import com.taldanex.reliquary.config.ReliquaryConfig;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.RegistryObject;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

import standin.Curios;
import standin.ModLoader;

/**
 * Starts the mod once through the loader stand-in, as FML would, and gives each test a fresh
 * server with one logged-in player whose client side is the local player.
 */
public abstract class ReliquaryTestHost {
    protected MinecraftServer server;
    protected ServerLevel level;
    protected ServerPlayer player;

    @BeforeAll
    static void loadMod() {
        ModLoader.load(true);
    }

    @BeforeEach
    void startServer() {
        // The config is reset first so values changed by one test do not carry into the next.
        ReliquaryConfig.SPEC.reset();
        server = new MinecraftServer();
        level = server.overworld();
        UUID id = UUID.randomUUID();
        // The local player gets the same UUID and name as the server player, so both sides refer
        // to one player id.
        Minecraft.m_91087_().setPlayer(new LocalPlayer(null, id, "Tester"));
        player = new ServerPlayer(level, id, "Tester");
        server.addPlayer(player);
    }

    @AfterEach
    void stopServer() {
        server.stop();
    }

    protected static ItemStack stack(RegistryObject<Item> item) {
        return new ItemStack(item.get());
    }

    /** Puts the item in the curios slot, through canEquip and the equip hooks. */
    protected boolean wear(String slot, RegistryObject<Item> item) {
        // Returns whether the equip succeeded, so tests can assert that a gated item was accepted
        // or refused.
        return Curios.equip(player, slot, 0, stack(item));
    }

    protected boolean wearCovenant(RegistryObject<Item> covenant) {
        return wear("covenant", covenant);
    }

    protected void setFlag(String flag) {
        player.getPersistentData().m_128379_(flag, true);
    }

    protected Monster zombie(double x, double y, double z) {
        Monster mob = new Monster(EntityType.ZOMBIE, level);
        mob.setPos(x, y, z);
        level.m_7967_(mob);
        return mob;
    }

    /**
     * Each pass runs one server.tick(), so tick(5) advances five ticks. Per-tick effects only show
     * after enough calls.
     */
    protected void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tick();
        }
    }
}
