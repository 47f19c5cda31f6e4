// Stand-in for the Map.ir services SDK's ir.zallenex.servicesdk.model.base.BaseInterface: the marker
// interface of its listeners.
package ir.zallenex.servicesdk.model.base;

public interface BaseInterface {
}
