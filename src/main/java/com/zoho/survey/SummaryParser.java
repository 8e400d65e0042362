/*
 * Reads and writes the display settings of a summary JSON object, kept under its "representation"
 * key as optional "graph", "stats" and "table" objects. Each of these has an "enabled" flag, and
 * the graph also has a "type". The builders create that structure and attach it to a root object.
 * The readers all go through hasRepresentation and treat a missing key, a wrong value type or a
 * null argument as not enabled. JSON errors are swallowed, so a failed write leaves the object as
 * it was.
 */
package com.zoho.survey;

import org.json.JSONException;
import org.json.JSONObject;

public class SummaryParser {


    /**
     * Returns null when the key is absent, when its value is not a JSON object (getJSONObject
     * throws), or when summaryObj itself is null, so callers need only a null check.
     */
    public static JSONObject hasRepresentation(JSONObject summaryObj){
        JSONObject representationObj = null;
        try {
            if (summaryObj.has("representation"))
                representationObj = summaryObj.getJSONObject("representation");
        } catch (Exception e) {
            representationObj = null;
        }
        return representationObj;
    }

    /**
     * Replaces any existing graph entry with an enabled graph of the given type; when the summary
     * has no representation object yet, nothing is added.
     */
    public static void createGraphObj(String type,JSONObject summaryObj) {
        try {
            JSONObject graphObj = new JSONObject();
            graphObj.put("type", type);
            graphObj.put("enabled", true);
            JSONObject representationObj = hasRepresentation(summaryObj);
            if(representationObj != null) representationObj.put("graph", graphObj);
        } catch (JSONException e) {

        }
    }

    /**
     * Only the requested sections are written; e.g. ("bar", false, true) gives
     * {"graph":{"type":"bar","enabled":true},"table":{"enabled":true}}, and a null or empty type
     * leaves out graph.
     */
    public static JSONObject createRepresentationObj(String type,boolean stats,boolean table){

        JSONObject summaryObj=new JSONObject();

        try {
            if (type != null && type.length() > 0) {
                JSONObject graphObj = new JSONObject();
                graphObj.put("type", type);
                graphObj.put("enabled", true);
                summaryObj.put("graph", graphObj);
            }

            if (stats) {
                JSONObject statsObj = new JSONObject();
                statsObj.put("enabled", true);
                summaryObj.put("stats", statsObj);
            }

            if (table) {
                JSONObject tableObj = new JSONObject();
                tableObj.put("enabled", true);
                summaryObj.put("table", tableObj);
            }
        } catch (JSONException e) {

        }
        return summaryObj;
    }

    /**
     * Overwrites any representation already on rootObj with a freshly built one.
     */
    public static void createRepresentationObj(JSONObject rootObj,String type,boolean stats,boolean table){
        try {
            rootObj.put("representation",createRepresentationObj(type,stats,table));
        } catch (JSONException e) {

        }
    }
    /**
     * Puts the given representation object into rootObj under the "representation" key.
     * **/
    public static void createRepresentationObj(JSONObject rootObj,JSONObject representationObj){
        try {
            rootObj.put("representation",representationObj);
        } catch (Exception e) {

        }
    }


    /**
     * Returns "" unless the graph is enabled; by then both nested objects are known to exist, and
     * a graph without a type also yields "" through optString.
     */
    public static String getChartType(JSONObject summaryObj) {
        String chartType="";
        try {
            if(isChartEnabled(summaryObj))
                chartType=summaryObj.getJSONObject("representation").getJSONObject("graph").optString("type");
            }catch(JSONException e) {

        }
        return chartType;
    }



    /**
     * optBoolean gives false when "enabled" is missing or not a boolean, so a graph object without
     * the flag counts as disabled.
     */
    public static boolean isChartEnabled(JSONObject summaryObj){
        try {
            JSONObject representationObj = hasRepresentation(summaryObj);
            if (representationObj==null)
                return false;
            if(representationObj.has("graph"))
                return representationObj.getJSONObject("graph").optBoolean("enabled");
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    public static boolean isTableEnabled(JSONObject summaryObj){
        try {
            JSONObject representationObj = hasRepresentation(summaryObj);
            if (representationObj==null)
                return false;
            if (representationObj.has("table"))
                return representationObj.getJSONObject("table").optBoolean("enabled");
        } catch (Exception e) {

        }
        return false;
    }

    public static boolean isStatsEnabled(JSONObject summaryObj){
        try {
            JSONObject representationObj = hasRepresentation(summaryObj);
            if (representationObj==null)
                return false;
            if (representationObj.has("stats"))
                return representationObj.getJSONObject("stats").optBoolean("enabled");
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * This method used to return true when not enabled chart type.
     */
    public static boolean isDefRepresentationReq(JSONObject summaryObj){
        // True also when there is no representation or no graph at all, since isChartEnabled
        // reports those as false.
        try {
            return !isChartEnabled(summaryObj);
        } catch (Exception e) {
            return false;
        }
    }





}
