/*
 * Builds a CatalogInfo from a PayBookInfo by copying five fields one to one and parsing two more
 * as JSON lists with Gson.
 */
package com.bravadex.tmreader.business.player.data;

import android.text.TextUtils;

import com.bravadex.tmreader.business.player.catalog.model.CatalogInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnetro.android.bookinfo.PayBookInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ModelConverter {
	public CatalogInfo convert(PayBookInfo bookInfo) {
		// Returns null when there is no book or getBookTags is empty, since that value becomes the
		// model's id.
		if (bookInfo == null || TextUtils.isEmpty(bookInfo.getBookTags())) {
			return null;
		}
		CatalogInfo model = new CatalogInfo();
		model.id = bookInfo.getBookTags();
		model.author = bookInfo.getBookPublishDate();
		model.name = bookInfo.getBookSeries();
		model.description = bookInfo.getBookEdition();
		model.cover = bookInfo.getBookSummary();
		// getBookPageCount is parsed as a JSON array of strings into tags. A parse failure is
		// printed and leaves tags unset, and the model is still returned.
		if (bookInfo.getBookPageCount() != null && !TextUtils.isEmpty(bookInfo.getBookPageCount())) {
			try {
				Type type = new TypeToken<ArrayList<String>>() {
				}.getType();
				model.tags = new Gson().fromJson(bookInfo.getBookPageCount(), type);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// getBookRating is parsed the same way into a list of CatalogInfo.CatalogChapter.
		// Malformed JSON leaves chapters unset without failing the whole conversion.
		if (bookInfo.getBookRating() != null && !TextUtils.isEmpty(bookInfo.getBookRating())) {
			try {
				Type type = new TypeToken<ArrayList<CatalogInfo.CatalogChapter>>() {
				}.getType();
				model.chapters = new Gson().fromJson(bookInfo.getBookRating(), type);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return model;
	}
}
