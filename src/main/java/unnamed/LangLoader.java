/*
 * Reads jar resources: read gives a file's bytes, and load decodes them as UTF-8 into one string
 * per line, dropping a trailing CR and turning each backslash-n pair into a line break.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Reads a UTF-8 text file of the jar, one text per line. The two characters '\' 'n' in a line
 * stand for a line break.
 */
public final class LangLoader {
    public final String[] load(String path) throws IOException {
        String text = new String(read(path), "UTF-8");
        Vector lines = new Vector();
        int start = 0;
        // A final newline ends the loop without an empty last line, because start then equals the
        // length; an empty file gives an empty array.
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end == -1) end = text.length();
            String line = text.substring(start, end);
            // Lines ending in CR LF lose the CR, so files with either line ending give the same
            // texts.
            if (line.endsWith("\r")) line = line.substring(0, line.length() - 1);
            lines.addElement(breakLines(line));
            start = end + 1;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /** The bytes of a file of the jar. */
    static byte[] read(String path) throws IOException {
        InputStream input = LangLoader.class.getResourceAsStream(path);
        // A missing file gives a null stream, which is turned into an IOException carrying the
        // path; GameCanvas.readResource then reports it as null.
        if (input == null) throw new IOException(path);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[1024];
            for (int count; (count = input.read(buffer)) != -1; ) bytes.write(buffer, 0, count);
        } finally {
            // The stream is closed even when a read fails.
            input.close();
        }
        return bytes.toByteArray();
    }

    private static String breakLines(String line) {
        StringBuffer result = new StringBuffer();
        for (int index = 0; index < line.length(); index++) {
            // A backslash not followed by n, including one at the end of a line, is kept as it is.
            if (line.charAt(index) == '\\' && index + 1 < line.length() && line.charAt(index + 1) == 'n') {
                result.append('\n');
                index++;
            } else result.append(line.charAt(index));
        }
        return result.toString();
    }
}
