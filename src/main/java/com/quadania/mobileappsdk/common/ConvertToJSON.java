package com.quadania.mobileappsdk.common;

import org.json.JSONArray;

/** Tables as JSON text. */
public class ConvertToJSON {
    /** Rows of texts as a JSON array of arrays. */
    public static String array2json(String[][] rows) {
        JSONArray json = new JSONArray();
        for (String[] row : rows) {
            JSONArray cells = new JSONArray();
            for (String cell : row) cells.put(cell);
            json.put(cells);
        }
        return json.toString();
    }
}
