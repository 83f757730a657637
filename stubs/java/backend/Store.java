/*
 * Stand-in for the app's real backend (its server cannot be had): the in-memory tables of the backend
 * stand-in (BackendServer), loaded from seed.json, and the one generic list query every list path uses
 * (expressionjson: WhereClausePropertyNames/Values, FilterOperators, Logicals, OrderbyPropertyName,
 * OrderByDirection; then pagenumber/pagesize).
 */
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Store {

    private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
    private final Map<String, Long> nextIds = new HashMap<>();

    /** Loads the seed: {"table": [row, ...], ...}; every string "${base}" becomes the server's address. */
    @SuppressWarnings("unchecked")
    void load(Map<String, Object> seed, String base) {
        for (Map.Entry<String, Object> e : seed.entrySet()) {
            for (Object o : (List<Object>) e.getValue()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (Map.Entry<String, Object> f : ((Map<String, Object>) o).entrySet()) {
                    Object v = f.getValue();
                    row.put(f.getKey(), v instanceof String ? ((String) v).replace("${base}", base) : v);
                }
                insert(e.getKey(), row);
            }
        }
    }

    /** The live row list of a table (created empty when unknown). */
    List<Map<String, Object>> table(String name) {
        List<Map<String, Object>> t = tables.get(name);
        if (t == null) {
            t = new ArrayList<>();
            tables.put(name, t);
        }
        return t;
    }

    /** Adds a row, giving it the next "Id" unless it has one. */
    Map<String, Object> insert(String name, Map<String, Object> row) {
        long next = nextIds.containsKey(name) ? nextIds.get(name) : 1L;
        Object id = row.get("Id");
        long n;
        if (id == null) {
            n = next;
            row.put("Id", n);
        } else {
            n = ((Number) id).longValue();
        }
        nextIds.put(name, Math.max(next, n + 1));
        table(name).add(row);
        return row;
    }

    /** The first row whose field (case-insensitive) equals the value, or null. */
    Map<String, Object> find(String name, String field, Object value) {
        List<Map<String, Object>> l = where(name, field, value);
        return l.isEmpty() ? null : l.get(0);
    }

    /** The rows whose field (case-insensitive) equals the value. */
    List<Map<String, Object>> where(String name, String field, Object value) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : table(name)) {
            if (compare(get(r, field), String.valueOf(value)) == 0) {
                out.add(r);
            }
        }
        return out;
    }

    Map<String, Object> byId(String name, Object id) {
        return find(name, "Id", id);
    }

    /** A row's value for a property name matched case-insensitively. */
    static Object get(Map<String, Object> row, String prop) {
        if (row.containsKey(prop)) {
            return row.get(prop);
        }
        for (Map.Entry<String, Object> e : row.entrySet()) {
            if (e.getKey().equalsIgnoreCase(prop)) {
                return e.getValue();
            }
        }
        return null;
    }

    /** Compares a row value with a value from a request: numerically when both are numbers, else as text. */
    static int compare(Object rowValue, String value) {
        String a = rowValue == null ? "" : String.valueOf(rowValue);
        String b = value == null ? "" : value;
        Double x = num(a);
        Double y = num(b);
        if (x != null && y != null) {
            return Double.compare(x, y);
        }
        // a date-only bound ("yyyy-MM-dd") against a date-time: compare the dates
        if (b.length() == 10 && a.length() > 10 && b.charAt(4) == '-' && a.charAt(4) == '-') {
            a = a.substring(0, 10);
        }
        return a.compareTo(b);
    }

    private static Double num(String s) {
        if (s.length() > 18 || !s.matches("-?\\d+(\\.\\d+)?")) {
            return null;
        }
        try {
            return Double.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean test(Map<String, Object> row, String prop, String op, String value) {
        Object v = get(row, prop);
        String text = v == null ? "" : String.valueOf(v);
        String want = value == null ? "" : value;
        switch (op == null ? "Equal" : op) {
            case "NotEqual":
                return compare(v, want) != 0;
            case "StringContains":
            case "Contains":
                return text.contains(want);
            case "StringStartsWith":
            case "StartsWith":
                return text.startsWith(want);
            case "StringEndsWith":
            case "EndsWith":
                return text.endsWith(want);
            case "GreaterThan":
                return compare(v, want) > 0;
            case "GreaterThanOrEqual":
                return compare(v, want) >= 0;
            case "LessThan":
                return compare(v, want) < 0;
            case "LessThanOrEqual":
                return compare(v, want) <= 0;
            case "Equal":
            default:
                return compare(v, want) == 0;
        }
    }

    /**
     * The generic list query: filters the rows of a table by the expression (clause i and i+1 joined by
     * Logicals[i], "And" when absent, evaluated left to right), orders them and cuts one page.
     * pagesize <= 0 means no paging.
     */
    @SuppressWarnings("unchecked")
    List<Map<String, Object>> query(String name, Map<String, Object> expr, int pagenumber, int pagesize) {
        List<Map<String, Object>> rows = new ArrayList<>(table(name));
        if (expr != null) {
            List<Object> names = list(expr.get("WhereClausePropertyNames"));
            List<Object> values = list(expr.get("WhereClausePropertyValues"));
            List<Object> ops = list(expr.get("FilterOperators"));
            List<Object> logicals = list(expr.get("Logicals"));
            List<Map<String, Object>> kept = new ArrayList<>();
            for (Map<String, Object> r : rows) {
                boolean ok = true;
                for (int k = 0; k < names.size(); k++) {
                    String value = k < values.size() && values.get(k) != null ? String.valueOf(values.get(k)) : null;
                    String op = k < ops.size() && ops.get(k) != null ? String.valueOf(ops.get(k)) : "Equal";
                    boolean t = test(r, String.valueOf(names.get(k)), op, value);
                    if (k == 0) {
                        ok = t;
                    } else {
                        Object l = logicals.size() >= k ? logicals.get(k - 1) : null;
                        ok = "Or".equalsIgnoreCase(String.valueOf(l)) ? (ok || t) : (ok && t);
                    }
                }
                if (ok) {
                    kept.add(r);
                }
            }
            rows = kept;
            final Object by = expr.get("OrderbyPropertyName");
            if (by != null && !String.valueOf(by).isEmpty()) {
                final boolean desc = "Descending".equalsIgnoreCase(String.valueOf(expr.get("OrderByDirection")));
                Collections.sort(rows, new Comparator<Map<String, Object>>() {
                    @Override
                    public int compare(Map<String, Object> a, Map<String, Object> b) {
                        Object bv = get(b, String.valueOf(by));
                        int c = Store.compare(get(a, String.valueOf(by)), bv == null ? "" : String.valueOf(bv));
                        return desc ? -c : c;
                    }
                });
            }
        }
        if (pagesize > 0) {
            int from = Math.min(rows.size(), Math.max(0, pagenumber) * pagesize);
            int to = Math.min(rows.size(), from + pagesize);
            rows = rows.subList(from, to);
        }
        return new ArrayList<>(rows);
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) {
        return o instanceof List ? (List<Object>) o : Collections.emptyList();
    }
}
