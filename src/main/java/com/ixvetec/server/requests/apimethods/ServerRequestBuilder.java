package com.ixvetec.server.requests.apimethods;

/**
 * Placeholder service that ServicesManager creates; the requests are built directly by their
 * callers.
 */
public class ServerRequestBuilder {
}
