// Stand-in for Curios' CuriosApi: the curios inventory of an entity.
package top.theillusivec4.curios.api;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.util.LazyOptional;
import standin.Curios;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

public class CuriosApi {
    public static LazyOptional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        // The handler comes from standin.Curios, not from an entity capability, and a null handler
        // gives an empty LazyOptional.
        ICuriosItemHandler handler = Curios.handler(entity);
        return handler == null ? LazyOptional.empty() : LazyOptional.of(() -> handler);
    }
}
