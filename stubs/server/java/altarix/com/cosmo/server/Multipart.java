package altarix.com.cosmo.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A multipart/form-data body split into its parts. */
class Multipart {
    static class Part {
        String name, filename, contentType;
        byte[] data;
    }

    private static final byte[] HEADER_END = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);

    final List<Part> parts = new ArrayList<>();

    Multipart(String contentType, byte[] body) {
        String boundary = param(contentType, "boundary");
        if (boundary == null) {
            throw new ApiError(400, "The upload has no multipart boundary");
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headerEnd = indexOf(body, HEADER_END, start);
            int next = headerEnd < 0 ? -1 : indexOf(body, delimiter, headerEnd + HEADER_END.length);
            if (next < 0) {
                break;
            }
            Part part = new Part();
            for (String line : new String(body, start, headerEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    part.name = param(line, "name");
                    part.filename = param(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            int dataStart = headerEnd + HEADER_END.length;
            part.data = Arrays.copyOfRange(body, dataStart, Math.max(dataStart, next - 2));
            parts.add(part);
            pos = next;
        }
    }

    /** The text of a plain field, or null. */
    String field(String name) {
        for (Part p : parts) {
            if (name.equals(p.name) && p.filename == null) {
                return new String(p.data, StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /** The file sent under that name, or null when none (or an empty one) came. */
    Part file(String name) {
        for (Part p : parts) {
            if (name.equals(p.name) && p.filename != null && p.data.length > 0) {
                return p;
            }
        }
        return null;
    }

    /** A header parameter such as boundary=x or name="x"; null when absent. */
    static String param(String header, String key) {
        Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + key + "=(\"([^\"]*)\"|[^;\\s]+)").matcher(header);
        if (!m.find()) {
            return null;
        }
        return m.group(2) != null ? m.group(2) : m.group(1);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
