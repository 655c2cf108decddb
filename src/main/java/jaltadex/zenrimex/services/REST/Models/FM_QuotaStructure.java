/*
 * Builds a survey's quota layout from JSON: the survey's ID, name and version, plus a list of
 * sheets. Each sheet is parsed by FM_QuotaStructureSheet, which in turn parses its header columns
 * and cell rows.
 */
package jaltadex.zenrimex.services.REST.Models;

import jaltadex.zenrimex.compatability.Guid;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FM_QuotaStructure extends FM_Base {

    public Guid SurveyID;
    public String SurveyName;
    public int SurveyVersion;
    public ArrayList<FM_QuotaStructureSheet> Sheets;


    public FM_QuotaStructure(JSONObject inObject) throws JSONException {
        SurveyID = GetGuid(inObject, "SurveyID");
        SurveyName = GetString(inObject, "SurveyName");
        SurveyVersion = GetInt(inObject, "SurveyVersion");
        JSONArray jSheets = GetJSONArray(inObject, "Sheets");
        // When the accessor yields null, Sheets is left null rather than empty, so callers must
        // check it before iterating.
        if (jSheets != null) {
            // Capacity is the raw count, and skipped sheets make the final size smaller: three
            // sheets with one at ColumnCount 0 leave two entries, and a negative count is skipped
            // too.
            Sheets = new ArrayList<FM_QuotaStructureSheet>(jSheets.length());
            for (int i = 0; i < jSheets.length(); i++) {
                FM_QuotaStructureSheet sht = new FM_QuotaStructureSheet(jSheets.getJSONObject(i));
                // Sheets without columns are skipped
                if (sht.ColumnCount > 0)
                    Sheets.add(sht);
            }
        }
    }
}
