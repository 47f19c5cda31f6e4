package app.service;

/**
 * The route reports that the customer and sales services give on their own documents.
 */
public interface LocalFeatureFlags extends RouteReportService {
}
