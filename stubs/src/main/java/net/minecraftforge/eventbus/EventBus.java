// Stand-in for Forge's EventBus: dispatches @SubscribeEvent methods and listeners by priority, honouring cancellation.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;
import net.minecraftforge.eventbus.api.*;

public class EventBus implements IEventBus {
    private record Listener(EventPriority priority, boolean receiveCanceled, Class<?> type, Consumer<Event> call) {}

    private volatile List<Listener> listeners = List.of();

    @Override
    public void register(Object target) {
        // Registering the same object twice adds its listeners twice here, where Forge ignores the
        // second call.
        boolean isClass = target instanceof Class<?>;
        Class<?> cls = isClass ? (Class<?>) target : target.getClass();
        for (Method m : cls.getDeclaredMethods()) {
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            // Methods without exactly one parameter are skipped silently here; Forge throws
            // IllegalArgumentException for them.
            if (sub == null || Modifier.isStatic(m.getModifiers()) != isClass || m.getParameterCount() != 1) continue;
            m.setAccessible(true);
            Object receiver = isClass ? null : target;
            add(new Listener(sub.priority(), sub.receiveCanceled(), m.getParameterTypes()[0], e -> invoke(m, receiver, e)));
        }
    }

    private static void invoke(Method m, Object receiver, Event e) {
        try {
            m.invoke(receiver, e);
        } catch (InvocationTargetException ex) {
            throw sneaky(ex.getCause());
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
    }

    @SuppressWarnings("unchecked")
    private static <X extends Throwable> RuntimeException sneaky(Throwable t) throws X {
        throw (X) t;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) {
        add(new Listener(priority, receiveCanceled, eventType, (Consumer<Event>) consumer));
    }

    private synchronized void add(Listener l) {
        List<Listener> next = new ArrayList<>(listeners);
        next.add(l);
        next.sort(Comparator.comparing(Listener::priority));
        listeners = List.copyOf(next);
    }

    @Override
    public boolean post(Event event) {
        for (Listener l : listeners) {
            if (!l.type.isInstance(event)) continue;
            if (event.isCanceled() && !l.receiveCanceled) continue;
            l.call.accept(event);
        }
        return event.isCanceled();
    }
}
