/*
 * Loads a translation table from a UTF-8 text resource picked by one of the load methods, and
 * getString serves lookups from it, returning the given text when no entry exists. Each file is
 * read whole and split into CRLF-terminated lines. English lines are mapped to themselves, and the
 * other languages are parsed as key=value pairs. The table is one static field, so each load
 * replaces every string at once.
 */
package com.obvevia.player;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

public class Strings {
    private static Hashtable strings = new Hashtable();

    public static String getString(String txt) {
        if (strings == null)
            return txt;

        // The lookup uses the trimmed text, so "OK " finds the entry for "OK". One trailing space
        // is then added back to the translation; leading spaces and any extra trailing spaces are
        // lost.
        String res = (String) strings.get(txt.trim());
        if (res == null)
            res = txt;
        else if (txt.endsWith(" "))
            res = res + " ";

        return res;
    }

    static void loadEnglish() {
        // Every line maps to itself, so lookups return the text they were given.
        strings = loadSimple("/strings.txt");
    }

    static void loadGerman() {
        strings = loadLanguage("/german_strings.txt");
    }

    static void loadSpanish() {
        strings = loadLanguage("/spanish_strings.txt");
    }

    static void loadChinese() {
        strings = loadLanguage("/chinese_strings.txt");
    }

    static void loadNorwegian() {
        strings = loadLanguage("/norwegian_strings.txt");
    }

    static void loadArabic() {
        strings = loadLanguage("/arabic_strings.txt");
    }

    static void loadRussian() {
        strings = loadLanguage("/rusian_strings.txt");
    }

    static void loadBulgarian() {
        strings = loadLanguage("/bulagian_strings.txt");
    }

    static String readUnicodeFile(String filename) {
        StringBuffer buffer = null;
        InputStream is = null;
        InputStreamReader isr = null;

        try {
            is = new Strings().getClass().getResourceAsStream(filename);

            if (is == null) {
                return null;
            }

            isr = new InputStreamReader(is, "UTF8");
            buffer = new StringBuffer();
            int ch;
            // Reads one character at a time until end of stream. Any read or decoding failure
            // switches to seVersion.
            while ((ch = isr.read()) > -1) {
                buffer.append((char) ch);
            }

            if (isr != null)
                isr.close();
        } catch (Exception ex) {
            try {
                is.close();
            } catch (Exception eee) {
            }
            return seVersion(filename);
        }

        return buffer.toString();
    }

    // Fallback reader: reads the file with DataInputStream.readUTF
    static String seVersion(String filename) {
        InputStream is = null;
        DataInputStream isr = null;

        try {
            is = new Strings().getClass().getResourceAsStream(filename);

            is.available();

            if (is == null) {
                return null;
            }

            isr = new DataInputStream(is);

            // readUTF expects a two-byte length prefix followed by modified UTF-8, and it returns
            // only that first string.
            String res = isr.readUTF();
            isr.close();
            return res;
        } catch (Exception ex) {
            try {
                int a = is.available();
                a++;
                is.close();
            } catch (Exception eee) {
            }
            return null;
        }
    }

    static String[] splitLines(String srvResponse) {
        Vector lines = new Vector();
        try {
            // A line is kept only if it ends with CRLF. When no CRLF remains, substring throws and
            // the catch ends the loop, so "a=b\r\nc=d" yields just "a=b". A null input also lands
            // in the catch and gives an empty array.
            while (srvResponse.length() > 2) {
                String curLine = srvResponse.substring(0, srvResponse.indexOf("\r\n"));
                lines.addElement(curLine);
                srvResponse = srvResponse.substring(srvResponse.indexOf("\r\n") + 2);
            }
        } catch (Exception ex) {
        }

        String[] res = new String[lines.size()];
        for (int i = 0; i < res.length; i++)
            res[i] = (String) lines.elementAt(i);

        return res;
    }

    static void addPair(Hashtable table, String pair) {
        // Splits at the first '=', so a value may contain '='. The key is trimmed but the value is
        // not: "next = weiter" maps "next" to " weiter". Lines without '=' are skipped.
        int index = pair.indexOf("=");
        if (index == -1)
            return;

        String key = pair.substring(0, index);
        key = key.trim();
        ++index;
        String value = pair.substring(index);
        table.put(key, value);
    }

    static Hashtable loadSimple(String fileName) {
        String txt = readUnicodeFile(fileName);
        String lines[] = splitLines(txt);
        Hashtable ht = new Hashtable();
        for (int i = 0; i < lines.length; i++) {
            ht.put(lines[i], lines[i]);
        }
        return ht;
    }

    static Hashtable loadLanguage(String fileName) {
        Hashtable ht = new Hashtable();
        // If reading or parsing fails, the pairs added so far are kept, and the result is never
        // null.
        try {
            String txt = readUnicodeFile(fileName);
            String lines[] = splitLines(txt);
            for (int i = 0; i < lines.length; i++)
                addPair(ht, lines[i]);
        } catch (Exception e) {
        }

        return ht;
    }
}
