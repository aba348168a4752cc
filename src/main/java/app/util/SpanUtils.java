/*
 * Builds SpannableStrings that style part of a text or attach behavior to it: background and
 * foreground colors, images, drawables, links, clickable regions and absolute sizes. Every builder
 * shares one rule: end 0 means the text's length, and an empty text, a negative begin, an end past
 * the length or a begin not before end returns the text with no span. For example "abcdef" with
 * begin 2 and end 0 styles "cdef", while begin 4 and end 3 returns it plain. Each call returns a
 * new SpannableString.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Browser;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;

public class SpanUtils {

	/**
	 * 为某段文字添加背景颜色
	 * */
	public static SpannableString backgroundSpan(String strText, int begin,
			int end, int color) {
		if (end == 0) {
			end = strText.length();
		}

		SpannableString spanText = null;
		if (TextUtils.isEmpty(strText) || begin < 0 || end > strText.length()
				|| begin >= end) {
			spanText = new SpannableString(strText);
			return spanText;
		}
		spanText = new SpannableString(strText);

		// EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge outside the span.
		spanText.setSpan(new BackgroundColorSpan(color), begin, end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanText;
	}

	/**
	 * 为某段文字添加前景颜色
	 * */
	public static SpannableString foregroundSpan(String strText, int begin,
			int end, int color) {
		if (end == 0) {
			end = strText.length();
		}

		SpannableString spanText = null;
		if (TextUtils.isEmpty(strText) || begin < 0 || end > strText.length()
				|| begin >= end) {
			spanText = new SpannableString(strText);
			return spanText;
		}
		spanText = new SpannableString(strText);

		spanText.setSpan(new ForegroundColorSpan(color), begin, end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanText;
	}

	/**
	 * 为某段文字添加前景颜色
	 * */
	public static SpannableString foregroundSpanInclusive(String strText,
			int color, int begin, int end) {
		// Arguments run text, color, begin, end, unlike foregroundSpan's text, begin, end, color.
		if (end == 0) {
			end = strText.length();
		}

		SpannableString spanText = null;
		if (TextUtils.isEmpty(strText) || begin < 0 || end > strText.length()
				|| begin >= end) {
			spanText = new SpannableString(strText);
			return spanText;
		}
		spanText = new SpannableString(strText);

		// EXCLUSIVE_INCLUSIVE matters once the text is copied into an editable buffer: text
		// inserted right at end joins the colored range, while text inserted at begin stays
		// outside.
		spanText.setSpan(new ForegroundColorSpan(color), begin, end,
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		return spanText;
	}

	/**
	 * 为某段文字添加ImageSpan
	 * */
	public static SpannableString imageSpan(String strText, int begin, int end,
			Drawable drawable) {
		if (end == 0) {
			end = strText.length();
		}

		SpannableString spanText = null;
		if (TextUtils.isEmpty(strText) || begin < 0 || end > strText.length()
				|| begin >= end) {
			spanText = new SpannableString(strText);
			return spanText;
		}
		spanText = new SpannableString(strText);
		// The image covers only the character at begin, whatever end is, and is drawn at fixed
		// 50x50 pixel bounds.
		drawable.setBounds(0, 0, 50, 50);
		ImageSpan span = new ImageSpan(drawable);

		spanText.setSpan(span, begin, begin + 1,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		return spanText;
	}

	/**
	 * 为某段文字添加DynamicDrawableSpan
	 * */
	public static SpannableString drawableSpans(String strText, int begin,
			int end, final Drawable icon) {
		if (end == 0) {
			end = strText.length();
		}

		SpannableString spanText = null;
		if (TextUtils.isEmpty(strText) || begin < 0 || end > strText.length()
				|| begin >= end) {
			spanText = new SpannableString(strText);
			return spanText;
		}
		spanText = new SpannableString(strText);

		// Spans cover begin and begin+1; the second is skipped when begin is the last character.
		// Each span resets the shared icon's bounds to 50x50 before it is drawn.
		spanText.setSpan(new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BASELINE) {
			@Override
			public Drawable getDrawable() {
				icon.setBounds(0, 0, 50, 50);
				return icon;
			}
		}, begin, begin + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		if (begin + 2 <= strText.length()) {
			// The second span aligns to the bottom while the first aligns to the baseline.
			spanText.setSpan(new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BOTTOM) {

				@Override
				public Drawable getDrawable() {
					icon.setBounds(0, 0, 50, 50);
					return icon;
				}
			}, begin + 1, begin + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return spanText;
	}

	/** 设置超链接文字 **/
	public static SpannableString linkSpan(String strText, int begin, int end,
			final String url) {
		if (end == 0) {
			end = strText.length();
		}

		SpannableString spanText = null;
		if (TextUtils.isEmpty(strText) || begin < 0 || end > strText.length()
				|| begin >= end) {
			spanText = new SpannableString(strText);
			return spanText;
		}
		spanText = new SpannableString(strText);

		spanText.setSpan(new ClickableSpan() {

			@Override
			public void updateDrawState(TextPaint ds) {
				// Draws the range in the paint's link color but without an underline.
				ds.setColor(ds.linkColor);
				ds.setUnderlineText(false);
			}

			@Override
			public void onClick(View widget) {
				// A click opens url with ACTION_VIEW from the widget's context, passing this app's
				// package name as EXTRA_APPLICATION_ID.
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				Context context = widget.getContext();
				intent.putExtra(Browser.EXTRA_APPLICATION_ID,
						context.getPackageName());
				context.startActivity(intent);
				Log.i("span", url);
			}
		}, begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanText;
	}

	/** 设置ClickableSpan文字 **/
	public static SpannableString clickSpan(String strText, int begin, int end,
			final ClickableSpan span) {
		if (end == 0) {
			end = strText.length();
		}

		SpannableString spanText = null;
		if (TextUtils.isEmpty(strText) || begin < 0 || end > strText.length()
				|| begin >= end) {
			spanText = new SpannableString(strText);
			return spanText;
		}
		spanText = new SpannableString(strText);

		// A null span is replaced by a no-op ClickableSpan, so the range still draws in link style
		// and receives clicks.
		if (null != span) {
			spanText.setSpan(span, begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			spanText.setSpan(new ClickableSpan() {

				@Override
				public void onClick(View widget) {
				}
			}, begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return spanText;
	}

	/**
	 * 为某段文字添加URLSpan
	 * */
	public static SpannableString urlSpan(String strText, int begin, int end,
			String strUrl) {
		if (end == 0) {
			end = strText.length();
		}

		SpannableString spanText = null;
		if (TextUtils.isEmpty(strText) || begin < 0 || end > strText.length()
				|| begin >= end) {
			spanText = new SpannableString(strText);
			return spanText;
		}

		spanText = new SpannableString(strText);

		// URLSpan's own click handling opens strUrl; the URL is not checked here.
		URLSpan urlSpan = new URLSpan(strUrl);

		spanText.setSpan(urlSpan, begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanText;
	}

	/**
	 * 添加字体大小，以dip为单位
	 * */
	public static SpannableString absoluteSizeSpan(String strText, int size,
			int begin, int end, Context context) {
		if (end == 0) {
			end = strText.length();
		}

		SpannableString spanText = null;
		if (TextUtils.isEmpty(strText) || begin < 0 || end > strText.length()
				|| begin >= end) {
			spanText = new SpannableString(strText);
			return spanText;
		}

		spanText = new SpannableString(strText);
		// true makes size a dip value that scales with screen density; the span is exclusive at
		// begin and inclusive at end.
		AbsoluteSizeSpan span = new AbsoluteSizeSpan(size, true);

		spanText.setSpan(span, begin, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		return spanText;
	}

}
