package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/** The stand-in server's one in-memory state, shared by all its sides. */
public class State {

    /** A passenger account, as both the web service and the taxi HTTP server know it. */
    public static class User {
        public String phone;
        public String password = "";
        public String token = "";
        public final Map<String, Object> profile = new ConcurrentHashMap<>();
    }

    /** An order: its number, owner, state and the fields the side that placed it keeps. */
    public static class Order {
        public String id;
        public String phone;
        public int state;
        public final Map<String, Object> fields = new ConcurrentHashMap<>();
    }

    public interface OrderListener {
        void changed(Order order);
    }

    public final Map<String, User> users = new ConcurrentHashMap<>();
    public final Map<String, Order> orders = new ConcurrentHashMap<>();
    private final List<OrderListener> listeners = new CopyOnWriteArrayList<>();
    private final AtomicLong ids = new AtomicLong(System.currentTimeMillis() % 100000000L);

    public String nextId() {
        return String.valueOf(ids.incrementAndGet());
    }

    public User user(String phone) {
        return users.computeIfAbsent(phone, p -> {
            User u = new User();
            u.phone = p;
            return u;
        });
    }

    public User userByToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (User u : users.values()) if (token.equals(u.token)) return u;
        return null;
    }

    public List<Order> ordersOf(String phone) {
        List<Order> list = new ArrayList<>();
        for (Order o : orders.values()) if (phone != null && phone.equals(o.phone)) list.add(o);
        list.sort((a, b) -> b.id.compareTo(a.id));
        return list;
    }

    public void addListener(OrderListener l) {
        listeners.add(l);
    }

    /** The operator call: moves an order to a new state, as a driver or dispatcher would, and tells every side. */
    public void move(Order order, int state) {
        order.state = state;
        for (OrderListener l : listeners) l.changed(order);
    }
}
