/*
 * Kinds of map marker: customer, current location or route arrow.
 */
package model.map;

public enum MarkerType {
    Customer, CurrentLocation, RouteArrow
}
