// Small replacement of the Zomato PhotoFilters library.
package com.zomato.photofilters;

import android.content.Context;
import com.zomato.photofilters.imageprocessors.Filter;
import java.util.ArrayList;
import java.util.List;

public class FilterPack {
    /**
     * Five fixed filters, unlike the library's larger pack of named presets.
     */
    public static List<Filter> getFilterPack(Context context) {
        List<Filter> filters = new ArrayList<>();
        filters.add(new Filter("Bright", 40, 1f, 1f, 0));
        filters.add(new Filter("Contrast", 0, 1.5f, 1f, 0));
        filters.add(new Filter("Mono", 0, 1f, 0f, 0));
        filters.add(new Filter("Warm", 0, 1f, 1f, 0x402000));
        filters.add(new Filter("Cool", 0, 1f, 1f, 0x001040));
        return filters;
    }
}
