package app.service;

/**
 * Common type of the business services that ServiceLocator hands out.
 */
public interface BaseService {
}
