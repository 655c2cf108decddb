/*
 * Parses one header column of a quota sheet from JSON, building its child columns recursively so
 * that nested headers form a tree.
 */
package jaltadex.zenrimex.services.REST.Models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FM_QuotaStructureColumn extends FM_Base {

    public boolean IsQuota;
    public String Name;
    public int Span;
    public ArrayList<FM_QuotaStructureColumn> Children;

    public FM_QuotaStructureColumn(JSONObject inObject) throws JSONException {
        IsQuota = GetBoolean(inObject, "IsQuota");
        Name = GetString(inObject, "Name");
        Span = GetInt(inObject, "Span");
        // Children is always a list, empty when no children are given, unlike the sheet's Columns,
        // which may stay null.
        Children = new ArrayList<FM_QuotaStructureColumn>();
        JSONArray jChildren = GetJSONArray(inObject, "Children");
        if (jChildren != null) {
            for (int i = 0; i < jChildren.length(); i++) {
                // Each child goes through this same constructor, so the tree is as deep as the
                // JSON nesting, and a bad child aborts its parent.
                Children.add(new FM_QuotaStructureColumn(jChildren.getJSONObject(i)));
            }
        }
    }
}
