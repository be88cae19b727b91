// Host glue: the Java agent that boots Mixin and MixinExtras with the mods' mixins config and weaves classes as they load.
package standin.agent;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import java.util.List;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * A Java agent that boots Mixin and MixinExtras with the config named by its argument, moves the
 * environment to its default phase and weaves each loaded class outside SKIPPED, turning a weaving
 * failure into a class file that cannot be defined.
 */
public final class MixinAgent {
    private static final List<String> SKIPPED = List.of("java/", "jdk/", "sun/", "org/spongepowered/", "com/llamalad7/",
            "org/objectweb/", "com/google/", "org/junit/", "standin/agent/");

    private MixinAgent() {}

    /** The agent argument is the mixins config name, e.g. taldanex-reliquary.mixins.json. */
    public static void premain(String config, Instrumentation instrumentation) throws Exception {
        MixinBootstrap.init();
        IMixinTransformer transformer = MixinService.transformerFactory.createTransformer();
        // The side is always client here, rather than taken from the running launcher.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Mixins.addConfiguration(config);
        MixinExtrasBootstrap.init();
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (name == null || loader == null || SKIPPED.stream().anyMatch(name::startsWith)) return null;
                try {
                    byte[] woven = transformer.transformClassBytes(name.replace('/', '.'), name.replace('/', '.'), bytes);
                    return woven == bytes ? null : woven;
                } catch (Throwable error) {
                    // The JVM ignores a transformer's exceptions, so the class would load unwoven: fail its loading instead.
                    System.err.println("[MixinAgent] Mixin failed on " + name + "; the class will not load:");
                    error.printStackTrace();
                    return failedClass(error);
                }
            }
        });
    }

    /** A class file under another name: defining it fails with NoClassDefFoundError "(wrong name: MixinFailed ...)". */
    private static byte[] failedClass(Throwable error) {
        Throwable root = error;
        while (root.getCause() != null) root = root.getCause();
        String reason = ("MixinFailed " + root).replaceAll("[.;\\[/<>]", "_");
        ClassWriter writer = new ClassWriter(0);
        writer.visit(Opcodes.V17, Opcodes.ACC_PUBLIC, reason.substring(0, Math.min(300, reason.length())), null, "java/lang/Object", null);
        writer.visitEnd();
        return writer.toByteArray();
    }
}
