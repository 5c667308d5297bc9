/*
 * An abstract DeviceHost subclass that declares nothing further.
 */
package unnamed;

public abstract class Container extends DeviceHost {
}
