/*
 * Parses one sheet of the quota layout from JSON: its name, its column count, the index of the
 * first quota column, a list of header columns and a grid of raw cell values.
 */
package jaltadex.zenrimex.services.REST.Models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FM_QuotaStructureSheet extends FM_Base {

    public String Name;
    public int ColumnCount;
    public int QuotaStartColumn;
    public ArrayList<FM_QuotaStructureColumn> Columns;
    public ArrayList<ArrayList<Object>> Rows;

    public FM_QuotaStructureSheet(JSONObject inObject) throws JSONException {
        Name = GetString(inObject, "Name");
        ColumnCount = GetInt(inObject, "ColumnCount");
        QuotaStartColumn = GetInt(inObject, "QuotaStartColumn");
        JSONArray jColumns = GetJSONArray(inObject, "Columns");
        JSONArray jRows = GetJSONArray(inObject, "Rows");
        // Columns and Rows each stay null when the accessor yields null for their array, so
        // consumers must check both before use.
        if (jColumns != null) {
            Columns = new ArrayList<FM_QuotaStructureColumn>(jColumns.length());
            for (int i = 0; i < jColumns.length(); i++) {
                Columns.add(new FM_QuotaStructureColumn(jColumns.getJSONObject(i)));
            }
        }
        if (jRows != null) {
            Rows = new ArrayList<ArrayList<Object>>(jRows.length());
            for (int i = 0; i < jRows.length(); i++) {
                // getJSONArray throws JSONException if a row entry is not an array, which aborts
                // this sheet and the structure that is parsing it.
                JSONArray jRow = jRows.getJSONArray(i);
                ArrayList<Object> Row = new ArrayList<Object>(jRow.length());
                for (int y = 0; y < jRow.length(); y++) {
                    // Cells keep their parsed JSON types as plain Objects (strings, numbers,
                    // booleans, nested values), and JSON nulls arrive as JSONObject.NULL rather
                    // than Java null.
                    Row.add(jRow.get(y));
                }
                Rows.add(Row);
            }
        }
    }
}
