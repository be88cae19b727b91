// Stand-in for Curios' ICurio: only its DropRule, what happens to a worn stack on death.
package top.theillusivec4.curios.api.type.capability;

public interface ICurio {
    enum DropRule { DEFAULT, ALWAYS_DROP, ALWAYS_KEEP, DESTROY }
}
