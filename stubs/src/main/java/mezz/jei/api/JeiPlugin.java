// Stand-in for JEI's @JeiPlugin: marks the class JEI (here standin.ModLoader) creates as a plugin.
package mezz.jei.api;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.TYPE)
public @interface JeiPlugin {
}
