/*
 * A single method through which a fragment hands a list of maps up.
 */
package com.drareno.eqguantang.callback;

import java.util.List;
import java.util.Map;

public interface Fragment1UpKeepCallback {
    void setData(List<Map<String, Object>> data);
}
