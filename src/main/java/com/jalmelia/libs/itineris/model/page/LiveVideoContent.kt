/*
 * Content variant whose template is set to liveVideo at construction.
 */
package com.jalmelia.libs.itineris.model.page

class LiveVideoContent : Content() {
    init {
        template = "liveVideo"
    }

}
