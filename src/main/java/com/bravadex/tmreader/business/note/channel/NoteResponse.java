/*
 * Result of one note-page request; the defaults stand for a failed, empty response.
 */
package com.bravadex.tmreader.business.note.channel;

public class NoteResponse {
    public boolean success = false;
    public String status = "";
    public String data = "";
}
