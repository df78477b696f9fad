package com.dalrora.utils;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes rows as CSV lines. A field holding a comma, a quote or a line break is quoted, with inner
 * quotes doubled; a null field is written empty.
 */
public class CSVWriter {

    private final Writer writer;

    public CSVWriter(Writer writer) {
        this.writer = writer;
    }

    public void writeNext(String[] row) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < row.length; i++) {
            if (i > 0) {
                line.append(',');
            }
            String field = row[i] == null ? "" : row[i];
            if (field.contains(",") || field.contains("\"") || field.contains("\r") || field.contains("\n")) {
                field = "\"" + field.replace("\"", "\"\"") + "\"";
            }
            line.append(field);
        }
        line.append('\n');
        writer.write(line.toString());
    }

    public void close() throws IOException {
        writer.close();
    }
}
