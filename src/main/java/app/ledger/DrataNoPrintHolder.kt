/*
 * Declares an ExtendedRecord subtype that adds no members of its own.
 */
package app.ledger

class DrataNoPrintHolder : ExtendedRecord()
