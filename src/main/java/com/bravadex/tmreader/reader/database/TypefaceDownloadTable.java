/*
 * Keeps downloaded font records, a file name plus a URI, in the "typeface_download" table on top
 * of BaseTable. saveTypeface inserts a row built from a TypefaceInfo, and getDownloadUris reads
 * every row into a map from file name to URI. fillValues and cursorToDownload convert between rows
 * and the nested TypefaceDownload holder, storing the URI as its string form.
 */
package com.bravadex.tmreader.reader.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.bravadex.tmreader.common.database.BaseTable;
import com.bravadex.tmreader.reader.model.TypefaceInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TypefaceDownloadTable extends BaseTable {

    /**
     * Single shared instance, created lazily inside the synchronized getInstance.
     */
    private static TypefaceDownloadTable instance;

    @Override
    protected void fillValues(Object object, ContentValues contentValues) {
        // Casts to TypefaceDownload, so any other object passed to the generic insert or update
        // paths throws ClassCastException.
        fillValues( (TypefaceDownload) object, contentValues);
    }

    @Override
    protected Object readRow(Cursor cursor) {
       return cursorToDownload(cursor); 
    }

    public static synchronized TypefaceDownloadTable getInstance() {
        if (instance != null){
            return instance;
        }else{
            instance = new TypefaceDownloadTable("typeface_download");
            return instance;
        }
    }

    protected TypefaceDownloadTable(String table) {
        super(table);
    }

    protected TypefaceDownload cursorToDownload(Cursor cursor) {
        TypefaceDownload download = new TypefaceDownload();
        download.setFileName(cursor.getString(cursor.getColumnIndex("file_name")));
        // The uri column is NOT NULL, so Uri.parse always receives a stored string.
        download.setUri(Uri.parse(cursor.getString(cursor.getColumnIndex("uri"))));
        return download;
    }

    protected void fillValues(TypefaceDownload typefaceInfo, ContentValues values) {
        values.put("file_name", typefaceInfo.getFileName());
        // The holder's URI must be non-null here, because toString is called on it directly.
        values.put("uri", typefaceInfo.getUri().toString());
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * Has no migration steps, so existing tables keep their columns on upgrade.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    protected String[] getColumnDefinitions() {
        return new String[]{
                "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT"
                , "file_name TEXT NOT NULL"
                , "uri TEXT NOT NULL"
        };
    }

    /**
     * Reads every row and never returns null; with no rows it returns an empty map. When the same
     * file name appears more than once, the last row in query order wins.
     */
    public Map<String, Uri> getDownloadUris() {
        List<TypefaceDownload> typefaces = queryRows(null, null, null, null, null, null, null);
        Map<String, Uri> typefaceMap = new HashMap<String, Uri>();
        if (typefaces != null) {
            for (TypefaceDownload typeface : typefaces) {
                typefaceMap.put(typeface.getFileName(), typeface.getUri());
            }
        }
        return typefaceMap;
    }

    /**
     * 存储字体
     *
     * @param typefaceInfo
     */
    public void saveTypeface(TypefaceInfo typefaceInfo) {
        // Always inserts, without checking for an existing row with the same file name;
        // getDownloadUris then keeps one URI per name.
        insertRow(new TypefaceDownload(typefaceInfo.getFontFileName(),
                typefaceInfo.getDownloadUri()));
    }

    /**
     * Row holder for one font download, pairing a font file name with the URI it was downloaded
     * from.
     */
    public static class TypefaceDownload {
        private String fileName;
        private Uri uri;

        public TypefaceDownload() {

        }

        public TypefaceDownload(String fileName, Uri uri) {
            this.fileName = fileName;
            this.uri = uri;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public Uri getUri() {
            return uri;
        }

        public void setUri(Uri uri) {
            this.uri = uri;
        }
    }

}
