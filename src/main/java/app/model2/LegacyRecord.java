package app.model2;

/** Policy result row of a return request (PelriVoRequestSalesPolicyResult); adds no state beyond AbstractDocument. */
public class LegacyRecord extends AbstractDocument {
}
