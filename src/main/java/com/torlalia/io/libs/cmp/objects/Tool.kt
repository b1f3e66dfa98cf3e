/*
 * Tool is an immutable record with an id, a name, an IAB flag and an optional vendor number. It is
 * Serializable so Category can parcel it.
 */
package com.torlalia.io.libs.cmp.objects

import java.io.Serializable

class Tool(val tool_id: String, val tool_name: String, val is_iab: Boolean, val iab_vendor: Int?) : Serializable {
}
