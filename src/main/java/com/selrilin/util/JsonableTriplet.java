/*
 * A triplet that serializes to a JSON object under three configurable keys, which default to
 * first, second and third. Each member goes through JsonUtils.add, which leaves out nulls, empty
 * JSON objects or arrays, and values that convert to null.
 */
package com.selrilin.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonableTriplet<A, B, C> extends NonSerializableTriplet<A, B, C> implements JsonUtils.JSONable
{

    protected String firstLabel = "first";      // for the default labels for first, second and third
    protected String secondLabel = "second";
    protected String thirdLabel = "third";

    public JsonableTriplet()
    {
    }

    public JsonableTriplet(A a, B b, C c)
    {
        super(a, b, c);
    }

    public JsonableTriplet(Triplet<A, B, C> t)
    {
        super(t);
        // Labels are copied only from another JsonableTriplet; any other Triplet keeps the
        // defaults.
        if (t instanceof JsonableTriplet<?, ?, ?>) {
            JsonableTriplet<A, B, C> jt = (JsonableTriplet<A, B, C>) t;
            firstLabel = jt.getFirstLabel();
            secondLabel = jt.getSecondLabel();
            thirdLabel = jt.getThirdLabel();
        }
    }

    public void setFirstLabel(String s)
    {
        firstLabel = s;
    }

    public String getFirstLabel()
    {
        return firstLabel;
    }

    public void setSecondLabel(String s)
    {
        secondLabel = s;
    }

    public String getSecondLabel()
    {
        return secondLabel;
    }

    public void setThirdLabel(String s)
    {
        thirdLabel = s;
    }

    public String getThirdLabel()
    {
        return thirdLabel;
    }

    public void setLabels(String l1, String l2, String l3)
    {
        firstLabel = l1;
        secondLabel = l2;
        thirdLabel = l3;
    }

    @Override
    public JSONObject toJson(boolean exclEmptyAttr) throws JSONException
    {
        // The returned object is never null; if every member is left out it is just empty, and
        // JsonUtils.toJsonArray still adds it.
        JSONObject retVal = new JSONObject();
        // Keys are put in order, so with a repeated label the member added later wins.
        JsonUtils.add(retVal, firstLabel, first, exclEmptyAttr);
        JsonUtils.add(retVal, secondLabel, second, exclEmptyAttr);
        JsonUtils.add(retVal, thirdLabel, third, exclEmptyAttr);
        return retVal;
    }

}
