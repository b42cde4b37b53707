/*
 * Stand-in for the company's web/FTP server (SalesDroid test stub, not the real server).
 *
 * DataStore: the in-memory tables. Each seed file stubs/server/seed/TABLE.json is a JSON array of
 * row objects; the file name is the table name. Rows are kept as Gson JsonObjects, so the value
 * types of the seed (string, number, boolean) are what the app gets back. Everything the app sends
 * (orders, customers, items, logs, passwords, last order numbers) changes these tables for the
 * life of the process. All access goes through synchronized methods.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataStore {

    private static final Pattern TODAY = Pattern.compile("^TODAY(?:([+-])(\\d+))?$");

    private final Path seedDir;
    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    /** First seed row of each table: tells which columns are numbers or booleans. */
    private final Map<String, JsonObject> templates = new LinkedHashMap<>();

    public DataStore(Path seedDir) {
        this.seedDir = seedDir;
    }

    /** (Re)loads every seed/*.json table, dropping all state changes made since. */
    public synchronized void load() throws IOException {
        tables.clear();
        templates.clear();
        List<Path> seedFiles = new ArrayList<>();
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(seedDir, "*.json")) {
            for (Path p : ds) seedFiles.add(p);
        }
        java.util.Collections.sort(seedFiles);
        for (Path p : seedFiles) {
            String name = p.getFileName().toString().replaceFirst("\\.json$", "");
            JsonArray arr = JsonParser.parseString(Files.readString(p, StandardCharsets.UTF_8)).getAsJsonArray();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : arr) {
                JsonObject row = e.getAsJsonObject();
                expandDates(row);
                rows.add(row);
            }
            tables.put(name, rows);
            if (!rows.isEmpty()) templates.put(name, rows.get(0).deepCopy());
        }
        deriveAmounts();
    }

    /** A string value "TODAY" or "TODAY-N" / "TODAY+N" becomes that date as yyyy-MM-dd. */
    private static void expandDates(JsonObject row) {
        for (Map.Entry<String, JsonElement> en : row.entrySet()) {
            JsonElement v = en.getValue();
            if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
                Matcher m = TODAY.matcher(v.getAsString());
                if (m.matches()) {
                    LocalDate d = LocalDate.now();
                    if (m.group(1) != null) {
                        long n = Long.parseLong(m.group(2));
                        d = "-".equals(m.group(1)) ? d.minusDays(n) : d.plusDays(n);
                    }
                    en.setValue(new JsonPrimitive(d.toString()));
                }
            }
        }
    }

    /**
     * Invoice line amounts, invoice totals and customer balances are computed from the seed rows
     * (qty * price, sum of lines, open invoices minus payments) so that they always agree.
     */
    private void deriveAmounts() {
        for (JsonObject d : rows("in_detail")) {
            BigDecimal ext = num(d, "ind_qty").multiply(num(d, "ind_price"));
            d.add("ind_extendprice", new JsonPrimitive(ext.setScale(2, java.math.RoundingMode.HALF_UP)));
        }
        for (JsonObject h : rows("in_header")) {
            BigDecimal total = BigDecimal.ZERO;
            for (JsonObject d : rows("in_detail")) {
                if (eq(d, "ind_no", str(h, "inh_no")) && eq(d, "ind_location", str(h, "inh_location"))) {
                    total = total.add(num(d, "ind_extendprice"));
                }
            }
            h.add("inh_totalamount", new JsonPrimitive(total.setScale(2, java.math.RoundingMode.HALF_UP)));
        }
        for (JsonObject c : rows("cu_customer")) {
            String no = str(c, "cuc_no"), loc = str(c, "cuc_location");
            boolean any = false;
            BigDecimal bal = BigDecimal.ZERO;
            for (JsonObject h : rows("in_header")) {
                if (eq(h, "inh_custno", no) && eq(h, "inh_location", loc)) {
                    bal = bal.add(num(h, "inh_totalamount"));
                    any = true;
                }
            }
            for (JsonObject r : rows("ar_receipt")) {
                if (eq(r, "rch_custno", no) && eq(r, "rch_location", loc)) {
                    bal = bal.subtract(num(r, "rcd_amount"));
                    any = true;
                }
            }
            if (any) c.add("cuc_balance", new JsonPrimitive(bal.setScale(2, java.math.RoundingMode.HALF_UP)));
        }
    }

    // ------------------------------------------------------------------ access

    public synchronized boolean hasTable(String name) {
        return tables.containsKey(name);
    }

    public synchronized List<String> tableNames() {
        return new ArrayList<>(tables.keySet());
    }

    /** Live row list of a table (created empty if unknown). Callers hold the store's lock. */
    List<JsonObject> rows(String table) {
        return tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    /** Deep copies of the rows matching the predicate. */
    public synchronized List<JsonObject> select(String table, Predicate<JsonObject> where) {
        List<JsonObject> out = new ArrayList<>();
        List<JsonObject> list = tables.get(table);
        if (list == null) return out;
        for (JsonObject r : list) if (where.test(r)) out.add(r.deepCopy());
        return out;
    }

    public synchronized int count(String table, Predicate<JsonObject> where) {
        return select(table, where).size();
    }

    /**
     * Inserts or updates the row whose key columns equal those in values. Values are strings as
     * received; each is stored with the type its column has in the table's seed rows. Columns of
     * the seed that are not given keep their value (update) or get an empty default (insert).
     * Returns true when a new row was inserted.
     */
    public synchronized boolean upsert(String table, Map<String, String> values, String... keyCols) {
        List<JsonObject> list = rows(table);
        JsonObject found = null;
        for (JsonObject r : list) {
            boolean all = true;
            for (String k : keyCols) {
                if (!eq(r, k, values.get(k))) { all = false; break; }
            }
            if (all) { found = r; break; }
        }
        boolean inserted = found == null;
        if (inserted) {
            found = new JsonObject();
            JsonObject t = templates.get(table);
            if (t != null) {
                for (Map.Entry<String, JsonElement> en : t.entrySet()) {
                    // the app's "deleted/discontinued" flags are "True"/"False" strings
                    found.add(en.getKey(), en.getKey().endsWith("_dp") ? new JsonPrimitive("False") : emptyLike(en.getValue()));
                }
            }
            list.add(found);
        }
        for (Map.Entry<String, String> en : values.entrySet()) {
            found.add(en.getKey(), typed(table, en.getKey(), en.getValue()));
        }
        return inserted;
    }

    /** Appends a row given as JSON, converting string values to the column types of the seed. */
    public synchronized void insertJson(String table, JsonObject row) {
        JsonObject r = new JsonObject();
        for (Map.Entry<String, JsonElement> en : row.entrySet()) {
            JsonElement v = en.getValue();
            if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
                r.add(en.getKey(), typed(table, en.getKey(), v.getAsString()));
            } else {
                r.add(en.getKey(), v);
            }
        }
        rows(table).add(r);
    }

    public synchronized int delete(String table, Predicate<JsonObject> where) {
        List<JsonObject> list = rows(table);
        int before = list.size();
        list.removeIf(where);
        return before - list.size();
    }

    /** Runs an action under the store's lock (for read-modify-write sequences). */
    public synchronized <T> T locked(java.util.function.Supplier<T> action) {
        return action.get();
    }

    // ------------------------------------------------------------------ value helpers

    private JsonElement typed(String table, String col, String value) {
        if (value == null) value = "";
        JsonObject t = templates.get(table);
        JsonElement sample = t == null ? null : t.get(col);
        if (sample != null && sample.isJsonPrimitive()) {
            JsonPrimitive p = sample.getAsJsonPrimitive();
            if (p.isNumber()) {
                String s = value.trim();
                if (s.isEmpty()) return new JsonPrimitive(0);
                try {
                    return new JsonPrimitive(new BigDecimal(s));
                } catch (NumberFormatException e) {
                    return new JsonPrimitive(value);
                }
            }
            if (p.isBoolean()) {
                String s = value.trim();
                return new JsonPrimitive("1".equals(s) || "true".equalsIgnoreCase(s));
            }
        }
        return new JsonPrimitive(value);
    }

    private static JsonElement emptyLike(JsonElement sample) {
        if (sample != null && sample.isJsonPrimitive()) {
            JsonPrimitive p = sample.getAsJsonPrimitive();
            if (p.isNumber()) return new JsonPrimitive(0);
            if (p.isBoolean()) return new JsonPrimitive(false);
        }
        return new JsonPrimitive("");
    }

    /** A column's value as text ("" when missing or null). */
    public static String str(JsonObject r, String col) {
        JsonElement v = r.get(col);
        if (v == null || v.isJsonNull()) return "";
        if (v.isJsonPrimitive()) return v.getAsString();
        return v.toString();
    }

    /** A column's value as a number (0 when missing or not numeric). */
    public static BigDecimal num(JsonObject r, String col) {
        String s = str(r, col).trim();
        if (s.isEmpty()) return BigDecimal.ZERO;
        try {
            return new BigDecimal(s);
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    /** Text equality of a column and a value; numbers compare by value ("5" equals 5.0). */
    public static boolean eq(JsonObject r, String col, String value) {
        if (value == null) return false;
        String s = str(r, col);
        if (s.equals(value)) return true;
        JsonElement v = r.get(col);
        if (v != null && v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber()) {
            try {
                return new BigDecimal(s).compareTo(new BigDecimal(value.trim())) == 0;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return false;
    }
}
