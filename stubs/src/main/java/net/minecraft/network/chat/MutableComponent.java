// Stand-in for Minecraft's MutableComponent: text (literal, or a key with arguments), a style and siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Locale;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    MutableComponent(String text, Object[] args) {
        this.text = text;
        this.args = args;
    }

    @Override public Style getStyle() { return style; }

    public MutableComponent m_130948_(Style style) { this.style = style.applyTo(this.style); return this; }

    public MutableComponent m_130940_(ChatFormatting format) { this.style = style.applyFormat(format); return this; }

    public MutableComponent append(Component sibling) { siblings.add(sibling); return this; }

    /** This component's own text, without siblings: a translation with its arguments filled in. */
    public String ownText() {
        if (args == null) return text;
        String pattern = Component.language().get(text);
        if (pattern == null) return text;
        Object[] filled = new Object[args.length];
        for (int i = 0; i < args.length; i++) filled[i] = args[i] instanceof Component c ? c.getString() : args[i];
        try {
            // String.format takes any Java conversion here, while Minecraft's translations accept
            // only %s, %n$s and %%, showing the raw pattern for anything else.
            return String.format(Locale.ROOT, pattern, filled);
        } catch (IllegalFormatException e) {
            return pattern;
        }
    }

    @Override public String getString() {
        StringBuilder out = new StringBuilder(ownText());
        for (Component sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }

    @Override public String toString() { return getString(); }
}
