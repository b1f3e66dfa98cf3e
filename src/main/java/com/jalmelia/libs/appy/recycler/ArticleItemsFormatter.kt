/*
 * Sets text size, color, font, spacing, padding and margins on the views of article list items,
 * with one function per item kind. Each function reads its dimensions and colors from resources
 * and multiplies font sizes by the caller's zoomRatio. The title, section, paragraph, chapo and
 * intertitre functions read the text already in the view and write it back rewritten, so the text
 * must be set before they are called. Paragraph, chapo and intertitre pass through
 * stripUnderlines, which swaps each URLSpan for a bold link span with no underline, and then
 * install a movement method so those links respond to taps. Related video rows record their last
 * applied look in the item view tag, so a rebind with the same state skips the recoloring.
 */
package com.jalmelia.libs.appy.recycler

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Build
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.StyleSpan
import android.text.style.URLSpan
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.StyleRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.application.AbsApplication
import com.jalmelia.libs.appy.application.AbsConfigProvider
import com.jalmelia.libs.appy.helper.ArticleHelper
import com.jalmelia.libs.appy.recycler.holder.RelatedVideoHolder

import java.util.Locale

object ArticleItemsFormatter {
    /**
     * Evaluated once, when the object is first initialized, and shared by every later call.
     */
    private val configProvider: AbsConfigProvider =
        AbsApplication.getAppInstance().configProvider

    /**
     * Applies the title text appearance first, so the color, size, spacing and background set
     * after it take precedence over whatever the style defines. It then uppercases the current
     * text with the default locale, may append a bullet string, and passes the result through
     * ArticleHelper.fromHtml. toString() drops any spans already on the text, so only markup
     * inside the rebuilt string is kept.
     */
    fun applyStyleToTitle(context: Context, textView: TextView, zoomRatio: Float) {
        val bottomPadding =
            context.resources!!.getDimensionPixelSize(R.dimen.article_title_bottom_padding)
        val topPadding =
            context.resources!!.getDimensionPixelSize(R.dimen.article_title_top_padding)
        val fontSize: Float =
            context.resources!!.getDimension(R.dimen.article_title_font_size)
        val color: Int = ContextCompat.getColor(context, R.color.article_title_text_color)
        val outValue: TypedValue = TypedValue()
        // With resolveRefs set to true, references are followed to the final value. The multiplier
        // is read as a unitless float through getFloat, not as a dimension.
        context.resources!!.getValue(
            R.dimen.article_title_line_spacing_multiplier,
            outValue,
            true
        )
        val lineSpacingMultiplier: Float = outValue.getFloat()

        textView.setTextAppearance(context, R.style.ArticleContent_Title)
        textView.setTextColor(color)
        // getDimension already returns pixels for this display, so the size is set in
        // COMPLEX_UNIT_PX. For example, a 20px dimen with zoomRatio 1.5 gives 30px text.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize * zoomRatio)
        // Extra spacing is 0, so each line's height is the font's line height times the
        // multiplier.
        textView.setLineSpacing(0F, lineSpacingMultiplier)
        textView.setBackgroundColor(
            ContextCompat.getColor(
                context,
                R.color.article_title_background_color
            )
        )

        val title: StringBuilder = StringBuilder()
        title.append(textView.getText().toString().uppercase(Locale.getDefault()))

        // The bullet string is appended after uppercasing, so its own case is left as it is.
        if (configProvider.isSquareDisplayedAfterArticleTitle(context)) {
            title.append(context.getString(R.string.article_title_rect_bullet))
        }

        textView.setText(ArticleHelper.fromHtml(title.toString()))
        // Horizontal padding is kept, and only the top and bottom padding are replaced.
        textView.setPadding(textView.paddingLeft, topPadding, textView.paddingRight, bottomPadding)
    }

    /**
     * Hides the overlay when it is not wanted, scales the title, and then picks one of three
     * looks. isPlaying is checked before hasBeenPlayed, so an item that is both playing and
     * already played shows the playing look. This function never makes the overlay visible again.
     */
    fun applyStyleToRelatedVideoContent(context: Context,relatedVideoHolder: RelatedVideoHolder, zoomRatio: Float, isPlaying: Boolean, hasBeenPlayed: Boolean, showOverlay: Boolean){
        if (relatedVideoHolder.overlay.visibility == View.VISIBLE) {
            if (!showOverlay) {
                relatedVideoHolder.overlay.visibility = View.GONE
                relatedVideoHolder.overlay.setClickable(false)
                relatedVideoHolder.overlay.setFocusable(false)
                // Along with hiding the overlay, this disables its click and focus and drops its
                // listener.
                relatedVideoHolder.overlay.setOnClickListener(null)
            }
        }

        val fontSize: Float =
            context.resources!!.getDimension(R.dimen.article_related_video_title_text_size)
        relatedVideoHolder.titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize * zoomRatio)

        // The item view tag remembers the last applied state: 0 default, 1 playing, 2 played
        val previousState: Int =
            if (relatedVideoHolder.itemView.getTag() is Int) relatedVideoHolder.itemView.getTag() as Int else -1
        if (isPlaying) {
            // The look is applied only when the state changes. The title size above is reapplied
            // on every call, whatever the tag holds.
            if (previousState != 1) {
                relatedVideoHolder.itemView.setTag(1)
                relatedVideoHolder.titleTextView.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.related_video_item_playing_text_color
                    )
                )
                relatedVideoHolder.playingTextView.setVisibility(View.VISIBLE)
                // While the item plays, the playing label takes the place of the duration.
                relatedVideoHolder.durationTextView.setVisibility(View.GONE)
            }
        } else if (hasBeenPlayed) {
            if (previousState != 2) {
                relatedVideoHolder.itemView.setTag(2)
                relatedVideoHolder.titleTextView.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.related_video_item_played_text_color
                    )
                )
                relatedVideoHolder.playingTextView.setVisibility(View.GONE)
                relatedVideoHolder.durationTextView.setVisibility(View.VISIBLE)
            }
        } else {
            if (previousState != 0) {
                relatedVideoHolder.itemView.setTag(0)
                relatedVideoHolder.titleTextView.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.related_video_item_default_text_color
                    )
                )
                relatedVideoHolder.playingTextView.setVisibility(View.GONE)
                relatedVideoHolder.durationTextView.setVisibility(View.VISIBLE)
            }
        }
    }

    /**
     * Scales the title, description and date sizes by zoomRatio, with the description and date
     * sharing one dimen. The date text and the clock icon get the same color.
     */
    fun applyStyleToVideoDescription(context: Context, titleView: TextView, descriptionView: TextView, dateTextView: TextView, clockView:ImageView, zoomRatio: Float){
        var fontSize: Float =
            context.resources!!.getDimension(R.dimen.article_video_description_title_size)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize * zoomRatio)

        fontSize = context.resources!!.getDimension(R.dimen.article_video_description_text_size)
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize * zoomRatio)

        fontSize = context.resources!!.getDimension(R.dimen.article_video_description_text_size)
        dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize * zoomRatio)

        dateTextView.setTextColor(
            ContextCompat.getColor(
                context,
                R.color.video_description_date_description_color
            )
        )

        // SRC_IN keeps the icon's shape and replaces its pixels with the date color.
        clockView.setColorFilter(ContextCompat.getColor(
            context,
            R.color.video_description_date_description_color),
            PorterDuff.Mode.SRC_IN)
    }

    /**
     * Styles a body paragraph with its zoomed size, color, line spacing, link color, regular font
     * and bottom margin. It then rewrites the link spans and routes link taps through
     * ChromeCustomTabsLinkMovementMethod.
     */
    fun applyStyleToParagraph(context: Context, textView: TextView, zoomRatio: Float) {
        val paragraphFont: Typeface? =
            ResourcesCompat.getFont(context, R.font.robotoregular)
        val paragraphTextLinkColor: Int =
            ContextCompat.getColor(context, R.color.article_paragraph_link_font_color)
        // getDimensionPixelSize rounds to whole pixels before zoom is applied. For example, a
        // 15.6px dimen becomes 16, and with zoomRatio 1.5 the text is 24px.
        val paragraphFontSize: Float =
            context.resources!!.getDimensionPixelSize(R.dimen.article_paragraph_font_size)
                .toFloat()
        val bottomMargin =
            context.resources!!.getDimensionPixelSize(R.dimen.article_paragraph_bottom_margin)
        val outValue: TypedValue = TypedValue()
        context.resources!!.getValue(
            R.dimen.article_paragraph_line_spacing_multiplier, outValue, true
        )
        val lineSpacingMultiplier: Float = outValue.getFloat()

        val paragraphTextColor: Int =
            ContextCompat.getColor(context, R.color.article_paragraph_font_color)

        // The pixel dimen is applied in px units, like the other styles here.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, paragraphFontSize * zoomRatio)
        textView.setTextColor(paragraphTextColor)
        textView.setLineSpacing(0F, lineSpacingMultiplier)
        textView.setLinkTextColor(paragraphTextLinkColor)
        textView.setTypeface(paragraphFont, Typeface.NORMAL)

        // The cast needs the view's params to be ConstraintLayout.LayoutParams and throws
        // otherwise. Assigning the params back requests a layout, so the new margin takes effect.
        val layoutParams = textView.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.bottomMargin = bottomMargin
        textView.layoutParams = layoutParams

        // Must run after the text is set, because it replaces the text with a rebuilt
        // SpannableString.
        stripUnderlines(textView)

        textView.movementMethod = ChromeCustomTabsLinkMovementMethod
    }

    /**
     * Like the title, the chapo applies its text appearance before size and color, so those two
     * override the style.
     */
    fun applyStyleToChapo(context: Context, textView: TextView, zoomRatio: Float) {
        val bottomMargin =
            context.resources!!.getDimensionPixelSize(R.dimen.article_chapo_bottom_margin)
        val chapoTextColor: Int =
            ContextCompat.getColor(context, R.color.article_chapo_font_color)
        val chapoFontSize: Float =
            context.resources!!.getDimensionPixelSize(R.dimen.article_chapo_font_size)
                .toFloat()

        textView.setTextAppearance(
            context, R.style.ArticleContent_Chapo
        )
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, chapoFontSize * zoomRatio)
        textView.setTextColor(chapoTextColor)

        val layoutParams = textView.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.bottomMargin = bottomMargin
        textView.layoutParams = layoutParams

        stripUnderlines(textView)

        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Uppercasing through toString() drops any spans on the section text. The bottom padding is
     * forced to 0, and only the horizontal padding is kept.
     */
    fun applyStyleToSection(context: Context, textView: TextView, zoomRatio: Float) {
        val sectionFont: Typeface? =
            ResourcesCompat.getFont(context, R.font.opensanscondensedbold)
        val topPadding =
            context.resources!!.getDimensionPixelSize(R.dimen.article_section_top_padding)
        val sectionTextColor: Int =
            ContextCompat.getColor(context, R.color.article_section_text_color)
        val sectionFontSize: Float =
            context.resources!!.getDimension(R.dimen.article_section_font_size)

        textView.setTypeface(sectionFont)
        textView.setTextColor(sectionTextColor)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sectionFontSize * zoomRatio)
        textView.setText(textView.getText().toString().uppercase(Locale.getDefault()))
        textView.setPadding(textView.paddingLeft, topPadding, textView.paddingRight, 0)
        textView.setBackgroundColor(
            ContextCompat.getColor(
                context,
                R.color.article_section_background_color
            )
        )
    }

    /**
     * Runs the full section styling and then overrides only the size and background. Reversing the
     * order would let the section values win.
     */
    fun applyStyleToBigSection(context: Context, textView: TextView, zoomRatio: Float) {
        applyStyleToSection(
            context, textView, zoomRatio
        )
        val bigSectionFontSize: Float =
            context.resources!!.getDimension(R.dimen.article_big_section_font_size)

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, bigSectionFontSize * zoomRatio)
        textView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.white))
    }

    /**
     * Uses the rounded pixel size of the shared default font dimen, scaled by zoomRatio.
     */
    fun applyStyleToDate(context: Context, textView: TextView, zoomRatio: Float) {
        val dateFont: Typeface? =
            ResourcesCompat.getFont(context, R.font.robotomedium)
        val dateFontSize: Float =
            context.resources!!.getDimensionPixelSize(R.dimen.article_default_font_size)
                .toFloat()
        val dateTextColor: Int =
            ContextCompat.getColor(context, R.color.article_date_font_color)

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dateFontSize * zoomRatio)
        textView.setTypeface(dateFont)
        textView.setTextColor(dateTextColor)
    }

    /**
     * On API 23 and above, the setTextAppearance overload without a Context is used, and older
     * versions take the overload that needs one.
     */
    fun applyStyleToShareButton(
        context: Context, textView: TextView, @StyleRes fontStyle: Int, zoomRatio: Float
    ) {
        val shareFontSize: Float =
            context.resources!!.getDimensionPixelSize(R.dimen.article_share_font_size)
                .toFloat()
        val shareTextColor: Int =
            ContextCompat.getColor(context, android.R.color.black)

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, shareFontSize * zoomRatio)
        textView.setTextColor(shareTextColor)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextAppearance(fontStyle)
        } else {
            textView.setTextAppearance(context, fontStyle)
        }
    }

    /**
     * Same steps as the share button, but with its own size dimen and white text.
     */
    fun applyStyleToEmbedButton(
        context: Context, textView: TextView, @StyleRes fontStyle: Int, zoomRatio: Float
    ) {
        val embedFontSize: Float =
            context.resources!!.getDimensionPixelSize(R.dimen.article_embed_font_size)
                .toFloat()
        val embedTextColor: Int =
            ContextCompat.getColor(context, android.R.color.white)

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, embedFontSize * zoomRatio)
        textView.setTextColor(embedTextColor)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextAppearance(fontStyle)
        } else {
            textView.setTextAppearance(context, fontStyle)
        }
    }

    /**
     * setMargins sets all four margins, so left, top and right become 0. Only the bottom comes
     * from a resource, and it is the date bottom margin.
     */
    fun applyStyleToAuthor(context: Context, textView: TextView, zoomRatio: Float) {
        val authorFontSize: Float =
            context.resources!!.getDimensionPixelSize(R.dimen.article_author_font_size)
                .toFloat()
        val authorTextColor: Int =
            ContextCompat.getColor(context, android.R.color.black)

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, authorFontSize * zoomRatio)
        textView.setTextAppearance(context, R.style.ArticleContent_Author)
        textView.setTextColor(authorTextColor)

        val layoutParams = textView.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.setMargins(
            0,
            0,
            0,
            context.resources!!.getDimensionPixelSize(R.dimen.article_date_bottom_margin)
        )
        textView.layoutParams = layoutParams
    }

    /**
     * Size and color are set, then the Intertitre appearance, then the bottom margin. The link
     * spans are rewritten and links are made tappable with the platform LinkMovementMethod.
     */
    fun applyStyleToIntertitre(context: Context, textView: TextView, zoomRatio: Float) {
        val interTitreTextColor: Int =
            ContextCompat.getColor(context, R.color.article_intertitre_font_color)
        val interTitreFontSize: Float =
            context.resources!!.getDimensionPixelSize(R.dimen.article_intertitre_font_size)
                .toFloat()
        val bottomMargin =
            context.resources!!.getDimensionPixelSize(R.dimen.article_intertitre_bottom_margin)

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, interTitreFontSize * zoomRatio)
        textView.setTextColor(interTitreTextColor)
        textView.setTextAppearance(context, R.style.ArticleContent_Intertitre)

        val layoutParams = textView.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.bottomMargin = bottomMargin
        textView.layoutParams = layoutParams

        stripUnderlines(textView)

        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Styles the whole item view, giving it a border drawable, equal padding on all four sides and
     * a top margin. It also sets the text's size, color and regular font.
     */
    fun applyStyleToLinkedArticle(
        context: Context, textView: TextView, holderItemView: View, zoomRatio: Float
    ) {
        val articleFont: Typeface? =
            ResourcesCompat.getFont(context, R.font.robotoregular)
        // toInt() truncates rather than rounds, so 12.7px becomes 12.
        val topMargin =
            context.resources!!.getDimension(R.dimen.article_linked_article_top_margin).toInt()
        val padding =
            context.resources!!.getDimension(R.dimen.article_linked_article_padding).toInt()
        val articleTextColor: Int =
            ContextCompat.getColor(context, R.color.article_linked_article_font_color)
        val articleFontSize: Float =
            context.resources!!.getDimensionPixelSize(R.dimen.article_default_font_size)
                .toFloat()

        holderItemView.background = ContextCompat.getDrawable(
            context, R.drawable.article_linked_article_border
        )
        holderItemView.setPadding(padding, padding, padding, padding)

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, articleFontSize * zoomRatio)
        textView.setTextColor(articleTextColor)
        textView.setTypeface(articleFont)

        // The cast needs holderItemView to carry RecyclerView.LayoutParams, as a direct child of
        // the list does.
        val layoutParams = holderItemView.layoutParams as RecyclerView.LayoutParams
        layoutParams.topMargin = topMargin
        holderItemView.layoutParams = layoutParams
    }

    /**
     * Copies the current text into a SpannableString and replaces each URLSpan with a
     * URLSpanNoUnderline over the same range, plus a bold StyleSpan. It then sets the copy back on
     * the view. Text with no links is still replaced by an unchanged copy.
     */
    private fun stripUnderlines(textView: TextView) {
        val s: SpannableString = SpannableString(textView.getText())
        val spans: Array<URLSpan> =
            s.getSpans<URLSpan>(0, s.length, URLSpan::class.java)
        for (span: URLSpan in spans) {
            // Start and end are read before removeSpan, because a span no longer attached reports
            // -1.
            val start: Int = s.getSpanStart(span)
            val end: Int = s.getSpanEnd(span)
            s.removeSpan(span)
            val url: String? = span.getURL()
            val span: URLSpanNoUnderline = URLSpanNoUnderline(url!!)
            // A flag of 0 is passed for both new spans.
            s.setSpan(StyleSpan(Typeface.BOLD), start, end, 0)
            s.setSpan(span, start, end, 0)
        }
        textView.setText(s)
    }

    /**
     * URLSpanNoUnderline is itself a URLSpan, so a later pass over the same text finds these spans
     * again and adds another bold span over each.
     */
    private class URLSpanNoUnderline(url: String) :
        URLSpan(url) {
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            // Runs after super, so link color and click handling stay while the underline set by
            // super is turned off.
            ds.setUnderlineText(false)
        }
    }
}
