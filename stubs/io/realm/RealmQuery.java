// Stand-in for Realm Java's RealmQuery (io.realm): conditions are combined as in Realm (and binds
// tighter than or; not() negates the next condition or group) and run over the stored objects,
// field paths may go through links and lists (a list matches when any element does).
package io.realm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Each condition becomes a Java predicate added to the last and-list of the innermost group. or()
 * starts a new and-list, beginGroup() pushes a group, and endGroup() pops it back in as one
 * condition of the outer group. A pending not() is used up by the next condition or group. sort
 * and distinct steps are kept in call order and run after filtering. The whole query runs again
 * over its source on every run() call.
 */
public class RealmQuery<E> {
    /** One level of grouping: alternatives (or) of conditions that must all hold (and). */
    private static final class Group {
        final List<List<Predicate<Object>>> alternatives = new ArrayList<>();
        final boolean negated;

        Group(boolean negated) {
            this.negated = negated;
            alternatives.add(new ArrayList<>());
        }

        Predicate<Object> predicate() {
            List<List<Predicate<Object>>> alts = alternatives;
            Predicate<Object> p = o -> {
                for (List<Predicate<Object>> all : alts) {
                    boolean ok = true;
                    for (Predicate<Object> c : all) ok = ok && c.test(o);
                    if (ok) return true;
                }
                return false;
            };
            return negated ? p.negate() : p;
        }
    }

    private final RealmStore store;
    private final Class<?> type;
    private final Supplier<List<E>> source;
    private final Deque<Group> groups = new ArrayDeque<>();
    private final List<Function<List<E>, List<E>>> steps = new ArrayList<>();
    private boolean not;

    RealmQuery(RealmStore store, Class<?> type, Supplier<List<E>> source) {
        this.store = store;
        this.type = type;
        this.source = source;
        groups.push(new Group(false));
    }

    private RealmQuery<E> add(Predicate<Object> condition) {
        List<List<Predicate<Object>>> alts = groups.peek().alternatives;
        alts.get(alts.size() - 1).add(not ? condition.negate() : condition);
        not = false;
        return this;
    }

    private RealmQuery<E> anyValue(String field, Predicate<Object> test) {
        return add(o -> {
            for (Object v : Meta.values(o, field)) if (test.test(v)) return true;
            return false;
        });
    }

    private static boolean same(Object v, Object value, Case casing) {
        if (v == null || value == null) return v == value;
        if (v instanceof String && casing == Case.INSENSITIVE) return ((String) v).equalsIgnoreCase((String) value);
        if (v instanceof Number && value instanceof Number) return Meta.compare(v, value) == 0;
        return v.equals(value);
    }

    private static String fold(Object s, Case casing) {
        return casing == Case.INSENSITIVE ? ((String) s).toLowerCase(Locale.ROOT) : (String) s;
    }

    // ---- conditions

    public RealmQuery<E> equalTo(String field, String value) {
        return equalTo(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String field, String value, Case casing) {
        return anyValue(field, v -> same(v, value, casing));
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        return anyValue(field, v -> same(v, value, Case.SENSITIVE));
    }

    public RealmQuery<E> equalTo(String field, Integer value) {
        return anyValue(field, v -> same(v, value, Case.SENSITIVE));
    }

    public RealmQuery<E> equalTo(String field, Long value) {
        return anyValue(field, v -> same(v, value, Case.SENSITIVE));
    }

    public RealmQuery<E> equalTo(String field, Double value) {
        return anyValue(field, v -> same(v, value, Case.SENSITIVE));
    }

    public RealmQuery<E> equalTo(String field, Date value) {
        return anyValue(field, v -> same(v, value, Case.SENSITIVE));
    }

    public RealmQuery<E> notEqualTo(String field, String value) {
        return anyValue(field, v -> !same(v, value, Case.SENSITIVE));
    }

    public RealmQuery<E> in(String field, String[] values) {
        return anyValue(field, v -> {
            for (String s : values) if (same(v, s, Case.SENSITIVE)) return true;
            return false;
        });
    }

    public RealmQuery<E> beginsWith(String field, String value) {
        return beginsWith(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> beginsWith(String field, String value, Case casing) {
        return anyValue(field, v -> v instanceof String && fold(v, casing).startsWith(fold(value, casing)));
    }

    public RealmQuery<E> contains(String field, String value) {
        return contains(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> contains(String field, String value, Case casing) {
        return anyValue(field, v -> v instanceof String && fold(v, casing).contains(fold(value, casing)));
    }

    private RealmQuery<E> compared(String field, Object value, Predicate<Integer> test) {
        return anyValue(field, v -> v != null && test.test(Meta.compare(v, value)));
    }

    public RealmQuery<E> lessThan(String field, int value) {
        return compared(field, value, c -> c < 0);
    }

    public RealmQuery<E> lessThan(String field, long value) {
        return compared(field, value, c -> c < 0);
    }

    public RealmQuery<E> lessThan(String field, Date value) {
        return compared(field, value, c -> c < 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String field, long value) {
        return compared(field, value, c -> c <= 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String field, Date value) {
        return compared(field, value, c -> c <= 0);
    }

    public RealmQuery<E> greaterThan(String field, long value) {
        return compared(field, value, c -> c > 0);
    }

    public RealmQuery<E> greaterThan(String field, Date value) {
        return compared(field, value, c -> c > 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String field, int value) {
        return compared(field, value, c -> c >= 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String field, long value) {
        return compared(field, value, c -> c >= 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String field, Date value) {
        return compared(field, value, c -> c >= 0);
    }

    public RealmQuery<E> between(String field, long from, long to) {
        return compared(field, from, c -> c >= 0).compared(field, to, c -> c <= 0);
    }

    public RealmQuery<E> between(String field, Date from, Date to) {
        return compared(field, from, c -> c >= 0).compared(field, to, c -> c <= 0);
    }

    /** Strings and lists (also @LinkingObjects) that are neither null nor empty. */
    public RealmQuery<E> isNotEmpty(String field) {
        return anyValue(field, v -> v instanceof String ? !((String) v).isEmpty()
                : v instanceof java.util.Collection && !((java.util.Collection<?>) v).isEmpty());
    }

    public RealmQuery<E> alwaysTrue() {
        return add(o -> true);
    }

    public RealmQuery<E> alwaysFalse() {
        return add(o -> false);
    }

    public RealmQuery<E> not() {
        not = true;
        return this;
    }

    public RealmQuery<E> or() {
        groups.peek().alternatives.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> and() {
        return this;
    }

    public RealmQuery<E> beginGroup() {
        groups.push(new Group(not));
        not = false;
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) throw new IllegalStateException("endGroup() without beginGroup()");
        return add(groups.pop().predicate());
    }

    // ---- ordering

    public RealmQuery<E> sort(String field) {
        return sort(field, Sort.ASCENDING);
    }

    public RealmQuery<E> sort(String field, Sort sort) {
        return sort(new String[]{field}, new Sort[]{sort});
    }

    public RealmQuery<E> sort(String field1, Sort sort1, String field2, Sort sort2) {
        return sort(new String[]{field1, field2}, new Sort[]{sort1, sort2});
    }

    public RealmQuery<E> sort(String[] fields, Sort[] sorts) {
        Comparator<E> order = (a, b) -> 0;
        for (int i = 0; i < fields.length; i++) {
            String f = fields[i];
            Comparator<E> c = (a, b) -> Meta.compare(first(a, f), first(b, f));
            order = order.thenComparing(sorts[i] == Sort.DESCENDING ? c.reversed() : c);
        }
        Comparator<E> byFields = order;
        steps.add(list -> {
            List<E> sorted = new ArrayList<>(list);
            sorted.sort(byFields);
            return sorted;
        });
        return this;
    }

    private static Object first(Object o, String field) {
        List<Object> values = Meta.values(o, field);
        return values.isEmpty() ? null : values.get(0);
    }

    /** Keeps the first object of each value of the fields. */
    public RealmQuery<E> distinct(String field, String... more) {
        List<String> fields = new ArrayList<>(Arrays.asList(more));
        fields.add(0, field);
        steps.add(list -> {
            Set<List<Object>> seen = new HashSet<>();
            List<E> out = new ArrayList<>();
            for (E e : list) {
                List<Object> key = new ArrayList<>();
                for (String f : fields) key.add(Meta.values(e, f));
                if (seen.add(key)) out.add(e);
            }
            return out;
        });
        return this;
    }

    // ---- running

    private List<E> run() {
        if (groups.size() != 1) throw new IllegalStateException("beginGroup() without endGroup()");
        Predicate<Object> p = groups.peek().predicate();
        List<E> out = new ArrayList<>();
        for (E e : source.get()) if (p.test(e)) out.add(e);
        for (Function<List<E>, List<E>> step : steps) out = step.apply(out);
        return out;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(store, type, this::run);
    }

    public RealmResults<E> findAllAsync() {
        return findAll().loadAsync();
    }

    public E findFirst() {
        List<E> all = run();
        return all.isEmpty() ? null : all.get(0);
    }

    public long count() {
        return run().size();
    }

    public Number sum(String field) {
        return sum(run(), field);
    }

    /** A Long for integer fields, a Double for floating point ones. */
    static Number sum(List<?> objects, String field) {
        long whole = 0;
        double real = 0;
        boolean floating = false;
        for (Object o : objects) {
            for (Object v : Meta.values(o, field)) {
                if (v == null) continue;
                if (Meta.isIntegral(v)) whole += ((Number) v).longValue();
                else {
                    floating = true;
                    real += ((Number) v).doubleValue();
                }
            }
        }
        // With no non-null values, or with only integral ones, this gives a Long. So a
        // floating-point field whose values are all null or absent sums to Long 0 here, where
        // Realm gives a Double.
        return floating ? (Number) (real + whole) : (Number) whole;
    }
}
