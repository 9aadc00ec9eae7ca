/*
 * A pair that serializes to a JSON object under two configurable keys, which default to first and
 * second. toJson passes each member through JsonUtils.add, so null members, empty JSON objects or
 * arrays, and values that convert to null are left out.
 */
package com.selrilin.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonablePair<A, B> extends NonSerializablePair<A, B> implements JsonUtils.JSONable
{
    protected String firstLabel = "first";      // for the default labels for first and second
    protected String secondLabel = "second";

    public JsonablePair()
    {
    }
    public JsonablePair(A first, B second)
    {
        super(first, second);
    }
    public JsonablePair(Pair<A, B> that)
    {
        super (that);
        // Labels are copied only from another JsonablePair; any other Pair keeps the defaults.
        if (that instanceof JsonablePair<?, ?>) {
            JsonablePair<A, B> jp = (JsonablePair<A, B>) that;
            firstLabel = jp.getFirstLabel();
            secondLabel = jp.getSecondLabel();
        }
    }
    public void setFirstLabel(String s) {
        firstLabel = s;
    }
    public String getFirstLabel() {
        return firstLabel;
    }
    public void setSecondLabel(String s) {
        secondLabel = s;
    }
    public String getSecondLabel() {
        return secondLabel;
    }
    public void setLabels(String l1, String l2) {
        firstLabel = l1;
        secondLabel = l2;
    }
    @Override
    public JSONObject toJson(boolean exclEmptyAttr) throws JSONException {
        JSONObject retVal = new JSONObject();
        // If both labels are equal, the second member replaces the first when both are added.
        JsonUtils.add (retVal, firstLabel, first, exclEmptyAttr);
        JsonUtils.add (retVal, secondLabel, second, exclEmptyAttr);
        return retVal;
    }

}
