package app.model2;

/** A lookup entry (status, kind) as documents and customers carry it: NamedEntry with its type. */
public class Address2 extends NamedEntry {
}
