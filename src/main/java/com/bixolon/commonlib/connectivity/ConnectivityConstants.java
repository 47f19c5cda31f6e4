/*
 * Declares an empty final class with no members, fields or methods.
 */
package com.bixolon.commonlib.connectivity;

public final class ConnectivityConstants {
}
