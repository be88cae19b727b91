// Stand-in for Minecraft's Registry: ids, values and holders of one registry, in order.
package net.minecraft.core;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements Iterable<T> {
    private static final Map<ResourceKey<?>, Registry<?>> ALL = new HashMap<>();
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
        ALL.put(key, this);
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> Registry<T> byKey(ResourceKey<? extends Registry<? extends T>> key) {
        Registry<?> registry = ALL.get(key);
        // An unknown key creates and records a new, empty registry instead of failing.
        return registry != null ? (Registry<T>) registry : new Registry<>((ResourceKey<Registry<T>>) key);
    }

    @SuppressWarnings("unchecked")
    public static <T> T register(Registry<? super T> registry, ResourceLocation id, T value) {
        ((Registry<Object>) registry).add(id, value);
        return value;
    }

    private void add(ResourceLocation id, T value) {
        Holder.Reference<T> holder = new Holder.Reference<>(ResourceKey.m_135785_(key, id), value);
        // A repeated id silently replaces the earlier entry while the old value still maps back to
        // this id, unlike Minecraft's registry, which throws on a duplicate key.
        byId.put(id, holder);
        byValue.put(value, holder);
    }

    public T get(ResourceLocation id) {
        Holder.Reference<T> holder = byId.get(id);
        return holder == null ? null : holder.m_203334_();
    }

    public ResourceLocation getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? null : holder.key().m_135782_();
    }

    public T m_7745_(ResourceLocation id) { return get(id); }

    public ResourceLocation m_7981_(T value) { return getKey(value); }

    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }

    public Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> key) {
        return Optional.ofNullable(byId.get(key.m_135782_()));
    }

    public Holder.Reference<T> m_246971_(ResourceKey<T> key) {
        return m_203636_(key).orElseThrow(() -> new IllegalStateException("Missing key in " + this.key + ": " + key));
    }

    public Map<ResourceLocation, T> entries() {
        Map<ResourceLocation, T> out = new LinkedHashMap<>();
        byId.forEach((id, holder) -> out.put(id, holder.m_203334_()));
        return out;
    }

    @Override public Iterator<T> iterator() { return entries().values().iterator(); }
}
