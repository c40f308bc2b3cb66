package com.solnebex.parser;

/**
 * Screen side of a JsonParserController: parseJson starts the parse, and onParsingResult receives
 * the parsed object, or null, with the response code.
 */
public interface IJsonParserGUI {
    public void parseJson(String json, int responseCode);

    public <T> void onParsingResult(T object, int rseponseCode);
}
