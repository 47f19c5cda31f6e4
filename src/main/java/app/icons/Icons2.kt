/*
 * Empty namespace object on which the icon extension properties are declared.
 */
package app.icons

public object Icons2
