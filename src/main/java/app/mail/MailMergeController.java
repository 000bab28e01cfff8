package app.mail;

import app.data.mail.MailFieldNames;
import app.datasource.dialog2.ImportSource;
import app.doc.api.control.DocumentController;
import app.doc.layout.DefaultLayerSource;
import app.doc.model.DocumentModel;
import app.doc.util.TextEditor;
import app.attrs.AttributeSet2;
import app.fields.CharInfo;
import app.fields.FieldCodeUtil;
import app.fields.FieldManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The mail-merge handler of a text document (handler 8): holds the merge data source (a text
 * file of records, a spreadsheet file or a database query), its field names and records, which
 * records are chosen for the merge and which record is shown.
 * <p>
 * Source types: 0 a text file of records, 1 a spreadsheet file, 2 a database (an ImportSource).
 * Types 0 and 1 keep their rows in {@link #getRecords()}, type 2 keeps {@link #getDatabase()}.
 */
public class MailMergeController extends DefaultLayerSource {

    /** No source attached. */
    private static final int NO_SOURCE = -1;
    /** The field type of a merge field. */
    private static final int MERGE_FIELD = 117;

    private final DocumentModel doc;
    private TextEditor editor;
    private int sourceType = NO_SOURCE;
    private String sourcePath;
    private ImportSource database;
    private ArrayList fieldNames;
    /** The data rows of the source, without the row of field names; each row is a String[]. */
    private List records;
    private boolean[] selectedRecords;
    /** The record shown, counted from 1 as the document's active record is. */
    private int currentIndex = 1;
    private boolean merged;

    public MailMergeController(DocumentModel doc) {
        this.doc = doc;
    }

    @Override
    public DocumentModel getDocument() {
        return doc;
    }

    /** The editor that shows the document now; the merge works on its view. */
    public void setEditor(TextEditor editor) {
        this.editor = editor;
    }

    /**
     * Attaches the data source file at path and reads its records. A text file (.txt, .csv) gives
     * source type 0; any other file is a spreadsheet file, type 1.
     */
    public void setDataSource(String path) {
        this.sourcePath = path;
        this.database = null;
        this.selectedRecords = null;
        this.currentIndex = 1;
        this.fieldNames = null;
        this.records = null;
        this.merged = false;
        if (path == null) {
            this.sourceType = NO_SOURCE;
            return;
        }
        String lower = path.toLowerCase();
        if (lower.endsWith(".txt") || lower.endsWith(".csv")) {
            this.sourceType = 0;
            readTextSource(new File(path));
        } else {
            this.sourceType = 1;
        }
        this.merged = records != null;
    }

    /** Reads the attached source file again (after it changed or was not read yet). */
    public void reloadSource() {
        if (sourcePath != null) {
            int index = currentIndex;
            boolean[] selected = selectedRecords;
            setDataSource(sourcePath);
            if (records != null && selected != null && selected.length == records.size()) {
                selectedRecords = selected;
            }
            if (records != null && index >= 1 && index <= records.size()) {
                currentIndex = index;
            }
        }
    }

    /** True once the attached source's records have been read. */
    public boolean isMerged() {
        return merged;
    }

    /**
     * Takes the source the user picked: the list DataSourceDialog.pickDataSource gives, [0,
     * ImportSource, name, fields, index] for a database or [1, File, file type] for a file.
     * Answers false when nothing usable was picked.
     */
    public boolean prepareSource(List picked, DocumentController callback) {
        if (picked == null || picked.size() < 2) {
            return false;
        }
        if (((Integer) picked.get(0)).intValue() == 0) {
            if (!(picked.get(1) instanceof ImportSource)) {
                return false;
            }
            this.sourcePath = null;
            this.records = null;
            this.selectedRecords = null;
            this.currentIndex = 1;
            this.database = (ImportSource) picked.get(1);
            this.fieldNames = new ArrayList();
            if (picked.size() > 3 && picked.get(3) instanceof Vector) {
                for (Object field : (Vector) picked.get(3)) {
                    fieldNames.add(field == null ? null : field.toString());
                }
            }
            this.sourceType = 2;
            this.merged = true;
            return true;
        }
        Object file = picked.get(1);
        if (!(file instanceof File)) {
            return false;
        }
        setDataSource(((File) file).getPath());
        return true;
    }

    /** The source type: 0 text file, 1 spreadsheet file, 2 database, -1 none. */
    public int getSourceType() {
        return sourceType;
    }

    /** The rows of a file source (each a String[]), or null when none were read. */
    public List getRecords() {
        return records;
    }

    /** The database source, or null when the source is not a database. */
    public ImportSource getDatabase() {
        return database;
    }

    /** True when a source with its data is attached. */
    public boolean hasSource() {
        if (sourceType == 2) {
            return database != null;
        }
        return sourceType >= 0 && records != null;
    }

    /** The field names of the source in their source order, or null with no source. */
    public ArrayList getFieldNames() {
        return fieldNames;
    }

    /** The data rows of a file source as a table, or null when none were read. */
    public String[][] getData() {
        if (records == null) {
            return null;
        }
        return (String[][]) records.toArray(new String[records.size()][]);
    }

    /** The number of data rows of the source. */
    public int getRowCount() {
        return records == null ? 0 : records.size();
    }

    /** Which records take part in the merge, one flag a row; null when none were chosen yet. */
    public boolean[] getSelectedRecords() {
        return selectedRecords;
    }

    public void setSelectedRecords(boolean[] selected) {
        this.selectedRecords = selected;
    }

    /** The indices (from 0) of the records chosen for the merge; all rows when none were chosen. */
    public int[] getSelectedIndices() {
        int count = getRowCount();
        if (selectedRecords == null) {
            int[] all = new int[count];
            for (int i = 0; i < count; i++) {
                all[i] = i;
            }
            return all;
        }
        int n = 0;
        for (int i = 0; i < selectedRecords.length && i < count; i++) {
            if (selectedRecords[i]) {
                n++;
            }
        }
        int[] indices = new int[n];
        n = 0;
        for (int i = 0; i < selectedRecords.length && i < count; i++) {
            if (selectedRecords[i]) {
                indices[n++] = i;
            }
        }
        return indices;
    }

    /** The record shown, counted from 1. */
    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * True when one of the source's fields carries one of the reserved recipient names (the
     * field a mail merge sends to).
     */
    public boolean hasReservedName() {
        if (fieldNames == null) {
            return false;
        }
        for (Object name : fieldNames) {
            if (name == null) {
                continue;
            }
            String lower = name.toString().toLowerCase();
            for (int i = 0; i < 6; i++) {
                if (lower.equals(MailFieldNames.NAMES[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    /** True when the document holds a merge field (type 117) of one of the source's fields. */
    public boolean hasMergeFieldInDoc() {
        if (fieldNames == null) {
            return false;
        }
        Object fields = doc.getHandler(5);
        if (!(fields instanceof FieldManager)) {
            return false;
        }
        for (Object name : fieldNames) {
            if (name != null) {
                Vector found = ((FieldManager) fields).findFieldsByName(MERGE_FIELD, name.toString());
                if (found != null && found.size() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Writes the result of a merge field (FieldManager has removed the old result): the value of
     * the named source field in the record shown; nothing where the source has no such field or
     * record.
     */
    public void updateMergeField(String code, AttributeSet2 style, CharInfo field) {
        String name = FieldCodeUtil.getArgument(code, MERGE_FIELD);
        if (name == null) {
            return;
        }
        String text = null;
        if (fieldNames != null && records != null) {
            int column = -1;
            for (int i = 0; i < fieldNames.size() && column < 0; i++) {
                Object fieldName = fieldNames.get(i);
                if (fieldName != null && name.equalsIgnoreCase(fieldName.toString())) {
                    column = i;
                }
            }
            if (column >= 0 && currentIndex >= 1 && currentIndex <= records.size()) {
                String[] row = (String[]) records.get(currentIndex - 1);
                text = column < row.length && row[column] != null ? row[column] : "";
            }
        }
        if (text != null && text.length() > 0) {
            doc.insertString(field.getContentStart(doc), text, style);
        }
    }

    /** Updates the document's merge fields so that they show the record now chosen. */
    public void refresh() {
        if (fieldNames == null) {
            return;
        }
        Object fields = doc.getHandler(5);
        if (!(fields instanceof FieldManager)) {
            return;
        }
        FieldManager manager = (FieldManager) fields;
        for (Object name : fieldNames) {
            if (name == null) {
                continue;
            }
            Vector found = manager.findFieldsByName(MERGE_FIELD, name.toString());
            if (found != null) {
                for (Object field : found) {
                    manager.updateField((CharInfo) field);
                }
            }
        }
    }

    /**
     * Reads a text source: the first line holds the field names, each further line a record.
     * Fields are split at tabs when the first line has one, else at commas; a field in double
     * quotes may hold the separator, and "" stands for one quote.
     */
    private void readTextSource(File file) {
        if (!file.isFile()) {
            return;
        }
        try (BufferedReader in = new BufferedReader(
                new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line = in.readLine();
            if (line == null) {
                return;
            }
            if (line.length() > 0 && line.charAt(0) == '\uFEFF') {
                line = line.substring(1);
            }
            char separator = line.indexOf('\t') >= 0 ? '\t' : ',';
            ArrayList names = new ArrayList();
            for (String name : splitLine(line, separator)) {
                names.add(name.trim());
            }
            List rows = new ArrayList();
            while ((line = in.readLine()) != null) {
                if (line.length() == 0) {
                    continue;
                }
                String[] values = splitLine(line, separator);
                String[] row = new String[names.size()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = i < values.length ? values[i] : "";
                }
                rows.add(row);
            }
            this.fieldNames = names;
            this.records = rows;
        } catch (IOException ex) {
            this.fieldNames = null;
            this.records = null;
        }
    }

    private static String[] splitLine(String line, char separator) {
        List<String> values = new ArrayList<String>();
        StringBuilder value = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (quoted) {
                if (c == '"') {
                    if (i + 1 < line.length() && line.charAt(i + 1) == '"') {
                        value.append('"');
                        i++;
                    } else {
                        quoted = false;
                    }
                } else {
                    value.append(c);
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == separator) {
                values.add(value.toString());
                value.setLength(0);
            } else {
                value.append(c);
            }
        }
        values.add(value.toString());
        return values.toArray(new String[values.size()]);
    }
}
