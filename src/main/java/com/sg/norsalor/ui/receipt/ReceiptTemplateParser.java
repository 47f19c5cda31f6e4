/*
 * Splits a text on the template's delimiter and picks fields from it by index, using the
 * template's Membership items, whose contact sort key ("1" primary, "2" selected) and plan id give
 * the field index. init must run before formatTemplate and the two find methods. findSelectedValue
 * records the selected index, which formatTemplate uses to format that field as a decimal; until
 * then it stays 0. extractFirstWord and extractSixteenDigitLines work on the raw text only.
 */
package com.sg.norsalor.ui.receipt;

import app.model2.Membership;
import app.model2.PersonName;

import app.util.AppUtils;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReceiptTemplateParser {
	private final String text;
	private PersonName template;
	private String[] parts;
	private long selectedIndex;
	private List<Membership> items;

	ReceiptTemplateParser(final String text) {
		this.text = text;
	}

	@Nullable
	String formatTemplate() {
		String note = template.getNote();
		if (note != null) {
			String part;
			// Each <<index>> placeholder is replaced by the text part at that index
			Pattern pElement = Pattern.compile("(?<=\\<\\<)[^\\>>]+");
			Matcher m = pElement.matcher(note);
			while (m.find()) {
				try {
					// A placeholder that is not a number, or points past the parts, is removed
					// instead. Example: delimiter ";", text "a;12.5", note "Sum <<1>>" gives "Sum
					// 12.5", formatted if index 1 is the selected one.
					int index = Integer.parseInt(m.group());
					part = parts[index];
					if (index == selectedIndex) {
						part = AppUtils.formatDecimal(part);
					}
					// The placeholders are found in order, so replacing the first remaining one
					// always replaces the current match.
					note = note.replaceFirst("\\<\\<(.*?)\\>\\>", Matcher.quoteReplacement(part));
				} catch (NumberFormatException | IndexOutOfBoundsException e) {
					note = note.replaceFirst("\\<\\<(.*?)\\>\\>", "");
				}
			}
			// Removes any placeholder the loop did not handle.
			note = note.replaceAll("\\<\\<(.*?)\\>\\>", "");
			return note;
		} else {
			return null;
		}
	}

	void init(final PersonName template) {

		this.template = template;
		final String quote = Pattern.quote(template.getDetail());
		// Quoting makes the delimiter match literally; "|" would otherwise be read as regex
		// alternation.
		parts = text.split(quote);
		items = new ArrayList<>(template.getItems());

	}

	@Nullable
	String findSelectedValue() {
		for (final Membership item : items) {
			if (item.getContact().getSortKey().equals("2")) {
				// Only the first item with key "2" counts, and its index is kept for
				// formatTemplate even when it is out of range.
				selectedIndex = item.getPlanId();
				try {
					return parts[(int) selectedIndex];
				} catch (IndexOutOfBoundsException e) {
					return null;
				}
			}
		}
		return null;
	}

	@Nullable
	String findPrimaryValue() {
		for (final Membership item : items) {
			if (item.getContact().getSortKey().equals("1")) {
				final long primaryIndex = item.getPlanId();
				try {
					return parts[(int) primaryIndex];
				} catch (IndexOutOfBoundsException e) {
					return null;
				}
			}
		}
		return null;
	}

	@Nullable
	String extractFirstWord() {
		String primary = null;
		try {
			// Needs a letter followed by at least one word character, so a one-letter word is
			// skipped: "a 12 Bob" gives "Bob".
			final Pattern p = Pattern.compile("([a-z-A-Z])\\w+");
			final Matcher m = p.matcher(text);
			if (m.find()) {
				primary = m.group();
			}
		} catch (IndexOutOfBoundsException e) {
			primary = null;
		}

		return primary;
	}

	/**
	 * Splits only on "\n", so a line ending in "\r" is 17 characters long and is not taken; a null
	 * text gives an empty list.
	 */
	ArrayList<String> extractSixteenDigitLines() {
		final ArrayList<String> numberList = new ArrayList<>();
		if (text != null) {
			for (final String line : text.split("\n")) {
				if (line.length() == 16 && line.matches("[0-9]+")) {
					numberList.add(line);
				}
			}
		}

		return numberList;
	}

}
