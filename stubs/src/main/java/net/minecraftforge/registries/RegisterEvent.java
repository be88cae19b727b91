// Stand-in for Forge's RegisterEvent: fired on the mod bus by standin.ModLoader so DeferredRegisters add their entries.
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

/**
 * This event names no registry; Forge's gives its key through getRegistryKey.
 */
public class RegisterEvent extends Event {
}
