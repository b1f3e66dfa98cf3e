// Stand-in for the Outbrain SDK (com.outbrain.OBSDK, not served): the recommendations answering a
// request.
package com.outbrain.OBSDK.Entities;

import java.util.ArrayList;
import java.util.List;

public class OBRecommendationsResponse {
    private final ArrayList<OBRecommendation> all;

    public OBRecommendationsResponse(List<OBRecommendation> recommendations) {
        all = new ArrayList<>(recommendations);
    }

    public ArrayList<OBRecommendation> getAll() {
        return all;
    }
}
