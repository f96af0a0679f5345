/*
 * Part of the replacement server (see AppServer): its catalogue. Each book is a text file under
 * stubs/books/ (a header of "name: value" lines, then chapters that start with "# title").
 * EPUB books (top class 503) are served as EPUB files made from the text; chapter books (801)
 * as chapter JSON, and whole as an EPUB made from their chapters. The rest of what the server
 * answers (activities, shelf cards, the launch sections, the audio books' readers) is in
 * stubs/appserver-data.json.
 */
package appserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

class Catalogue {

    private final Map<String, Book> books = new LinkedHashMap<>();
    private final Map<String, byte[]> epubs = new LinkedHashMap<>();
    /** The server's data file: activities, shelf cards and the launch answer's sections. */
    JSONObject data = new JSONObject();
    /** The update package that the data's update section names; a placeholder, no real app. */
    byte[] apk;
    /** Each chapter's audio of an audio book: one second of silence, a WAV file. */
    byte[] wav;
    /** The picture of an audio book's reader (avatar and poster): a plain square, a PNG file. */
    byte[] png;

    static final class Chapter {
        String id;
        String title;
        final StringBuilder body = new StringBuilder();
        String text;
    }

    static final class Book {
        String id;
        String title;
        String author;
        String intro = "";
        int topClass;
        String price = "0";
        boolean free;
        /** Its entry in the data's audio section (readerId, readerInfo); null for a book without audio. */
        JSONObject audio;
        final List<Chapter> chapters = new ArrayList<>();

        Chapter chapter(String chapterId) {
            for (Chapter chapter : chapters) {
                if (chapter.id.equals(chapterId)) {
                    return chapter;
                }
            }
            return null;
        }

        /** The book's info; host is the address the app used, for the reader's picture links. */
        JSONObject info(boolean isBuy, String host) throws JSONException {
            JSONObject info = new JSONObject().put("bookId", id).put("bookName", title).put("authorName", author)
                    .put("introduction", intro).put("topClass", topClass).put("formats", "2").put("bookType", 1)
                    .put("isBuy", isBuy || free).put("dateUpdated", "0")
                    .put("productInfo", new JSONObject().put("itemPrice", price));
            // A free book is everyone's at no cost (not a limited-time promotion, which the app
            // reads from promotionInfo): the app then offers its download.
            if (audio != null) {
                // A book with audio names its reader, whose entry the player shows.
                JSONObject reader = new JSONObject(audio.toString().replace("{host}", host));
                info.put("readerId", reader.get("readerId")).put("readerInfo", reader.get("readerInfo"));
            }
            return info;
        }

        /** The catalogue; each chapter of a book with audio links its audio, served from host. */
        JSONObject catalog(String host) throws JSONException {
            JSONArray list = new JSONArray();
            for (Chapter chapter : chapters) {
                JSONArray audioList = new JSONArray();
                if (audio != null) {
                    audioList.put(new JSONObject().put("audio",
                            "http://" + host + "/files/audio/" + id + "/" + chapter.id + ".wav"));
                }
                list.put(new JSONObject().put("chapterId", chapter.id).put("catalogName", chapter.title)
                        .put("subTitle", "").put("chapterList", audioList));
            }
            return new JSONObject().put("catalogList", list);
        }
    }

    /** Reads every book under stubs/books (the folder the host runs start in, or -Dappserver.books). */
    static Catalogue load() throws IOException {
        Catalogue catalogue = new Catalogue();
        File dir = new File(System.getProperty("appserver.books", "stubs/books"));
        File[] files = dir.listFiles((d, name) -> name.endsWith(".txt"));
        if (files == null) {
            throw new IOException("no books in " + dir.getAbsolutePath());
        }
        java.util.Arrays.sort(files);
        for (File file : files) {
            Book book = parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            catalogue.books.put(book.id, book);
        }
        File data = new File(System.getProperty("appserver.data", "stubs/appserver-data.json"));
        try {
            catalogue.data = new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
            String version = catalogue.data.getJSONObject("launch").getJSONObject("update").getString("appVer");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                put(zip, "README.txt", "Placeholder update package " + version + " of the replacement server; not an app.");
            }
            catalogue.apk = bytes.toByteArray();
            JSONObject audio = catalogue.data.getJSONObject("audio");
            for (java.util.Iterator<String> it = audio.keys(); it.hasNext(); ) {
                String bookId = it.next();
                catalogue.books.get(bookId).audio = audio.getJSONObject(bookId);
            }
            // 8 kHz, 8-bit mono PCM: a 44-byte header, then 8000 samples at the midpoint (silence).
            ByteBuffer wav = ByteBuffer.allocate(44 + 8000).order(ByteOrder.LITTLE_ENDIAN);
            wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + 8000)
                    .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1)
                    .putShort((short) 8).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(8000);
            while (wav.hasRemaining()) {
                wav.put((byte) 0x80);
            }
            catalogue.wav = wav.array();
            BufferedImage square = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = square.createGraphics();
            g.setColor(new Color(0x4A7A8C));
            g.fillRect(0, 0, 96, 96);
            bytes = new ByteArrayOutputStream();
            ImageIO.write(square, "png", bytes);
            catalogue.png = bytes.toByteArray();
        } catch (JSONException e) {
            throw new IOException("bad data in " + data.getAbsolutePath(), e);
        }
        return catalogue;
    }

    static Book parse(String text) {
        Book book = new Book();
        Chapter chapter = null;
        for (String line : text.split("\n")) {
            if (line.startsWith("# ")) {
                chapter = new Chapter();
                chapter.id = String.valueOf(book.chapters.size() + 1);
                chapter.title = line.substring(2).trim();
                book.chapters.add(chapter);
            } else if (chapter != null) {
                chapter.body.append(line).append('\n');
            } else if (line.contains(":")) {
                String name = line.substring(0, line.indexOf(':')).trim();
                String value = line.substring(line.indexOf(':') + 1).trim();
                switch (name) {
                    case "id": book.id = value; break;
                    case "title": book.title = value; break;
                    case "author": book.author = value; break;
                    case "intro": book.intro = value; break;
                    case "topClass": book.topClass = Integer.parseInt(value); break;
                    case "price": book.price = value; break;
                    default: break;
                }
            }
        }
        for (Chapter c : book.chapters) {
            c.text = c.body.toString().trim();
        }
        book.free = Double.parseDouble(book.price) == 0;
        return book;
    }

    Book book(String bookId) {
        return books.get(bookId);
    }

    /** Titles and authors that contain the keyword, ignoring case. */
    List<String> suggest(String keyword) {
        List<String> out = new ArrayList<>();
        String key = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        if (key.isEmpty()) {
            return out;
        }
        for (Book book : books.values()) {
            if (book.title.toLowerCase(Locale.ROOT).contains(key) || book.author.toLowerCase(Locale.ROOT).contains(key)) {
                out.add(book.title);
            }
        }
        return out;
    }

    /** The book as an EPUB 2 file: mimetype first and stored, container, OPF, NCX and one XHTML per chapter. */
    synchronized byte[] epub(String bookId) throws IOException {
        return epub(bookId, null);
    }

    /**
     * With a chapter URL ("{id}" stands for the chapter id), the book's structure only, as the
     * reader gets a priced book it has not bought: each chapter is a pay chapter to download
     * (manifest item ath:opts 6 = pay 2 | online 4, with ath:url and ath:size, the engine
     * stand-in's marks) and its XHTML is left out.
     */
    synchronized byte[] epub(String bookId, String chapterUrl) throws IOException {
        Book book = books.get(bookId);
        if (book == null) {
            throw new IOException("no epub for " + bookId);
        }
        String key = chapterUrl == null ? bookId : bookId + " " + chapterUrl;
        byte[] cached = epubs.get(key);
        if (cached != null) {
            return cached;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            byte[] mimetype = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
            ZipEntry entry = new ZipEntry("mimetype");
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(mimetype.length);
            CRC32 crc = new CRC32();
            crc.update(mimetype);
            entry.setCrc(crc.getValue());
            zip.putNextEntry(entry);
            zip.write(mimetype);
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?>\n<container version=\"1.0\" "
                    + "xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
                    + "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
                    + "</rootfiles></container>");
            StringBuilder manifest = new StringBuilder();
            StringBuilder spine = new StringBuilder();
            StringBuilder nav = new StringBuilder();
            for (int i = 0; i < book.chapters.size(); i++) {
                Chapter c = book.chapters.get(i);
                String name = "chapter" + c.id;
                manifest.append("<item id=\"").append(name).append("\" href=\"").append(name)
                        .append(".xhtml\" media-type=\"application/xhtml+xml\"");
                if (chapterUrl != null) {
                    manifest.append(" ath:opts=\"6\" ath:url=\"").append(xml(chapterUrl.replace("{id}", c.id)))
                            .append("\" ath:size=\"").append(xhtml(c).length).append('"');
                }
                manifest.append("/>");
                spine.append("<itemref idref=\"").append(name).append("\"/>");
                nav.append("<navPoint id=\"n").append(c.id).append("\" playOrder=\"").append(i + 1)
                        .append("\"><navLabel><text>").append(xml(c.title)).append("</text></navLabel><content src=\"")
                        .append(name).append(".xhtml\"/></navPoint>");
                if (chapterUrl == null) {
                    put(zip, "OEBPS/" + name + ".xhtml", new String(xhtml(c), StandardCharsets.UTF_8));
                }
            }
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<package version=\"2.0\" "
                    + "xmlns=\"http://www.idpf.org/2007/opf\" xmlns:ath=\"urn:athena:online\" unique-identifier=\"bookid\"><metadata "
                    + "xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + xml(book.title) + "</dc:title>"
                    + "<dc:creator>" + xml(book.author) + "</dc:creator><dc:identifier id=\"bookid\">" + book.id
                    + "</dc:identifier><dc:language>en</dc:language></metadata><manifest>" + manifest
                    + "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/></manifest>"
                    + "<spine toc=\"ncx\">" + spine + "</spine></package>");
            put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<ncx version=\"2005-1\" "
                    + "xmlns=\"http://www.daisy.org/z3986/2005/ncx/\"><head><meta name=\"dtb:uid\" content=\""
                    + book.id + "\"/></head><docTitle><text>" + xml(book.title) + "</text></docTitle><navMap>"
                    + nav + "</navMap></ncx>");
        }
        epubs.put(key, bytes.toByteArray());
        return bytes.toByteArray();
    }

    /** A chapter's XHTML page, as the EPUB holds it and as its download serves it. */
    static byte[] xhtml(Chapter c) {
        StringBuilder xhtml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>").append(xml(c.title))
                .append("</title></head><body><h1>").append(xml(c.title)).append("</h1>");
        for (String para : c.text.split("\n\\s*\n")) {
            xhtml.append("<p>").append(xml(para.replace('\n', ' ').trim())).append("</p>");
        }
        return xhtml.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void put(ZipOutputStream zip, String name, String content) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(content.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
