package com.solnebex.parser;

/**
 * Parses a JSON body into the class given.
 */
public interface IJsonParser {
    public <T> void parseJson(String json, Class<T> structure);
}
