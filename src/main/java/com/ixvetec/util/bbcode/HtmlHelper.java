package com.ixvetec.util.bbcode;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows bbcode or HTML text in a TextView (an HtmlView makes its links clickable).
 */
public class HtmlHelper {

	/**
	 * DOTALL lets a tag's content span line breaks. The lazy .*? in the patterns stops each match
	 * at the first closing tag.
	 */
	private static final int FLAGS = Pattern.CASE_INSENSITIVE | Pattern.DOTALL;

	private static final Pattern URL_PLAIN = Pattern.compile("\\[url\\](.*?)\\[/url\\]", FLAGS);
	private static final Pattern URL_NAMED = Pattern.compile("\\[url=(?:&quot;)?(.*?)(?:&quot;)?\\](.*?)\\[/url\\]", FLAGS);
	private static final Pattern IMG = Pattern.compile("\\[img\\](.*?)\\[/img\\]", FLAGS);
	private static final Pattern ATTACH = Pattern.compile("\\[attach(?:=[^\\]]*)?\\](.*?)\\[/attach\\]", FLAGS);
	/**
	 * The name ends at a semicolon and the rest is dropped, so [quote=name;123] becomes a bold
	 * "name:" header.
	 */
	private static final Pattern QUOTE_NAMED = Pattern.compile("\\[quote=(?:&quot;)?([^\\];]*?)(?:;[^\\]]*)?(?:&quot;)?\\]", FLAGS);
	private static final Pattern COLOR = Pattern.compile("\\[color=(?:&quot;)?([#\\w]+)(?:&quot;)?\\]", FLAGS);
	private static final Pattern HR = Pattern.compile("<hr\\s*/?>", FLAGS);
	private static final Pattern SIZE = Pattern.compile("\\[size=(?:&quot;)?([+-]?\\d{1,3})[^\\]]*\\](.*?)\\[/size\\]", FLAGS);

	/**
	 * Turns bbcode (b, i, u, url, img, attach, quote, color, size, list) into HTML and shows it;
	 * the text is HTML-escaped first and newlines become line breaks. Null shows nothing.
	 */
	public static void bbCodeToView(TextView view, String bbcode) {
		htmlToView(view, bbCodeToHtml(bbcode));
	}

	/**
	 * Shows HTML (null shows nothing); a horizontal rule, which Html does not draw, becomes a line
	 * of dashes.
	 */
	@SuppressWarnings("deprecation")
	public static void htmlToView(TextView view, String html) {
		html = html == null ? "" : HR.matcher(html).replaceAll("<br>----------<br>");
		SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(html));
		// Block tags such as blockquote leave line breaks at the end.
		int end = text.length();
		while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
			end--;
		}
		text.delete(end, text.length());
		view.setText(text);
	}

	static String bbCodeToHtml(String bbcode) {
		if (bbcode == null) {
			return "";
		}
		// Escaping runs first, and & goes first so the entities added next are not escaped again.
		// Quotes become &quot;, which is why the patterns accept an optional &quot; around values.
		String html = bbcode.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");

		html = replace(html, "\\[(/?)([biu])\\]", "<$1$2>");
		html = URL_PLAIN.matcher(html).replaceAll("<a href=\"$1\">$1</a>");
		html = URL_NAMED.matcher(html).replaceAll("<a href=\"$1\">$2</a>");
		// Images are not loaded into the text; they become links to the picture.
		html = IMG.matcher(html).replaceAll("<a href=\"$1\">$1</a>");
		html = ATTACH.matcher(html).replaceAll("<i>[attachment $1]</i>");
		html = QUOTE_NAMED.matcher(html).replaceAll("<blockquote><b>$1</b>:<br>");
		html = replace(html, "\\[quote\\]", "<blockquote>");
		html = replace(html, "\\[/quote\\]", "</blockquote>");
		html = COLOR.matcher(html).replaceAll("<font color=\"$1\">");
		html = replace(html, "\\[/color\\]", "</font>");
		html = replaceSize(html);
		// The list patterns swallow the whitespace around list tags, so newlines there do not
		// become extra line breaks below.
		html = replace(html, "\\[list(?:=[^\\]]*)?\\]\\s*", "<ul>");
		html = replace(html, "\\s*\\[\\*\\]\\s*", "<li>");
		html = replace(html, "\\s*\\[/list\\]", "</ul>");
		// \r\n is collapsed first so that a Windows line end gives one <br>, not two.
		return html.replace("\r\n", "\n").replace("\n", "<br>");
	}

	private static String replace(String text, String regex, String replacement) {
		return Pattern.compile(regex, FLAGS).matcher(text).replaceAll(replacement);
	}

	/**
	 * Sizes above 3 (or +N) become big text, below 3 (or -N) small text (Html has no font sizes).
	 */
	private static String replaceSize(String html) {
		Matcher m = SIZE.matcher(html);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			String value = m.group(1);
			// Signed sizes are relative to 3: "+2" gives 5 (big), "-1" gives 2 (small), and "3"
			// stays plain text.
			int size = value.startsWith("+") || value.startsWith("-") ? 3 + Integer.parseInt(value.replace("+", ""))
					: Integer.parseInt(value);
			String tag = size > 3 ? "big" : size < 3 ? "small" : null;
			// quoteReplacement keeps any $ or \ in the text from being read as group references.
			String inner = Matcher.quoteReplacement(m.group(2));
			m.appendReplacement(out, tag == null ? inner : "<" + tag + ">" + inner + "</" + tag + ">");
		}
		m.appendTail(out);
		return out.toString();
	}
}
