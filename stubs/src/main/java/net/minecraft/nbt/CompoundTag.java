// Stand-in for Minecraft's CompoundTag: a typed string-keyed map with NBT type ids.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    private static byte typeOf(Object value) {
        if (value instanceof Byte) return 1;
        if (value instanceof Integer) return 3;
        if (value instanceof Long) return 4;
        if (value instanceof Float) return 5;
        if (value instanceof Double) return 6;
        if (value instanceof String) return 8;
        if (value instanceof CompoundTag) return 10;
        return 0;
    }

    public byte getTagType(String key) { return typeOf(values.get(key)); }

    public boolean m_128441_(String key) { return values.containsKey(key); }

    public boolean m_128425_(String key, int type) {
        int actual = getTagType(key);
        return actual == type || (type == 99 && actual >= 1 && actual <= 6);
    }

    public boolean m_128456_() { return values.isEmpty(); }

    public void m_128473_(String key) { values.remove(key); }

    private Number number(String key) { return values.get(key) instanceof Number n ? n : 0; }

    public void m_128379_(String key, boolean value) { values.put(key, (byte) (value ? 1 : 0)); }
    public boolean m_128471_(String key) { return number(key).byteValue() != 0; }
    public void m_128405_(String key, int value) { values.put(key, value); }
    public int m_128451_(String key) { return number(key).intValue(); }
    public void m_128356_(String key, long value) { values.put(key, value); }
    public long m_128454_(String key) { return number(key).longValue(); }
    public void m_128347_(String key, double value) { values.put(key, value); }
    public double m_128459_(String key) { return number(key).doubleValue(); }
    public void putString(String key, String value) { values.put(key, value); }
    public String m_128461_(String key) { return values.get(key) instanceof String s ? s : ""; }

    public CompoundTag m_128469_(String key) {
        return values.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        values.forEach((k, v) -> copy.values.put(k, v instanceof CompoundTag t ? t.copy()
                : v));
        return copy;
    }

    @Override public boolean equals(Object o) {
        if (!(o instanceof CompoundTag other)) return false;
        return values.equals(other.values);
    }

    @Override public int hashCode() { return values.hashCode(); }

    /**
     * Prints Java map syntax, not the SNBT text Minecraft's CompoundTag prints.
     */
    @Override public String toString() { return values.toString(); }
}
