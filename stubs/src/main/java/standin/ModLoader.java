// Host glue standing in for FML: finds the mods' annotated classes with ASM, constructs them and fires the loading events.
package standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegisterEvent;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

public final class ModLoader {
    private record Subscriber(String className, boolean modBus, boolean client, boolean server) {}

    private static final List<String> MODS = new ArrayList<>();
    private static final List<Subscriber> SUBSCRIBERS = new ArrayList<>();
    private static final List<String> JEI_PLUGINS = new ArrayList<>();
    private static boolean loaded;
    private static boolean clientLoaded;

    private ModLoader() {}

    /** Loads the mods once (a later call with client=true adds the client part): construct, subscribe, register, data, setup. */
    public static synchronized void load(boolean client) {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        if (!loaded) {
            loaded = true;
            scan();
            for (String mod : MODS) newInstance(mod);
            subscribe(s -> client ? s.client : s.server);
            // A single RegisterEvent is posted, whereas FML posts one for each registry.
            modBus.post(new RegisterEvent());
            GameData.load();
            Curios.load();
            modBus.post(new FMLCommonSetupEvent());
        } else if (client && !clientLoaded) {
            subscribe(s -> s.client && !s.server);
        }
        if (client && !clientLoaded) {
            clientLoaded = true;
            modBus.post(new FMLClientSetupEvent());
            modBus.post(new RegisterKeyMappingsEvent());
            modBus.post(new RegisterGuiOverlaysEvent());
            for (String plugin : JEI_PLUGINS) Jei.start((mezz.jei.api.IModPlugin) newInstance(plugin));
        }
    }

    private static void subscribe(java.util.function.Predicate<Subscriber> side) {
        for (Subscriber s : SUBSCRIBERS) {
            if (!side.test(s)) continue;
            Class<?> cls = load(s.className);
            (s.modBus ? FMLJavaModLoadingContext.get().getModEventBus() : MinecraftForge.EVENT_BUS).register(cls);
        }
    }

    private static Class<?> load(String name) {
        try {
            return Class.forName(name, true, ModLoader.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object newInstance(String name) {
        try {
            return load(name).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + name, e.getCause() != null ? e.getCause() : e);
        }
    }

    /** Reads the annotations of every class beside a META-INF/mods.toml, without loading the classes. */
    private static void scan() {
        for (Path toml : roots("META-INF/mods.toml")) {
            for (Path file : walk(toml.getParent().getParent())) {
                if (!file.toString().endsWith(".class")) continue;
                ClassNode node = new ClassNode();
                try {
                    new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                String name = node.name.replace('/', '.');
                for (AnnotationNode a : node.visibleAnnotations == null ? List.<AnnotationNode>of() : node.visibleAnnotations) {
                    switch (a.desc) {
                        case "Lorg/spongepowered/asm/mixin/Mixin;" -> { }
                        case "Lnet/minecraftforge/fml/common/Mod;" -> {
                            MODS.add(name);
                            // The namespace is set as each class is scanned, so the last @Mod
                            // found stays active for all later loading, unlike FML, which switches
                            // it per mod.
                            ModLoadingContext.get().setActiveNamespace((String) value(a, "value", null));
                        }
                        case "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;" -> {
                            String[] bus = (String[]) value(a, "bus", null);
                            List<?> dists = (List<?>) value(a, "value", null);
                            boolean client = dists == null || dists.stream().anyMatch(d -> ((String[]) d)[1].equals("CLIENT"));
                            boolean server = dists == null || dists.stream().anyMatch(d -> ((String[]) d)[1].equals("DEDICATED_SERVER"));
                            SUBSCRIBERS.add(new Subscriber(name, bus != null && bus[1].equals("MOD"), client, server));
                        }
                        case "Lmezz/jei/api/JeiPlugin;" -> JEI_PLUGINS.add(name);
                        default -> { }
                    }
                }
            }
        }
    }

    private static Object value(AnnotationNode a, String key, Object fallback) {
        for (int i = 0; a.values != null && i < a.values.size(); i += 2) {
            if (a.values.get(i).equals(key)) return a.values.get(i + 1);
        }
        return fallback;
    }

    /** Host-internal: each classpath location of a resource, as a Path (directory or inside a jar). */
    public static List<Path> roots(String resource) {
        List<Path> out = new ArrayList<>();
        try {
            for (URL url : Collections.list(ModLoader.class.getClassLoader().getResources(resource))) {
                URI uri = url.toURI();
                if (uri.getScheme().equals("jar")) {
                    try {
                        FileSystems.getFileSystem(uri);
                    } catch (FileSystemNotFoundException e) {
                        FileSystems.newFileSystem(uri, Map.of());
                    }
                }
                out.add(Path.of(uri));
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    /** Host-internal: every regular file below a directory, sorted. */
    public static List<Path> walk(Path root) {
        try (Stream<Path> files = Files.walk(root)) {
            return files.filter(Files::isRegularFile).sorted().toList();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
