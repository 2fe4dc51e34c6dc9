/*
 * Stand-in for Cloud Firestore (served by no registry): a query over one collection, or over every collection with
 * one id (a collection group), run on the in-process DocumentStore. Filters and orders follow the stored values:
 * a document lacking a filtered or ordered field is not in the result; a range filter only matches values of its
 * own kind (numbers, dates, strings, ...); ties are ordered by document path.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.core.FieldFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class Query {

    public enum Direction {
        ASCENDING,
        DESCENDING
    }

    private static final Object MISSING = new Object();

    final String path;
    private final boolean group;
    private final List<Filter> filters;
    private final List<Order> orders;

    Query(String path, boolean group) {
        this(path, group, new ArrayList<>(), new ArrayList<>());
    }

    private Query(String path, boolean group, List<Filter> filters, List<Order> orders) {
        this.path = path;
        this.group = group;
        this.filters = filters;
        this.orders = orders;
    }

    public Query whereEqualTo(String field, Object value) {
        return where(field, FieldFilter.Operator.EQUAL, value);
    }

    public Query whereGreaterThan(String field, Object value) {
        return where(field, FieldFilter.Operator.GREATER_THAN, value);
    }

    public Query whereGreaterThanOrEqualTo(String field, Object value) {
        return where(field, FieldFilter.Operator.GREATER_THAN_OR_EQUAL, value);
    }

    public Query whereLessThan(String field, Object value) {
        return where(field, FieldFilter.Operator.LESS_THAN, value);
    }

    public Query whereLessThanOrEqualTo(String field, Object value) {
        return where(field, FieldFilter.Operator.LESS_THAN_OR_EQUAL, value);
    }

    public Query whereArrayContains(String field, Object value) {
        return where(field, FieldFilter.Operator.ARRAY_CONTAINS, value);
    }

    public Query orderBy(String field, Direction direction) {
        List<Order> more = new ArrayList<>(orders);
        more.add(new Order(field, direction));
        return new Query(path, group, filters, more);
    }

    public Task<QuerySnapshot> get() {
        return Tasks.forResult(run());
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return DocumentStore.getInstance().listen(this::run, listener);
    }

    private Query where(String field, FieldFilter.Operator operator, Object value) {
        List<Filter> more = new ArrayList<>(filters);
        more.add(new Filter(field, operator, DocumentMapper.encode(value)));
        return new Query(path, group, more, orders);
    }

    private QuerySnapshot run() {
        List<DocumentSnapshot> found = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> document
                : DocumentStore.getInstance().documentsOf(path, group).entrySet()) {
            if (matches(document.getValue())) {
                found.add(new DocumentSnapshot(document.getKey(), document.getValue()));
            }
        }
        Collections.sort(found, new Comparator<DocumentSnapshot>() {
            @Override
            public int compare(DocumentSnapshot first, DocumentSnapshot second) {
                Direction direction = Direction.ASCENDING;
                for (Order order : orders) {
                    direction = order.direction;
                    int result = compareValues(field(first.data, order.field), field(second.data, order.field));
                    if (result != 0) {
                        return direction == Direction.ASCENDING ? result : -result;
                    }
                }
                int result = first.path.compareTo(second.path);
                return direction == Direction.ASCENDING ? result : -result;
            }
        });
        return new QuerySnapshot(found);
    }

    private boolean matches(Map<String, Object> data) {
        for (Filter filter : filters) {
            if (!filter.test(field(data, filter.field))) {
                return false;
            }
        }
        for (Order order : orders) {
            if (field(data, order.field) == MISSING) {
                return false;
            }
        }
        return true;
    }

    /** The value at a field path such as "source.vitalPath", or MISSING. */
    @SuppressWarnings("unchecked")
    private static Object field(Map<String, Object> data, String fieldPath) {
        Object current = data;
        for (String segment : fieldPath.split("\\.")) {
            if (!(current instanceof Map) || !((Map<String, Object>) current).containsKey(segment)) {
                return MISSING;
            }
            current = ((Map<String, Object>) current).get(segment);
        }
        return current;
    }

    private static int kind(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof Date) return 3;
        if (value instanceof String) return 4;
        if (value instanceof List) return 5;
        return 6;
    }

    private static int compareValues(Object first, Object second) {
        int result = Integer.compare(kind(first), kind(second));
        if (result != 0 || first == null) {
            return result;
        }
        if (first instanceof Boolean) {
            return Boolean.compare((Boolean) first, (Boolean) second);
        }
        if (first instanceof Long && second instanceof Long) {
            return Long.compare((Long) first, (Long) second);
        }
        if (first instanceof Number) {
            return Double.compare(((Number) first).doubleValue(), ((Number) second).doubleValue());
        }
        if (first instanceof Date) {
            return ((Date) first).compareTo((Date) second);
        }
        if (first instanceof String) {
            return ((String) first).compareTo((String) second);
        }
        if (first instanceof List) {
            List<?> firstList = (List<?>) first;
            List<?> secondList = (List<?>) second;
            for (int i = 0; i < Math.min(firstList.size(), secondList.size()); i++) {
                result = compareValues(firstList.get(i), secondList.get(i));
                if (result != 0) {
                    return result;
                }
            }
            return Integer.compare(firstList.size(), secondList.size());
        }
        return 0;
    }

    private static final class Filter {
        final String field;
        final FieldFilter.Operator operator;
        final Object value;

        Filter(String field, FieldFilter.Operator operator, Object value) {
            this.field = field;
            this.operator = operator;
            this.value = value;
        }

        boolean test(Object stored) {
            if (stored == MISSING) {
                return false;
            }
            if (operator == FieldFilter.Operator.ARRAY_CONTAINS) {
                if (stored instanceof List) {
                    for (Object element : (List<?>) stored) {
                        if (kind(element) == kind(value) && compareValues(element, value) == 0) {
                            return true;
                        }
                    }
                }
                return false;
            }
            if (kind(stored) != kind(value)) {
                return false;
            }
            int result = compareValues(stored, value);
            switch (operator) {
                case EQUAL:
                    return result == 0;
                case LESS_THAN:
                    return value != null && result < 0;
                case LESS_THAN_OR_EQUAL:
                    return value != null && result <= 0;
                case GREATER_THAN:
                    return value != null && result > 0;
                case GREATER_THAN_OR_EQUAL:
                    return value != null && result >= 0;
                default:
                    return false;
            }
        }
    }

    private static final class Order {
        final String field;
        final Direction direction;

        Order(String field, Direction direction) {
            this.field = field;
            this.direction = direction;
        }
    }
}
