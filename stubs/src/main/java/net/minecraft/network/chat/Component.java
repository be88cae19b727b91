// Stand-in for Minecraft's Component: literal or translatable text (resolved through the lang files).
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public interface Component {
    String getString();

    Style getStyle();

    static MutableComponent m_237113_(String text) { return new MutableComponent(text, null); }

    static MutableComponent empty() { return m_237113_(""); }

    static MutableComponent m_237115_(String key) { return new MutableComponent(key, new Object[0]); }

    static MutableComponent m_237110_(String key, Object... args) { return new MutableComponent(key, args); }

    /** The en_us strings of every assets/<namespace>/lang/en_us.json on the classpath, loaded once. */
    static Map<String, String> language() { return Lang.STRINGS; }

    final class Lang {
        static final Map<String, String> STRINGS = load();

        private static Map<String, String> load() {
            Map<String, String> strings = new HashMap<>();
            try {
                for (String namespace : new String[] {"minecraft", "taldanex-reliquary"}) {
                    // Only the en_us files of these two namespaces are read, from the classpath,
                    // and a later file overwrites equal keys; Minecraft loads the selected
                    // language from resource packs.
                    var urls = Component.class.getClassLoader().getResources("assets/" + namespace + "/lang/en_us.json");
                    for (URL url : Collections.list(urls)) {
                        try (var reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                            new Gson().fromJson(reader, JsonObject.class).entrySet()
                                    .forEach(e -> strings.put(e.getKey(), e.getValue().getAsString()));
                        }
                    }
                }
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
            return strings;
        }
    }
}
