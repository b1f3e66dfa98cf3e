package com.jalmelia.libs.itineris.model.video

import android.text.TextUtils
import android.util.Log

import com.jalmelia.libs.itineris.model.AbsListDeserializer
import com.jalmelia.libs.itineris.model.base.NimApiItem
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * Deserialized by Gson, so the `val` fields keep their declared defaults only until reflection
 * overwrites them; a field missing from the JSON stays 0 or null.
 */
open class Video : NimApiItem {

  /** The technical video object id. */
  @SerializedName("video") private var _videoId: Long = 0

  /** The video duration (in milliseconds). */
  @SerializedName("video_duration_ms")
  val videoDurationMs: Int = 0

  /** Start date (unix timestamp, in seconds). */
  @SerializedName("begin_date")
  val beginDate: Int = 0

  /** The long URL. */
  @SerializedName("long_url")
  val longUrl: String? = null

  /** The editorial video image. Can be empty. */
  @SerializedName("image")
  val image: String? = null

  /** The external video id. */
  @SerializedName("id_ext")
  val externalId: String? = null

  /** The frame height. */
  @SerializedName("frame_height")
  val frameHeight: Int = 0

  /** The frame width. */
  @SerializedName("frame_width")
  val frameWidth: Int = 0

  /** The brand id where the video comes from. */
  @SerializedName("brand_id")
  val brandId: Int = 0

  /** The video description. */
  @SerializedName("description")
  val description: String? = null

  /**
   * The numeric section id; no section string is derived from it here, since section uses only
   * sectionAlt and the section key.
   */
  @SerializedName("section_id")
  val sectionId: Int = 0

  /** the editorial video section. */
  @SerializedName("section_alt")
  val sectionAlt: String? = null

  /** The video URL. */
  @SerializedName("video_url")
  val videoUrl: String? = null

  /** The diffusion mode. */
  @SerializedName("diffusion_mode")
  val diffusionMode: String? = null

  /** The comma-separated keywords. */
  @SerializedName("keywords")
  private val mKeywords: String? = null

  /** The video title. */
  @SerializedName("title")
  val title: String? = null

  /** The alternative title. */
  @SerializedName("title_alt")
  private val titleAlt: String? = null

  /** The alternative mobile title. */
  @SerializedName("title_mobile")
  private val titleMobile: String? = null

  /** The author. */
  @SerializedName("author")
  private val _author: String? = null

  /** The video list section. */
  @SerializedName("section")
  private val _section: String? = null

  /** The item type. */
  private val mType: Int = 0

  /**
   * @return The editorial video image. Can be empty.
   */
  override val availableImageUrl: String? get() = image

  /** @return Null since we don't have any medias. */
  override val altImageUrl: String?
    get() = null

  /**
   * @return The author (never `null`).
   */
  val author: String get() = _author ?: ""

  /** @return An empty string since it can't concern a video. */
  override val tags: String
    get() = ""

  /**
   * @return The comma-separated keywords.
   */
  override val keywords: String? get() = mKeywords

  /**
   * @return The alternative section if declared, else the editorial video section.
   */
  override val section: String?
    get() = if (!TextUtils.isEmpty(sectionAlt)) sectionAlt else _section

  /**
   * @return The alternative video title if declared, else the editorial video title.
   */
  override val interpretedTitle: String?
    get() = when {
      // The mobile title wins over the alternative title, and both win over title; an empty string
      // counts as not declared, so "" falls through to the next one.
      !TextUtils.isEmpty(titleMobile) -> titleMobile
      // Only reached when titleMobile is null or empty.
      !TextUtils.isEmpty(titleAlt) -> titleAlt
      else -> title ?: ""
    }

  /**
   * @return The video description.
   */
  override val catcher: String? get() = description

  /**
   * Videos carry no list position, so 0 is always returned.
   */
  override val position: Int get() = 0

  /**
   * Both the edit date and the date come from beginDate, in seconds; the *InMs getters multiply by
   * 1000, e.g. 1500000000 becomes 1500000000000.
   */
  override val editDate: Long get() = beginDate.toLong()

  /**
   * Widened to Long before any multiplication, so date * 1000 cannot overflow Int.
   */
  override val date: Long get() = beginDate.toLong()

  /**
   * @return The unique video id.
   */
  override val id: Long get() = _videoId

  /**
   * @return The video duration in milliseconds.
   */
  override val videoDuration: Long get() = videoDurationMs.toLong()

  /** @return The technical video object id. */
  override val videoId: Long
    get() = _videoId

  /**
   * mType has no SerializedName, so Gson reads the "mType" key if present, otherwise it stays 0.
   */
  override val type: Int get() = mType

  // Aliases for the callers that read these as getters.
  @JvmName("getTitleAlias") fun getTitle() = title
  @JvmName("getExternalIdAlias") fun getExternalId() = externalId
  @JvmName("getDiffusionModeAlias") fun getDiffusionMode() = diffusionMode
  @JvmName("getBrandIdAlias") fun getBrandId() = brandId

  /**
   * @return The editorial creation date in milliseconds.
   */
  val dateInMs: Long
    get() = date * 1000

  /**
   * @return The editorial edit date in milliseconds.
   */
  val editDateInMs: Long
    get() = editDate * 1000

  /**
   * Omits the ids, dates and URLs except videoUrl; only the listed fields are printed.
   */
  override fun toString(): String = "image : $image / externalId : $externalId / brandId : $brandId / videoDurationMs : $videoDurationMs / mKeywords : $mKeywords / title : $title / videoUrl : $videoUrl / diffusionMode : $diffusionMode"

  /**
   * A custom deserializer to parse only valid videos.
   *
   * Needs a custom parsing because the JSON item collection can contain some invalid
   * objects (eg. `{ "page" : [] }`).
   */
  class VideosListDeserializer : AbsListDeserializer<Video>() {

    /**
     * Checks on mandatory fields of a given JSON item object to see if can be a video.
     * @param jsonObject The video JSON object to check.
     * @return TRUE if all mandatory fields are shared by the specified item, FALSE otherwise.
     */
    override fun isItemValid(jsonObject: JsonObject) = isJsonVideoItemValid(jsonObject)

    /**
     * @return An array of string containing the name of the alternative id keys as defined in the webservice response.
     */
    override fun getAlternativeIdKeys(): Array<String> = arrayOf("video")

    /**
     * @return An array of string containing the name of the other mandatory keys (other than ID)
     * as defined in the webservice response.
     */
    override fun getOtherMandatoryKeys(): Array<String>? = arrayOf("id_ext", "brand_id")

    /**
     * Gives the base deserializer the concrete class to build each valid item with.
     */
    override fun getGenericTypeClass() = Video::class.java

    companion object {
      /**
       * Log tag shared by the static validity checks.
       */
      private val TAG: String = VideosListDeserializer::class.java.simpleName

      /**
       * Checks on mandatory fields of a given JSON item object to see if can be a video.
       * @param jsonObject The video JSON object to check.
       * @return TRUE if all mandatory fields are shared by the specified item, FALSE otherwise.
       */
      fun isJsonVideoItemValid(jsonObject: JsonObject): Boolean {
        /*
        Analyze JSON contents
         */
        try {
          // Absent keys give null from get(); an explicit JSON null gives JsonNull, whose asString
          // throws and is caught below.
          val id = jsonObject.get("video")
          // asString also accepts a number, so a numeric video id passes.
          if (id == null || TextUtils.isEmpty(id.asString)) {
            return false
          }

          // No null check here: a missing id_ext throws on asString, is caught and reported as
          // invalid.
          val idExt: JsonElement = jsonObject.get("id_ext")
          if (TextUtils.isEmpty(idExt.asString)) {
            return false
          }

          // A non-numeric or missing brand_id throws in asInt and so also yields false.
          val brandId: JsonElement = jsonObject.get("brand_id")
          // The brand id must be accepted by BrightcoveBrand; otherwise the item is dropped.
          return if (!BrightcoveBrand.isBrandIdValid(brandId.asInt)) {
            false
          } else true

        } catch (e: Exception) {
          // Any parse failure counts as an invalid item rather than failing the whole list.
          Log.e(TAG, "Error while checking Video object validity", e)
          return false
        }

      }

      /**
       * Checks on mandatory fields of a given JSON item object to see if can be a video.
       * Some payloads may have different Json video objects which we assume they don't have `video` key,
       * so we can't directly use the [.isJsonVideoItemValid] method.
       * @param jsonObject The payload to check.
       * @return TRUE if all mandatory fields are shared by the specified item, FALSE otherwise.
       */
      fun isJsonVideoPayloadValid(jsonObject: JsonObject): Boolean {
        /*
        Analyze JSON contents
         */
        jsonObject.get("keywords") ?: return false

        // Only key presence is checked; an empty title still passes.
        jsonObject.get("title") ?: return false

        // Unlike isJsonVideoItemValid, nothing here catches exceptions, so a missing id_ext or a
        // brand_id that is missing or not numeric throws to the caller.
        val idExt: JsonElement = jsonObject.get("id_ext")
        if (TextUtils.isEmpty(idExt.asString)) {
          return false
        }

        val brandId: JsonElement = jsonObject.get("brand_id")
        return if (!BrightcoveBrand.isBrandIdValid(brandId.asInt)) {
          false
        } else true

      }
    }
  }

  /**
   * A factory/utility class to provide a way to convert objects that are not API originated.
   * Only some fields are kept.
   */
  object NonJsonVideoFactory {

    /**
     * Converts a video to its full-non-initialized form (applies for non-API originated items).
     * @param videoId The video id.
     * @return The full non-JSON-originated object.
     */
    fun createVideo(videoId: Long): Video {
      // Every other field keeps its default, so this video only carries an id.
      val video = Video()
      // Sets the id that both id and videoId return.
      video._videoId = videoId
      return video
    }
  }
}
