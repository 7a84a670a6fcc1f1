package com.garlevel.omni.jts.ws.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads an ini file: "[section]" lines open a section (one per cabinet), "key=value" lines belong
 * to the section above them; blank lines and lines starting with ';' or '#' are skipped.
 */
public class PropertyReader {
    public static Map<String, Map<String, String>> readProperties(String path) throws IOException {
        Map<String, Map<String, String>> sections = new HashMap<>();
        Map<String, String> current = null;
        try (BufferedReader in = new BufferedReader(new FileReader(path))) {
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith(";") || line.startsWith("#")) continue;
                if (line.startsWith("[") && line.endsWith("]")) {
                    current = sections.computeIfAbsent(line.substring(1, line.length() - 1).trim(), k -> new HashMap<>());
                } else if (current != null && line.indexOf('=') > 0) {
                    current.put(line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
                }
            }
        }
        return sections;
    }
}
