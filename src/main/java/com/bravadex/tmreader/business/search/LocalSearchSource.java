/*
 * Finds bookmarked books whose title or author contains the keyword and ranks them for the
 * suggestion list. search scores each bookmark with matchScore and packs the title score above the
 * author score in one weight. It then sorts the matches with compareResults, which this class also
 * exposes as its Comparator. History storage comes from SearchSource, under the prefs name given
 * here.
 */
package com.bravadex.tmreader.business.search;

import android.text.TextUtils;

import com.bravadex.android.utils.LogUtils;
import com.bravadex.tmreader.business.bookshelf.data.BookMarkManager;
import com.bravadex.tmreader.business.bookshelf.data.bookmark.BookMarkInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LocalSearchSource extends SearchSource implements Comparator<SearchSource.SearchResult> {

	@Override
	protected SearchResult createResult(SearchRequest request, CharSequence text) {
		return createLocalResult(request, text);
	}

	@Override
	protected String getPrefsName() {
		return "localbooksearch";
	}

	/**
	 * Carries the packed weight and the matched bookmark; search fills both in after construction,
	 * and compareResults reads them when sorting.
	 */
	public static class LocalSearchResult extends SearchResult {

		public int weight;
		public BookMarkInfo localBook;

		public LocalSearchResult(SearchRequest request, CharSequence text, CharSequence url) {
			super(request, text, url);
		}
	}

	@Override
	public int compare(SearchResult o1, SearchResult o2) {
		return compareResults(o1, o2);
	}

	@Override
	public List<SearchResult> search(SearchRequest request) {
		List<SearchResult> result = new ArrayList<>();

		final String key = request.keyword;

		if (TextUtils.isEmpty(key.trim())) {
			return result;
		}

		// Every bookmark is scanned and every match is kept; this method applies no cap to the
		// list.
		final List<BookMarkInfo> books = BookMarkManager.getInstance().getBookMarks();
		for (BookMarkInfo book : books) {
			final int workWeight = matchScore(key, book.getBookName());
			final int authorWeight = matchScore(key, book.getAuthorName());

			// 书名匹配分左移4位, 再加上作者匹配分
			int weight = 0;
			// The title score is shifted left 4 bits so it sits in other hex digits than the
			// author score. A title that equals the keyword gives 65536<<4 = 0x100000, a title
			// prefix gives 0x1000, and a title containing it elsewhere gives 0x10; author scores
			// stay at 0x10000, 0x100 or 0x1.
			if (workWeight != -1) {
				weight += workWeight << 4;
			}
			if (authorWeight != -1) {
				weight += authorWeight;
			}

			// A bookmark matching in neither field keeps weight 0 and is skipped.
			if (weight <= 0) {
				continue;
			}

			final LocalSearchResult r = createLocalResult(request, book.getBookName());
			r.localBook = book;
			r.weight = weight;
			r.description = book.getAuthorName();

			result.add(r);
		}

		Collections.sort(result, this);

		return result;
	}

	/**
	 * Returns 65536 for an exact match, 256 for a prefix, 1 for a match further in, and -1 when
	 * there is no match or either string is empty; the matching is case-sensitive.
	 */
	private int matchScore(String keyword, String sourceText) {
		if (TextUtils.isEmpty(keyword) || TextUtils.isEmpty(sourceText)) {
			return -1;
		}
		final int index = sourceText.indexOf(keyword);
		if (index == 0) {
			if (sourceText.length() == keyword.length()) {
				return 1 << 16;
			} else {
				return 1 << 8;
			}
		} else if (index > 0) {
			return 1;
		} else {
			return -1;
		}
	}

	public int compareResults(SearchResult o1, SearchResult o2) {
		if (!(o1 instanceof LocalSearchResult) || !(o2 instanceof LocalSearchResult)) {
			return -1;
		}

		LocalSearchResult r1 = (LocalSearchResult) o1;
		LocalSearchResult r2 = (LocalSearchResult) o2;

		// Higher weights sort first.
		int w1 = r2.weight - r1.weight;
		if (w1 != 0) {
			return w1;
		}

		// The mask keeps hex digits 1, 3, 5 and 7, which hold only title scores, so a non-zero
		// result means the title matched. Equal weights then tie-break on book name, otherwise on
		// author name.
		if ((r2.weight & 0xf0f0f0f0) != 0) {
			return compareNames(r1.localBook.getBookName(), r2.localBook.getBookName());
		} else {
			return compareNames(r1.localBook.getAuthorName(), r2.localBook.getAuthorName());
		}
	}

	private static int compareNames(String n1, String n2) {
		// Null names sort after non-null ones, and two nulls are equal.
		return (null != n1 && null != n2) ? n1.compareTo(n2) : (null != n1 ? -1 : (null != n2 ? 1 : 0));
	}

	@Override
	public String buildUrl(String text) {
		// The url is the text with a fixed prefix added.
		String url = "test: " + text;
		if (SearchSource.DEBUG) {
			LogUtils.d("SearchSource", "Search " + text + " url: " + url);
		}
		return url;
	}

	protected LocalSearchResult createLocalResult(SearchRequest request, CharSequence text) {
		String url = buildUrl(String.valueOf(text));
		if (SearchSource.DEBUG) {
			LogUtils.d("SearchSource", "createResult " + request.keyword + " text: " + text);
		}
		return new LocalSearchResult(request, text, url);
	}
}
