package app.service;

/**
 * A service that works on one session's clients and sales: the shared SaleService contract under
 * the provider, customer and sales services.
 */
public interface VSession extends SaleService {
}
