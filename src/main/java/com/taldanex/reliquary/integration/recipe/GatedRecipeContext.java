/*
 * Keeps, per thread, a stack of players whose manual crafting is in progress, so other code can
 * ask whether the current thread is inside such a scope. enterManualCrafting pushes a player and
 * returns a Scope whose close pops one entry. Scopes nest, and only an empty stack means "not
 * manual". clear drops the thread's whole stack at once.
 */
package com.taldanex.reliquary.integration.recipe;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Objects;

import net.minecraft.world.entity.player.Player;

/**
 * “玩家主动操作”的线程上下文。
 */
public final class GatedRecipeContext {

    /**
     * A stack rather than a flag, so an inner scope closing does not end an outer one that is
     * still open.
     */
    private static final ThreadLocal<Deque<Player>> MANUAL_STACK =
            ThreadLocal.withInitial(ArrayDeque::new);

    private GatedRecipeContext() {}

    /**
     * 进入一次玩家主动操作认证范围。
     *
     * @param player 发起手动操作的玩家
     * @return 必须关闭的作用域
     */
    public static Scope enterManualCrafting(Player player) {
        MANUAL_STACK.get().push(Objects.requireNonNull(player, "player"));
        return new Scope();
    }

    /**
     * 当前线程是否处于玩家主动操作中。
     *
     * @return 手动认证范围内返回 {@code true}
     */
    public static boolean isManualCrafting() {
        return !MANUAL_STACK.get().isEmpty();
    }

    /**
     * 清理当前线程的手动认证状态。异常路径可调用该方法防止线程复用时泄漏。
     */
    public static void clear() {
        // Removing the ThreadLocal value discards every open entry, so any Scope closed afterwards
        // finds an empty stack and pops nothing.
        MANUAL_STACK.remove();
    }

    /**
     * {@link GatedRecipeContext#enterManualCrafting(Player)} 返回的作用域。重复关闭是幂等的。
     */
    public static final class Scope implements AutoCloseable {
        private boolean closed;

        private Scope() {}

        @Override
        public void close() {
            // Guards against a second close popping an entry that belongs to an enclosing scope.
            if (closed) {
                return;
            }
            closed = true;
            Deque<Player> stack = MANUAL_STACK.get();
            if (!stack.isEmpty()) {
                stack.pop();
            }
            // Once the last scope closes, the thread-local value is removed instead of being kept
            // as an empty deque.
            if (stack.isEmpty()) {
                MANUAL_STACK.remove();
            }
        }
    }
}
