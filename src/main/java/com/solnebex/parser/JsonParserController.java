package com.solnebex.parser;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Parses with Gson and hands the object, or null when the body does not parse, to the GUI's
 * onParsingResult with the response code it was created with.
 */
public class JsonParserController implements IJsonParser {
    IJsonParserGUI parserGUI;
    int responseCode;

    public JsonParserController(IJsonParserGUI parserGUI, int responseCode) {
        this.parserGUI = parserGUI;
        this.responseCode = responseCode;
    }

    public static JsonParserController invokeParsingk(IJsonParserGUI parserGUI, int responseCode) {
        return new JsonParserController(parserGUI, responseCode);
    }

    @Override
    public <T> void parseJson(String json, Class<T> structure) {
        T object = null;
        try {
            object = new Gson().fromJson(json, structure);
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        parserGUI.onParsingResult(object, responseCode);
    }
}
