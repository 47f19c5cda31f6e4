// Stand-in for the Map.ir SDK's ir.zallenex.sdk_services.RouteMode: the kinds of route its routing
// service plans.
package ir.zallenex.sdk_services;

public enum RouteMode {
    BASIC,
    WALK
}
