/*
 * Builds brand groups from a JSON object whose single lowercase letter keys each hold an array of
 * brands, parsed with Gson into one group per letter.
 */
package com.hh.welfares.beans;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BrandGroup {
    public String groupName;
    public List<BrandBean> brands;


    public static List<BrandGroup> buildGroups(JSONObject json) throws JSONException {
        List<BrandGroup> lst = new ArrayList<>();
        Gson gson = new Gson();
        // Letters are visited from a to z, so groups come out in alphabetical order and absent
        // letters are skipped; e.g. keys b and a yield groups a then b, and an uppercase key is
        // ignored.
        for (char i = 'a'; i <= 'z'; i++) {
            String tk = i+"";
            if (json.has(tk) && json.get(tk) != null) {
                List<BrandBean> bs = gson.fromJson(json.get(tk).toString(),
                        new TypeToken<List<BrandBean>>() {}.getType());

                BrandGroup b = new BrandGroup();
                b.groupName = tk;
                b.brands = bs;

                lst.add(b);
            }
        }

        return lst;
    }
}
